/*
 * Screen for composing a short two-line text post over a picture, with a background colour, an
 * optional tag and an anonymity switch. onCreate binds the views and picks a random colour, then
 * click() wires every listener. A picture comes back through onActivityResult from the gallery or
 * the camera and is shrunk by decodeFile; isSelectPic then unlocks preview and publish. Both
 * preview and publish pass the text split into text1/text2, the colour, the picture path and the
 * flags to SubPreNetActivity, and only publish adds the title and tag. capturefile is kept across
 * recreation through the saved instance state because the camera result only reports success, not
 * the path.
 */
package com.synerix.intention.n2menu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.synerix.intention.AppConfig;
import com.synerix.intention.AppContext;
import com.synerix.intention.AppManager;
import com.synerix.intention.R;
import com.synerix.intention.common.DeLog;
import com.synerix.intention.common.ImageUtils;
import com.synerix.intention.common.NoticeDialog;
import com.synerix.intention.common.NoticeDialog.NoticeDialogListener;
import com.synerix.intention.common.PicSelector;
import com.synerix.intention.common.StringUtils;
import com.synerix.intention.common.UIHelper;
import com.synerix.intention.n2mine.LoginActivity;
import com.synerix.intention.ui.PlusActivity;
import com.synerix.intention.ui.base.BaseActivity;
import com.synerix.intention.widget.LoadingDialog;
import com.synerix.intention.widget.SwitchButton;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

public class PublishTucaoActivity extends BaseActivity {
	
	private static final String TAG = PublishTucaoActivity.class.getName();
	private RelativeLayout tucao_bg;
	private EditText et_tucao;
	private SeekBar seekBar;
	private EditText et_tag;
	private ImageView add_tag;
	private SwitchButton isAnonymous;
	private ImageView tucao_img;
	private RelativeLayout pre_tucao_rl;
	private ImageView imgPreview;
	
	private LinearLayout tucao_ll_bottom;
	private LinearLayout preview;
	private LinearLayout publish;
	private RelativeLayout rl_sell;
	
	//分割线
	private TextView tv_line_1,tv_line_2,tv_line_3,tv_line_4,tv_line_5;
	
	private TextView tv_top_nav;
	private ImageButton pub_left;
	private ImageButton pub_right;
	private ScrollView sv_tucao;
	private RelativeLayout rl_nav;
	
	private InputMethodManager imm;
	
	
	
	private int width;
	
	/**
	 * Tag id sent on publish; "0" stands for a free-typed or empty tag, any other value comes from
	 * the launching intent or TagSelectActivity.
	 */
	private String tag_id = "0";
	/**
	 * Text of the tag whose id is in tag_id; skipPreViewAndPublish compares the field's text with
	 * it to decide whether tag_id still applies.
	 */
	private String official_tag;
	/**
	 * Anonymity flag as the string "1" or "0", driven by the isAnonymous switch.
	 */
	private String anon = "0";
	/**
	 * Background colour as "#rrggbb", derived from colorValue by dropping the alpha byte.
	 */
	private String color;
	private String picPath;
	private AppContext appContext;
	
	/**
	 * Empty file created before the camera starts so the photo lands at a known path; read back in
	 * onActivityResult.
	 */
	private File capturefile;
	
	
	private boolean isLoadImg = false;
	private boolean ischeck = false;
	
	private static final int PHOTO_WITH_CAMERA = 1010;
	private static final int PHOTO_WITH_DATA = 1020;
	private static final int TAG_SELECT = 6;
	
	private LoadingDialog mDialog;
	
	static final int MAXLINES = 2;
	
	private int colorValue = 0;
	
	
	private boolean isOnPublish = false;
	
	/**
	 * Camera output folder under external storage, resolved once when the class loads.
	 */
	private static final File PHOTO_DIR = new File(Environment.getExternalStorageDirectory()+"/DCIM/Camera");
	
	private static final String FILE_SAVEPATH = AppContext.DATA_BASE_DIR
			+ File.separatorChar;
	private File protraitFile;
	
