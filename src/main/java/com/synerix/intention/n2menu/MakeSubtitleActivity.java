/*
 * Lets the user write captions over a template image and pass them to a preview or publish screen.
 * onCreate reads a SubImg template from the intent, restores draft texts from the shared
 * AppContext.subtitleTexts, sizes the image and places up to five caption boxes from the
 * template's coordinates scaled to the screen width, then shows the image from a cached file or
 * its URL. The preview and publish buttons check the input and pass texts, the anonymity flag and
 * the tag through skipPreViewAndPublish to SubPreNetActivity. official_tag and tag_id together
 * decide whether a typed tag keeps a selected id. AddPostAsynTask sends a SubtitleRequest and
 * reports each stage to addPostHandler by message code, which drives the loading dialog.
 */
package com.synerix.intention.n2menu;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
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
import android.widget.TextView;
import android.widget.Toast;

import com.synerix.intention.AppConfig;
import com.synerix.intention.AppContext;
import com.synerix.intention.AppException;
import com.synerix.intention.R;
import com.synerix.intention.common.DeLog;
import com.synerix.intention.common.ImageUtils;
import com.synerix.intention.common.NoticeDialog;
import com.synerix.intention.common.StringUtils;
import com.synerix.intention.common.UIHelper;
import com.synerix.intention.dto.SubtitleRequest;
import com.synerix.intention.dto.SubtitleResponse;
import com.synerix.intention.entity.SubImg;
import com.synerix.intention.entity.User;
import com.synerix.intention.n2mine.LoginActivity;
import com.synerix.intention.ui.base.BaseActivity;
import com.synerix.intention.widget.LoadingDialog;
import com.synerix.intention.widget.SwitchButton;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;

public class MakeSubtitleActivity extends BaseActivity {
	private ImageButton pub_left;
	private TextView tv_top_nav;
	private ScrollView sv_subdetail;
	private EditText et1, et2, et3, et4, et5;
	private EditText subTitle, subTag;
	private LinearLayout sub_pre;
	private LinearLayout sub_sell;
	private RelativeLayout rl_nav;
	private RelativeLayout rl_sell;
	private LinearLayout ll_sub1;
	private ImageView iv_pen, subimg;
	private SwitchButton isAnonymous;
	private ImageView tagSelect;
	private TextView scrollView_to_top;
	/**
	 * Divider views that onCreate recolours for night or day mode.
	 */
	private TextView tv_line_1, tv_line_2, tv_line_3, tv_line_4, tv_line_5, tv_line_6, tv_line_7;

	private AppContext appContext;
	private InputMethodManager imm;
	private SubtitleRequest appSubtitle = new SubtitleRequest();

	public static final int TAG_SELECT = 6;
	/**
	 * Flipped by each tap on rl_sell; the switch is then set to the opposite of the new value.
	 */
	private boolean ischeck = false;
	/**
	 * On-screen width in pixels of the template image, set in onCreate before any geth method or
	 * the height calculation reads it.
	 */
	private int imageWidth;
	/**
	 * Anonymity flag sent onward as a string: "1" when the switch is checked, "0" otherwise.
	 */
	private String anon = "0";


	/**
	 * Tag text that goes with the current tag_id, taken from the intent or from TagSelectActivity;
	 * a typed tag that differs from it makes tag_id "0" at publish time.
	 */
	private String official_tag;
	private String tag_id = "0";				// 这个pindao的id，“0”表示没有官方识别

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before super.onCreate and setContentView, because a window feature can't be
		// requested after content is added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		View v=getLayoutInflater().inflate(R.layout.activity_makesubtile, null);
		setContentView(v);
		// initView must run before anything below, since the edit boxes and other views are null
		// until it looks them up.
		appContext = (AppContext)getApplication(); //获取全局

		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		
		initView();

