/*
 * Lets the user publish a photo just taken with the camera as a post. The photo's path arrives in
 * the cameraPicPath extra, and the screen collects a title of at least five characters, an
 * optional tag and an anonymity switch before uploading them. onCreate runs initHeaderOptions
 * before initView, because initView displays the image with the static options that method builds,
 * and runs setclick after initView, because it attaches listeners to the views found there. The
 * submit button starts AddPostAsynTask, which posts through AppContext off the UI thread and
 * reports back by sending numbered messages to addPostHandler. The title draft lives in the static
 * AppContext.cameraTexts, so it outlasts this activity instance until a successful post clears it.
 */
package com.synerix.intention.n2menu;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synerix.intention.AppConfig;
import com.synerix.intention.AppContext;
import com.synerix.intention.AppException;
import com.synerix.intention.DisplayMetricsUtils;
import com.synerix.intention.R;
import com.synerix.intention.common.ImageUtils;
import com.synerix.intention.common.NoticeDialog;
import com.synerix.intention.common.PicUtil;
import com.synerix.intention.common.StringUtils;
import com.synerix.intention.common.UIHelper;
import com.synerix.intention.dto.AddPostRequest;
import com.synerix.intention.dto.AddPostResponse;
import com.synerix.intention.entity.User;
import com.synerix.intention.ui.base.BaseActivity;
import com.synerix.intention.widget.LoadingDialog;
import com.synerix.intention.widget.SwitchButton;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 相机 发布图片
 */
public class PublishCameraActivity extends BaseActivity{
	
	/*
	 * 数据
	 */
	private String picPath;
	
	private AppContext mAppContext;
	/**
	 * Target folder for the resized copies that decodeFile writes; files there are named by
	 * getPhotoFileName.
	 */
	private static final String FILE_SAVEPATH = AppContext.DATA_BASE_DIR + File.separatorChar;
	
	/**
	 * Request code for TagSelectActivity; onActivityResult reads the returned tag only when both
	 * this code and RESULT_OK match.
	 */
	public static final int TAG_SELECT = 0x06;

	/**
	 * Static, so every instance shares it, and initHeaderOptions rebuilds it on each onCreate.
	 */
	public static DisplayImageOptions publish_imgOption;
	
	private LoadingDialog mDialog;
	/**
	 * 参数
	 */
	private String anon = "0";
	private boolean isLoadImg = false;
	
	/**
	 * 传递过来的tag
	 */
	private String official_tag;
	/**
	 * Id sent with the tag. It stays "0" unless a tag arrives with the launch intent or from
	 * TagSelectActivity, and doInBackground resets it to "0" when the tag text no longer equals
	 * official_tag.
	 */
	private String tag_id = "0";
	
	private Bitmap protraitBitmap;
	/**
	 * File uploaded with the post. initView sets it from picPath and decodeFile replaces it with
	 * its copy; it is deleted after a successful post or when the user confirms leaving.
	 */
	private File protraitFile;
	private String protraitPath;
	private static final int PHOTO_WITH_DATA = 1020;
	
	/**
	 * 控件
	 */
	private ImageButton left_back, right_contribute;
	private ImageView publish_img,add_tag;
	private EditText title,et_tag;
	private TextView remain;
	private RelativeLayout rl_sell;
	private SwitchButton isAnonymous;
	boolean ischeck = false;
	private TextView tv_fenge,tv_line_1,tv_line_2,tv_line_3,tv_line_4;
	private RelativeLayout rl_content,rl_nav;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, because window features can no longer be requested once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		// The inflated root is kept in v so the night-mode branch below can recolor its
		// background.
		View v = getLayoutInflater().inflate(R.layout.activity_publish_picture, null);
		setContentView(v);
		mAppContext = (AppContext) getApplication();
		Intent intent = getIntent();
		picPath = intent.getStringExtra("cameraPicPath");
		System.out.println("拍照界面  "+picPath);
	
		
		
		initHeaderOptions();
		initView();
		setclick();
		
