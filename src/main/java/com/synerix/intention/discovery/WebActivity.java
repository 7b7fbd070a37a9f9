/*
 * Shows a web page inside a WebView, under a title bar with night-mode colours and a loading
 * dialog. The page address comes from the launching intent, or from the app's push object when the
 * intent gave none. The WebView client records the first page that starts, keeps links on that
 * page's host inside the view and hands other hosts to an external viewer. Downloads go through
 * the system DownloadManager after a confirmation dialog, long-pressed images can be saved, and
 * page scripts can call the JavaScript object "app" to download face images or open login. The url
 * field is shared: onCreate sets it, onPageFinished replaces it with the last finished page, and
 * onResume and goBack read it.
 */
package com.synerix.intention.discovery;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synerix.intention.AppConfig;
import com.synerix.intention.AppContext;
import com.synerix.intention.AppManager;
import com.synerix.intention.R;
import com.synerix.intention.common.CustemToast;
import com.synerix.intention.common.DeLog;
import com.synerix.intention.common.FileUtils;
import com.synerix.intention.common.NoticeDialog;
import com.synerix.intention.common.SPUtil;
import com.synerix.intention.common.StringUtils;
import com.synerix.intention.http.ApiClient;
import com.synerix.intention.http.DownLoadCallBack;
import com.synerix.intention.http.DownLoadToolUtil;
import com.synerix.intention.n2mine.LoginActivity;
import com.synerix.intention.ui.base.BaseActivity;
import com.synerix.intention.widget.LoadingDialog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 网页页面
 *
 */
@SuppressLint("SetJavaScriptEnabled")
public class WebActivity extends BaseActivity {

	public static final String TAG = WebActivity.class.getName();
	AppContext appContext ;
	private WebView wv;
	private RelativeLayout rl_screen;
	private RelativeLayout rl_nav;
	private ImageButton ibtn_nav_left;
	private TextView tv_title;
	private String title;
	private String url;
	private String face;
	/**
	 * Address of the image last long-pressed; the context-menu listeners read it when the save
	 * item is clicked, not when the menu is built.
	 */
	private String imgurl = "";

