/*
 * Runs the screen for writing a picture post, with one image, a title of at least five characters,
 * an optional tag and an anonymity switch. Tapping the empty image opens the system content
 * picker. The chosen path goes to ImageZoomForPicture, and the image reaches the form only through
 * a "pathFromZoom" extra that onResume reads from the launch intent. The publish button checks
 * login, image and title, then runs AddPostAsynTask, which builds an AddPostRequest from the user
 * and form fields and uploads protraitFile through the app context. The task reports progress and
 * outcome as message codes to addPostHandler on the main thread. The title is mirrored into the
 * static AppContext.pictureTexts, so a draft title outlives this activity instance until a post
 * succeeds.
 */
package com.synerix.intention.n2menu;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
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
import com.synerix.intention.AppManager;
import com.synerix.intention.DisplayMetricsUtils;
import com.synerix.intention.R;
import com.synerix.intention.common.CustemToast;
import com.synerix.intention.common.DeLog;
import com.synerix.intention.common.ImageUtils;
import com.synerix.intention.common.NoticeDialog;
import com.synerix.intention.common.PicSelector;
import com.synerix.intention.common.StringUtils;
import com.synerix.intention.common.UIHelper;
import com.synerix.intention.dto.AddPostRequest;
import com.synerix.intention.dto.AddPostResponse;
import com.synerix.intention.entity.User;
import com.synerix.intention.n2mine.LoginActivity;
import com.synerix.intention.ui.PlusActivity;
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

public class PublishPictureActivity extends BaseActivity {
	
	private EditText et_tag;
	
	private LoadingDialog mDialog;
	
	public static final String TAG = "PublishPictureActivity";
	
	private TextView tv_fenge , tv_line_1 , tv_line_2 , tv_line_3, tv_line_4 ;
	
	private ImageButton left_back,right_contribute;
	private ImageView add_tag;
	private ImageView publish_img;
	private RelativeLayout rl_content , rl_nav , rl_sell;
	private TextView remain;
	private EditText title;//编辑标题
	/**
	 * "0" means no confirmed tag; doInBackground resets it to "0" whenever the tag text no longer
	 * equals official_tag.
	 */
	private String tag_id = "0";//标签Id
	private String tag = "";//标签名
	private SwitchButton isAnonymous;
	/**
	 * Static, so it is rebuilt by initHeaderOptions on every onCreate and shared by all instances.
	 */
	public static DisplayImageOptions publish_imgOption;//自定义图片参数
	private AppContext mAppContext;
	
	private static final int PHOTO_TO_ZOOM=1024;
	private static final int PHOTO_TO_ZOOM2=1025;
	private File protraitFile;
	boolean ischeck=false ;
	private String picPath;//图片路径
	public final static int TAG_SELECT = 6;//标签选择
	
	/**
	 * Kept in step with the anonymity switch by its listener; this field, not the task argument,
	 * is what goes into the request.
	 */
	private String anon = "0";//是否匿名发表
	private static final String FILE_SAVEPATH = AppContext.DATA_BASE_DIR + File.separatorChar;
	private static final int PHOTO_WITH_DATA = 1020; // 从SD卡中得到图片
	
	/**
	 * True when the activity was started with a tag_id extra; the tag is then locked and passed on
	 * when reopening the zoom screen.
	 */
	private boolean isHaveTag =false;//是否初始化就有标签
	private String official_tag;//确定的标签
	
	/**
	 * Set only in onResume once an image from "pathFromZoom" has been displayed; publishing is
	 * refused while it is false.
	 */
	private boolean isLoadImg=false;//没有图片
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        View v = getLayoutInflater().inflate(R.layout.activity_publish_picture,null);
        setContentView(v);
        mAppContext = (AppContext) getApplication();
        mDialog=new LoadingDialog(this,R.style.dialog);//增加弹框
        initHeaderOptions();//初始化图片显示参数
        initView();
        setclick();
       
        Intent intent = getIntent();
        // A preset tag fills the field, becomes official_tag and disables editing, so the
        // doInBackground comparison keeps its id.
        if( intent.getStringExtra("tag_id") != null){
        	tag_id = intent.getStringExtra("tag_id");
            tag = intent.getStringExtra("tag");
            et_tag.setText(tag.toString());//设置默认标签
            official_tag = tag;
            et_tag.setEnabled(false);
        	isHaveTag = true;
        }
		
