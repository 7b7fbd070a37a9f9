/*
 * Runs the screen for writing and publishing a one-line post over a chosen template image. On
 * create it loads template pages one after another through TiniPicAsync and tiniPicHandler, then
 * gives the full list to a ViewPager adapter along with picChangeHandler. picChangeHandler swaps
 * the template shown in syj_img and records its ID in nowDemoID. A seek bar sets the background
 * hue in the shared color field. Preview and publish each run an AsyncTask that fills one
 * pre-obtained Message and hands it to previewHandler or publishHandler. Those handlers manage the
 * loading dialog and toasts, and publishHandler closes the screen on success.
 */
package com.synerix.intention.n2menu;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.synerix.intention.AppConfig;
import com.synerix.intention.AppContext;
import com.synerix.intention.AppException;
import com.synerix.intention.AppManager;
import com.synerix.intention.IntentionData;
import com.synerix.intention.R;
import com.synerix.intention.common.DeLog;
import com.synerix.intention.common.NoticeDialog;
import com.synerix.intention.common.SPUtil;
import com.synerix.intention.common.StringUtils;
import com.synerix.intention.common.UIHelper;
import com.synerix.intention.dto.AddPostResponse;
import com.synerix.intention.dto.PreviewResponse;
import com.synerix.intention.dto.ShenyijuDemoResponse;
import com.synerix.intention.dto.ShenyijuListResponse;
import com.synerix.intention.dto.ShenyijuPreviewRequest;
import com.synerix.intention.entity.User;
import com.synerix.intention.http.ApiClient;
import com.synerix.intention.http.DownLoadCallBack;
import com.synerix.intention.http.DownLoadToolUtil;
import com.synerix.intention.n2mine.LoginActivity;
import com.synerix.intention.ui.PlusActivity;
import com.synerix.intention.ui.base.BaseActivity;
import com.synerix.intention.widget.LoadingDialog;
import com.synerix.intention.widget.SwitchButton;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class PublishSentenceActivity extends BaseActivity {

	/**
	 * picChangeHandler acts only on messages with this code, and their obj must be a demo ID
	 * string that Integer.parseInt accepts.
	 */
	public final static int HANDLER_CHANGE_IMAGE = 7;
	/**
	 * Request code for TagSelectActivity; onActivityResult reads the tag text and tag ID only when
	 * the request code matches this value and the result is RESULT_OK.
	 */
	public static final int TAG_SELECT = 6;
	private static final String TAG = PublishSentenceActivity.class.getName();
	private ViewpagerSYJAdapter adapter;
	private ViewPager pager;
	private AppContext appContext;
	private DisplayImageOptions options;
	private InputMethodManager imm;
	private ScrollView sv_syj;
	private LinearLayout syj_tumb_bg;
	private RelativeLayout rl_nav;
	private ImageButton pub_left;
	private ImageButton pub_right;
	private EditText et_syj;
	private SeekBar seekBar;
	private ImageView add_tag;
	private String official_tag;
	private EditText publish_tag;
	private SwitchButton isAnonymous;
	private ImageView syj_img;
	private RelativeLayout pre_syj_rl;
	private TextView pre_cancel;
	private ImageView imgPreview;
	private RelativeLayout rl_syj_1;
	private RelativeLayout rl_sell;
	private TextView tv_line_1, tv_line_2, tv_line_3, tv_line_4, tv_line_5,
			tv_line_6;
	private LinearLayout preview, publish;
	private int width;
	/**
	 * Sent as the tag ID when publishing. It keeps a non-zero value only while the tag text still
	 * equals official_tag; PublishAsync resets it to "0" otherwise.
	 */
	private String tag_id = "0";
	/**
	 * Current background as "#RRGGBB" (alpha stripped), sent as the first PublishAsync parameter.
	 */
	private String color;
	private LoadingDialog mDialog;
	private boolean ischeck = false;
	/**
	 * ID of the template currently shown; preview and publish both send it, and "1" is used until
	 * picChangeHandler sets another.
	 */
	private String nowDemoID = "1";
	/**
	 * Blocks a second publish while one is in flight; set in PublishAsync.onPreExecute and cleared
	 * in onPostExecute.
	 */
	private boolean isOnPublish = false;
	
	/**
	 * Shows the template picked in the pager. It first looks for a locally saved copy, and
	 * otherwise resolves the URL on a worker thread, displays it, and downloads it for next time.
	 */
	Handler picChangeHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == HANDLER_CHANGE_IMAGE) {
				pre_syj_rl.setVisibility(View.INVISIBLE);
				final ImageLoadingListener listener = new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						if (mDialog.isShowing()) {
							mDialog.dismiss();
						}
						mDialog.setText("加载中...");
						mDialog.show();
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						if (mDialog.isShowing())
							mDialog.dismiss();
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						if (mDialog.isShowing())
							mDialog.dismiss();

					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						if (mDialog.isShowing())
							mDialog.dismiss();

					}
				};
				// nowDemoID is updated before any loading starts, so later preview and publish
				// calls use the new template even while its image is still loading.
				nowDemoID = (String) msg.obj;
				String saveImagePath = appContext.getInfoFromXml(603,
						Integer.parseInt(nowDemoID));
				File myImage = new File(saveImagePath);
				// A saved file of 1000 bytes or less counts as absent, so the image is fetched
				// again. The local copy is shown with the stub options and without the loading
				// dialog.
				if (!StringUtils.isEmpty(saveImagePath) && myImage.exists()
						&& myImage.length() > 1000) {
					DeLog.d("0902", "saveImagePath神一句demo图-取:" + saveImagePath);
					ImageLoader.getInstance().displayImage(
							"file://" + saveImagePath, syj_img, options);
				} else {

					// Captured so the worker thread and its callbacks keep the ID they started
					// with, even if nowDemoID changes underneath them.
					final String demoID = nowDemoID;
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								final String demoUrl = getDemoUrls(demoID);
								syj_img.post(new Runnable() {
									@Override
									public void run() {
										// Skips the display if the user has swiped to another
										// template while the URL was being resolved, so an older
										// result cannot overwrite a newer one.
										if (demoID.equals(nowDemoID)) {
											ImageLoader.getInstance().displayImage(
													demoUrl, syj_img, listener);
										}
									}
								});
								// The download still runs even when the display was skipped, so
								// the file is cached under demo/<id>.png for later visits.
								String saveImagePath = AppContext.SENTENCE_IMAGE_SAVE_PATH
										+ "demo/" + demoID + ".png";
								ApiClient.downloadFile(demoUrl, saveImagePath,
										new DownLoadCallBack() {
											@Override
											public void notifydownload(
													DownLoadToolUtil task,
													int msg) {
												// The path is recorded under key 603 and the demo ID
												// only when the callback reports 1. On a later pick
												// of the same ID, the file check above then takes
												// the local branch.
												if (msg == 1) {
													appContext
															.saveInfoToXml(
																	603,
																	Integer.parseInt(demoID),
																	saveImagePath);

												}

											}
										});

							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).start();

				}

			}

		};
	};
	/**
	 * Receives TiniPicAsync results: what 2 is a page loaded, 3 is a server error text, and 4 is
	 * an AppException. It has no case for the 0 sent from onPreExecute.
	 */
	private Handler tiniPicHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 2:
				ShenyijuListResponse response = (ShenyijuListResponse) msg.obj;
				// Pages are loaded one at a time. Each success asks for the page the server names
				// as next, and the adapter is built only once next_page is 0 or less. Example:
				// page 1 returns next_page 2, page 2 returns 0, and then the pager is filled.
				nextPage = response.getNext_page();
				if (nextPage > 0) {
					getTiniPic(-1, 3);
				} else {
					// An empty list leaves the pager with no adapter, and nowDemoID stays "1".
					if (IntentionData.shenyijus.size() > 0) {
						adapter = new ViewpagerSYJAdapter(appContext,
								PublishSentenceActivity.this,
								PublishSentenceActivity.this,
								IntentionData.shenyijus, picChangeHandler);
						pager.setNextFocusRightId(40);
						pager.setAdapter(adapter);
					}
				}
				break;
			case 3:
				ShenyijuListResponse failureInfo = (ShenyijuListResponse) msg.obj;
				UIHelper.ToastMessage(PublishSentenceActivity.this,
						failureInfo.getError());
				break;

			case 4:
				((AppException) msg.obj).makeToast(PublishSentenceActivity.this);
				break;

			}

		}
	};
	/**
	 * Used only when getTiniPic is called with page -1; by then case 2 has overwritten this
	 * initial value with the server's next_page.
	 */
	private int nextPage = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, because Android rejects window feature requests after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);
		View v = getLayoutInflater().inflate(R.layout.activity_publish_syj,
				null);
		setContentView(v);
		appContext = (AppContext) getApplication();
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		initView();
		initOptions();

		// A random hue in 0..359 with fixed saturation 0.39 and value 0.75 gives every session a
		// different muted colour. The seek bar is set to the same hue so dragging it continues
		// from there.
		int randomNum = new Random().nextInt(360);
		int randomColor = Color.HSVToColor(new float[] { randomNum, 0.39f,
				0.75f });
		syj_img.setBackgroundColor(randomColor);
		imgPreview.setBackgroundColor(randomColor);
		syj_tumb_bg.setBackgroundColor(randomColor);
		// toHexString of an opaque ARGB int gives eight hex digits starting with "ff"; dropping
		// the first two leaves RRGGBB. For example, ffa1b2c3 becomes #a1b2c3.
		String s = Integer.toHexString(randomColor);
		color = "#" + s.substring(2, s.length());
		seekBar.setProgress(randomNum);

		int widthFromSystem = UIHelper.getDisplayManager(
				PublishSentenceActivity.this).widthPixels;
		// The image is the screen width minus 30dp, with a 460:428 aspect ratio. Example: a 1080px
		// screen where dip2px returns 90 gives width 990 and height 990*428/460 = 921 after
		// integer division.
		width = widthFromSystem - UIHelper.dip2px(this, 30);
		int height = width * 428 / 460;
		syj_img.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
		imgPreview.setLayoutParams(new LinearLayout.LayoutParams(width, height));

		((TextView) findViewById(R.id.tv_top_nav)).setText(getResources()
				.getString(R.string.mymenu_bar_sentence));

		click();
		getTiniPic(1, 1); // 获取神一句第一页
		Intent intent = getIntent();
		// When the caller passes a tag, it becomes official_tag and the field is locked. Because
		// the text then cannot change, PublishAsync keeps the passed tag_id.
		if (intent.getStringExtra("tag_id") != null) {
			tag_id = intent.getStringExtra("tag_id");
			publish_tag.setText(intent.getStringExtra("tag").toString());
			official_tag = intent.getStringExtra("tag").toString();
			publish_tag.setEnabled(false);
		}
		this.overridePendingTransition(R.anim.left_in, 0); // 转场动画

		// Both branches set the same set of views, so any view added to one theme must be added to
		// the other.
		if (AppConfig.getAppConfig(appContext).isNight_mode_flag()) {
			v.setBackgroundResource(R.color.night_bg);
			rl_syj_1.setBackgroundResource(R.drawable.rect4r0wh1stroke_night);
			preview.setBackgroundResource(R.drawable.layout_touming_click_night);
			publish.setBackgroundResource(R.drawable.layout_touming_click_night);
			rl_sell.setBackgroundResource(R.drawable.rect4r0wh1stroke_night);
			tv_line_1.setBackgroundResource(R.color.n_line1);
			tv_line_2.setBackgroundResource(R.color.n_line1);
			tv_line_3.setBackgroundResource(R.color.night_line);
			tv_line_4.setBackgroundResource(R.color.night_line);
			tv_line_5.setBackgroundResource(R.color.night_line);
			tv_line_6.setBackgroundResource(R.color.night_line);
			publish_tag.setTextColor(getResources().getColor(
					R.color.night_text_h));
			publish_tag.setHintTextColor(getResources().getColor(
					R.color.night_text));
			rl_nav.setBackgroundResource(R.color.bar_night);

		} else {
			v.setBackgroundResource(R.color.gray_bg);
			rl_syj_1.setBackgroundResource(R.drawable.rect4r0wh1stroke);
			preview.setBackgroundResource(R.drawable.layout_touming_click);
			publish.setBackgroundResource(R.drawable.layout_touming_click);
			rl_sell.setBackgroundResource(R.drawable.rect4r0wh1stroke);
			tv_line_1.setBackgroundResource(R.color.gray_line_in_gray);
			tv_line_2.setBackgroundResource(R.color.gray_line_in_gray);
			tv_line_3.setBackgroundResource(R.color.gray_line);
			tv_line_4.setBackgroundResource(R.color.gray_line);
			tv_line_5.setBackgroundResource(R.color.gray_line);
			tv_line_6.setBackgroundResource(R.color.gray_line);
			publish_tag.setTextColor(getResources().getColor(R.color.gray));
			publish_tag.setHintTextColor(getResources().getColor(
					R.color.tini_gray));
			rl_nav.setBackgroundResource(R.color.bar_light);
		}
	}
	private void initOptions() {
		// The stub image also serves for empty URIs and failures; this option set is used both for
		// saved demo files and for the preview image.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.common_top_bg_3)
				.showImageForEmptyUri(R.drawable.common_top_bg_3)
				.showImageOnFail(R.drawable.common_top_bg_3)
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.imageScaleType(ImageScaleType.EXACTLY).cacheInMemory(true)
				.cacheOnDisc(true).build();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 延迟200ms再关闭plusactivity
		getWindow().getDecorView().postDelayed(new Runnable() {
			@Override
			public void run() {
				AppManager.getAppManager().finishActivity(PlusActivity.class);
			}
		}, 200);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Hides the keyboard and sets the exit animation, which pairs with the left_in entry
		// animation set in onCreate.
		imm.hideSoftInputFromWindow(et_syj.getWindowToken(), 0); // 隐藏键盘
		this.overridePendingTransition(0, R.anim.right_out);
	}
	
	private void initView() {
		mDialog = new LoadingDialog(this, R.style.dialog);
		// 内容
		sv_syj = (ScrollView) findViewById(R.id.sv_syj);

		syj_tumb_bg = (LinearLayout) findViewById(R.id.syj_tumb_bg);
		pager = (ViewPager) findViewById(R.id.vp_syj);

		// 顶部导航栏
		rl_nav = (RelativeLayout) findViewById(R.id.rl_nav);
		pub_left = (ImageButton) findViewById(R.id.ibtn_nav_left);
		pub_right = (ImageButton) findViewById(R.id.ibtn_nav_right);
		pub_left.setVisibility(View.VISIBLE);
		pub_right.setVisibility(View.VISIBLE);

		et_syj = (EditText) findViewById(R.id.et_syj);
		seekBar = (SeekBar) findViewById(R.id.seekBar);
		publish_tag = (EditText) findViewById(R.id.publish_tag);
		add_tag = (ImageView) findViewById(R.id.add_tag);
		isAnonymous = (SwitchButton) findViewById(R.id.is_nor_name);

		syj_img = (ImageView) findViewById(R.id.syj_img);

		// 预览图
		pre_cancel = (TextView) findViewById(R.id.pre_cancel);
		pre_syj_rl = (RelativeLayout) findViewById(R.id.pre_syj_rl);
		imgPreview = (ImageView) findViewById(R.id.syj_img_pre);

		preview = (LinearLayout) findViewById(R.id.syj_sub_pre);
		publish = (LinearLayout) findViewById(R.id.syj_sub_sell);

		rl_syj_1 = (RelativeLayout) findViewById(R.id.rl_syj_1);
		rl_sell = (RelativeLayout) findViewById(R.id.rl_sell);
		tv_line_1 = (TextView) findViewById(R.id.tv_line_1);
		tv_line_2 = (TextView) findViewById(R.id.tv_line_2);
		tv_line_3 = (TextView) findViewById(R.id.tv_line_3);
		tv_line_4 = (TextView) findViewById(R.id.tv_line_4);
		tv_line_5 = (TextView) findViewById(R.id.tv_line_5);
		tv_line_6 = (TextView) findViewById(R.id.tv_line_6);
	}

	private void click() {


		isAnonymous
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

					}
				});

		// Progress is used directly as the HSV hue, recomputing color and all three backgrounds
		// the same way onCreate does, so the published colour always matches what is shown.
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

				int i = Color.HSVToColor(new float[] { progress, 0.39f, 0.75f });
				String s = Integer.toHexString(i);
				color = "#" + s.substring(2, s.length());
				syj_img.setBackgroundColor(Color.HSVToColor(new float[] {
						progress, 0.39f, 0.75f }));
				imgPreview.setBackgroundColor(Color.HSVToColor(new float[] {
						progress, 0.39f, 0.75f }));
				syj_tumb_bg.setBackgroundColor(Color.HSVToColor(new float[] {
						progress, 0.39f, 0.75f }));
			}
		});

		add_tag.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PublishSentenceActivity.this,
						TagSelectActivity.class);
				startActivityForResult(intent, TAG_SELECT);
			}
		});

		// 点击“预览”
		preview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SPUtil.delayedClick(v,400);
				// Preview sends the current text and nowDemoID; the colour is not part of a
				// preview request.
				if (isCanPreview()) {
					new PreviewAsync().execute(et_syj.getText().toString(),nowDemoID);
				}
			}
		});

		// 点击“发布”
		publish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Parameter order must match PublishAsync.doInBackground: color, text, template
				// ID, then "1"/"0" for anonymous. execute runs onPreExecute at once on this
				// thread, so isOnPublish is already true for a second tap.
				if (isCanPublish()&&!isOnPublish) {
					new PublishAsync().execute(color, et_syj.getText()
							.toString(), nowDemoID,
							isAnonymous.isChecked() ? "1" : "0");
				}
			}
		});

		// 点击取消预览
		pre_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pre_syj_rl.setVisibility(View.INVISIBLE);
			}
		});

		rl_nav.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});

		pub_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Back first closes an open preview; only when none is showing does it confirm
				// discarding non-empty text or simply finish.
				if (pre_syj_rl.isShown()) {
					pre_syj_rl.setVisibility(View.INVISIBLE);
				} else {
					if (!StringUtils.isEmpty(et_syj.getText().toString())) {
						NoticeDialog.showNoticeDialog(
								PublishSentenceActivity.this,
								R.style.NoticeDialog,
								R.layout.dialog_notice_choise,
								new NoticeDialog.NoticeDialogListener() {
									@Override
									public void onClick(View view) {
										if (view.getId() == R.id.dialog_enter) {
											if (NoticeDialog.nd != null)
												NoticeDialog.nd.dismiss();
											finish();

										} else {
											if (NoticeDialog.nd != null)
												NoticeDialog.nd.dismiss();
										}
									}
								});
					} else {
						finish();
					}
				}
			}
		});

		// Does the same as the publish button, with the same guard and parameter order.
		pub_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isCanPublish()&&!isOnPublish) {
					new PublishAsync().execute(color, et_syj.getText()
							.toString(), nowDemoID,isAnonymous.isChecked() ? "1" : "0");
				}
			}
		});

		// Hides the keyboard on any touch of the scroll area; returning false lets the ScrollView
		// still handle the scroll.
		sv_syj.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				imm.hideSoftInputFromWindow(et_syj.getWindowToken(), 0);
				return false;
			}
		});
	}

	// 覆盖系统back功能
	@Override
	public void onBackPressed() {
		// Routes the system back key through the same preview-close and discard-confirm logic as
		// the nav button.
		pub_left.performClick();
	}

	/**
	 * Refuses while the loading dialog is up or the preview is already shown, which prevents
	 * stacking previews; otherwise it requires non-empty text.
	 */
	private boolean isCanPreview() {
		if (mDialog.isShowing() || pre_syj_rl.isShown())
			return false;
		else {
			imm.hideSoftInputFromWindow(et_syj.getWindowToken(), 0);
			if (StringUtils.isEmpty(et_syj.getText().toString())) {
				UIHelper.ToastMessage(PublishSentenceActivity.this,
						"多少写点啊，年轻人，再来!");
				return false;
			} else {
				return true;
			}
		}
	}

	/**
	 * Login is checked before text. A user who is not logged in is sent to LoginActivity and
	 * nothing is published.
	 */
	private boolean isCanPublish() {
		imm.hideSoftInputFromWindow(et_syj.getWindowToken(), 0);
		if (appContext.isLogin()) {
			if (StringUtils.isEmpty(et_syj.getText().toString())) {
				UIHelper.ToastMessage(PublishSentenceActivity.this,
						"多少写点啊，年轻人，再来!");
				return false;
			} else {
				return true;
			}
		} else {
			Intent intent = new Intent(PublishSentenceActivity.this,
					LoginActivity.class);
			UIHelper.ToastMessage(PublishSentenceActivity.this,
					"没有登录不要乱点，很疼的好不好!");
			startActivity(intent);
			return false;
		}
	}

	/**
	 * pageIndex -1 means use nextPage. The location value (1 for the first page, 3 for later ones)
	 * is passed through unchanged to IntentionData.handleShenyiju.
	 */
	private void getTiniPic(int pageIndex, int location) {
		new TiniPicAsync().execute(pageIndex, location);
	}
	ShenyijuDemoResponse response = null;

	/**
	 * Fetches one template page, merges its items into IntentionData, and reports to
	 * tiniPicHandler.
	 */
	private class TiniPicAsync extends AsyncTask<Integer, Void, Void> {
		ShenyijuListResponse response = null;
		int page;
		int location;
		/**
		 * Obtained when the task is constructed; doInBackground may set it to 4, and onPostExecute
		 * sends it exactly once.
		 */
		Message msg = tiniPicHandler.obtainMessage();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			tiniPicHandler.sendEmptyMessage(0);
		}

		@Override
		protected Void doInBackground(Integer... params) {

			page = params[0];
			location = params[1];
			String url;
			// The request path is just "/" plus the page number. For example, after page 1 reports
			// next_page 2, the call with -1 requests "/2".
			if (page == -1) {
				url = "/" + nextPage;
			} else {
				url = "/" + page;
			}
			/** 初始化 */
			try {
				response = appContext.shenyijuListRequest(appContext, url);

			} catch (AppException e) {
				msg.what = 4;
				msg.obj = e;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Items are merged only when the error text is empty. An AppException leaves response
			// null, so the what 4 set in doInBackground is what gets sent.
			if (response != null) {
				if (StringUtils.isEmpty(response.getError())) {
					msg.what = 2;
					IntentionData.handleShenyiju(response.getItems(), location);
					msg.obj = response;
				} else {
					msg.what = 3;
					msg.obj = response;
				}
			}

			tiniPicHandler.sendMessage(msg);
		}

	}
	/**
	 * Cases 0 and 2 only log. The dialog for a successful preview is managed by the image listener
	 * in PreviewAsync, while cases 3 and 4 dismiss it and show a toast.
	 */
	Handler previewHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				DeLog.d(TAG, "0912--HANDLER_PREVIOUS");
				break;
			case 2:
				DeLog.d(TAG, "0912--HANDLER_MESSAGE_SUCCESS");
				break;
			case 3:
				if (mDialog.isShowing()) {
					mDialog.dismiss();
				}
				DeLog.d(TAG, "0912--HANDLER_MESSAGE_FAILTURE");
				UIHelper.ToastMessage(PublishSentenceActivity.this,
						(String) msg.obj);
				break;
			case 4:
				if (mDialog.isShowing()) {
					mDialog.dismiss();
				}
				DeLog.d(TAG, "0912--HANDLER_MESSAGE_EXCEPTION");
				UIHelper.ToastMessage(PublishSentenceActivity.this, "预览失败！");
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Asks the server to render the text on the chosen template, then loads the returned image
	 * into imgPreview and reveals the preview overlay once it arrives.
	 */
	private class PreviewAsync extends
			AsyncTask<String, Void, Void> {
		Message msg = previewHandler.obtainMessage();
		ShenyijuPreviewRequest request = new ShenyijuPreviewRequest();
		PreviewResponse response = null;
		String text = "";
		String id = "1";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			previewHandler.sendEmptyMessage(0);
		}

		@Override
		protected Void doInBackground(String... params) {
			text = params[0];
			id = params[1];
			request.setText(text);
			request.setId(id);
			try {
				// Any exception leaves response null. onPostExecute then overwrites the 4 set here
				// with what 3 and the generic failure text.
				response = appContext.shenyijuPreviewRequest(appContext,
						request);

			} catch (Exception e) {
				e.printStackTrace();
				msg.what = 4;
				msg.obj = e;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			try {
				super.onPostExecute(result);
				if (response != null) {
					// Only an ok value of "1" counts as success; anything else reports the
					// server's error text when present, or a fixed failure message.
					if ("1".equals(response.getOk())) {
						msg.what = 2;
						msg.obj = response;
						ImageLoader.getInstance().displayImage(
								response.getPicurl(), imgPreview, options,
								new ImageLoadingListener() {
									@Override
									public void onLoadingStarted(
											String imageUri, View view) {
										if (mDialog.isShowing()) {
											mDialog.dismiss();
										}
										mDialog.setText("生成预览中...请耐心等候！");
										mDialog.show();
										DeLog.d(TAG, "0912--onLoadingStarted");
									}

									@Override
									public void onLoadingFailed(
											String imageUri, View view,
											FailReason failReason) {
										if (mDialog.isShowing()) {
											mDialog.dismiss();
										}
										DeLog.d(TAG, "0912--onLoadingFailed");
									}

									@Override
									public void onLoadingComplete(
											String imageUri, View view,
											Bitmap loadedImage) {
										if (mDialog.isShowing()) {
											mDialog.dismiss();
										}
										DeLog.d(TAG, "0912--onLoadingComplete");
										// The overlay appears only after the image has fully
										// loaded. That visibility is what isCanPreview and the
										// back button test.
										pre_syj_rl.setVisibility(View.VISIBLE);
									}

									@Override
									public void onLoadingCancelled(
											String imageUri, View view) {
										if (mDialog.isShowing()) {
											mDialog.dismiss();
										}
										DeLog.d(TAG,
												"0912--onLoadingCancelled");
									}
								});
					} else {
						if (response.getError() != null) {
							msg.what = 3;
							msg.obj = response.getError();
						} else {
							msg.what = 3;
							msg.obj = "预览失败！";
						}
					}
				} else {
					msg.what = 3;
					msg.obj = "预览失败！";
				}

				previewHandler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Runs on the worker thread started by picChangeHandler, since it makes a network request. It
	 * returns the server's template URL when the response carries no error.
	 */
	private String getDemoUrls(String id) {
		String demoUrl;
		DeLog.d(TAG,"getyiju");
		try {
			ShenyijuDemoResponse response = appContext.shenyijuDemoRequest(appContext, id);
			if(response!=null){
				if(StringUtils.isEmpty(response.getError())){
					System.out
					.println("getYijuurl: " + response.getYijuurl());
					demoUrl = response.getYijuurl();
					
				}else{
					// On an error response, a null response or an exception, it falls back to a
					// fixed template address built from the ID with a .png suffix.
					demoUrl = "http://demo-host.example/generator/templetes/yiju/" + id
							+ ".png";
				}
			}else{
				demoUrl = "http://demo-host.example/generator/templetes/yiju/" + id
						+ ".png";
			}
		} catch (Exception e) {
			demoUrl = "http://demo-host.example/generator/templetes/yiju/" + id
					+ ".png";
			e.printStackTrace();
		}
		
		DeLog.d(TAG,"demoUrl:"+demoUrl);
		return demoUrl;

	}

	/**
	 * Sends the post with the stored user credentials and reports to publishHandler; params are
	 * color, title, template ID and anonymous flag, in that order.
	 */
	private class PublishAsync extends AsyncTask<String, Void, Void> {
		Message msg = publishHandler.obtainMessage();
		AddPostResponse response = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Setting the flag here, on the UI thread before background work starts, is what makes
			// the click guard effective.
			isOnPublish = true;
			publishHandler.sendEmptyMessage(0);
		}

		@Override
		protected Void doInBackground(String... params) {
			// User fields come from the locally stored login; isCanPublish has already checked
			// isLogin before this task is started.
			User user = appContext.getUserInfo();
			Map<String, Object> maps = new HashMap<String, Object>();
			maps.put("pass", user.getPass());
			maps.put("user", user.getUser());
			maps.put("uid", user.getUid());
			maps.put("token", user.getToken());
			maps.put("color", params[0]);
			maps.put("title", params[1]);
			maps.put("tmp_id", params[2]);
			maps.put("anon", params[3]);
			String rtag;
			if (StringUtils.isEmpty(publish_tag.getText().toString())) {
				rtag = "";
			} else {
				rtag = publish_tag.getText().toString();
			}
			// A tag typed by hand or edited after selection no longer matches official_tag, so it
			// is sent as free text with ID "0". Example: picking "travel" with ID "12" and then
			// changing the text sends tag_id "0". The field stays "0" afterwards.
			if (!rtag.equals(official_tag)){
				tag_id = "0"; 
			}
			maps.put("tag_id", tag_id);
			maps.put("tag", rtag);
			try {
				response = appContext.addShenyijuPostRequest(maps);
			} catch (Exception e) {
				e.printStackTrace();
				msg.what = 4;
				msg.obj = e;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Cleared before the result is dispatched, so a failed publish can be retried straight
			// away.
			isOnPublish = false;
			if (response != null) {
				if ("1".equals(response.getOk())) {
					msg.what = 2;
					msg.obj = response;
				} else {
					if (response.getError() != null) {
						msg.what = 3;
						msg.obj = response.getError();
					} else {
						msg.what = 3;
						msg.obj = "发布失败！";
					}
				}

			} else {
				msg.what = 3;
				msg.obj = "发布失败！";
			}

			publishHandler.sendMessage(msg);
		}

	}

	/**
	 * Case 0 shows the publishing dialog. Case 2 ends the screen after success, while cases 3 and
	 * 4 dismiss the dialog and leave the screen open for another try.
	 */
	Handler publishHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				if (mDialog.isShowing()) {
					mDialog.dismiss();
				}
				mDialog.setText("发布中，请耐心等候...");
				mDialog.show();
				break;
			case 2:
				if (mDialog.isShowing()) {
					mDialog.dismiss();
				}
				UIHelper.ToastForPublishSuccess(PublishSentenceActivity.this);

				// 本地缓存的发布数＋1
				appContext.updateUserInfo("user.art", 1);

				// Finishing here triggers onPause, which hides the keyboard and plays the
				// right_out exit animation.
				PublishSentenceActivity.this.finish();

				break;
			case 3:
				if (mDialog.isShowing()) {
					mDialog.dismiss();
				}
				UIHelper.ToastMessage(PublishSentenceActivity.this,
						(String) msg.obj);
				break;
			case 4:
				if (mDialog.isShowing()) {
					mDialog.dismiss();
				}
				UIHelper.ToastMessage(PublishSentenceActivity.this, "发布失败！");
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Stores both the selected tag text and its ID, so PublishAsync sees matching text and keeps
	 * the ID.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == TAG_SELECT && resultCode == RESULT_OK) {
			official_tag = data.getExtras().getString("data");
			publish_tag.setText(official_tag);
			tag_id = data.getExtras().getString("tag_id");
		}
	}
}