		Intent intent = getIntent();
		// The template and its getNum() must be non-null, since getNum() is compared with equals
		// below without a null check.
		subImginfo = (SubImg) intent.getSerializableExtra("subimage");
		// Restores draft captions kept in the static AppContext.subtitleTexts, so text typed
		// earlier comes back; the success path in addPostHandler clears them.
		et1.setText(AppContext.subtitleTexts.getText1());
		et2.setText(AppContext.subtitleTexts.getText2());
		et3.setText(AppContext.subtitleTexts.getText3());
		et4.setText(AppContext.subtitleTexts.getText4());
		et5.setText(AppContext.subtitleTexts.getText5());
		
		// A tag passed by the caller fixes the tag: its id and text are stored and the text box is
		// disabled, though tagSelect can still replace both. A non-empty "tag_id" extra needs a
		// "tag" extra too, or toString() throws.
		if(!StringUtils.isEmpty(intent.getStringExtra("tag_id"))){
			tag_id=intent.getStringExtra("tag_id");
			subTag.setText(intent.getStringExtra("tag").toString());
			official_tag=intent.getStringExtra("tag").toString();
			subTag.setEnabled(false);
		}
		OnClick();

		
		/**
		 * 编辑框适应图割
		 */
		
		et1.setVisibility(View.GONE);
		// All five boxes stay hidden until the image finishes loading, so they never show over an
		// empty area; the loading listener reveals only as many as the template has.
		et2.setVisibility(View.GONE);
		et3.setVisibility(View.GONE);
		et4.setVisibility(View.GONE);
		et5.setVisibility(View.GONE);
		
		// Image width is the screen width less 22dp. Example: on a 1080-pixel screen where dip2px
		// gives 66, imageWidth = 1014.
		imageWidth = (int)(UIHelper.getDisplayManager(this).widthPixels - UIHelper.dip2px(this,22));
	
		// Only the counts "2" to "5" position boxes; any other value leaves every box at its
		// layout default. Each case calls geth1 up to gethN in turn.
		if (subImginfo.getNum().equals("2"))
		{
			et1.setLayoutParams(geth1());
			et2.setLayoutParams(geth2());
		}

		if (subImginfo.getNum().equals("3"))
		{
			et1.setLayoutParams(geth1());
			et2.setLayoutParams(geth2());
			et3.setLayoutParams(geth3());
		}

		if (subImginfo.getNum().equals("4"))
		{
			et1.setLayoutParams(geth1());
			et2.setLayoutParams(geth2());
			et3.setLayoutParams(geth3());
			et4.setLayoutParams(geth4());
		}

		if (subImginfo.getNum().equals("5"))
		{
			et1.setLayoutParams(geth1());
			et2.setLayoutParams(geth2());
			et3.setLayoutParams(geth3());
			et4.setLayoutParams(geth4());
			et5.setLayoutParams(geth5());
		}

		// Height scales the template's YMax plus 12 by the same 460-wide base as the boxes.
		// Example: imageWidth 1014 and YMax "300" give 1014 * 312 / 460 = 687 after integer
		// division. Multiplying before dividing keeps the precision.
		int imageHeight = imageWidth * (Integer.parseInt(subImginfo.getYMax(subImginfo.getNum()))+12)/460;

		// FIT_XY stretches the bitmap to exactly the computed size, so the scaled box positions
		// line up with the picture.
		subimg.setScaleType(ImageView.ScaleType.FIT_XY);

		subimg.setLayoutParams(new RelativeLayout.LayoutParams(imageWidth, imageHeight));