		/**设置夜间模式*/
        if(AppConfig.getAppConfig(mAppContext).isNight_mode_flag()){//夜间模式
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
        } else {//日间模式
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
	protected void onPause() {
		super.onPause();
		overridePendingTransition(0, R.anim.right_out);
	}

	@Override
	    protected void onDestroy() {
	    	 super.onDestroy();
	    	 // b is assigned only by decodeFile, so it stays null unless that method ran.
	    	 if(b!=null){
	        	 b.recycle();
	         }
	    }
	
    private void initView() {
    	tv_fenge = (TextView) findViewById(R.id.tv_fenge);
    	tv_line_1 = (TextView) findViewById(R.id.tv_line_1);
    	tv_line_2 = (TextView) findViewById(R.id.tv_line_2);
    	tv_line_3 = (TextView) findViewById(R.id.tv_line_3);
    	tv_line_4 = (TextView) findViewById(R.id.tv_line_4);
    	rl_sell = (RelativeLayout) findViewById(R.id.rl_sell);
    	rl_content = (RelativeLayout) findViewById(R.id.rl_content);
		publish_img = (ImageView) findViewById(R.id.contribute_img);
		remain =  (TextView)findViewById(R.id.contribute_remain);
		title = (EditText) findViewById(R.id.contribute_title);
		// Restores the draft title kept in the static field from an earlier visit.
		title.setText(AppContext.pictureTexts);
		et_tag = (EditText) findViewById(R.id.publish_tag);
		add_tag = (ImageView) findViewById(R.id.add_tag);
		rl_nav = (RelativeLayout) findViewById(R.id.rl_nav);
		left_back = (ImageButton) findViewById(R.id.ibtn_nav_left);
		right_contribute = (ImageButton) findViewById(R.id.ibtn_nav_right);
		left_back.setVisibility(View.VISIBLE);
    	right_contribute.setVisibility(View.VISIBLE);
    	((TextView)findViewById(R.id.tv_top_nav)).setText(getResources().getString(R.string.mymenu_bar_picture));
		isAnonymous = (SwitchButton) findViewById(R.id.is_nor_name);
		// The counter starts at 0 and afterTextChanged updates it; 100 is only displayed, nothing
		// here enforces it.
		remain.setText(Html.fromHtml("<font color='#47b0ed'>" + 0 + "/100" + "</font>"));
    }

    @Override
	public void onBackPressed() {
		// Sends the back key through the same discard-confirmation logic as the nav button.
		left_back.performClick();
	}
    
    private void setclick() {
    	left_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no title and no picture there is nothing to lose, so the screen closes
				// without asking.
				if(StringUtils.isEmpty(title.getText().toString())
						&& StringUtils.isEmpty(picPath)){
						finish();
				}else{
					NoticeDialog.showNoticeDialog(PublishPictureActivity.this, R.style.NoticeDialog, R.layout.dialog_notice_choise, new NoticeDialog.NoticeDialogListener() {
						public void onClick(View view) {
							if (view.getId() == R.id.dialog_enter) {
								// Only a file under the edit-post cache directory is deleted on
								// discard, so an image picked from elsewhere on the device is
								// never removed.
								if(protraitFile!=null && protraitFile.getPath().startsWith(AppContext.EDIT_POST_IMG_CACHE)){
									protraitFile.delete();
								}
								if(NoticeDialog.nd!=null){
									NoticeDialog.nd.dismiss();
								}
								finish();
							} else {
								if(NoticeDialog.nd!=null){
									NoticeDialog.nd.dismiss();
								}
							}
						}
					});
				}
			}
		});
    	
    	add_tag.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PublishPictureActivity.this, TagSelectActivity.class);
				startActivityForResult(intent, TAG_SELECT);
			}
		});
    	
		right_contribute.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				/**
				 * 隐藏软键盘
				 */
				InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		        // toggleSoftInput flips the keyboard state, which here closes a keyboard left open
		        // by the title field.
		        if (imm.isActive()) {
		            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
		        }
				
				
				if (mAppContext.isLogin()) {//判断是否登录
					// Checks run in order: image, then empty title, then length, so "abcd" (4
					// chars) is rejected and "abcde" passes.
					if(!isLoadImg){
						UIHelper.ToastMessage(PublishPictureActivity.this, "图片不能为空!");
					}else if(StringUtils.isEmpty(title.getText().toString())){
						UIHelper.ToastMessage(PublishPictureActivity.this, "标题不能为空，请输入标题!");
					}else if(title.getText().toString().length()<5){
						UIHelper.ToastMessage(PublishPictureActivity.this, "标题不能少于五个字!");
					}else{
						// isOnPublish stays true from onPreExecute until onPostExecute, so
						// repeated taps during an upload start no second task.
						if(!isOnPublish){
							// doInBackground reads only params[1], the title; anonymity is taken
							// from the anon field.
							new AddPostAsynTask().execute(isAnonymous.isChecked() ? "1" : "0", title.getText().toString());
						}
					}
				}else{
					Intent intent = new Intent(PublishPictureActivity.this,LoginActivity.class);
					UIHelper.ToastMessage(PublishPictureActivity.this, "没有登录不要乱点，很疼的好不好!");
					startActivity(intent);
				}
			}
		});
		
        publish_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With a picture already chosen, the tap reopens the zoom screen with the same
				// path and tag and closes this screen, so no PHOTO_TO_ZOOM2 result is handled
				// here.
				if(picPath !=null){
					System.out.println("0703---picPath: "+picPath);
					Intent intent=new Intent(PublishPictureActivity.this,ImageZoomForPicture2.class);
					intent.putExtra("picPath", picPath);
					if(isHaveTag){
						intent.putExtra("tag_id", tag_id);
	    				intent.putExtra("tag", tag);
					}
					startActivityForResult(intent, PHOTO_TO_ZOOM2);
					finish();
				}else{
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
					intent.addCategory(Intent.CATEGORY_OPENABLE);
					intent.setType("image/*");
					startActivityForResult(intent, PHOTO_WITH_DATA);
				}
			}
		});
		
		title.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
				final int count = title.getText().toString().length();
				AppContext.pictureTexts = title.getText().toString();
				remain.setText(Html.fromHtml("<font color='#47b0ed'>" + count + "/100" + "</font>"));
			}
		});

		isAnonymous.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					anon = "1";
				}else{
					anon = "0";
				}
			}
		});
    }
    
    @Override
	protected void onActivityResult(int requestCode,int resultCode, Intent data) {
    	System.out.println("resultCode "+resultCode+ "   requestCode "+requestCode);	
		// The picked content Uri is turned into a file path by PicSelector and forwarded to the
		// zoom screen; PHOTO_TO_ZOOM has no branch in this method.
		if(resultCode==RESULT_OK&&requestCode == PHOTO_WITH_DATA){
			
			Uri uri=data.getData();
			
			picPath = PicSelector.getPath(this, uri);
			
			DeLog.d(TAG, "+++0724解决4.4看不了最近图片+++picPath-- >" +picPath);
			
			Intent intent=new Intent(PublishPictureActivity.this,ImageZoomForPicture.class);
			intent.putExtra("picPath", picPath);
			startActivityForResult(intent, PHOTO_TO_ZOOM);
		}
		
		//如果返回码是可用的
		if(requestCode==TAG_SELECT&&resultCode == RESULT_OK)
		{
			// official_tag records the tag as selected, so doInBackground can tell whether the
			// user later edited the text.
			official_tag = data.getExtras().getString("data");//得到新Activity 关闭后返回的数据
			et_tag.setText(official_tag);
			tag_id  = data.getExtras().getString("tag_id");
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
    
    @Override
	protected void onResume() {
    	super.onResume();
    	overridePendingTransition(R.anim.left_in, 0);
    	// Waiting 200 ms before closing PlusActivity lets this screen's transition start first.
    	getWindow().getDecorView().postDelayed(new Runnable() {
			@Override
			public void run() {
				AppManager.getAppManager().finishActivity(PlusActivity.class);
			}
		}, 200);
    	Intent intent = getIntent();
    	// The launch intent is read on every resume, so the same image path is applied again each
    	// time the screen returns to the front.
    	if(intent.getStringExtra("pathFromZoom")!=null){
    		picPath = intent.getStringExtra("pathFromZoom");
    		protraitFile = new File(picPath);
    		// 4194304 bytes is 4 × 1024 × 1024, i.e. 4 MB; only GIFs are checked, and an oversized
    		// one leaves isLoadImg unchanged even though picPath and protraitFile were already
    		// replaced.
    		if (picPath.endsWith(".gif") && protraitFile.length() >= 4194304L) {
    			CustemToast.makeText(this, R.drawable.me_warn_red, "图片大小不能超过4MB", null, 1);
			}else{
				System.out.println("pathFromZoom:  "+picPath+"  \n图片大小："+protraitFile.length());
				ImageLoader.getInstance().displayImage("file:///" + picPath, publish_img, publish_imgOption);
				isLoadImg = true;
			}
    	}
    }
    
	Bitmap b;

	/**
	 * Decodes in two passes: the first reads only the dimensions, the second decodes with a
	 * subsample factor, then saves a JPEG at quality 100 under FILE_SAVEPATH and makes it
	 * protraitFile. It returns null if decoding fails.
	 */
	private Bitmap decodeFile(File f){
        try {
            //decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            FileInputStream fis = new FileInputStream(f);
            BitmapFactory.decodeStream(fis, null, o);
            fis.close();
			int scale = 1;
			// The factor is outWidth / 460 with integer division, e.g. width 1200 gives 2 and
			// width 900 gives 1, while any width up to 460 keeps 1.
			if (o.outWidth > 460) {
				scale = o.outHeight / o.outWidth * 460;
				int scale2 = o.outWidth / 460;
				scale = scale2;
			}
            
            //decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            FileInputStream fis2 = new FileInputStream(f);
            b = BitmapFactory.decodeStream(fis2, null, o2);
			protraitFile = new File(FILE_SAVEPATH+ getPhotoFileName());
			ImageUtils.saveImageToSD(null,protraitFile.getAbsolutePath(), b, 100);
            fis2.close();
        } catch (AppException e) {
        	e.makeToast(this);
		}catch (IOException e) {
			e.printStackTrace();
		}
        return b;
    }
	
	// 使用系统当前日期加以调整作为图片的名称
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		// The quoted literal yields names like "IMG_" plus date and time to the second plus
		// ".jpg", so two calls in the same second give the same file name.
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}
	
	private void initHeaderOptions() {
		// The placeholder drawable is used while loading, for an empty URI and on failure, so the
		// tap target stays visible until a real image loads.
		publish_imgOption=new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.publish_select_pic)
				.showImageForEmptyUri(R.drawable.publish_select_pic)
				.showImageOnFail(R.drawable.publish_select_pic)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.displayer(new RoundedBitmapDisplayer(DisplayMetricsUtils.dip2px(this, 8)))//设置成圆角图片				
				.build();
	}
	
	
	/**
	 * Codes: 0 shows the progress dialog, 1 (cancel) and 4 only dismiss it, 2 handles success, and
	 * 3 dismisses and toasts the String in obj.
	 */
	Handler addPostHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if(mDialog.isShowing()){
					mDialog.dismiss();
				}
				break;
			case 0:
				InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		        if (imm.isActive()) {
		            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
		        }
				mDialog.show();
				mDialog.setText_old("发布帖子中···");
				break;
			case 2:
				if(mDialog.isShowing()){
					mDialog.dismiss();
				}
				UIHelper.ToastForPublishSuccess(PublishPictureActivity.this);
				// After a successful post, the user info is updated, the saved draft title is
				// cleared and a cached image file is deleted before closing.
				mAppContext.updateUserInfo("user.art", 1);
				AppContext.pictureTexts = "";
				if (protraitFile != null && protraitFile.getPath().startsWith(AppContext.EDIT_POST_IMG_CACHE))
					protraitFile.delete();
				finish();
				break;
			case 3:
				if(mDialog.isShowing()){
					mDialog.dismiss();
				}
				UIHelper.ToastMessage(PublishPictureActivity.this, (String)msg.obj);
				break;
			case 4:
				if(mDialog.isShowing()){
					mDialog.dismiss();
				}
				break;
			}
		};
	};
	
    private boolean isOnPublish = false;
	private class AddPostAsynTask extends AsyncTask<String, Void, Void> {
		AddPostRequest request = null;
		AddPostResponse response = null;
		/**
		 * One Message is taken when the task is built and sent only once, in onPostExecute, which
		 * sets its code on every path.
		 */
		Message msg = addPostHandler.obtainMessage();

		@Override
		protected  void onPreExecute() {
			super.onPreExecute();
			// Set on the main thread before the background work begins, closing the double-submit
			// window in the publish listener.
			isOnPublish = true;
			addPostHandler.sendEmptyMessage(0);
		}

		@Override
		protected Void doInBackground(String... params) {
			try {
				User user = mAppContext.getUserInfo();
				request = new AddPostRequest();
				request.setUid(user.getUid());
				request.setPass(user.getPass());
				request.setUser(user.getUser());
				request.setToken(user.getToken());					                		
				request.setTitle(params[1]);
				request.setAnon(anon);
				
				
				String s;
            	if(StringUtils.isEmpty(et_tag.getText().toString())){
            		s = "";
            	}else{
            		s = et_tag.getText().toString();
            	}
            	
            	// A typed tag that differs from the selected one is sent by name with id "0"; e.g.
            	// selecting "Travel" then editing it to "Trip" drops the id.
            	if(!s.equals(official_tag)){
            		tag_id = "0";
            	}
				
				request.setTag(s);
				request.setTag_id(tag_id);
				
				DeLog.d(TAG, "picPath="+picPath);
				
				// An exception here leaves response null, so the code 4 set in the catch is always
				// replaced by 3 with "发布失败！" in onPostExecute.
				response = mAppContext.addPicPostRequest(request,protraitFile);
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
			isOnPublish = false;
			// An ok of "1" means success (code 2); otherwise the server error text, or a fixed
			// message when it is absent, goes out with code 3.
			if(response!=null){
				if("1".equals(response.getOk())){
					msg.what = 2;
				}else{
					if(response.getError()!=null){
						msg.what = 3;
						msg.obj = response.getError();
					}else{
						msg.what = 3;
						msg.obj = "预览失败！";
					}
				}
			}else{
				msg.what = 3;
				msg.obj = "发布失败！";
			}
			addPostHandler.sendMessage(msg);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// A cancelled task never reaches onPostExecute, so only the progress dialog is
			// dismissed here.
			addPostHandler.sendEmptyMessage(1);
		}
	}
}