	private LoadingDialog mDialog;
	private DownloadManager dlManager;
	/**
	 * Wraps the same DownloadManager, but the download listener below enqueues through dlManager
	 * directly.
	 */
	private DownloadManagerPro dmpro;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Shown before the layout is set so it covers the first load; onPageFinished dismisses it
		// and onPageStarted shows it again.
		mDialog = new LoadingDialog(WebActivity.this, R.style.dialog);
		mDialog.show();
		setContentView(R.layout.web_detail);
		setSlideLeft(true);
		appContext = (AppContext) getApplicationContext();
		dlManager = (DownloadManager) appContext.getSystemService(appContext.DOWNLOAD_SERVICE);
		dmpro = new DownloadManagerPro(dlManager);
		title = getIntent().getStringExtra("title");
		url = getIntent().getStringExtra("url");
		face = getIntent().getStringExtra("face");
		DeLog.d(TAG, "title = " + title);
		DeLog.d(TAG, "url = " + url);
		DeLog.d(TAG, "face = " + face);
		try {
			// With no url in the intent, a pending push object's obj_id becomes the address and
			// its type becomes the title.
			if(StringUtils.isEmpty(url) && appContext.getPushObject() != null){
				url = appContext.getPushObject().getObj_id();
				title = appContext.getPushObject().getType();
			}
			// initView assigns wv, which onResume needs for its load.
			initView();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		overridePendingTransition(R.anim.left_in, 0);//进入退出动画
		// Runs on every resume, so after another activity closes the WebView reloads the last
		// finished page rather than the first one.
		if(url != null){
			wv.loadUrl(url);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		overridePendingTransition(0, R.anim.right_out);
	}
	
	@Override
	public void onBackPressed() {
		goBack();
	}
	
	/**
	 * Set once, by the first onPageStarted, and never reset; it anchors both the back rule and the
	 * same-host check.
	 */
	private String firstUrl;
	private void goBack(){
		DeLog.d(TAG, "goBack,webView.canGoBack()=" + wv.canGoBack());
		// Example: the first page is A and the user moves on to B, so url is B and back navigates
		// to A; once url equals A again, the activity finishes even if history still holds entries
		// such as redirects.
		if(wv.canGoBack() && !url.equals(firstUrl)){
			wv.goBack();
		}else{
			finish();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// The WebView is detached from its parent and cleared before destroy(); any exception
			// here is only logged.
			ViewGroup vp = (ViewGroup)wv.getParent();  
			vp.removeView(wv);
			wv.removeAllViews();
			wv.destroy();
			finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	void initView(){
		initWebView();
		rl_screen = (RelativeLayout) findViewById(R.id.rl_screen);
		rl_nav = (RelativeLayout) findViewById(R.id.rl_nav);
		ibtn_nav_left = (ImageButton) findViewById(R.id.ibtn_nav_left);
		ibtn_nav_left.setVisibility(View.VISIBLE);
		ibtn_nav_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		
		tv_title = (TextView) findViewById(R.id.tv_top_nav);
		tv_title.setVisibility(View.VISIBLE);
		if(title != null){
			tv_title.setText(title);
		}
		
		AppConfig appConfig = AppConfig.getAppConfig(appContext);
		// The night-mode flag from AppConfig picks dark or light colours for both the bar and the
		// screen background.
		if (appConfig.isNight_mode_flag()) {
			rl_nav.setBackgroundResource(R.color.bar_night);
			rl_screen.setBackgroundResource(R.color.night_bg);
		} else {
			rl_nav.setBackgroundResource(R.color.bar_light);
			rl_screen.setBackgroundResource(R.color.gray_bg);
		}
	}
	
	@SuppressLint("NewApi") void initWebView(){
		///设置WebView属性，能够执行Javascript脚本
		wv = (WebView) findViewById(R.id.wv_detail);
		WebSettings ws = wv.getSettings();
		ws.setJavaScriptEnabled(true);//启用js;
		ws.setUseWideViewPort(true); // 将图片调整到适合webView的大小
		ws.setLoadWithOverviewMode(true); // 缩放至屏幕的大小   
		// Pages are always fetched from the network; the app cache path points at the private
		// "cache" directory.
		ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
		String appCaceDir = appContext.getDir("cache", Context.MODE_PRIVATE).getPath();
		ws.setAppCachePath(appCaceDir);
		
		ws.setDomStorageEnabled(true);//启用DOM存储
		ws.setAllowFileAccess(false);//不允许访问文件
		ws.setUserAgentString(ApiClient.getUserAgent(appContext));
		
		// Page scripts reach the AppObj methods through window.app, for example app.sendPics(...)
		// and app.skipLogin().
		wv.addJavascriptInterface(new AppObj(), "app");
		
		//设置一个 WebChromeClient,支持javascript的弹出对话框;
	    wv.setWebChromeClient(new WebChromeClient(){
	    	
	    });
	    
	    //设置Web视图  
	    wv.setWebViewClient(new WebViewClient() {
	    	@Override
	    	public boolean shouldOverrideUrlLoading(WebView view, String url) {
	    		String ua = ApiClient.getUserAgent(appContext);
	    		DeLog.d(TAG, "shouldOverrideUrlLoading,ua=" + ua);
	    		// Hosts are compared without case. Until a first page has started, firstUrl is
	    		// null and every link loads inside the view.
	    		String firstHost = firstUrl == null ? null : Uri.parse(firstUrl).getHost();
	    		String host = Uri.parse(url).getHost();
	    		// Example: the first page is on a.com and a link points to b.com, so the hosts
	    		// differ and the link opens externally. A link with no host, such as mailto:, is
	    		// also sent out whenever the first page had a host.
	    		if(firstUrl != null && (host == null ? firstHost != null : !host.equalsIgnoreCase(firstHost))){
	    			//其他站点的链接交给系统浏览器打开
	    			try {
	    				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	    			} catch (Exception e) {
	    				e.printStackTrace();
	    			}
	    			// Returning true keeps the WebView from loading the link itself; if no
	    			// activity can open it, the failure is only logged.
	    			return true;
	    		}
	    		// Same-host links get the user agent again and are loaded through loadUrl, so this
	    		// client handles them too.
	    		wv.getSettings().setUserAgentString(ua);
	    		view.loadUrl(url);
	    		return true;
	    	}
	    	
	    	@Override
	    	public void onPageFinished(WebView view, String pageUrl) {
	    		super.onPageFinished(view, pageUrl);
	    		// Every finished page becomes url, which feeds goBack, onResume and the page key
	    		// stored by sendPics.
	    		url = pageUrl;
	    		DeLog.d(TAG, "onPageFinished,url=" + url);
	    		DeLog.d(TAG, "onPageFinished,ua=" + wv.getSettings().getUserAgentString());
	    		if(mDialog != null && mDialog.isShowing()){
					mDialog.dismiss();
				}
	    		// Re-applied after each page, placing the WebView below the nav bar and filling
	    		// the rest of the screen.
	    		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
	    		params.addRule(RelativeLayout.BELOW, R.id.rl_nav);
	    		wv.setLayoutParams(params);
	    		
	    		// In face mode, the keys of the "face_package_page" store (page urls that sendPics
	    		// marks complete) are joined with no separator, e.g. "u1u2", and passed to the
	    		// page's checkUrl function. With no keys, nothing is called.
	    		if(face != null && "face".equals(face)){
	    			HashMap<String, Object> face_page_map = (HashMap<String, Object>) SPUtil.getLocalAllInfo(appContext, "face_package_page");
	    			Iterator it = face_page_map.entrySet().iterator(); 
	    			String checkUrl = "";
	    			while (it.hasNext()) {  
	    			    Map.Entry<String, Object> entry = (Map.Entry<String, Object>)it.next();  
	    			    String k = entry.getKey().toString();  
	    			    checkUrl += k;
	    			}
	    			DeLog.d(TAG, "checkUrl=" + checkUrl);
	    			if(!StringUtils.isEmpty(checkUrl)){
	    				wv.loadUrl("javascript:checkUrl('"+checkUrl+"');");//调用页面中的js方法
	    			}
	    		}
	    	}
	    	
	    	@Override
	    	public void onPageStarted(WebView view, String url, Bitmap favicon) {
	    		super.onPageStarted(view, url, favicon);
	    		// Only the first page to start sets firstUrl; later pages and redirects leave it
	    		// unchanged.
	    		if(firstUrl == null){
	    			firstUrl = url;
	    		}
	    		DeLog.d(TAG, "onPageStarted,firstUrl=" + firstUrl);
	    		DeLog.d(TAG, "onPageStarted,url=" + url);
	    		if(mDialog != null && !mDialog.isShowing()){
					mDialog.show();
				}
	    	}
	    });
	    
	    wv.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				DeLog.d(TAG, "onDownloadStart,download url=" + url);
				DeLog.d(TAG, "onDownloadStart,download userAgent=" + userAgent);
				DeLog.d(TAG, "onDownloadStart,download contentDisposition=" + contentDisposition);
				DeLog.d(TAG, "onDownloadStart,download mimetype=" + mimetype);
				
				// Every button click dismisses the shared NoticeDialog.nd, but only the
				// dialog_enter button enqueues the download.
				NoticeDialog.showNoticeDialog(WebActivity.this, R.style.NoticeDialog, R.layout.dialog_notice_choise, new NoticeDialog.NoticeDialogListener() {
					
					@Override
					public void onClick(View v) {
						if(v.getId() == R.id.dialog_enter){
							DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
							// The activity title names the download, and putDownId stores it in
							// AppContext under the id that enqueue returns.
							request.setTitle(title);
							request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
							request.setShowRunningNotification(true);//通知栏显示
							request.setVisibleInDownloadsUi(true);//系统UI的下载管理程序可见
							long downid = dlManager.enqueue(request);
							appContext.putDownId(downid, title);
						}
						if(NoticeDialog.nd != null){
							NoticeDialog.nd.dismiss();
						}
					}
				});
				// These lines assume showNoticeDialog has already assigned the static nd before it
				// returns.
				NoticeDialog.nd.findViewById(R.id.ll_notice_title).setVisibility(View.VISIBLE);
				TextView tv_content = (TextView) NoticeDialog.nd.findViewById(R.id.tv_content);
				tv_content.setText("确定下载么？");
			}
		});
	    
	    // Long presses on the WebView open the menu built in onCreateContextMenu.
	    this.registerForContextMenu(wv);//注册当前上下文的上下文菜单
	    
	}
	