		ImageLoadingListener  imageLoadingListener = new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String s, View view) {

			}
			
			@Override
			public void onLoadingFailed(String s, View view, FailReason failReason) {

			}
			
			@Override
			public void onLoadingComplete(String s, View view, Bitmap bitmap) {
				// Makes visible the same boxes that onCreate positioned for this count; a failed
				// or cancelled load leaves them all hidden.
				if (subImginfo.getNum().equals("2"))
				{
					et1.setVisibility(View.VISIBLE);
					et2.setVisibility(View.VISIBLE);
				}
				if (subImginfo.getNum().equals("3"))
				{
					et1.setVisibility(View.VISIBLE);
					et2.setVisibility(View.VISIBLE);
					et3.setVisibility(View.VISIBLE);
				}
				if (subImginfo.getNum().equals("4"))
				{
					et1.setVisibility(View.VISIBLE);
					et2.setVisibility(View.VISIBLE);
					et3.setVisibility(View.VISIBLE);
					et4.setVisibility(View.VISIBLE);
				}
				if (subImginfo.getNum().equals("5"))
				{
					et1.setVisibility(View.VISIBLE);
					et2.setVisibility(View.VISIBLE);
					et3.setVisibility(View.VISIBLE);
					et4.setVisibility(View.VISIBLE);
					et5.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void onLoadingCancelled(String s, View view) {

			}
		};

		// 查找已缓存的大图路径
		String localPath = appContext.getInfoFromXml(601, Integer.parseInt(subImginfo.getId()));

		File file = new File(localPath);
		// Falls back to the URL both when no path was stored and when the stored file is gone, for
		// example after it was deleted from storage.
		if(StringUtils.isEmpty(localPath) || !file.exists())
		{
			ImageLoader.getInstance().displayImage(subImginfo.getTmp_url(), subimg, imageLoadingListener);
			// 保存大图
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// The saved file is named by template id, so each template maps to one
						// file under SUBTITLE_IMAGE_SAVE_PATH.
						String saveImagePath = AppContext.SUBTITLE_IMAGE_SAVE_PATH + subImginfo.getId() + ".jpg";

						// Runs on this worker thread because loadImageSync blocks until the image
						// is fetched or decoding fails.
						Bitmap bitmap = ImageLoader.getInstance().loadImageSync(subImginfo.getTmp_url());
						if (bitmap != null) {
							DeLog.d("0902", "saveImagePath大图存:" + saveImagePath);
								ImageUtils.saveImageToSD(null, saveImagePath, bitmap, 100);
						}
						// The path is stored even when the bitmap was null and no file was
						// written; the exists() check above then sends the next launch back to the
						// URL.
						appContext.saveInfoToXml(601, Integer.parseInt(subImginfo.getId()), saveImagePath);
					} catch (AppException e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
		else
		{
			DeLog.d("0902", "saveImagePath大图取:" + localPath);
			ImageLoader.getInstance().displayImage("file://" + localPath, subimg, imageLoadingListener);
		}

		// Each view recoloured here has a counterpart in the else branch, so adding a themed view
		// means setting it in both branches.
		if(AppConfig.getAppConfig(appContext).isNight_mode_flag()){
			v.setBackgroundResource(R.color.night_bg);
			sub_pre.setBackgroundResource(R.drawable.layout_touming_click_night);
			sub_sell.setBackgroundResource(R.drawable.layout_touming_click_night);
			rl_sell.setBackgroundResource(R.drawable.rect4r0wh1stroke_night);
			ll_sub1.setBackgroundResource(R.drawable.rect4r0wh1stroke_night);
			tv_line_1.setBackgroundResource(R.color.night_line);
			tv_line_2.setBackgroundResource(R.color.night_line);
			tv_line_3.setBackgroundResource(R.color.night_line);
			tv_line_4.setBackgroundResource(R.color.night_line);
			tv_line_5.setBackgroundResource(R.color.night_line);
			tv_line_6.setBackgroundResource(R.color.n_line1);
			tv_line_7.setBackgroundResource(R.color.n_line1);

			subTitle.setTextColor(getResources().getColor(R.color.night_text_h));
			subTitle.setHintTextColor(getResources().getColor(R.color.night_text));
			subTag.setTextColor(getResources().getColor(R.color.night_text_h));
			subTag.setHintTextColor(getResources().getColor(R.color.night_text));

			rl_nav.setBackgroundResource(R.color.bar_night);

		} else {
			v.setBackgroundResource(R.color.gray_bg);
			sub_pre.setBackgroundResource(R.drawable.layout_touming_click);
			sub_sell.setBackgroundResource(R.drawable.layout_touming_click);
			rl_sell.setBackgroundResource(R.drawable.rect4r0wh1stroke);
			ll_sub1.setBackgroundResource(R.drawable.rect4r0wh1stroke);
			tv_line_1.setBackgroundResource(R.color.gray_line);
			tv_line_2.setBackgroundResource(R.color.gray_line);
			tv_line_3.setBackgroundResource(R.color.gray_line);
			tv_line_4.setBackgroundResource(R.color.gray_line);
			tv_line_5.setBackgroundResource(R.color.gray_line);
			tv_line_6.setBackgroundResource(R.color.gray_line_in_gray);
			tv_line_7.setBackgroundResource(R.color.gray_line_in_gray);

			subTitle.setTextColor(getResources().getColor(R.color.gray));
			subTitle.setHintTextColor(getResources().getColor(R.color.tini_gray));
			subTag.setTextColor(getResources().getColor(R.color.gray));
			subTag.setHintTextColor(getResources().getColor(R.color.tini_gray));

			rl_nav.setBackgroundResource(R.color.bar_light);

		}

	}

	private void initView() {
		// The loading dialog is created here so addPostHandler can show and dismiss it.
		mDialog = new LoadingDialog(MakeSubtitleActivity.this, R.style.dialog);
		
		sv_subdetail = (ScrollView) findViewById(R.id.sv_subdetail);
		scrollView_to_top = (TextView) findViewById(R.id.scrollView_to_top);
		rl_nav = (RelativeLayout) findViewById(R.id.rl_nav);
		pub_left = (ImageButton)findViewById(R.id.ibtn_nav_left);
		tv_top_nav = (TextView) findViewById(R.id.tv_top_nav);
		// The back button is made visible here, which implies the shared navigation layout hides
		// it by default.
		pub_left.setVisibility(View.VISIBLE);
		tv_top_nav.setText(R.string.subtitle_make);
		
		et1 =(EditText) findViewById(R.id.subge1);
		et2 =(EditText) findViewById(R.id.subge2);
		et3 =(EditText) findViewById(R.id.subge3);
		et4 =(EditText) findViewById(R.id.subge4);
		et5 =(EditText) findViewById(R.id.subge5);
		
		iv_pen = (ImageView) findViewById(R.id.iv_pen);
		subimg = (ImageView) findViewById(R.id.subdetail_img);
	
		subTitle = (EditText) findViewById(R.id.publish_tag0);
		subTag = (EditText) findViewById(R.id.publish_tag);
		sub_pre = (LinearLayout) findViewById(R.id.sub_pre);
		isAnonymous = (SwitchButton) findViewById(R.id.is_nor_name);
		tagSelect = (ImageView) findViewById(R.id.add_tag);		
		sub_sell = (LinearLayout) findViewById(R.id.sub_sell);
		ll_sub1 = (LinearLayout) findViewById(R.id.ll_sub1);
		rl_sell = (RelativeLayout) findViewById(R.id.rl_sell);

		tv_line_1 = (TextView) findViewById(R.id.tv_line_1);
		tv_line_2 = (TextView) findViewById(R.id.tv_line_2);
		tv_line_3 = (TextView) findViewById(R.id.tv_line_3);
		tv_line_4 = (TextView) findViewById(R.id.tv_line_4);
		tv_line_5 = (TextView) findViewById(R.id.tv_line_5);
		tv_line_6 = (TextView) findViewById(R.id.tv_line_6);
		tv_line_7 = (TextView) findViewById(R.id.tv_line_7);
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Plays the left-in animation when the screen appears; onPause sets the matching right-out
		// exit.
		overridePendingTransition(R.anim.left_in, 0);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// push 右出
		overridePendingTransition(0, R.anim.right_out);
	}
	
	private void OnClick() {

		// Giving focus to this view keeps it off the edit boxes, so the keyboard doesn't open and
		// the scroll view doesn't jump to a box on launch.
		scrollView_to_top.setFocusable(true);
		scrollView_to_top.setFocusableInTouchMode(true);
		scrollView_to_top.requestFocus();

		
		pub_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Closes at once only when the first two boxes and the title are all empty; text
				// in boxes 3 to 5 or in the tag alone doesn't trigger the confirm dialog.
				if(StringUtils.isEmpty(et1.getText().toString()) && StringUtils.isEmpty(et2.getText().toString()) && StringUtils.isEmpty(subTitle.getText().toString())){
					finish();
				}else{
					NoticeDialog.showNoticeDialog(MakeSubtitleActivity.this, R.style.NoticeDialog, R.layout.dialog_notice_choise, new NoticeDialog.NoticeDialogListener() {
						@Override
						public void onClick(View v) {
							// Only the confirm button closes the screen; any other button in the
							// dialog just dismisses it and keeps the draft.
							if (v.getId() == R.id.dialog_enter) {
								if (NoticeDialog.nd != null) {
									NoticeDialog.nd.dismiss();
								}
								MakeSubtitleActivity.this.finish();
							} else {
								if (NoticeDialog.nd != null) {
									NoticeDialog.nd.dismiss();
								}
							}
						}
					});

				}
			}
		});
		
		rl_sell.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Example: with ischeck false, a tap sets it true and unchecks the switch; the
				// next tap sets it false and checks the switch. anon follows through the switch's
				// change listener.
				if(ischeck){
					ischeck = false;
					isAnonymous.setChecked(true);
				}else{
					ischeck = true;
					isAnonymous.setChecked(false);
				}				
			}
		});

		tagSelect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MakeSubtitleActivity.this, TagSelectActivity.class);
				// The result comes back in onActivityResult under TAG_SELECT.
				startActivityForResult(intent, TAG_SELECT);
			}
		});
		
		isAnonymous.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					anon = "1";
				}else{
					anon = "0";
				}
			}
		});
		
		//图片预览
		sub_pre.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				imm.hideSoftInputFromWindow(et1.getWindowToken(), 0);
				// Preview needs only the first two boxes filled; login and title aren't checked
				// here, unlike publish.
				if(StringUtils.isEmpty(et1.getText().toString()) || StringUtils.isEmpty(et2.getText().toString())){
					Toast.makeText(MakeSubtitleActivity.this, "什么都没写，预览个毛啊！", Toast.LENGTH_SHORT).show();
					
				}else{

					skipPreViewAndPublish(false);
				}
			}
		});
		
		//进入预览并发布
		sub_sell.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				imm.hideSoftInputFromWindow(et1.getWindowToken(), 0);
					// Publish checks in order: login, then the first two boxes, then the title.
					// Without login it opens LoginActivity and leaves the draft in place.
					if(appContext.isLogin()){
						if(StringUtils.isEmpty(et1.getText().toString()) || StringUtils.isEmpty(et2.getText().toString())){
							Toast.makeText(MakeSubtitleActivity.this, "什么都没写，发布个毛啊~", Toast.LENGTH_SHORT).show();
							
						}else{
							if(StringUtils.isEmpty(subTitle.getText().toString())){
								Toast.makeText(MakeSubtitleActivity.this, "要有标题喔o(╯□╰)o", Toast.LENGTH_SHORT).show();

							}else{
								skipPreViewAndPublish(true);
							}
						}
						
					}else{
						Intent intent = new Intent(MakeSubtitleActivity.this, LoginActivity.class);
						UIHelper.ToastMessage(MakeSubtitleActivity.this, "没有登录不要乱点，很疼的好不好!");
						startActivity(intent);	
					}			
			}
		});
		
		sv_subdetail.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false lets the scroll view still handle the touch; the listener only
				// hides the keyboard on the way.
				imm.hideSoftInputFromWindow(et1.getWindowToken(), 0);
				return false;
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		// Back goes through the same empty-draft check and confirm dialog as the top-left button.
		pub_left.performClick();
	}
	
	public void skipPreViewAndPublish(boolean isPublish) {
		// Called by both buttons; isPublish tells the next screen whether to post or only preview.
		Intent intent = new Intent(MakeSubtitleActivity.this, SubPreNetActivity.class);

		Bundle bundle = new Bundle();
		bundle.putInt("type", 1);

		// Copies the current texts into the SubImg itself before it goes into the bundle, so the
		// next screen receives all five boxes, empty ones included.
		subImginfo.setText1(et1.getText().toString());
		subImginfo.setText2(et2.getText().toString());
		subImginfo.setText3(et3.getText().toString());
		subImginfo.setText4(et4.getText().toString());
		subImginfo.setText5(et5.getText().toString());
		bundle.putSerializable("subImg", subImginfo);

		bundle.putBoolean("isPublish", isPublish);
		bundle.putString("anon", anon);

		// Title, tag and tag_id are added only when publishing. Example: official_tag "A" with id
		// "5" and a typed tag "B" sends tag "B" with tag_id "0", and tag_id stays "0" until a tag
		// is picked again.
		if (isPublish) {
			bundle.putString("title", subTitle.getText().toString());
			String s = StringUtils.isEmpty(subTag.getText().toString()) ? "" : subTag.getText().toString();
			if(!s.equals(official_tag)){
				tag_id = "0";
			}
			bundle.putString("tag", s);

			bundle.putString("tag_id",tag_id);
		}
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	private boolean isOnPublish = false;
	
	private class AddPostAsynTask extends AsyncTask<String, Void, Void> {
		/**
		 * Built in doInBackground and read in onPostExecute; a null response means the request
		 * threw or returned nothing.
		 */
		SubtitleRequest request = null;
		SubtitleResponse response = null;
		/**
		 * Obtained once when the task is created, so all branches fill in this one Message and
		 * onPostExecute sends it.
		 */
		Message msg = addPostHandler.obtainMessage();
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isOnPublish = true;
			// Code 0 makes the handler show the loading dialog before the request starts.
			addPostHandler.sendEmptyMessage(0);
		}
		
		@Override
		protected Void doInBackground(String... params) {			
			try {								
				User user = appContext.getUserInfo();
				request = new SubtitleRequest();
				request.setUid(user.getUid());
				request.setPass(user.getPass());
				request.setUser(user.getUser());
				request.setToken(user.getToken());
				// Takes the title from the second argument, so the task needs at least two
				// parameters.
				request.setTitle(params[1]);
				request.setTmp_id(subImginfo.getId());
				request.setText1(et1.getText().toString());
				request.setText2(et2.getText().toString());
				request.setText3(et3.getText().toString());
				request.setText4(et4.getText().toString());
				request.setText5(et5.getText().toString());
				request.setAnon(anon);

				// Applies the same rule as skipPreViewAndPublish: a typed tag that differs from
				// official_tag resets tag_id to "0".
				String s = StringUtils.isEmpty(subTag.getText().toString()) ? "" : subTag.getText().toString();
				if(!s.equals(official_tag)){
					tag_id = "0";
				}
				request.setTag_id(tag_id);
				request.setTag(s);

				response = appContext.subtitleRequest(request);
			} catch (AppException e) {
				e.printStackTrace();
				msg.what = 4;
				msg.obj = e;
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			isOnPublish = false;
			if (response != null) {
				// Only an ok value of "1" counts as success (code 2); any other value sends code 3
				// with the server's error text or a default message.
				if("1".equals(response.getOk())) {					
					msg.what = 2;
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
			addPostHandler.sendMessage(msg);
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
			// Code 1 only dismisses the dialog, with no message to the user.
			addPostHandler.sendEmptyMessage(1);
		}
	}
	
	/**
	 * Created on the main thread, so every case runs there and can touch the dialog and views.
	 * Codes: 0 shows the dialog, 1 dismisses it, 2 is success, 3 shows msg.obj as a String, 4
	 * shows msg.obj as an AppException.
	 */
	final Handler addPostHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case 0:
				mDialog.show();
				mDialog.setText_old("发布帖子中···");
				break;
			case 1:
				if (mDialog.isShowing()) {
					mDialog.dismiss();
				}
				break;
			case 2:
				if (mDialog.isShowing()) {
					mDialog.dismiss();
				}
				// After a successful post it updates the stored user info under "user.art" with 1,
				// clears the shared draft texts so the next visit starts empty, then closes the
				// screen.
				appContext.updateUserInfo("user.art", 1);
				UIHelper.ToastForPublishSuccess(MakeSubtitleActivity.this);

				AppContext.subtitleTexts.setText1("");
				AppContext.subtitleTexts.setText2("");
				AppContext.subtitleTexts.setText3("");
				AppContext.subtitleTexts.setText4("");
				AppContext.subtitleTexts.setText5("");

				MakeSubtitleActivity.this.finish();
				break;
			case 3:
				if (mDialog.isShowing()) {
					mDialog.dismiss();
				}
				UIHelper.ToastMessage(MakeSubtitleActivity.this, (String)msg.obj);
				break;
			case 4:
				if (mDialog.isShowing()) {
					mDialog.dismiss();
				}
				((AppException)msg.obj).makeToast(MakeSubtitleActivity.this);
				break;
			}
		};
	};
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returns true for every key code, so all key-down events count as handled here; the
			// back key is sent to the same path as the top-left button.
			pub_left.performClick();
		}
		return true;
	}
	private LoadingDialog mDialog;
	private SubImg subImginfo;




	/*
	 * 按模板坐标（以460宽为基准）计算编辑框的上边距
	 */
	private RelativeLayout.LayoutParams geth1()
	{
		// Top margin is the template's Y1 minus 30, scaled from the 460-wide base. Example:
		// imageWidth 1014 and Y1 "130" give 1014 * 100 / 460 = 220 pixels. Side margins are 7.5dp
		// and the bottom margin is 5dp.
		int et1h = (int)(imageWidth * (Integer.parseInt(subImginfo.getY1())-30)/460);
		// Changes and returns the box's own LayoutParams, which must be
		// RelativeLayout.LayoutParams or the cast fails; geth2 to geth5 repeat this for their own
		// box and Y value.
		RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) et1.getLayoutParams();
		lp1.setMargins(UIHelper.dip2px(this, 7.5f), et1h, UIHelper.dip2px(this, 7.5f), UIHelper.dip2px(this, 5f));
		return lp1;
	}

	private RelativeLayout.LayoutParams geth2()
	{
		int et2h = (int) (imageWidth* (Integer.parseInt(subImginfo.getY2())-30)/460);
		RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) et2.getLayoutParams();
		lp2.setMargins(UIHelper.dip2px(this, 7.5f), et2h, UIHelper.dip2px(this, 7.5f), UIHelper.dip2px(this, 5f));
		return lp2;
	}

	private RelativeLayout.LayoutParams geth3()
	{
		int et3h = (int) (imageWidth* (Integer.parseInt(subImginfo.getY3())-30)/460);

		RelativeLayout.LayoutParams lp3 = (RelativeLayout.LayoutParams) et3.getLayoutParams();
		lp3.setMargins(UIHelper.dip2px(this, 7.5f), et3h, UIHelper.dip2px(this, 7.5f), UIHelper.dip2px(this, 5f));
		return lp3;

	}
	private RelativeLayout.LayoutParams geth4()
	{
		int et4h = (int) (imageWidth* (Integer.parseInt(subImginfo.getY4())-30)/460);

		RelativeLayout.LayoutParams lp4 = (RelativeLayout.LayoutParams) et4.getLayoutParams();
		lp4.setMargins(UIHelper.dip2px(this, 7.5f), et4h, UIHelper.dip2px(this, 7.5f), UIHelper.dip2px(this, 5f));
		return lp4;

	}
	private RelativeLayout.LayoutParams geth5()
	{
		int et5h = (int)(imageWidth* (Integer.parseInt(subImginfo.getY5())-30)/460);

		RelativeLayout.LayoutParams lp5 = (RelativeLayout.LayoutParams) et5.getLayoutParams();
		lp5.setMargins(UIHelper.dip2px(this, 7.5f), et5h, UIHelper.dip2px(this, 7.5f), UIHelper.dip2px(this, 5f));
		return lp5;
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled pick leaves the tag unchanged. On RESULT_OK, data must carry a "data" extra
		// for the text and a "tag_id" extra, which replace both official_tag and tag_id together.
		if(requestCode == TAG_SELECT && resultCode == RESULT_OK){
			official_tag = data.getExtras().getString("data");
			subTag.setText(official_tag);
			tag_id = data.getExtras().getString("tag_id");
		}
	}
}
