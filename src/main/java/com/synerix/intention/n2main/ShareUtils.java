/*
 * Builds share content for QQ, WeChat (friends or Moments) and Sina Weibo from the object
 * currently held by the app context, hands it to ShareSDK, and reports progress through
 * notifications and toasts. Each set…ShareInfo method starts from fixed default title, text, link
 * and logo. It overrides them by the numeric content type when the shared object has the matching
 * class, then calls share, which attaches a result listener before starting the platform share.
 * Results return through the caller's Handler: success sends empty message 0, while failure and
 * cancel post a toast and a short-lived notification. All notifications reuse one fixed id, so
 * each new one replaces the one before.
 */
package com.synerix.intention.n2main;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.app.NotificationCompat;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.Platform.ShareParams;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;
import cn.sharesdk.wechat.utils.WechatClientNotExistException;
import cn.sharesdk.wechat.utils.WechatTimelineNotSupportedException;

import com.synerix.intention.AppContext;
import com.synerix.intention.R;
import com.synerix.intention.common.DeLog;
import com.synerix.intention.common.UIHelper;
import com.synerix.intention.dto.ColumnsItems;
import com.synerix.intention.dto.RadioInfoResponse.RadioInfoItem;
import com.synerix.intention.dto.TopicDetailResponse.Detail;
import com.synerix.intention.entity.Merge;
import com.synerix.intention.entity.Post;
import com.synerix.intention.http.ApiClient;

import java.util.HashMap;

public class ShareUtils {

	public final static String TAG = "ShareUtils";
	public final static String COL_XML = "col_";
	