	class AppObj {
		
        /**
         * Input is image URLs separated by "|", after CR/LF removal. Each one downloads to
         * CHAT_EMOTIONS_DIR under its file name, and picsTask tracks pending downloads by local
         * path. Example: "x/a.gif|y/b.gif" adds two entries, and done() runs only after both
         * succeed. Two URLs with the same file name share one entry.
         */
        public void sendPics(String picUrlsText) {
        	DeLog.d(TAG, "str=" + picUrlsText);
        	final HashMap<String, String> picsTask = new HashMap<String, String>();//图片对应名称
        	String cleanStr = StringUtils.delCRLF(picUrlsText);
        	String[] picUrls = cleanStr.split("\\|");
        	for(String pic : picUrls){
        		final String gif_name = FileUtils.getFileName(pic);
        		final String local_gif_path = AppContext.CHAT_EMOTIONS_DIR + "/" + gif_name;
        		DeLog.d(TAG, "sendPics,pic=" + pic);
        		DeLog.d(TAG, "sendPics,gif_name=" + gif_name);
        		DeLog.d(TAG, "sendPics,local_gif_path=" + local_gif_path);
        		picsTask.put(local_gif_path, pic);
        		ApiClient.downloadFile(pic, local_gif_path, new DownLoadCallBack(){
        			@Override
        			public void notifydownload(DownLoadToolUtil task, final int msg) {
        				// Posting to the WebView moves result handling onto its thread before
        				// picsTask and the page are touched.
        				wv.post(new Runnable() {
        					
        					@Override
        					public void run() {
        						// msg 1 is handled as success; any other value shows the failure
        						// toast and leaves the entry pending, so done() is never called
        						// for that batch.
        						if(msg == 1){
	        						picsTask.remove(local_gif_path);
	        						SPUtil.setLocalInfo(appContext, "face_name_url", gif_name, pic);
	        						if(picsTask.size() <= 0){
	        							// The current page url is recorded as a completed package,
	        							// and onPageFinished later passes it to checkUrl.
	        							SPUtil.setLocalInfo(appContext, "face_package_page", url, "1");
	        							wv.loadUrl("javascript:done();");//调用页面中的js方法
	        							CustemToast.makeText(appContext, R.drawable.me_warn_red, "表情添加成功", null, 0);
	        						}
        						}else{
        							CustemToast.makeText(appContext, R.drawable.me_warn_red, "表情添加失败", null, 0);
        						}
        					}
        				});
        			}
        		});
        	}
        }
 
