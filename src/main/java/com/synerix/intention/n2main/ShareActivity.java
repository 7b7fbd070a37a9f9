/*
 * Shows a share panel over the current screen for the object held in AppContext's share slot,
 * whose kind comes from the "share_type" extra. The panel offers QQ, WeChat, WeChat Moments,
 * Weibo, copy-link and collect (favourite) actions. Sharing is delegated to ShareUtils, and
 * collect and cancel-collect run network requests on worker threads. Every result comes back to
 * the main thread through the shareHd Handler, which updates the shared object's counters or the
 * user info, shows a toast and closes the panel. Collected posts are also recorded locally under a
 * "col_" + uid preference file so the button state survives restarts.
 */
package com.synerix.intention.n2main;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synerix.intention.AppConfig;
import com.synerix.intention.AppContext;
import com.synerix.intention.AppException;
import com.synerix.intention.IntentionData;
import com.synerix.intention.R;
import com.synerix.intention.common.CustemToast;
import com.synerix.intention.common.DeLog;
import com.synerix.intention.common.NoticeDialog;
import com.synerix.intention.common.SPUtil;
import com.synerix.intention.common.StringUtils;
import com.synerix.intention.common.UIHelper;
import com.synerix.intention.dto.BaseResponse;
import com.synerix.intention.dto.ColumnsItems;
import com.synerix.intention.dto.RadioInfoResponse;
import com.synerix.intention.entity.Merge;
import com.synerix.intention.entity.Post;
import com.synerix.intention.entity.User;
import com.synerix.intention.ui.base.BaseActivity;

import java.util.HashMap;
import java.util.Map;