	/**
	 * Shows a notification whose ticker and text are shareInfo and, when time is positive, cancels
	 * it after time milliseconds on hd's thread. Any exception is printed and swallowed, so a
	 * failed notification never stops the share flow.
	 */
	public static void showNotification(final AppContext appcontext,long time,final String shareInfo,String title,Handler hd) {
        try{
	        final NotificationManager nm = (NotificationManager) appcontext.getSystemService(Context.NOTIFICATION_SERVICE);
	        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(appcontext);
	        mBuilder.setContentTitle(title)
	        	    .setContentText(shareInfo)
	        	    .setContentIntent(PendingIntent.getActivity(appcontext, 1, new Intent(), PendingIntent.FLAG_NO_CREATE))
	        	    .setTicker(shareInfo)
	        	    .setWhen(System.currentTimeMillis())
	        	    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
	        	    .setAutoCancel(true)//点击后取消
	        	    .setSmallIcon(R.drawable.ic_launcher);

	        //发送通知
	        final int id = 165191050;
	        nm.notify(id, mBuilder.build());
	    	// With time of zero or less no cancel is scheduled; the notification then stays until
	    	// tapped, because auto-cancel is set.
	    	if(time>0)
	    		hd.postDelayed(new Runnable() {		
					@Override
					public void run() {
			            nm.cancel(id);

					}
				}, time);
        }catch(Exception e){
        	e.printStackTrace();
        }
	}
	/**
	 * Maps a ShareSDK platform name to its localized label by comparing against each platform's
	 * NAME constant. Unknown or null names give an empty string, so the messages built from it
	 * then show only the status suffix.
	 */
	public static String getPlaformName(Context cxt,final String name){
		String str = "";
		if (QQ.NAME.equals(name)) {
			str = cxt.getString(R.string.qq);
		} else if (Wechat.NAME.equals(name)) {
			str = cxt.getString(R.string.wechat);
		} else if (WechatMoments.NAME.equals(name)) {
			str = cxt.getString(R.string.wechatmoments);
		} else if (SinaWeibo.NAME.equals(name)) {
			str = cxt.getString(R.string.sinaweibo);
		}
		return str;
	}
	/**
	 * Starts sharing oks on pf and routes the outcome to shareHd. ShareSDK may call the listener
	 * off the main thread, so every UI action is posted to the handler.
	 */
	public static void share(final Platform pf,final ShareParams oks,final AppContext appcontext,final Handler shareHd){

		pf.setPlatformActionListener(new PlatformActionListener() {


			@Override
			public void onError(final Platform platform, int arg1, final Throwable throwable) {
				DeLog.d(TAG, "onError,platform:"+platform.getName()+",arg1="+arg1+",arg2="+throwable.toString());
				// Toast and notification must run on the handler's thread, so the work is posted
				// rather than done in the callback.
				shareHd.post(new Runnable() {
					
					@Override
					public void run() {
						final String str = getPlaformName(appcontext,platform.getName()) + appcontext.getString(R.string.share_failed);
						// Whatever the throwable's type, the message stays "platform + share
						// failed" and the same feedback follows.
						if(throwable instanceof WechatClientNotExistException
								||throwable instanceof WechatTimelineNotSupportedException){
							
						}else if(throwable instanceof Throwable){
							if(throwable.toString()!=null&&throwable.toString().contains("prevent duplicate publication")){
								
							}
						}else{
							
						}
						// Three seconds, longer than the two-second "sharing" notification shown
						// before the share, which this one replaces.
						showNotification(appcontext,3000, str,str, shareHd);
						UIHelper.ToastMessage(appcontext,str);
					}
				});

			}

			@Override
			public void onComplete(final Platform platform, int arg1, HashMap<String, Object> arg2) {
				String str = getPlaformName(appcontext,platform.getName()) + appcontext.getString(R.string.share_completed);
				DeLog.d(TAG, "onComplete,platform:"+platform.getName()+",arg1="+arg1+"str="+str);
				// Success shows no toast here; the caller's handler receives what=0, and str is
				// used only for the log.
				shareHd.sendEmptyMessage(0);
			}

			@Override
			public void onCancel(final Platform platform, int arg1) {
				final String str = getPlaformName(appcontext,platform.getName()) + appcontext.getString(R.string.share_canceled);
				DeLog.d(TAG, "onCancel,platform:"+platform.getName()+",arg1="+arg1+"str="+str);
				shareHd.post(new Runnable() {
					
					@Override
					public void run() {
						showNotification(appcontext,3000, str, str, shareHd);
						UIHelper.ToastMessage(appcontext,str);
					}
				});
				
			}
		});
		// The listener must be set before this call, or results of this share would not reach it.
		pf.share(oks);
	}
	/**
	 * Shares to QQ. The type selects the content: 0 post, 2 RadioInfoItem, 3 topic Detail, 4
	 * ColumnsItems, 5 Merge. If the app context's share object is not of the class the type
	 * expects, the method returns before any notification or share.
	 */
	public static void setQQShareInfo(AppContext appcontext, int type,Handler shareHd) {
		String title = "趣图社-最火趣图分享社区";
		String titleUrl = "http://app.qutushe.example";
		String text = "我正在看趣图社，真是太无节操太搞笑了，你也赶紧下载一个来玩吧";
		String imageUrl = "http://qutushe.example/files/imgs/app_share_logo.png";
		ShareParams oks = new ShareParams();
		Platform pf = ShareSDK.getPlatform(appcontext,QQ.NAME);// QQ分享渠道
		oks.setShareType(4);
		switch (type) {
		case 0:// 分享post
			if ( appcontext.getShareObj() instanceof Post) {
				Post post = (Post) appcontext.getShareObj();
				title = post.getTitle();
				titleUrl = "http://qutushe.example/t/"
						+ post.getId();
				text = "趣图社-最火趣图分享社区"+titleUrl;
				// The suffix is appended to the media string with no separator, so the image
				// address depends on how getMedia ends.
				imageUrl = post.getMedia() + "460.jpg";
				UIHelper.shareinfo2nhs(appcontext, post.getId());
			} else {
				return;
			}
			break;
		case 2:// 分享电台
			if( appcontext.getShareObj() instanceof RadioInfoItem) {
				RadioInfoItem rii = (RadioInfoItem) appcontext.getShareObj();
				title = rii.getTitle();
				titleUrl = "http://qutushe.example/fm/" + rii.getId();
				text = rii.getIntro();
				imageUrl = rii.getPic();
				// The share is reported to the server before the platform share starts, with
				// coltype 2 here. The report therefore happens even if the share later fails, is
				// cancelled, or pf is null. Its errors are printed and ignored.
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("art_id", rii.getId());
				params.put("coltype", 2);
				try {
					ApiClient.shareColRequest(appcontext, params);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				return;
			}
			
			break;
		case 3:// 分享话题
			if (appcontext.getShareObj() instanceof Detail) {
				Detail dt = (Detail) appcontext.getShareObj();
				title = dt.getTag();
				titleUrl = dt.getTopic_url();
				// A topic without its own URL falls back to the site root, which the text below
				// also embeds.
				titleUrl = titleUrl == null ? "http://qutushe.example"
						: titleUrl;
				text = "我正在趣图社参与#" + dt.getTag() + "#话题，大家一起来玩吧：" + titleUrl;
				imageUrl = "http://qutushe.example/files/imgs/app_share_logo.png";
			} else {
				return;
			}
			break;
		case 4:// 分享播报
			if (appcontext.getShareObj() instanceof ColumnsItems) {
				ColumnsItems ris = (ColumnsItems) appcontext.getShareObj();
				title = ris.getTitle();
				titleUrl = ris.getContent();
				text = ris.getIntro();
				imageUrl = ris.getPic();
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("art_id", ris.getId());
				params.put("coltype", 1);
				try {
					ApiClient.shareColRequest(appcontext, params);
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {
				return;
			}
			break;
		case 5:// 分享段子
			if( appcontext.getShareObj() instanceof Merge) {
				Merge merge = (Merge) appcontext.getShareObj();
				titleUrl = merge.getUrl();
				text = merge.getTitle();
				// Only the first picture is used; an empty list keeps the default logo. The title
				// is not set in this case and stays the default.
				if(merge.getPic().size()>0){
					imageUrl = merge.getPic().get(0);
				}
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("art_id", merge.getId());
				params.put("coltype", 2);
				try {
					ApiClient.shareColRequest(appcontext, params);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				return;
			}
			
			break;

		// Type 1 or any unmatched type shares the default promotional content unchanged.
		default:
			break;
		}
		oks.setTitle(title);
		oks.setTitleUrl(titleUrl);
		oks.setText(text);
		oks.setImageUrl(imageUrl);
		// With no QQ platform from ShareSDK, nothing is shown or shared, though any server report
		// above has already been sent.
		if (pf != null) {
			String notifyTitle = "QQ" + appcontext.getString(R.string.share);
			showNotification(appcontext,2000, "QQ" + appcontext.getString(R.string.sharing), notifyTitle, shareHd);
			share(pf, oks, appcontext,shareHd);
		}
	}

	/**
	 * Shares to WeChat: flag 1 picks friends, flag 2 picks Moments. Any other flag leaves pf null,
	 * yet the switch still runs and may send its server report. Unmatched types keep the defaults,
	 * as in the QQ method.
	 */
	public static void setWechatShareInfo(AppContext appcontext, int flag, int type,Handler shareHd) {
		String imageUrl = "http://qutushe.example/files/imgs/app_share_logo.png";
		String wxArticleUrl = "http://app.qutushe.example";
		String otArticleUrl = "http://app.qutushe.example";
		String text = "我正在看趣图社，真是太无节操太搞笑了，你也赶紧下载一个来玩吧";
		String title = "趣图社-最火趣图分享社区";
		String pfstr = "";
		Platform pf = null;
		if (flag == 1) {// 分享到微信好友
			pf = ShareSDK.getPlatform(appcontext,Wechat.NAME);
			pfstr = appcontext.getString(R.string.wechat);
		} else if (flag == 2) {// 分享到微信朋友圈
			pf = ShareSDK.getPlatform(appcontext,WechatMoments.NAME);
			pfstr = appcontext.getString(R.string.wechatmoments);
		}

		ShareParams oks = new ShareParams();
		oks.setShareType(4);
		switch (type) {
		case 0:// 分享post
			if (appcontext.getShareObj() instanceof Post) {
				Post post = (Post) appcontext.getShareObj();
				title = post.getTitle();
				text = "趣图社-最火趣图分享社区";
				imageUrl = post.getMedia() + "460.jpg";
				// A post gets two different addresses: wxArticleUrl goes into setUrl below,
				// otArticleUrl into setTitleUrl.
				wxArticleUrl = "http://m.qutushe.example/t/" + post.getId();
				otArticleUrl = "http://qutushe.example/t/" + post.getId();
				UIHelper.shareinfo2nhs(appcontext, post.getId());
			} else {
				return;
			}
			break;
		case 2:// 分享电台
			if( appcontext.getShareObj() instanceof RadioInfoItem) {
				RadioInfoItem rii = (RadioInfoItem) appcontext.getShareObj();
				title = rii.getTitle();
				wxArticleUrl = "http://qutushe.example/fm/" + rii.getId();
				otArticleUrl = "http://qutushe.example/fm/" + rii.getId();
				text = rii.getIntro();
				imageUrl = rii.getPic();
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("art_id", rii.getId());
				params.put("coltype", 2);
				try {
					ApiClient.shareColRequest(appcontext, params);
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {
				return;
			}
			
			break;
		case 3:// 分享话题
			if(appcontext.getShareObj() instanceof Detail) {
				Detail dt = (Detail) appcontext.getShareObj();
				title = dt.getTag();
				otArticleUrl = dt.getTopic_url();
				otArticleUrl = otArticleUrl == null ? "http://qutushe.example"
						: otArticleUrl;
				text = "我正在趣图社参与#" + dt.getTag() + "#话题，大家一起来玩吧：" + otArticleUrl;
				imageUrl = "http://qutushe.example/files/imgs/app_share_logo.png";
				// Topics use the same address for both fields.
				wxArticleUrl = otArticleUrl;
			} else {
				return;
			}
			break;
		case 4:// 分享播报
			if( appcontext.getShareObj() instanceof ColumnsItems) {
				ColumnsItems ris = (ColumnsItems) appcontext.getShareObj();
				title = ris.getTitle();
				wxArticleUrl = ris.getContent();
				otArticleUrl = ris.getContent();
				text = ris.getIntro();
				imageUrl = ris.getPic();
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("art_id", ris.getId());
				params.put("coltype", 1);
				try {
					ApiClient.shareColRequest(appcontext, params);
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {
				return;
			}
			
			break;
		case 5:// 分享段子
			if(appcontext.getShareObj() instanceof Merge) {
				Merge merge = (Merge) appcontext.getShareObj();
				wxArticleUrl = merge.getUrl();
				otArticleUrl = merge.getUrl();
				text = merge.getTitle();
				// An empty picture list keeps the default logo; title stays the default.
				if(merge.getPic().size()>0)
					imageUrl = merge.getPic().get(0);
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("art_id", merge.getId());
				params.put("coltype", 2);
				try {
					ApiClient.shareColRequest(appcontext, params);
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {
				return;
			}
			
			break;
		}
		oks.setTitle(title);
		oks.setText(text);
		oks.setImageUrl(imageUrl);
		// otArticleUrl is the title link, while the link set on the next line is wxArticleUrl with
		// a fixed query suffix appended. For a topic with URL u, the title link is u and the link
		// is u + "?wx.qq.com".
		oks.setTitleUrl(otArticleUrl);
		oks.setUrl(wxArticleUrl + "?wx.qq.com");

		// pfstr is the label picked with the flag, so the notification names friends or Moments.
		if (pf != null) {
			String notifyTitle = pfstr + appcontext.getString(R.string.share);
			showNotification(appcontext,2000, pfstr + appcontext.getString(R.string.sharing), notifyTitle, shareHd);
			share(pf, oks, appcontext,shareHd);
		}
	}
	/**
	 * Shares to Sina Weibo with the same type numbers as the QQ method. Here the text itself
	 * carries the link and an attribution suffix, since most cases append both to it.
	 */
	public static void setWeiboShareInfo(AppContext appcontext, int type,Handler shareHd) {
		String title = "趣图社-最火趣图分享社区";
		String titleUrl = "http://app.qutushe.example";
		// The default text is built from the default titleUrl at this point, so it keeps that link
		// even when a case later changes titleUrl.
		String text = "我正在看趣图社，真是太无节操太搞笑了，你也赶紧下载一个来玩吧"+"//"+titleUrl+" (来自@趣图社官网)";
		String imageUrl = "http://qutushe.example/files/imgs/app_share_logo.png";
		Platform pf = ShareSDK.getPlatform(appcontext,SinaWeibo.NAME);// 新浪微博分享渠道
		String pfstr = appcontext.getString(R.string.sinaweibo);
		ShareParams oks = new ShareParams();
		oks.setShareType(4);
		switch (type) {
		case 0:// 分享post
			if ( appcontext.getShareObj() instanceof Post) {
				Post post = (Post) appcontext.getShareObj();
				title = post.getTitle();
				titleUrl = "http://qutushe.example/t/"
						+ post.getId();
				// For a post titled T with id 7, the text becomes T, a space, the post link ending
				// in /t/7, then the attribution.
				text = title + " " + titleUrl + " (来自@趣图社官网)";
				imageUrl = post.getMedia() + "460.jpg";
				UIHelper.shareinfo2nhs(appcontext, post.getId());
			} else {
				return;
			}
			break;
		case 2:// 分享电台
			if( appcontext.getShareObj() instanceof RadioInfoItem) {
				RadioInfoItem rii = (RadioInfoItem) appcontext.getShareObj();
				title = rii.getTitle();
				titleUrl = "http://qutushe.example/fm/" + rii.getId();
				text = "#趣图社电台#" + rii.getIntro() + titleUrl + " (来自@趣图社官网)";
				imageUrl = rii.getPic();
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("art_id", rii.getId());
				params.put("coltype", 2);
				try {
					ApiClient.shareColRequest(appcontext, params);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				return;
			}
			
			break;
		case 3:// 分享话题
			if( appcontext.getShareObj() instanceof Detail) {
				Detail dt = (Detail) appcontext.getShareObj();
				title = dt.getTag();
				titleUrl = dt.getTopic_url();
				titleUrl = titleUrl == null ? "http://qutushe.example"
						: titleUrl;
				text = "我正在趣图社参与#" + dt.getTag() + "#话题，大家一起来玩吧：" + titleUrl;
				// The topic text gains the attribution after its link, like the other Weibo texts.
				text = text + " (来自@趣图社官网)";
				imageUrl = "http://qutushe.example/files/imgs/app_share_logo.png";
			} else {
				return;
			}
			break;
		case 4:// 分享播报
			if( appcontext.getShareObj() instanceof ColumnsItems) {
				ColumnsItems ris = (ColumnsItems) appcontext.getShareObj();
				title = ris.getTitle();
				titleUrl = ris.getContent();
				text = "#趣图播报#" + ris.getIntro() + titleUrl + " (来自@趣图社官网)";
				imageUrl = ris.getPic();
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("art_id", ris.getId());
				params.put("coltype", 1);
				try {
					ApiClient.shareColRequest(appcontext, params);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				return;
			}
			
			break;
		case 5:// 分享段子
			if( appcontext.getShareObj() instanceof Merge) {
				Merge merge = (Merge) appcontext.getShareObj();
				// Unlike the other cases, the Merge text is only its title, with no link or
				// attribution; title and titleUrl stay the defaults.
				text = merge.getTitle();
				if(merge.getPic().size()>0)
					imageUrl = merge.getPic().get(0);
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("art_id", merge.getId());
				params.put("coltype", 2);
				try {
					ApiClient.shareColRequest(appcontext, params);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				return;
			}
			
			break;
		}
		oks.setTitle(title);
		oks.setTitleUrl(titleUrl);
		oks.setText(text);
		oks.setImageUrl(imageUrl);
		// As with QQ, a missing Weibo platform skips notification and share but not the server
		// report already sent.
		if (pf != null) {
			String notifyTitle = pfstr + appcontext.getString(R.string.share);
			showNotification(appcontext,2000, pfstr + appcontext.getString(R.string.sharing), notifyTitle, shareHd);
			share(pf, oks, appcontext,shareHd);
		}
	}
}