        public void skipLogin(){
        	// Any open login activity is closed first, so only the new one remains.
        	AppManager.getAppManager().finishActivity(LoginActivity.class);
			Intent intent = new Intent(WebActivity.this, LoginActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
        }
	}
	
	/**
	 * Created with the activity on its thread and passed to savePicFromUrl by both menu items.
	 */
	Handler hd = new Handler();
	
	@Override  
    public void onCreateContextMenu(ContextMenu menu, View v,  
            ContextMenu.ContextMenuInfo menuInfo) {  
        super.onCreateContextMenu(menu, v, menuInfo);  
        if(v instanceof WebView){
        	WebView.HitTestResult result = ((WebView)v).getHitTestResult();  
        	if(null == result)  
        	    return;  
        	int type = result.getType();  
        	// Both image hit types add the same "save" item with id 1; any other hit type adds no
        	// items.
        	if(type == WebView.HitTestResult.IMAGE_TYPE){
        		// 用户长按的图片地址  
        	    //保存图片
        		imgurl = result.getExtra();
        		DeLog.d(TAG, "imgurl=" + imgurl);
        	    menu.setHeaderTitle("提示");    
        	    menu.add(0, 1, 0, "保存到手机").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
					
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						 // Only item id 1 is handled; returning false for anything else leaves the
						 // click to default handling.
						 switch (item.getItemId()) {
			                case 1:  
			                	FileUtils.savePicFromUrl(imgurl, hd, appContext);
			                    break;  
			                default:  
			                    return false;  
			            }  
			            return true;  
					}
				});
        	}else if(type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE){
        		// 用户长按的图片地址  
        		imgurl = result.getExtra();
        		DeLog.d(TAG, "imgurl=" + imgurl);
        	    // 提示信息  
        	    menu.setHeaderTitle("提示");    
        	    menu.add(0, 1, 0, "保存到手机").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {  
      
        	                     
        	        @Override  
        	        public boolean onMenuItemClick(MenuItem item) {  
        	            switch (item.getItemId()) {  
        	            case 1:  
        	            	FileUtils.savePicFromUrl(imgurl, hd, appContext);
        	                break;  
        	      
        	            default:  
        	                return false;  
        	            }  
        	              
        	            return true;  
        	        }  
        	    });  
        	}  
        }
    }

}