		// A non-empty tag_id extra means the caller fixed the tag. Its text fills both et_tag and
		// official_tag, and the field is disabled so the text stays matched to the id. The tag
		// extra is expected to be present alongside it.
		if(!StringUtils.isEmpty(intent.getStringExtra("tag_id"))) {
			tag_id = intent.getStringExtra("tag_id");
			//传递过来的tag
			et_tag.setText(intent.getStringExtra("tag").toString());
			official_tag = intent.getStringExtra("tag").toString();
			et_tag.setEnabled(false);
		}
		
		// 判断是否是夜间模式
		if (AppConfig.getAppConfig(mAppContext).isNight_mode_flag()) {
			v.setBackgroundResource(R.color.night_bg);
			rl_content.setBackgroundResource(R.color.night_item_bg);
			tv_fenge.setBackgroundResource(R.color.night_line);
			tv_line_1.setBackgroundResource(R.color.night_line);
			tv_line_2.setBackgroundResource(R.color.night_line);
			tv_line_3.setBackgroundResource(R.color.night_line);
			tv_line_4.setBackgroundResource(R.color.night_line);
			title.setTextColor(getResources().getColor(R.color.night_text_h));
			title.setHintTextColor(getResources().getColor(R.color.night_text));
			et_tag.setTextColor(getResources().getColor(R.color.night_text_h));
			et_tag.setHintTextColor(getResources().getColor(R.color.night_text));
			rl_sell.setBackgroundResource(R.color.night_item_bg);
			rl_nav.setBackgroundResource(R.color.bar_night);
		} else {
			v.setBackgroundResource(R.color.gray_bg);
			rl_content.setBackgroundResource(R.color.white);
			tv_fenge.setBackgroundResource(R.color.gray_line);
			tv_line_1.setBackgroundResource(R.color.gray_line);
			tv_line_2.setBackgroundResource(R.color.gray_line);
			tv_line_3.setBackgroundResource(R.color.gray_line);
			tv_line_4.setBackgroundResource(R.color.gray_line);
			title.setTextColor(getResources().getColor(R.color.gray));
			title.setHintTextColor(getResources().getColor(R.color.tini_gray));
			et_tag.setTextColor(getResources().getColor(R.color.gray));
			et_tag.setHintTextColor(getResources().getColor(R.color.tini_gray));
			rl_sell.setBackgroundResource(R.color.white);
			rl_nav.setBackgroundResource(R.color.bar_light);
		}
	}
	

	
	@Override
	protected void onResume() {
		super.onResume();
		//Activity切换时 的动画效果  从左进入
		overridePendingTransition(R.anim.left_in, 0);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		//Activity切换时 的动画效果  从右出去
		overridePendingTransition(0, R.anim.right_out);
	}
	
	private void initView(){
		tv_fenge=(TextView) findViewById(R.id.tv_fenge);
		tv_line_1=(TextView) findViewById(R.id.tv_line_1);
		tv_line_2=(TextView) findViewById(R.id.tv_line_2);
		tv_line_3=(TextView) findViewById(R.id.tv_line_3);
		tv_line_4=(TextView) findViewById(R.id.tv_line_4);
		rl_sell=(RelativeLayout) findViewById(R.id.rl_sell);
		rl_content=(RelativeLayout) findViewById(R.id.rl_content);
		rl_nav=(RelativeLayout) findViewById(R.id.rl_nav);
		mDialog = new LoadingDialog(this, R.style.dialog);
		
		publish_img=(ImageView) findViewById(R.id.contribute_img);
		remain=(TextView) findViewById(R.id.contribute_remain);
		title=(EditText) findViewById(R.id.contribute_title);
		// Restores the unsent draft kept in the static AppContext.cameraTexts.
		title.setText(AppContext.cameraTexts);
		et_tag=(EditText) findViewById(R.id.publish_tag);
		add_tag=(ImageView) findViewById(R.id.add_tag);
		
		/**
		 * 标题部分
		 */
		left_back=(ImageButton) findViewById(R.id.ibtn_nav_left);
		right_contribute=(ImageButton) findViewById(R.id.ibtn_nav_right);
		left_back.setVisibility(View.VISIBLE);
		right_contribute.setVisibility(View.VISIBLE);
		
		TextView top_title = (TextView) findViewById(R.id.tv_top_nav);
		top_title.setText(getResources().getString(R.string.mymenu_bar_camera));
		
		isAnonymous=(SwitchButton) findViewById(R.id.is_nor_name);
		
		// picPath is replaced by whatever path PicUtil.checkPicSize returns, and both the upload
		// file and the preview use that result.
		picPath = PicUtil.checkPicSize(picPath, this);
		protraitFile = new File(picPath);
		
		ImageLoader.getInstance().displayImage("file:///"+picPath, publish_img, publish_imgOption);
		
		// Counter in the form count/100, rewritten by afterTextChanged below.
		remain.setText(Html.fromHtml("<font color='#29a5e5'>0/100</font> 个字" ));
}
	
	private void setclick(){
		left_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaves without asking only when both the title and the picture path are empty;
				// otherwise a confirm dialog decides.
				if(StringUtils.isEmpty(title.getText().toString()) && StringUtils.isEmpty(picPath)){
					finish();
				}else{
					NoticeDialog.showNoticeDialog(PublishCameraActivity.this,R.style.NoticeDialog,R.layout.dialog_notice_choise, new NoticeDialog.NoticeDialogListener() {
						@Override
						public void onClick(View v) {
							if (v.getId() == R.id.dialog_enter) {
								// Confirming deletes the photo file itself before finishing, while
								// the title draft in cameraTexts is left in place.
								if(protraitFile != null){
									protraitFile.delete();
								}
								if (NoticeDialog.nd!=null) {
									NoticeDialog.nd.dismiss();
								}
								finish();
							} else if (NoticeDialog.nd!=null) {
								NoticeDialog.nd.dismiss();
							}
						}
					});
				}
			}
		});
		add_tag.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The chosen tag comes back through onActivityResult under request code
				// TAG_SELECT.
				Intent intent = new Intent(PublishCameraActivity.this,TagSelectActivity.class);
				startActivityForResult(intent, TAG_SELECT);
			}
		});
		right_contribute.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				//提交内容之前将输入法隐藏掉
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm.isActive()) {
					imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, InputMethodManager.HIDE_NOT_ALWAYS);
				}

				
				// Checks run in order: empty title first, then fewer than five characters. For
				// example, a four-character title gets the second toast and nothing is sent.
				if(StringUtils.isEmpty(title.getText().toString())){
					UIHelper.ToastMessage(PublishCameraActivity.this, "标题不能为空，请输入标题!");
				}else {
					if(title.getText().toString().length()<5){
						UIHelper.ToastMessage(PublishCameraActivity.this, "标题不能少于五个字!");
					}else{
						//只有这一个线程在进行的时候，不让再次提交
						if(!isOnPublish){
							// isOnPublish is set in onPreExecute and cleared in onPostExecute, so
							// taps while a post is in flight are ignored. params[1] is the title;
							// doInBackground reads the anon field rather than params[0], and the
							// switch listener keeps the two equal.
							new AddPostAsynTask().execute(isAnonymous.isChecked()?"1":"0",title.getText().toString());
						}
					}
				}
			}
		});
		
		publish_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the zoom screen with the same path and finishes this one; the title
				// survives only through cameraTexts.
				if(picPath != null) {
					System.out.println("0703---picPath: "+picPath);
					Intent intent = new Intent(PublishCameraActivity.this, ImageZoomForPicture2.class);
					intent.putExtra("picPath",picPath);
					startActivity(intent);
					finish();
				}
			}
		});
		
		title.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
				
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Each edit copies the whole title into the static draft and redraws the counter,
				// so 12 characters shows 12/100.
				int count = title.getText().toString().length();
				AppContext.cameraTexts = title.getText().toString();
				remain.setText(Html.fromHtml("<font color='#29a5e5'>"+count+"/100</font>个字"));
				
			}
		});
		
		isAnonymous.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// anon holds "1" for anonymous and "0" otherwise, and it is the value
				// AddPostAsynTask sends.
				if (isChecked) {
					anon = "1";
				} else {
					anon = "0";
				}
				
			}
		});
	}
	
	/** 
     * 按比例解码图片并另存到SD卡
     */  
    private Bitmap decodeFile(File f){  
        // Decodes the file scaled down and saves the result. When the image is wider than 460, the
        // sample size is the integer width/460: 1000 wide gives 2, and 1500 wide gives 3, which
        // the decoder rounds down to the power of two 2. The bitmap is written at quality 100 to a
        // new timestamped file under FILE_SAVEPATH, which replaces protraitFile. Errors end in a
        // toast or a stack trace, and whatever bitmap exists by then is returned.
        Bitmap b = null;  
        try {  
            //Decode image size  
            BitmapFactory.Options o = new BitmapFactory.Options();  
            // With inJustDecodeBounds set, the first pass only fills outWidth and outHeight
            // without allocating pixels. The stream is then reopened for the real decode because
            // the first one has been read.
            o.inJustDecodeBounds = true;  
              
            FileInputStream fis = new FileInputStream(f);  
            BitmapFactory.decodeStream(fis, null, o);  
            fis.close();  
              
            int scale = 1;  
            if (o.outWidth > 460) {  
                @SuppressWarnings("unused")  
                int reduceByh = (o.outHeight / o.outWidth) * 460;  
                scale = o.outWidth / 460;  //设置缩放比例
            }  
          
            //Decode with inSampleSize  
            BitmapFactory.Options o2 = new BitmapFactory.Options();  
            o2.inSampleSize = scale;//设置缩放比例
            fis = new FileInputStream(f);  
            b = BitmapFactory.decodeStream(fis, null, o2); //把流转化为Bitmap图片 
            protraitFile = new File(FILE_SAVEPATH+getPhotoFileName());//储存为SD卡图片
            ImageUtils.saveImageToSD(null, protraitFile.getAbsolutePath(), b, 100);
            fis.close();  
        } catch (AppException e) {  
            e.makeToast(PublishCameraActivity.this);
        } catch (IOException e) {
			e.printStackTrace();
		}  
        return b;  
    }  
  
    /** 
     * 使用当前系统时间来建文件名 
     */  
    private String getPhotoFileName() {  
        // The name is the literal IMG, an underscore, the date as yyyyMMdd, another underscore,
        // the time to the second, and .jpg. Two calls within the same second yield the same name.
        Date date = new Date(System.currentTimeMillis());  
        SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");  
        return dateFormat.format(date) + ".jpg";  
    } 
    
    /**
     * Read by the submit button; it is true from onPreExecute until onPostExecute.
     */
    private boolean isOnPublish = false;
    
	/**
	 * 初始化发布图片的显示参数
	 */
	private void initHeaderOptions() {
		
		// One placeholder drawable covers loading, an empty URI and failure, and corners are
		// rounded by 8dp converted to pixels.
		publish_imgOption = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.publish_select_pic)
				.showImageForEmptyUri(R.drawable.publish_select_pic)
				.showImageOnFail(R.drawable.publish_select_pic).cacheInMemory(true).cacheOnDisc(true)
				.displayer(new RoundedBitmapDisplayer(DisplayMetricsUtils.dip2px(this,8)))
				.build();
	}
	
    	@Override
    	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    		super.onActivityResult(requestCode, resultCode, data);
    		// 手动配置标签
    		if (requestCode == TAG_SELECT && resultCode == RESULT_OK) {
    			Bundle bundle = data.getExtras(); 
    			official_tag = bundle.getString("data");
    			et_tag.setText(official_tag);
    			tag_id = data.getExtras().getString("tag_id");
    		}
    	}
    /*
     * 提交帖子到服务器
     */
    private class AddPostAsynTask extends AsyncTask<String, Void, Void> {
		
    	AddPostRequest request = null;
		
		AddPostResponse response = null;
		
		/**
		 * Obtained once, when the task is built in the click handler on the UI thread;
		 * doInBackground or onPostExecute fills it, and it is sent at the end.
		 */
		Message msg = addPostHandler.obtainMessage();
		
    	@Override
    	protected void onPreExecute() {
    		super.onPreExecute();
    		// Runs on the UI thread before doInBackground; message 0 hides the keyboard and shows
    		// the loading dialog.
    		isOnPublish = true;
    		addPostHandler.sendEmptyMessage(0);
		}
    	
    
    	@Override
    	protected Void doInBackground(String... params) {
    		try {
    			// The post carries the stored user's uid, pass, user name and token.
    			User user = mAppContext.getUserInfo();
    			request = new AddPostRequest();
    			request.setUid(user.getUid());
    			request.setPass(user.getPass());
    			request.setUser(user.getUser());
    			request.setToken(user.getToken());
    			
    			request.setTitle(params[1]);
    			request.setAnon(anon);
    			String tag = "";
    			if (StringUtils.isEmpty(et_tag.getText().toString())) {
    				tag = "";
				} else {
					tag = et_tag.getText().toString();
				}
    			request.setTag(tag);
    			// If the user picked or was given a tag and then edited its text, the strings
    			// differ and the id drops to "0", so the typed text is never sent with the old
    			// tag's id.
    			if (!tag.equals(official_tag)) {
					tag_id = "0";
				}
    			request.setTag_id(tag_id);
    		
    			// Blocking upload of the request fields together with protraitFile, run on the
    			// background thread.
    			response = mAppContext.addPicPostRequest(request, protraitFile);
    		} catch (AppException e) {
    			e.printStackTrace();
    			// An AppException leaves response null, so onPostExecute then overwrites these
    			// with code 3 and its fixed failure text.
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
    			// Result mapping: ok equal to "1" gives success code 2. Otherwise the code is 3,
    			// with the server's error text or, when there is none, a fixed message; a null
    			// response also gives 3.
    			if ("1".equals(response.getOk())) {
    				msg.what = 2;
    			} else if (response.getError() != null) {
    				msg.what = 3;
    				msg.obj = response.getError();
    			} else {
    				msg.what = 3;
    				msg.obj = "预览失败！";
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
    	// Message 1 only dismisses the dialog.
    	addPostHandler.sendEmptyMessage(1);
    	}
    }
    
    /**
     * Built as a field on the UI thread, so all message handling, including dialog and toast
     * calls, runs there. The codes are 0 start, 1 cancelled, 2 success, 3 failure with text in
     * obj, and 4 failure without text.
     */
    Handler addPostHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				//隐藏输入法
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm.isActive()) {// isOpen若返回true，则表示输入法打开
					imm.toggleSoftInput(1, InputMethodManager.HIDE_NOT_ALWAYS);
				}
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
				// On success the uploaded photo file is deleted and the draft is cleared, so the
				// next camera post starts empty. The user's user.art value is then updated with 1
				// before the screen closes.
				if(protraitFile != null){
					protraitFile.delete();
				}
				UIHelper.ToastForPublishSuccess(PublishCameraActivity.this);
				AppContext.cameraTexts  = "";
				mAppContext.updateUserInfo("user.art", 1);
				finish();
				break;
			case 3:
				if (mDialog.isShowing()) {
					mDialog.dismiss();
				}
				
				// Expects a String in obj, as supplied by the case-3 branches of onPostExecute.
				UIHelper.ToastMessage(PublishCameraActivity.this, (String) msg.obj);
				break;
			case 4:
				if (mDialog.isShowing()) {
					mDialog.dismiss();
				}
				break;
			default:
				break;
			}
		}
	};
    
}