	/**
	 * text1 and text2 hold the post split into at most two display lines, rebuilt on every edit by
	 * the TextWatcher in click().
	 */
	String text1= "";//存储第一行输入
	String text2 = "";//存储第二行输入
	
	/**
	 * Last decoded picture; decodeFile returns it and onDestroy recycles it.
	 */
	Bitmap mBitmap;
	
	/**
	 * Set before decodeFile runs, because decodeFile reads it to decide whether to also save the
	 * shrunk bitmap to disk.
	 */
	boolean isOver2M = false;
	
	/**
	 * True only after a picture decodes successfully; both isCanPreview and isCanPublish refuse
	 * without it.
	 */
	boolean isSelectPic = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// Restores the camera target path first, since onActivityResult may arrive in a recreated
		// activity that needs it.
		if (savedInstanceState != null
				&& savedInstanceState.getString("capturefile") != null) {
			capturefile = new File(savedInstanceState.getString("capturefile"));
		}
		
		//去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		View v=getLayoutInflater().inflate(R.layout.activity_publish_tucao, null);
		setContentView(v);
		
		appContext = (AppContext) getApplication();
		
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		try {
			initView();
			
			//随机初始化背景颜色
			Random nr = new Random();
			// Hue from 0 to 359 with fixed saturation 0.39 and value 0.75. The listener is not
			// attached yet when setProgress runs, so the colour and string are set here by hand.
			int i = nr.nextInt(360);
			colorValue = Color.HSVToColor(new float[]{(float)i, 0.39f, 0.75f});
			tucao_bg.setBackgroundColor(colorValue);
			seekBar.setProgress(i);
			
			// HSVToColor gives an opaque ARGB int, so the hex string is eight digits "ffrrggbb";
			// substring(2) keeps "rrggbb".
			String color_h = Integer.toHexString(Color.HSVToColor(new float[]{(float)i, 0.39f, 0.75f}));
			color = "#"+ color_h.substring(2,color_h.length());
			System.out.println("[1]color: "+ color);
			
			
			//获取像素解析器
			DisplayMetrics dm = UIHelper.getDisplayManager(this);
			
			// Picture width is the screen width minus 52 dp of margin. For example, on a 1080 px
			// screen where dip2px gives 156, width is 924 and the default height is 924*462/610 =
			// 699.
			width = dm.widthPixels-UIHelper.dip2px(this, 52);
			//基于宽度适配高度
			int height = width * 462 /610;
			
			RelativeLayout.LayoutParams params = (LayoutParams) tucao_img
					.getLayoutParams();
			params.width = width;
			params.height = height;
			tucao_img.setLayoutParams(params);
			imgPreview.setLayoutParams(params);
			click();
			
			// Focus goes to the publish button so that neither edit text holds it when the screen
			// opens.
			publish.setFocusable(true);
			publish.requestFocus();
			
			Intent intent = getIntent();
			// When launched with a tag, the tag is shown, locked against editing and remembered as
			// official_tag so its id survives the check in skipPreViewAndPublish.
			if(intent.getStringExtra("tag_id")!=null){
				tag_id = intent.getStringExtra("tag_id");
				et_tag.setText(intent.getStringExtra("tag").toString());
				official_tag = intent.getStringExtra("tag").toString();
				et_tag.setEnabled(false);
				
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}


		// Runs outside the try, so the entry animation and the theme below still apply if view
		// setup threw.
		overridePendingTransition(R.anim.left_in, 0);	//入场动画
		
		/**
		 * 判断夜间模式
		 */
		boolean isDayOrNight = AppConfig.getAppConfig(appContext).isNight_mode_flag();
		// Night and day modes restyle the same set of views; a view added to one branch needs its
		// counterpart in the other.
		if(isDayOrNight){
			v.setBackgroundResource(R.color.night_bg);
			tucao_img.setBackgroundResource(R.color.night_item_bg);
			pre_tucao_rl.setBackgroundResource(R.drawable.rect4r0wh1stroke_night);
			rl_sell.setBackgroundResource(R.drawable.rect4r0wh1stroke_night);
			preview.setBackgroundResource(R.drawable.layout_touming_click_night);
			publish.setBackgroundResource(R.drawable.layout_touming_click_night);
			et_tag.setTextColor(getResources().getColor(R.color.night_text_h));
			et_tag.setHintTextColor(getResources().getColor(R.color.night_text));
			tv_line_1.setBackgroundResource(R.color.night_line);
			tv_line_2.setBackgroundResource(R.color.night_line);
			tv_line_3.setBackgroundResource(R.color.night_line);
			tv_line_4.setBackgroundResource(R.color.n_line1);
			tv_line_5.setBackgroundResource(R.color.n_line1);
			rl_nav.setBackgroundResource(R.color.bar_night);
			
			
		}else{
			v.setBackgroundResource(R.color.gray_bg);
			tucao_img.setBackgroundResource(R.color.white);
			pre_tucao_rl.setBackgroundResource(R.drawable.rect4r0wh1stroke);
			rl_sell.setBackgroundResource(R.drawable.rect4r0wh1stroke);
			preview.setBackgroundResource(R.drawable.layout_touming_click);
			publish.setBackgroundResource(R.drawable.layout_touming_click);
			et_tag.setTextColor(getResources().getColor(R.color.gray));
			et_tag.setHintTextColor(getResources().getColor(R.color.tini_gray));
			tv_line_1.setBackgroundResource(R.color.gray_line);
			tv_line_2.setBackgroundResource(R.color.gray_line);
			tv_line_3.setBackgroundResource(R.color.gray_line);
			tv_line_4.setBackgroundResource(R.color.gray_line_in_gray);
			tv_line_5.setBackgroundResource(R.color.gray_line_in_gray);
			rl_nav.setBackgroundResource(R.color.bar_light);
		}
		
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		//延迟一点点再关闭PlusActivity
		getWindow().getDecorView().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// Closes PlusActivity 200 ms after this screen resumes, through AppManager's
				// activity registry.
				AppManager.getAppManager().finishActivity(PlusActivity.class);	//关闭PlusActivity界面
			}
		}, 200);
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Plays the exit slide each time the activity pauses, including when it finishes.
		overridePendingTransition(0, R.anim.right_out);
	}
	
	/**
	 * Must run before anything else touches the view fields; onCreate calls it first inside its
	 * try.
	 */
	private void initView() {
		mDialog = new LoadingDialog(this, R.style.dialog);
		sv_tucao = (ScrollView) findViewById(R.id.sv_tucao);
		rl_nav = (RelativeLayout) findViewById(R.id.rl_nav);
		pub_left = (ImageButton) findViewById(R.id.ibtn_nav_left);
		pub_right = (ImageButton) findViewById(R.id.ibtn_nav_right);
		tv_top_nav = (TextView) findViewById(R.id.tv_top_nav);
		tv_top_nav.setText(R.string.mymenu_tucao);
		pub_left.setVisibility(View.VISIBLE);
		pub_right.setVisibility(View.VISIBLE);
		
		
		tucao_bg = (RelativeLayout) findViewById(R.id.pre_tucao_preview);
		et_tucao = (EditText) findViewById(R.id.et_tucao);
		seekBar = (SeekBar) findViewById(R.id.seekBar);
		et_tag = (EditText) findViewById(R.id.publish_tag);
		add_tag = (ImageView) findViewById(R.id.add_tag);
		isAnonymous = (SwitchButton) findViewById(R.id.is_nor_name);
		tucao_img = (ImageView) findViewById(R.id.tucao_img);
		pre_tucao_rl = (RelativeLayout) findViewById(R.id.pre_tucao_rl);
		imgPreview = (ImageView) findViewById(R.id.tucao_img_pre);
		
		tucao_ll_bottom = (LinearLayout) findViewById(R.id.tucao_ll_bottom);
		preview = (LinearLayout) findViewById(R.id.tucao_sub_pre);
		publish = (LinearLayout) findViewById(R.id.tucao_sub_sell);
		rl_sell = (RelativeLayout) findViewById(R.id.rl_sell);
		//分割线
		tv_line_1 = (TextView) findViewById(R.id.tv_line_1);
		tv_line_2 = (TextView) findViewById(R.id.tv_line_2);
		tv_line_3 = (TextView) findViewById(R.id.tv_line_3);
		tv_line_4 = (TextView) findViewById(R.id.tv_line_4);
		tv_line_5 = (TextView) findViewById(R.id.tv_line_5);
		
		publish.setFocusable(true);
		publish.requestFocus();
	}
	
	
	/**
	 * Registers every listener; onCreate calls it after initView and after the initial colour is
	 * set.
	 */
	private void click() {
		
		isAnonymous.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked)
					anon = "1";
				else
					anon = "0";
				DeLog.d(TAG, "anon="+ anon);
				
			}
		});
		
		
		seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
			
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Seek bar progress is used directly as the hue in degrees; colorValue and color
				// are kept in step.
				colorValue = Color.HSVToColor(new float[]{(float)progress, 0.39f, 0.75f});
				String color_h = Integer.toHexString(colorValue);
				color = "#"+ color_h.substring(2,color_h.length());
				tucao_bg.setBackgroundColor(colorValue);
				
			}
		});
		
		
		add_tag.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				Intent intent = new Intent(PublishTucaoActivity.this, TagSelectActivity.class);
				startActivityForResult(intent, TAG_SELECT);
			}
		});
		
		tucao_img.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				CharSequence[] items = {getString(R.string.img_from_album),getString(R.string.img_from_camera)};
				imageChooseItem(items);

			}
		});
		
		preview.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				if(isCanPreview()){
					skipPreViewAndPublish(false);
				}
			}
		});
		
		publish.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				if(isCanPublish()&&!isOnPublish){
					skipPreViewAndPublish(true);
				}
			}
		});
		
		// An empty listener makes the nav bar clickable, so taps on it are consumed rather than
		// passing to views behind it.
		rl_nav.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});
		
		pub_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//有输入内容时，取消前先弹框确认
				if(!StringUtils.isEmpty(et_tucao.getText().toString())){
					NoticeDialog.showNoticeDialog(PublishTucaoActivity.this,
							R.style.NoticeDialog, R.layout.dialog_notice_choise,
							new NoticeDialogListener() {
								@Override
								public void onClick(View v) {
									if (v.getId() == R.id.dialog_enter) {
										if(NoticeDialog.nd != null){
											NoticeDialog.nd.dismiss();
										}
										finish();
									}else {
										if(NoticeDialog.nd != null){
											NoticeDialog.nd.dismiss();
										}
									}
								}
							});
				}else{
					finish();
				}
			}
		});
		
		pub_right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isCanPublish()&&!isOnPublish){
					skipPreViewAndPublish(true);
				}
			}
		});
		
		//触摸滚动区域时隐藏键盘
		sv_tucao.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Hides the keyboard on any touch in the scroll area; returning false lets the
				// scroll view still handle the touch.
				imm.hideSoftInputFromWindow(et_tucao.getWindowToken(), 0);
				return false;
			}
		});
		
		et_tucao.setOnClickListener(new OnClickListener() {//显示光标
			@Override
			public void onClick(View v) {
				et_tucao.setCursorVisible(true);
			}
		});
		
		//监听Enter键事件，实现控制编辑框输入两行
		et_tucao.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Enter is consumed, so no new line is added, when the text is empty or already
				// spans MAXLINES lines; any other key passes through.
				if(keyCode==KeyEvent.KEYCODE_ENTER){
					
					if(et_tucao.getText()==null||StringUtils.isEmpty(et_tucao.getText().toString())){
						DeLog.d(TAG, "et_tucao is null,can't excute enter input evnet...");
						return true;
					}
					if(et_tucao.getLineCount()>=MAXLINES){
						DeLog.d(TAG, "is over marxlines....");
						return true;
					}
				}
				return false;
			}
		});
		
		//监听输入字符的反馈实现感知目前输入了多少行的文字
		et_tucao.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// One line puts all text in text1. Two or more lines split at the visible end of
				// the first line, and if either part exceeds 17 chars the text is re-split at char
				// 17. For example, 30 chars wrapped after 20 gives text1 of 17 chars and text2 of
				// 13.
				String texts = et_tucao.getText().toString();
				int lines = et_tucao.getLineCount();
				if(lines ==1){
					text1 = et_tucao.getText().toString();
					text2 = "";
				}else if(lines >= MAXLINES){
					String str = et_tucao.getText().toString();
					text1 = str.substring(0, et_tucao.getLayout().getLineVisibleEnd(0));
					text2 = str.substring(text1.length());
					//任一行超过17个字符时，按17个字符重新拆分两行
					if(text1.length()>17||text2.length()>17){
						text1 = texts.substring(0, 17);
						text2 = texts.substring(17);
					}
				}
				DeLog.d(TAG, "text1="+ text1);
				DeLog.d(TAG, "text2="+ text2);
			}
		});
		
		
	}
	
	/**
	 * 系统自带实体键返回事件的处理，交由左上角返回按钮处理
	 */
	@Override
	public void onBackPressed() {
		// Back goes through the nav-left handler, so unsaved text gets the same confirmation.
		pub_left.performClick();
	}
	
	/**
	 * Preview (isPublish false) sends only display data; publish also sends the full text as title
	 * plus tag and tag_id.
	 */
	public void skipPreViewAndPublish(boolean isPublish){
		Intent intent = new Intent(PublishTucaoActivity.this, SubPreNetActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("type", 2);
		//picPath：绝对路径;picUrl：URL形式
		bundle.putString("picUrl", "file://"+picPath);
		bundle.putInt("colorValue", colorValue);
		bundle.putString("tuCaoText1", text1);
		bundle.putString("tuCaoText2", text2);
		bundle.putBoolean("isPublish", isPublish);
		bundle.putString("anon", anon);
		if(isPublish){
			bundle.putString("title", et_tucao.getText().toString());
			String tag = "";
			if(StringUtils.isEmpty(et_tag.getText().toString())){
				tag = "";
			}else{
				tag = et_tag.getText().toString();
			}
			// A tag edited away from the selected one is sent with id "0". For example, official
			// "food" with id "12" edited to "foods" resets tag_id, and it stays "0" until another
			// tag is selected.
			if(!tag.equals(official_tag)){
				tag_id = "0";
			}
			
			bundle.putString("tag", tag);
			bundle.putString("tag_id", tag_id);
		}
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	public void imageChooseItem(CharSequence[] items) {
		AlertDialog imageDialog=new AlertDialog.Builder(this).setTitle("请选择图片").setIcon(R.drawable.ic_launcher)
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item){
						// Item 0 opens the gallery picker and item 1 the camera, matching the
						// order of the items built in the tucao_img listener.
						if(item==0){
							Intent intent=new Intent();
							/* 开启Pictures画面Type设定为image */
							intent.setType("image/*");
							/* 使用Intent.ACTION_GET_CONTENT这个Action */
							intent.setAction(Intent.ACTION_GET_CONTENT); 
							/* 取得相片后返回本画面 */
							startActivityForResult(intent, PHOTO_WITH_DATA);
						}else if(item==1){
							// The camera needs mounted external storage because its output file
							// lives under PHOTO_DIR.
							if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			                     Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);   
			                     capturefile = new File(PHOTO_DIR, getPhotoFileName());   
			                     
			                     try {
									// If creating the file throws, the camera is still launched
									// but without EXTRA_OUTPUT.
									capturefile.createNewFile();// 创建文件
									intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(capturefile));   
								} catch (IOException e) {
									e.printStackTrace();
								}
			                     startActivityForResult(intent, PHOTO_WITH_CAMERA);
			                     
			            	}else{
			            		UIHelper.ToastMessage(PublishTucaoActivity.this, "请检查SD卡是否挂载");
			            	}
						}
					}
				}).create();
		imageDialog.setCanceledOnTouchOutside(true);
		imageDialog.show();
	}
	
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		// The quoted 'IMG' is a literal, so names are "IMG_" plus yyyyMMdd_HHmmss plus ".jpg"; two
		// calls in the same second give the same name.
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}
	
	/**
	 * 是否可以预览
	 */
	private boolean isCanPreview(){
		// Hides the keyboard, then requires a picture and non-empty text, toasting the first unmet
		// rule.
		boolean isCan = false;
		imm.hideSoftInputFromWindow(et_tucao.getWindowToken(), 0);
		if(isSelectPic){
			if(StringUtils.isEmpty(et_tucao.getText().toString())){
				UIHelper.ToastMessage(PublishTucaoActivity.this, "多少写点啊，年轻人，再来!");
			}else{
				isCan = true;
			}
		}else{
			UIHelper.ToastMessage(PublishTucaoActivity.this, "请选择一张图再来!");
		}
		return isCan;
	}
	
	/**
	 * Checks in order: a picture, then login, then text. When not logged in it opens LoginActivity
	 * and returns false, so the publish click does nothing more.
	 */
	private boolean isCanPublish(){
		boolean isCan = false;
		imm.hideSoftInputFromWindow(et_tucao.getWindowToken(), 0);
		if(isSelectPic){
			if(appContext.isLogin()){
				if(StringUtils.isEmpty(et_tucao.getText().toString())){
					UIHelper.ToastMessage(PublishTucaoActivity.this, "多少写点啊，年轻人，再来!");
				}else{
					isCan = true;
				}
			}else{
				Intent intent = new Intent(PublishTucaoActivity.this, LoginActivity.class);
				UIHelper.ToastMessage(PublishTucaoActivity.this, "没有登录不要乱点，很疼的好不好!");
				startActivity(intent);
				
			}
		}else{
			UIHelper.ToastMessage(PublishTucaoActivity.this, "请选择一张图再来!");
		}
		return isCan;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try{
			Bundle extras;
			// A tag selection replaces both the shown text and official_tag, so the new tag_id is
			// kept on publish.
			if(requestCode==TAG_SELECT && resultCode==Activity.RESULT_OK){
				extras=data.getExtras();
				String tag_text=(String)extras.getString("data");
				official_tag = tag_text;
				et_tag.setText(tag_text);
				tag_id = extras.getString("tag_id");
				
			}
			
			RelativeLayout.LayoutParams params = (LayoutParams) tucao_img
					.getLayoutParams();
			
			// -1 is Activity.RESULT_OK; cancelled picks leave the current picture untouched.
			if(resultCode==-1){
				String pathResult="";
				switch (requestCode) {
				//从照相机中选图
				case PHOTO_WITH_CAMERA:
					// The camera result carries no path, so the file prepared in imageChooseItem,
					// or restored in onCreate, is used.
					pathResult = capturefile.getAbsolutePath();
					
	                picPath = pathResult;
					File f = new File(pathResult);
					if(f.length()>1024*2046){
						isOver2M = true;
					}else{
						isOver2M = false;
					}
					
					Bitmap bitmap = decodeFile(f);
					
					//存在才去执行之后的操作
					if(bitmap != null){
						isSelectPic = true;
						//基于宽度适配高度
						int height = width * bitmap.getHeight() / bitmap.getWidth();
						params.width = width;
						params.height = height;
						tucao_img.setLayoutParams(params);
						tucao_img.setImageBitmap(bitmap);

						isLoadImg = true;
					}else{
						// A failed decode returns early, so super.onActivityResult is skipped and
						// isSelectPic keeps its previous value.
						return;
					}
					break;
				//从照片中选图
				case PHOTO_WITH_DATA:
					Uri uri = data.getData();
					// PicSelector.getPath turns the gallery URI into a file path; only file and
					// content schemes are handled and others leave the picture unchanged.
					pathResult = PicSelector.getPath(PublishTucaoActivity.this, uri);
					picPath = pathResult;
                    String schema = uri.getScheme();
                    if(schema.equalsIgnoreCase("file")){  
						f = new File(pathResult);
						if(f.length()>1024*2046){
							isOver2M = true;
						}else{
							isOver2M = false;
						}
						bitmap = decodeFile(f);
						if(bitmap != null){
							isSelectPic = true;
							System.out.println("++++++图库file+++++ > "+pathResult);
							//基于宽度适配高度
							int height = width * bitmap.getHeight() / bitmap.getWidth();
							params.width = width;
							params.height = height;
							tucao_img.setLayoutParams(params);
							tucao_img.setImageBitmap(bitmap);
							
							isLoadImg = true;
						}else{
							return;
						}
						
                    }else if(schema.equalsIgnoreCase("content")){ //从图库中选择
                    	f = new File(pathResult);
						if(f.length()>1024*2046){
							isOver2M = true;
						}else{
							isOver2M = false;
						}
                        bitmap = decodeFile(f);
    					if(bitmap != null){
    						isSelectPic = true;
    						System.out.println("++++++图库content+++++ > "+pathResult);
    						//基于宽度适配高度
    						System.out.println("0723picW:"+ bitmap.getWidth() +"  "+
    								"0723picH:"+ bitmap.getHeight() +"  px2dip:"+ UIHelper.px2dip(this,bitmap.getWidth()) 
    								+"  dip2px:"+ UIHelper.dip2px(this,bitmap.getWidth()));
    						
    						System.out.println("原width："+width);
    						int height = width * bitmap.getHeight() / bitmap.getWidth();
    						params.width = width;
    						params.height = height;
    						tucao_img.setLayoutParams(params);
    						tucao_img.setImageBitmap(bitmap);
    						isLoadImg = true;
    	                    
    					}else{
    						return;
    					}
    					
                    }
					break;

				default:
					break;
				}
			}
			
			
			// The whole body sits in a try, so a missing data intent or extras is printed rather
			// than crashing the screen.
			super.onActivityResult(requestCode, resultCode, data);
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the last decoded picture; decodeFile stores every result in mBitmap so this covers
		// them all.
		if(mBitmap!=null){
			mBitmap.recycle();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (capturefile != null) {
			// Saves the camera target path so onCreate can restore it if the activity is recreated
			// while the camera runs.
			outState.putString("capturefile", capturefile.getAbsolutePath());
		}
	}
	
	/**
	 * 
	 * @param f 图片文件类型
	 * @return 图片
	 */
	private Bitmap decodeFile(File f) {  
		Bitmap b = null;
		try {			
			BitmapFactory.Options o = new BitmapFactory.Options();
			// First pass reads only the dimensions so the size checks cost no pixel memory; the
			// stream is reopened for the real decode.
			o.inJustDecodeBounds = true;

			FileInputStream fis1 = new FileInputStream(f);
			BitmapFactory.decodeStream(fis1, null, o);
			fis1.close();
			
			//过滤宽或高大于4000的图片
			if(o.outWidth>4000||o.outHeight>4000){
				UIHelper.ToastMessage(appContext, "骚年作死，这么粗长的图片？请选择4000px以下的");
				return b;
			}

			int IMAGE_MAX_SIZE = 460;
			int scale = 1;
			// Widths over 460 shrink by the integer ratio. For example, 3000 px wide gives scale
			// 3000/460 = 6, which the decoder may round down to a power of two; 460 px or less
			// decodes at full size.
			if (o.outWidth > IMAGE_MAX_SIZE) {
				int hightRatio = o.outHeight/o.outWidth * IMAGE_MAX_SIZE;
				scale = o.outWidth/ IMAGE_MAX_SIZE;
			}
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			FileInputStream fis2 = new FileInputStream(f);
			
			mBitmap = BitmapFactory.decodeStream(fis2, null, o2);
			// For files flagged over the size limit, the shrunk bitmap is also written at quality
			// 100 to a timestamped file under FILE_SAVEPATH.
			if(isOver2M){
				//将压缩后的bitmap保存为文件
				protraitFile = new File(FILE_SAVEPATH + getPhotoFileName());
				ImageUtils.saveImageToSD(null, protraitFile.getAbsolutePath(), mBitmap, 100);
			}
			fis2.close();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returns mBitmap, so the result is whatever was last assigned to the field.
		b = mBitmap;
		return b;
	}
}