public class ShareActivity extends BaseActivity implements View.OnClickListener {
	public static final String TAG = ShareActivity.class.getName();
	private ImageButton ibtn_share_qq, ibtn_share_wechat, ibtn_share_pyq,
			ibtn_share_weibo, ibtn_share_collect, ibtn_share_fzlj;
	private TextView tv_share_collect;
	private LinearLayout ll_content;
	private RelativeLayout fl_bg;// 整个背景
	private AppContext appcontext;
	/**
	 * Selects which concrete class the shared object is cast to in every branch: Post for 0,
	 * RadioInfoResponse.RadioInfoItem for 2, ColumnsItems for 4, Merge for 5.
	 */
	private int share_type;// 0：图文；2：电台；4：栏目；5：合集
	private Bundle bd;
	/**
	 * True when the local "col_" store already has an entry for the current post; decides whether
	 * the collect button collects or asks to cancel.
	 */
	private boolean isCollection = false;
	private TextView tv_line1, tv_line2, tv_line3, tv_line4, tv_line5;// 分割线

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_layout);
		appcontext = (AppContext) this.getApplicationContext();
		bd = this.getIntent().getExtras();
		if (bd != null) {
			// With no extras, share_type keeps its default 0 and the panel treats the shared
			// object as a Post.
			share_type = bd.getInt("share_type");
		}
		ll_content = (LinearLayout) findViewById(R.id.ll_content);
		ibtn_share_qq = (ImageButton) findViewById(R.id.ibtn_share_qq);
		ibtn_share_wechat = (ImageButton) findViewById(R.id.ibtn_share_wechat);
		ibtn_share_pyq = (ImageButton) findViewById(R.id.ibtn_share_pyq);
		ibtn_share_weibo = (ImageButton) findViewById(R.id.ibtn_share_weibo);
		ibtn_share_collect = (ImageButton) findViewById(R.id.ibtn_share_collect);
		tv_share_collect = (TextView) findViewById(R.id.tv_share_collect);
		ibtn_share_fzlj = (ImageButton) findViewById(R.id.ibtn_share_fzlj);
		tv_line1 = (TextView) findViewById(R.id.tv_line1);
		tv_line2 = (TextView) findViewById(R.id.tv_line2);
		tv_line3 = (TextView) findViewById(R.id.tv_line3);
		tv_line4 = (TextView) findViewById(R.id.tv_line4);
		tv_line5 = (TextView) findViewById(R.id.tv_line5);
		fl_bg = (RelativeLayout) findViewById(R.id.fl_bg);

		// Only posts can be collected, so the stored state is checked only for type 0 with a
		// logged-in user. Any non-empty value stored under the post id counts as collected, and
		// the button then switches to its cancel icon and label.
		if (appcontext.isLogin() && share_type == 0) {// 已登录，初始化收藏状态
			Post item_zt = (Post) appcontext.getShareObj();
			String value = SPUtil.getLocalInfo(appcontext,
					"col_" + appcontext.getUserInfo().getUid(), item_zt.getId() + "");
			isCollection = !"".equals(value);
			if (isCollection) {
				ibtn_share_collect.setImageResource(R.drawable.cancel_collect_click);
				tv_share_collect.setText(getResources().getText(R.string.pd_cancel_faver)
						.toString());
			}
		}
		ibtn_share_qq.setOnClickListener(this);
		ibtn_share_wechat.setOnClickListener(this);
		ibtn_share_pyq.setOnClickListener(this);
		ibtn_share_weibo.setOnClickListener(this);
		ibtn_share_collect.setOnClickListener(this);
		ibtn_share_fzlj.setOnClickListener(this);
		fl_bg.setOnClickListener(this);
		// Making the content panel clickable lets onClick swallow taps on it, so only taps on the
		// surrounding background fall through to finish() and dismiss the panel.
		ll_content.setClickable(true);
		ll_content.setOnClickListener(this);
		// Night mode swaps the panel, divider and backdrop backgrounds together, so a new divider
		// needs entries in both branches.
		if(AppConfig.getAppConfig(appcontext).isNight_mode_flag()){
			ll_content.setBackgroundResource(R.drawable.rect4r0wh1stroke_night);
			tv_line1.setBackgroundResource(R.color.n_line1);
			tv_line2.setBackgroundResource(R.color.n_line1);
			tv_line3.setBackgroundResource(R.color.n_line1);
			tv_line4.setBackgroundResource(R.color.n_line1);
			tv_line5.setBackgroundResource(R.color.n_line1);
			fl_bg.setBackgroundResource(R.color.share_alpha_night);
		}else{
			ll_content.setBackgroundResource(R.drawable.rect4r0wh1stroke);
			tv_line1.setBackgroundResource(R.color.gray_line);
			tv_line2.setBackgroundResource(R.color.gray_line);
			tv_line3.setBackgroundResource(R.color.gray_line);
			tv_line4.setBackgroundResource(R.color.gray_line);
			tv_line5.setBackgroundResource(R.color.gray_line);
			fl_bg.setBackgroundResource(R.color.share_alpha);
		}
	}

	@Override
	public void onClick(View v) {
		try{
			// Cases that end in return keep the panel open. The others break to the finish()
			// below, including the background, whose id reaches default. An exception is only
			// printed, so in that case the panel stays.
			switch (v.getId()) {
			case R.id.ll_content:
				return;
			case R.id.ibtn_share_qq:
				// Each share helper gets shareHd so its outcome is reported back as a SHARE_MSG_*
				// message.
				ShareUtils.setQQShareInfo(appcontext, share_type, shareHd);
				break;
			case R.id.ibtn_share_wechat:
				// The second argument tells the WeChat helper which target to use: 1 for the chat
				// button, 2 for the Moments button.
				ShareUtils.setWechatShareInfo(appcontext, 1, share_type, shareHd);
				break;
			case R.id.ibtn_share_pyq:
				ShareUtils.setWechatShareInfo(appcontext, 2, share_type, shareHd);
				break;
			case R.id.ibtn_share_weibo:
				ShareUtils.setWeiboShareInfo(appcontext, share_type, shareHd);
				break;
			case R.id.ibtn_share_collect:// 收藏
				switch (share_type) {
				case 0:
					if (appcontext.getShareObj() != null) {
						// 未登录情况下
						if (!appcontext.isLogin()) {
							UIHelper.ToastForNotLogin(ShareActivity.this);
							// 跳转到登录页面
							UIHelper.showLoginActivity(ShareActivity.this, 201);
							return;
						} else {
							if (!isCollection) {// 未收藏、收藏
								// collect() returns at once after starting its thread; the break
								// then finishes the panel, and the result toast is shown later by
								// shareHd.
								collect();
							} else {// 已收藏、取消收藏
								cancelCollect();
								// Returning keeps the activity alive while the confirmation dialog
								// is shown; shareHd finishes it once the cancel request reports
								// back.
								return;
							}
						}
						
					}else{
						return;
					}
					break;
				case 2:// 电台
					// Radio stations, columns and collections cannot be collected; each shows a
					// warning toast and leaves the panel open.
					CustemToast.makeText(appcontext, R.drawable.me_warn_red, "温馨提示",
							"暂时不能收藏电台哟", 1).show();
					return;
				case 4:// 栏目
					CustemToast.makeText(appcontext, R.drawable.me_warn_red, "温馨提示",
							"暂时不能收藏播放哟", 1).show();
					return;
				case 5://合集
					CustemToast.makeText(appcontext, R.drawable.me_warn_red, "温馨提示",
							"暂时不能收藏合集哟", 1).show();
					return;
				default:
					break;
				}
				break;
			case R.id.ibtn_share_fzlj:
				copyLink();
				break;
			default:
				break;
				
			}
			finish();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Both resume and pause apply the fade animation, so the panel fades in on opening and
		// fades out on closing.
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	@Override
	protected void onPause() {
		super.onPause();
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}
	
	/**
	 * Message codes shared by ShareUtils callbacks and this activity's own worker threads, read
	 * from msg.what in shareHd.
	 */
	public static final int SHARE_MSG_SUCCESS = 0, SHARE_MSG_FAILED = 1,
			SHARE_MSG_EXCEPTION = 2, FAV_MSG_SUCCESS = 3, CANCEL_FAV_MSG_SUCCESS = 4,
			FAV_MSG_FAILED = 5, FAV_MSG_EXCEPTION = 6;
	/**
	 * Created on the main thread, so messages sent from collect() and cancelCollect() workers are
	 * handled on the UI thread, where toasts and finish() are allowed.
	 */
	Handler shareHd = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHARE_MSG_SUCCESS: 
				// A successful share bumps the in-memory share count of the shared object so
				// screens reading the same object show the new total.
				if(share_type == 0){
					Post item_zt = (Post) appcontext.getShareObj();
					item_zt.setShare(item_zt.getShare() + 1);
				}
				if (share_type == 2) {
					RadioInfoResponse.RadioInfoItem rii = (RadioInfoResponse.RadioInfoItem) appcontext
							.getShareObj();
					if (rii != null) {
						// Counts for these types are kept as strings, so they are parsed,
						// incremented and written back; for example "12" becomes "13".
						int sharenum = Integer.parseInt(rii.getShare());
						sharenum += 1;
						rii.setShare("" + sharenum);
					}
				} else if (share_type == 4) {
					ColumnsItems ris = (ColumnsItems) appcontext.getShareObj();
					if (ris != null) {
						int sharenum = Integer.parseInt(ris.getShare());
						sharenum += 1;
						ris.setShare("" + sharenum);
					}
				} else if (share_type == 5) {//合集
					Merge merge = (Merge) appcontext.getShareObj();
					if (merge != null) {
						int sharenum = Integer.parseInt(merge.getShare());
						sharenum += 1;
						merge.setShare("" + sharenum);
					}
				}
				finish();
				break;
			case FAV_MSG_SUCCESS:
				// The user's "user.fav" value is adjusted by +1 here and by -1 on a successful
				// cancel.
				appcontext.updateUserInfo("user.fav", 1);
				UIHelper.ToastMessage(ShareActivity.this, "收藏成功！");
				break;
			case CANCEL_FAV_MSG_SUCCESS:
				appcontext.updateUserInfo("user.fav", -1);
				UIHelper.ToastMessage(ShareActivity.this, "取消收藏成功！");
				finish();
			case FAV_MSG_FAILED:
				finish();
				break;
			case FAV_MSG_EXCEPTION:
				if (msg.obj instanceof AppException) {
					AppException e = (AppException) msg.obj;
					e.makeToast(ShareActivity.this);
				}
				finish();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Collects the current post on a background thread using the stored user's pass, user, uid and
	 * token plus the post id as "art_id". Success means a non-null response with an empty error;
	 * the post is then marked "true" in the local store so the next panel opens in the collected
	 * state.
	 */
	private void collect() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Obtaining the message from shareHd binds it to that handler, so sendMessage
				// below delivers it to the main thread.
				Message msg = shareHd.obtainMessage();
				// 执行收藏操作
				try {
					User user = appcontext.getUserInfo();
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("pass", user.getPass());
					params.put("user", user.getUser());
					params.put("uid", user.getUid());
					params.put("token", user.getToken());
					Post item_zt = (Post) appcontext.getShareObj();
					params.put("art_id", item_zt.getId());

					BaseResponse response = appcontext
							.collectionRequest(params);
					if (response != null
							&& StringUtils.isEmpty((response.getError()))) {// 收藏成功
						msg.what = FAV_MSG_SUCCESS;
						SPUtil.setLocalInfo(appcontext, "col_"
										+ appcontext.getUserInfo().getUid(),
								item_zt.getId() + "", "true");
					} else {
						msg.what = FAV_MSG_FAILED;
						// On failure the server error text is passed as msg.obj, or a fixed
						// failure text if there was no response.
						msg.obj = response != null ? response.getError()
								: "收藏失败！";
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = FAV_MSG_EXCEPTION;
					msg.obj = e;
				}
				shareHd.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Asks for confirmation first; only the confirm button starts the cancel request, and any
	 * button closes the dialog.
	 */
	private void cancelCollect() {
		NoticeDialog.showNoticeDialog(this, R.style.NoticeDialog,R.layout.dialog_notice_choise,new NoticeDialog.NoticeDialogListener() {
			@Override
			public void onClick(View view) {
				if (view.getId() == R.id.dialog_enter) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							Message msg = shareHd.obtainMessage();
							// 执行取消收藏操作
							try {
								User user = appcontext.getUserInfo();
								Map<String, Object> params = new HashMap<String, Object>();
								params.put("pass", user.getPass());
								params.put("user", user.getUser());
								params.put("uid", user.getUid());
								params.put("token", user.getToken());
								Post item_zt = (Post) appcontext.getShareObj();
								params.put("art_id", item_zt.getId());

								BaseResponse response = appcontext
										.cancelCollectionRequest(params);
								System.out.println("post.getId(): "+ item_zt.getId());
								DeLog.d(TAG, "SSSIntentionData.myCollections大小："+ IntentionData.myCollections.size());
								// Cancel success is judged by getOk() equal to "1", unlike
								// collect(), which checks for an empty error.
								if (response != null && response.getOk() != null
										&& response.getOk().equals("1")) {
								    //let's remove it from myCollections
									for(int i=0; i<IntentionData.myCollections.size(); i++){
										System.out.println("myCollections.get(i).getId(): "+ IntentionData.myCollections.get(i).getId());
										if(IntentionData.myCollections.get(i).getId() == item_zt.getId()){
											DeLog.d(TAG, "kkkIntentionData.myCollections大小："+ IntentionData.myCollections.size());
											IntentionData.myCollections.remove(i);
											break;
										}
									}
									DeLog.d(TAG, "fffIntentionData.myCollections大小："+ IntentionData.myCollections.size());
									
									msg.what = CANCEL_FAV_MSG_SUCCESS;
									// Clearing the local entry makes the next panel for this post
									// show the collect button again.
									SPUtil.removeLocalInfo(appcontext, "col_"+ appcontext.getUserInfo().getUid(),item_zt.getId() + "");
								} else {
									msg.what = FAV_MSG_FAILED;
									msg.obj = response != null ? response.getError() : "取消收藏失败！";
								}
							} catch (Exception e) {
								e.printStackTrace();
								msg.what = FAV_MSG_EXCEPTION;
								msg.obj = e;
							}
							shareHd.sendMessage(msg);
						}
					}).start();
				}
				if (NoticeDialog.nd != null) {
					NoticeDialog.nd.dismiss();
				}
			}
		});
		// Fills in the dialog's question text after it has been shown, through the dialog
		// reference held in NoticeDialog.nd.
		TextView tv_content = (TextView)NoticeDialog.nd.findViewById(R.id.tv_content);
		tv_content.setText("是否取消收藏该贴？");
	}

	/**
	 * 复制分享链接
	 */
	private void copyLink() { 
		// Posts and radio items get a link built from a fixed site prefix plus the object's id.
		// Columns use their content string, and collections use their URL.
		String otArticleUrl = "";
		if (share_type == 0) {// 图文
			Post item_zt = (Post) appcontext.getShareObj();
			otArticleUrl = "http://share-site.example/t/" + item_zt.getId();
			
			// Below API 11 only the older android.text.ClipboardManager exists; from API 11 on,
			// the android.content version is used. Both are fetched through the same
			// CLIPBOARD_SERVICE.
			if (Build.VERSION.SDK_INT < 11) {
				ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				cmb.setText(otArticleUrl);
			}else{
				android.content.ClipboardManager cmb = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE); 
				cmb.setText(otArticleUrl); 
			}

			UIHelper.ToastMessage(ShareActivity.this, getString(R.string.tv_fzlj) + "成功");
		} else if (share_type == 2) {// 电台
			RadioInfoResponse.RadioInfoItem rii = (RadioInfoResponse.RadioInfoItem) appcontext.getShareObj();
			otArticleUrl = "http://share-site.example/fm/" + rii.getId();
			
			if (Build.VERSION.SDK_INT < 11) {
				ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				cmb.setText(otArticleUrl);
			}else{
				android.content.ClipboardManager cmb = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE); 
				cmb.setText(otArticleUrl); 
			}

			UIHelper.ToastMessage(ShareActivity.this, getString(R.string.tv_fzlj) + "成功");
		} else if (share_type == 4) {// 栏目
			ColumnsItems ris = (ColumnsItems) appcontext.getShareObj();
			otArticleUrl = ris.getContent();
			
			
			if (Build.VERSION.SDK_INT < 11) {
				ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				cmb.setText(otArticleUrl);
			}else{
				android.content.ClipboardManager cmb = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE); 
				cmb.setText(otArticleUrl); 
			}

			UIHelper.ToastMessage(ShareActivity.this, getString(R.string.tv_fzlj) + "成功");
		}else if(share_type == 5){//合集
			Merge merge = (Merge) appcontext.getShareObj();
			// A null collection object copies nothing and shows no toast.
			if(merge != null){
				otArticleUrl = merge.getUrl();
			
				if (Build.VERSION.SDK_INT < 11) {
					ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					cmb.setText(otArticleUrl);
				}else{
					android.content.ClipboardManager cmb = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE); 
					cmb.setText(otArticleUrl); 
				}
				UIHelper.ToastMessage(ShareActivity.this, getString(R.string.tv_fzlj) + "成功");
			}
		
		} else {
			// Any other share_type copies nothing and reports that copying failed.
			UIHelper.ToastMessage(ShareActivity.this, getString(R.string.tv_fzlj) + "失败");
		}
	}

}
