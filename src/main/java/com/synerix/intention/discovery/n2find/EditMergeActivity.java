/*
 * Hosts a rich-text post editor that runs as an HTML page in a WebView loaded from the app's
 * assets, and publishes the post to the server. Java drives the page by posting javascript: URLs
 * through runJSCodeInUI, and the page answers by calling the AppObj methods it sees as window.app.
 * Publishing runs as a chain: checkTitle, then checkContent, then getPics, then one
 * UploadAsyncTask per image, and finally a content upload. The upload results return to the main
 * thread as handler messages. A draft of the title and HTML is kept in SPUtil under DRAFT_TAG,
 * restored when the page finishes loading and cleared after a successful post. The fields
 * checkPicNum and POP_FLAG are shared state that decide what the page callbacks and the popup
 * buttons do.
 */
package com.synerix.intention.discovery.n2find;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synerix.intention.AppConfig;
import com.synerix.intention.AppContext;
import com.synerix.intention.R;
import com.synerix.intention.common.CustemToast;
import com.synerix.intention.common.DeLog;
import com.synerix.intention.common.PicSelector;
import com.synerix.intention.common.PicUtil;
import com.synerix.intention.common.SPUtil;
import com.synerix.intention.common.StringUtils;
import com.synerix.intention.dto.BaseResponse;
import com.synerix.intention.dto.UpPicResponse;
import com.synerix.intention.entity.User;
import com.synerix.intention.http.ApiClient;
import com.synerix.intention.ui.base.BaseActivity;
import com.synerix.intention.widget.LoadingDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@SuppressLint("SetJavaScriptEnabled")
public class EditMergeActivity extends BaseActivity implements View.OnClickListener {
	public final static String TAG = EditMergeActivity.class.getName();
	/**
	 * Request code for the gallery picker; onActivityResult compares it with requestCode to choose
	 * how to find the picked file.
	 */
	public final static int RESULT_VALUE_GALLERY = 1103012;
	public final static int RESULT_VALUE_CAMERA = 1103013;
	/**
	 * Preference group that holds the draft under the keys "content" and "title".
	 */
	public final static String DRAFT_TAG = "draft_info";
	public final static String UPLOAD_PIC = "pic";
	/**
	 * Action marker passed as params[0] to UploadAsyncTask and matched with equals, so it only has
	 * to differ from UPLOAD_PIC.
	 */
	public final static String UPLOAD_CONTENT = "contnet";
	private LoadingDialog mDialog;
	private WebView wv_edit;
	private ImageButton iv_edit_insert_pic, iv_edit_insert_camera,
			ibtn_nav_left, ibtn_nav_right;
	private TextView tv_edit_insert_pic_num, tv_top_nav;
	/**
	 * titleContent comes from checkTitleCallBack or the draft; htmlContent comes from showSource
	 * or the draft and has its local image paths swapped for server URLs during the content
	 * upload.
	 */
	private String content, titleContent, htmlContent;
	private Button btn_edit_clear;
	/**
	 * isback is true when the user leaves through the back key or the left nav button, and false
	 * when publishing; checkContentCallBack branches on it.
	 */
	private boolean isback,isEmpty = true,titleIsEmpty = true;
	private AppContext appContext;
	private String cid, column;
	/**
	 * Image sources last reported by the page; each picsCallBack rebuilds the list, and a source's
	 * position in it gives the pics[i] index sent with the post.
	 */
	private List<String> strPics = new ArrayList<String>();
	private InputMethodManager imm;
	private RelativeLayout rl_nav, rl_insert_pic, rl_pop_view;
	private PopupWindow popWindow;
	private TextView tv_pop_1, tv_pop_2, tv_pop_3, tv_pop_line1;
	/**
	 * checkPicNum tells picsCallBack what to do with the fresh list: 1 opens the gallery, 2 the
	 * camera, 3 starts the upload, and any other value scrolls to the bottom.
	 */
	private int POP_FLAG = 0, checkPicNum;// 1为草稿弹出pop，2为清除内容弹出pop
	/**
	 * Fixed camera output file; selectCameraInsertPic deletes it before each capture, so the path
	 * read after the result holds the new photo.
	 */
	private String cameraFilePath = AppContext.POST_CACHE
			+ "/camera_insert_pic.jpg";
	private BaseResponse upPostResponse;
	private UpPicResponse upPicResponse;
	/**
	 * Maps each uploaded local file path to the URL the server returned; the content upload uses
	 * it to rewrite image paths inside the HTML.
	 */
	private HashMap<String, String> netPicUrl = new HashMap<String, String>();
	/**
	 * Pending image uploads keyed by local path; a success removes its entry, and the map becoming
	 * empty triggers sendContent.
	 */
	HashMap<String,UploadAsyncTask> taskMap = new HashMap<String,UploadAsyncTask>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_merge);
		appContext = (AppContext) this.getApplicationContext();
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		
		// cid and column are only read here and are sent unchanged with the post request; any
		// exception during setup is just printed.
		try {
			cid = getIntent().getStringExtra("cid");
			column = getIntent().getStringExtra("column");
			initView();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		overridePendingTransition(R.anim.left_in, 0);
		checkNightMode();
	}

	@Override
	public void onPause() {
		super.onPause();
		overridePendingTransition(0, R.anim.right_out);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {

			// The teardown is posted rather than run inline, so JS calls already queued on the
			// handler run before the WebView is detached from its parent and destroyed.
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (mDialog != null)
						mDialog.dismiss();
					ViewGroup vg = (ViewGroup) (wv_edit.getParent());
					vg.removeView(wv_edit);
					wv_edit.removeAllViews();
					wv_edit.destroy();
				}

			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		mDialog = new LoadingDialog(this, R.style.dialog);
		rl_nav = (RelativeLayout) findViewById(R.id.rl_nav);
		tv_top_nav = (TextView) findViewById(R.id.tv_top_nav);
		ibtn_nav_left = (ImageButton) findViewById(R.id.ibtn_nav_left);
		ibtn_nav_right = (ImageButton) findViewById(R.id.ibtn_nav_right);
		tv_top_nav.setText("编辑");
		ibtn_nav_left.setVisibility(View.VISIBLE);
		ibtn_nav_right.setVisibility(View.VISIBLE);
		wv_edit = (WebView) findViewById(R.id.wv_edit);
		WebSettings ws = wv_edit.getSettings();
		// JavaScript must be on because every editor action is a javascript: URL or a call into
		// the "app" interface.
		ws.setJavaScriptEnabled(true);
		ws.setUseWideViewPort(true);
		ws.setLoadWithOverviewMode(true);
		ws.setUserAgentString(ApiClient.getUserAgent(appContext));
		wv_edit.setVerticalScrollBarEnabled(false);
		wv_edit.setHorizontalScrollBarEnabled(false);
		wv_edit.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// The draft is restored only after the page has loaded, because checkDraft writes
				// into the page's title and editor elements.
				checkDraft();
			}
		});
		wv_edit.setWebChromeClient(new WebChromeClient() {
		});
		wv_edit.setFocusable(true);
		wv_edit.requestFocus();
		// Exposes AppObj to the page as window.app; the editor's callbacks and the showSource
		// snippet call its methods.
		wv_edit.addJavascriptInterface(new AppObj(), "app");
		wv_edit.loadUrl("file:///android_asset/editor/index.html");
		
		

		rl_insert_pic = (RelativeLayout) findViewById(R.id.rl_insert_pic);
		iv_edit_insert_pic = (ImageButton) findViewById(R.id.iv_edit_insert_pic);
		iv_edit_insert_camera = (ImageButton) findViewById(R.id.iv_edit_insert_camera);
		tv_edit_insert_pic_num = (TextView) findViewById(R.id.tv_edit_insert_pic_num);
		btn_edit_clear = (Button) findViewById(R.id.btn_edit_clear);
		ibtn_nav_left.setOnClickListener(this);
		ibtn_nav_right.setOnClickListener(this);
		iv_edit_insert_pic.setOnClickListener(this);
		iv_edit_insert_camera.setOnClickListener(this);
		btn_edit_clear.setOnClickListener(this);
		initPopWindow();
	}

	private void initPopWindow() {
		View menuView = LayoutInflater.from(this).inflate(
				R.layout.activity_pop_view, null, true);
		rl_pop_view = (RelativeLayout) menuView.findViewById(R.id.rl_pop_view);
		tv_pop_1 = (TextView) menuView.findViewById(R.id.tv_pop_1);
		tv_pop_2 = (TextView) menuView.findViewById(R.id.tv_pop_2);
		tv_pop_3 = (TextView) menuView.findViewById(R.id.tv_pop_3);
		tv_pop_line1 = (TextView) menuView.findViewById(R.id.tv_pop_line1);
		tv_pop_1.setOnClickListener(this);
		tv_pop_2.setOnClickListener(this);
		tv_pop_3.setOnClickListener(this);
		rl_pop_view.setClickable(true);
		rl_pop_view.setOnClickListener(this);
		// A focusable full-screen popup; its background view rl_pop_view dismisses it when tapped,
		// and tv_pop_1 and tv_pop_2 change meaning with POP_FLAG.
		popWindow = new PopupWindow(menuView, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT, true);
		popWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.sg_gc_bg_pressed));
		popWindow.setAnimationStyle(R.style.popAnimStyle);
		popWindow.setOutsideTouchable(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_edit_insert_pic:
			checkPicNum(1);
			break;
		case R.id.iv_edit_insert_camera:
			checkPicNum(2);
			break;
		case R.id.btn_edit_clear:
			showClearPopView();
			break;
		case R.id.rl_pop_view:
			popWindow.dismiss();
			break;
		case R.id.tv_pop_1:
			// With POP_FLAG 1, "save" asks the page for its HTML; showSource sees the flag still
			// at 1 and calls saveDraft, which also finishes the activity.
			if (POP_FLAG == 1) {
				getHtmlContent();

			} else if (POP_FLAG == 2) {
				clearAll();
				POP_FLAG = 0;
			}
			popWindow.dismiss();
			break;
		case R.id.tv_pop_2:
			// With POP_FLAG 1 this button leaves without saving and deletes any stored draft; with
			// POP_FLAG 2 it only cancels the clear.
			if (POP_FLAG == 1) {
				cleanGraft();
				finish();
			} else if (POP_FLAG == 2) {
				POP_FLAG = 0;
			}
			popWindow.dismiss();
			break;
		case R.id.tv_pop_3:
			popWindow.dismiss();
			break;
		case R.id.ibtn_nav_left:
			// The left button validates for leaving (true) and the right button validates for
			// publishing (false); both go through the same page callbacks.
			checkContent(true);
			break;
		case R.id.ibtn_nav_right:
			checkContent(false);
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Routes the back key through the left nav button, so leaving always passes the draft
		// prompt instead of closing at once.
		ibtn_nav_left.performClick();
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		DeLog.d(TAG, "resultCode " + resultCode + "   requestCode "
				+ requestCode);
		// Resolving and resizing the picture runs on a worker thread; the result reaches the page
		// through runJSCodeInUI, which posts back to the main thread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				if (resultCode == Activity.RESULT_OK) {
					String picPath = null;
					if (requestCode == RESULT_VALUE_GALLERY) {
						Uri uri = data.getData();

						Log.d(TAG, "uri.getScheme()=" + uri.getScheme());

						picPath = PicSelector.getPath(EditMergeActivity.this,
								uri);

					} else if (requestCode == RESULT_VALUE_CAMERA) {

						picPath = cameraFilePath;

					}
					Log.d(TAG, "picPath=" + picPath);
					// GIF files skip PicUtil.checkPicSize and go to the page with their original
					// path.
					if (!picPath.endsWith(".gif"))
						picPath = PicUtil.checkPicSize(picPath,
								EditMergeActivity.this);
					Log.d(TAG, "picPath check after =" + picPath);
					runJSCodeInUI("javascript:editorExt.putImg('"
							+ escapeJsString(picPath) + "')");
				}

			}
		}).start();

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Escapes a value so it can sit inside a single-quoted JS string in a javascript: URL; '%'
	 * becomes \x25 so the URL decoding of the WebView does not read it as an escape. For example,
	 * a'b%c becomes a\'b\x25c.
	 */
	private static String escapeJsString(String value) {
		return value.replace("\\", "\\\\").replace("'", "\\'")
				.replace("\"", "\\\"").replace("%", "\\x25")
				.replace("\n", "\\n").replace("\r", "\\r")
				.replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
	}

	/**
	 * Only records the request and asks the page for its current images; the real action happens
	 * in picsCallBack, once the count is known.
	 */
	private void checkPicNum(int flag) {
		checkPicNum = flag;
		runJSCodeInUI("javascript:editorExt.getPics()");
	}

	/**
	 * Opens any openable image content; the result returns to onActivityResult under
	 * RESULT_VALUE_GALLERY, and PicSelector turns its URI into a path.
	 */
	public void selectGalleryInsertPic() {
		Log.d(TAG, "selectGalleryInsertPic....");

		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		startActivityForResult(intent, RESULT_VALUE_GALLERY);

	}

	/**
	 * The camera writes to cameraFilePath through EXTRA_OUTPUT, so onActivityResult uses that path
	 * and not the returned Intent.
	 */
	public void selectCameraInsertPic() {

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); // "android.media.action.IMAGE_CAPTURE"
		intent.putExtra("orientation", 0);
		File f = new File(cameraFilePath);
		if (f.exists())
			f.delete();
		Uri uri = Uri.fromFile(f);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		startActivityForResult(intent, RESULT_VALUE_CAMERA);
	}

	/**
	 * Methods the page calls through window.app; they run on a WebView bridge thread, not the main
	 * thread, so their UI work goes through handler.
	 */
	class AppObj {

		/**
		 * First step of the validation chain: records whether a title exists, then asks the page
		 * to check the body, which answers in checkContentCallBack.
		 */
		public void checkTitleCallBack(boolean notEmpty, String msg) {
			DeLog.d(TAG, "checkTitleCallBack,isEmpty=" + notEmpty + ",msg="
					+ msg+",isback="+isback);
			if (notEmpty && !StringUtils.isEmpty(msg)) {
				titleContent = msg;
				titleIsEmpty = false;
				
			} else {
				titleIsEmpty = true;
				
			}
			runJSCodeInUI("javascript:editorExt.checkContent('android')");

		}

		/**
		 * Outcomes: body present and leaving shows the draft popup; body present and publishing
		 * without a title shows a toast, and with a title it uploads via checkPicNum(3). Body
		 * empty and leaving finishes if the title is also empty, or shows the draft popup
		 * otherwise; body empty and publishing shows a toast.
		 */
		public void checkContentCallBack(boolean notEmpty, String msg) {
			DeLog.d(TAG, "checkContentCallBack,isEmpty=" + notEmpty + ",msg="
					+ msg+",isback="+isback);
			if (notEmpty && !StringUtils.isEmpty(msg)) {
				content = msg;
				if (isback) {
					showDraftPopView();

				} else {
					if (titleIsEmpty) {
						CustemToast.makeText(EditMergeActivity.this,
								R.drawable.me_warn_red, "请填写标题", null, 1);
					} else {
						isEmpty = false;//发布时重置为false
						checkPicNum(3);
					}
				}

			} else {
				if (isback) {
					if (titleIsEmpty) {
						finish();
					} else {
						showDraftPopView();
					}

				} else {
					CustemToast.makeText(EditMergeActivity.this,
							R.drawable.me_warn_red, "内容不能为空", null, 1);
				}

			}

		}

		/**
		 * Copies the page's image list, then updates the "n/5" label on the main thread.
		 */
		public void picsCallBack(final String[] pics) {
			strPics.clear();
			for (String str : pics) {
				strPics.add(str);
			}

			handler.post(new Runnable() {
				@Override
				public void run() {
					DeLog.d(TAG, "strPics.size()=" + strPics.size());
					tv_edit_insert_pic_num.setText(Html
							.fromHtml("<font color='#47b0ed'>" + strPics.size()
									+ "/5" + "</font>"));
					// Over five images only shows the warning; adding through the gallery or
					// camera is refused at exactly five, so 4 images still open the picker and 5
					// show the toast.
					if (strPics.size() > 5) {
						tipPicNumOver();

					} else {
						if (checkPicNum == 1) {
							if (strPics.size() == 5) {
								tipPicNumOver();
								return;
							}

							selectGalleryInsertPic();
						} else if (checkPicNum == 2) {
							if (strPics.size() == 5) {
								tipPicNumOver();
								return;
							}

							selectCameraInsertPic();
						} else if (checkPicNum == 3) {
							upLoadPic(pics);

						}else{
							// Scrolls to the end: the content height is in CSS pixels, so it is
							// multiplied by the scale to get view pixels. checkDraft reaches this
							// with checkPicNum 0.
							wv_edit.scrollTo(0, (int)(wv_edit.getContentHeight() * wv_edit.getScale()));
						}
						checkPicNum = 0;

					}
				}
			});
		}

		/**
		 * While publishing, POP_FLAG is 0, so the HTML is only stored for the content upload; with
		 * POP_FLAG 1 it is saved as the draft.
		 */
		public void showSource(String html) {

			DeLog.d(TAG, "showSource,html=" + html);

			htmlContent = html;
			if (POP_FLAG == 1) {
				saveDraft();
			}
		}
	}

	/**
	 * Final step of publishing; its result arrives as handler message 2.
	 */
	private void sendContent() {
		UploadAsyncTask sendContent = new UploadAsyncTask();
		sendContent.execute(UPLOAD_CONTENT);
		if(mDialog != null){
			mDialog.dismiss();
			mDialog.setText("发布中...");
			mDialog.show();
		}
	}

	private void upLoadPic(String[] pics) {
		if (pics != null && pics.length > 0) {
			for (String pic : pics) {
				String filepath = Uri.parse(pic).getPath(); 

				if (!taskMap.containsKey(pic)) {
					UploadAsyncTask uploadPic = new UploadAsyncTask();
					uploadPic.execute(UPLOAD_PIC, filepath);
					taskMap.put(filepath, uploadPic);
				}
			}
			
			if(mDialog != null){
				mDialog.dismiss();
				mDialog.setText("图片上传中...");
				mDialog.show();
			}

		} else {
			sendContent();
		}
	}

	/**
	 * Runs one of two jobs chosen by params[0]: an image upload reported as message 1, with the
	 * local path in the Bundle under "pic", or the post reported as message 2. Any failure sends
	 * the message with a null obj.
	 */
	private class UploadAsyncTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {

			if (UPLOAD_PIC.equals(params[0])) {
				try {
					User user = appContext.getUserInfo();
					HashMap<String, Object> maps1 = new HashMap<String, Object>();
					maps1.put("uid", user.getUid());
					maps1.put("user", user.getUser());
					maps1.put("pass", user.getPass());
					maps1.put("token", user.getToken());
					HashMap<String, File> maps2 = new HashMap<String, File>();
					File file = new File(params[1]);
					DeLog.d(TAG, "file path = " + params[1]);
					if (file != null && file.exists()) {
						maps2.put("pic", file);
						upPicResponse = ApiClient.groupUpPicRequest(appContext,
								maps1, maps2);
						Message msg = new Message();
						msg.obj = upPicResponse;
						msg.what = 1;
						Bundle bd = new Bundle();
						bd.putString("pic", params[1]);
						msg.setData(bd);
						handler.sendMessage(msg);

					} else {
						handler.obtainMessage(1).sendToTarget();
					}

				} catch (Exception e) {
					e.printStackTrace();
					handler.obtainMessage(1).sendToTarget();
				}

			} else if (UPLOAD_CONTENT.equals(params[0])) {

				HashMap<String, Object> maps = new HashMap<String, Object>();
				User user = appContext.getUserInfo();
				maps.put("uid", user.getUid());
				maps.put("user", user.getUser());
				maps.put("pass", user.getPass());
				maps.put("token", user.getToken());
				maps.put("title", titleContent);
				maps.put("column", column);
				maps.put("cid", cid);
				String netUrl, filepath;
				// For each image, sets pics[index] to its server URL and replaces the local path
				// in the HTML with that URL, so the posted HTML points at uploaded files.
				for (String str : strPics) {
					filepath = Uri.parse(str).getPath();
					netUrl = netPicUrl.get(filepath);
					maps.put("pics[" + strPics.indexOf(str) + "]", netUrl);
					DeLog.d(TAG, "filepath=" + filepath);
					DeLog.d(TAG, "netUrl=" + netUrl);
					htmlContent = htmlContent.replace(filepath, netUrl); 

				}
				maps.put("content",htmlContent);
				DeLog.d(TAG, "content=" + htmlContent);
				try {
					upPostResponse = ApiClient.groupPostRequest(appContext,
							maps);
					handler.obtainMessage(2, upPostResponse).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
					handler.obtainMessage(2).sendToTarget();
				}

			}

			return params[0];
		}

	}

	private void checkNightMode() {
		if (AppConfig.getAppConfig(appContext).isNight_mode_flag()) {
			rl_nav.setBackgroundResource(R.color.bar_night);
		} else {
			rl_nav.setBackgroundResource(R.color.bar_light);

		}
	}

	/**
	 * loadUrl must run on the main thread; posting lets bridge threads and workers call this, and
	 * the handler queue keeps the scripts in call order.
	 */
	private void runJSCodeInUI(final String jsStr) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				wv_edit.loadUrl(jsStr);

			}
		});
	}

	/**
	 * Created while the activity is constructed on the main thread, so its messages and posted
	 * Runnables run there.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Bundle bd = msg.getData();
			switch (msg.what) {
			case 1:
				String pic = bd.getString("pic");
				if (msg.obj != null) {
					upPicResponse = (UpPicResponse) msg.obj;
					if (!StringUtils.isEmpty(upPicResponse.getPic_url())) {
						netPicUrl.put(pic, upPicResponse.getPic_url());
						
						// Content is sent only when this response removes the last pending upload;
						// earlier successes just record their URL.
						if (taskMap.remove(pic) != null && taskMap.size() <= 0) {
							if (mDialog != null) {
								mDialog.dismiss();
								mDialog.setText("图片上传成功");
								mDialog.show();
								sendContent();
							}
						}

					} else {
						// A single failed image aborts publishing: tipUploadPicFailed cancels and
						// forgets every remaining upload.
						tipUploadPicFailed(upPicResponse.getError());
					}

				} else {
					tipUploadPicFailed("上传失败，请重试");
				}

				break;
			case 2:
				if (mDialog != null) {
					mDialog.dismiss();
				}
				// A non-null obj means the request returned; an empty error string counts as
				// success, which clears the draft and closes the editor.
				if (msg.obj != null) {
					if (StringUtils.isEmpty(upPostResponse.getError())) {
						CustemToast.makeText(EditMergeActivity.this,
								R.drawable.me_warn_blue,
								getString(R.string.tip_18), null, 1);
						cleanGraft();

						finish();
					} else {
						CustemToast.makeText(EditMergeActivity.this,
								R.drawable.me_warn_blue,
								upPostResponse.getError(), null, 1);

					}

				} else {
					CustemToast.makeText(EditMergeActivity.this,
							R.drawable.me_warn_blue, "上传失败，请重试", null, 1);
				}
				break;
			default:
				break;
			}
			return false;
		}

	});

	/**
	 * Queues checkTitle first; when publishing, it also queues the HTML fetch with POP_FLAG 0, so
	 * showSource fills htmlContent before the upload chain needs it.
	 */
	private void checkContent(boolean isback) {
		this.isback = isback;
		runJSCodeInUI("javascript:editorExt.checkTitle('android')");
		if(!isback){
			POP_FLAG = 0;
			getHtmlContent();
		}
	}

	private void getHtmlContent() {
		// The page sends the editor's inner HTML back through window.app.showSource.
		runJSCodeInUI("javascript:window.app.showSource(document.getElementById('centent_editor').innerHTML);");
	}

	/**
	 * Empties the title and body in the page, then deletes the stored draft and the cached edit
	 * images.
	 */
	private void clearAll() {

		runJSCodeInUI("javascript:document.getElementById('title').value=''");
		runJSCodeInUI("javascript:document.getElementById('centent_editor').innerHTML=''");
		popWindow.dismiss();
		cleanGraft();
	}

	private void showClearPopView() {
		if (popWindow != null) {
			POP_FLAG = 2;
			tv_pop_1.setText(getString(R.string.tv_pop_clear));
			tv_pop_2.setText(getString(R.string.tv_pop_no_clear));
			popWindow.showAtLocation((View) findViewById(R.id.rl_screen),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			imm.hideSoftInputFromWindow(wv_edit.getWindowToken(), 0);
		}
	}

	/**
	 * Removes both draft keys and, if it exists, clears the folder at EDIT_POST_IMG_CACHE through
	 * clearCacheFolder with the current time.
	 */
	private void cleanGraft() {
		SPUtil.removeLocalInfo(appContext, DRAFT_TAG, "content");
		SPUtil.removeLocalInfo(appContext, DRAFT_TAG, "title");
		File f = new File(AppContext.EDIT_POST_IMG_CACHE);
		if (f.exists())
			appContext.clearCacheFolder(f, System.currentTimeMillis());
	}

	private void checkDraft() {
		titleContent = SPUtil.getLocalInfo(appContext, DRAFT_TAG, "title");
		htmlContent = SPUtil.getLocalInfo(appContext, DRAFT_TAG, "content");
		// Line breaks are removed because they would break the single-quoted JS string literals
		// built below.
		htmlContent = StringUtils.delCRLF(htmlContent);
		titleContent= StringUtils.delCRLF(titleContent);
		DeLog.d(TAG, "checkDraft htmlContent=" + htmlContent);
		DeLog.d(TAG, "checkDraft titleContent=" + titleContent);
		if (!StringUtils.isEmpty(htmlContent)) {
			// escape so the draft stays inside the single-quoted JS string
			runJSCodeInUI("javascript:document.getElementById('centent_editor').innerHTML='"
					+ htmlContent.replace("\\", "\\\\").replace("'", "\\'") + "'");
			// checkPicNum(0) refreshes the image counter for the restored body and then scrolls to
			// its end.
			checkPicNum(0);
		}
		if (!StringUtils.isEmpty(titleContent)) {
			runJSCodeInUI("javascript:document.getElementById('title').value='"
					+ titleContent.replace("\\", "\\\\").replace("'", "\\'") + "'");
		}
	}

	/**
	 * Reached from showSource after "save draft" is chosen; it stores both fields, confirms with a
	 * toast and closes the editor.
	 */
	private void saveDraft() {
		DeLog.d(TAG, "saveDraft,htmlContent=" + htmlContent);
		SPUtil.setLocalInfo(appContext, DRAFT_TAG, "content", htmlContent);
		SPUtil.setLocalInfo(appContext, DRAFT_TAG, "title", titleContent);
		CustemToast.makeText(EditMergeActivity.this, R.drawable.me_warn_blue,
				"保存成功", null, 1);
		finish();
	}

	private void showDraftPopView() {
		POP_FLAG = 1;
		// Called from the bridge thread, so the popup is shown through the handler; isback is
		// reset at once so a later publish is not taken as leaving.
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (popWindow != null) {
					POP_FLAG = 1;
					tv_pop_1.setText(getString(R.string.tv_pop_save_draft));
					tv_pop_2.setText(getString(R.string.tv_pop_no_save));
					popWindow.showAtLocation((View) findViewById(R.id.rl_screen),
							Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
					imm.hideSoftInputFromWindow(wv_edit.getWindowToken(), 0);
				}
			}
		});
		isback = false;
	}

	/**
	 * Greys the counter and warns that the limit of five images is reached.
	 */
	private void tipPicNumOver() {
		tv_edit_insert_pic_num.setText(Html.fromHtml("<font color='#777777'>"
				+ strPics.size() + "/5" + "</font>"));
		CustemToast.makeText(EditMergeActivity.this, R.drawable.me_warn_red,
				"图片不能超过5张", null, 1);
	}

	/**
	 * Hides the progress dialog, shows the reason, then cancels every pending upload and empties
	 * taskMap, so a new publish starts from nothing.
	 */
	private void tipUploadPicFailed(String tips) {
		if(mDialog != null)
			mDialog.dismiss();
		CustemToast.makeText(EditMergeActivity.this, R.drawable.me_warn_red,
				tips, null, 1); 
		Iterator<Map.Entry<String, UploadAsyncTask>> iter = taskMap.entrySet()
				.iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			UploadAsyncTask task = (UploadAsyncTask) entry.getValue();
			task.cancel(true);
			String key = entry.getKey().toString();

			DeLog.d(TAG, "cancel task====" + key);
		}
		taskMap.clear();
	}

}
