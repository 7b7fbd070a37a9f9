/*
 * Lets the user type feedback and a contact, asks for confirmation, then sends both through
 * ApiClient on a background AsyncTask. The task reports each stage to the activity's Handler by
 * message code: 0 shows the loading dialog, 2 means success and closes the screen, 3 carries a
 * server error string, 4 carries an AppException, and any other code only hides the dialog. A text
 * watcher keeps a counter of the characters left out of 140. Leaving by the back key or the left
 * nav button goes through checkEditing, which asks before discarding typed text.
 */
package com.synerix.intention.n2mine.n2more;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synerix.intention.AppConfig;
import com.synerix.intention.AppContext;
import com.synerix.intention.AppException;
import com.synerix.intention.R;
import com.synerix.intention.common.DeLog;
import com.synerix.intention.common.NoticeDialog;
import com.synerix.intention.common.StringUtils;
import com.synerix.intention.common.UIHelper;
import com.synerix.intention.dto.SuggestRequest;
import com.synerix.intention.dto.SuggestResponse;
import com.synerix.intention.http.ApiClient;
import com.synerix.intention.ui.base.BaseActivity;
import com.synerix.intention.widget.LoadingDialog;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener{

	public static final String TAG = FeedbackActivity.class.getName();
	private RelativeLayout rl_nav;
	private RelativeLayout rl_feedback;
	private ImageButton left;
	private ImageButton right;
	private TextView tv_top_nav;
	private TextView remain;
    private EditText content;
    private EditText feedback_contact;
    
    /**
     * Created in findView and shown or dismissed only from the Handler, so the UI thread drives
     * it.
     */
    private LoadingDialog mDialog;
    private AppContext mAppContext;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// The root view is kept so its background can be themed below; setContentView alone would
    	// not hand it back.
    	View v = getLayoutInflater().inflate(R.layout.activity_feedback, null);
        setContentView(v);
        mAppContext = (AppContext) getApplication();
        
        // findView must run before setListeners and the theming block, which use the views it
        // looks up.
        findView();
        setListeners();
        setSlideLeft(true);
        
        // Picks night or day colours once, at creation, for the page, the input box, the contact
        // field and the nav bar.
        if(AppConfig.getAppConfig(mAppContext).isNight_mode_flag()){
			v.setBackgroundResource(R.color.night_bg);
			rl_feedback.setBackgroundResource(R.color.night_item_bg);
			content.setTextColor(this.getResources().getColor(R.color.night_text_h));
			content.setHintTextColor(this.getResources().getColor(R.color.night_text));
			feedback_contact.setBackgroundResource(R.color.night_item_bg);
			feedback_contact.setTextColor(this.getResources().getColor(R.color.night_text_h));
			feedback_contact.setHintTextColor(this.getResources().getColor(R.color.night_text));
			rl_nav.setBackgroundResource(R.color.bar_night);
		}else{
			v.setBackgroundResource(R.color.gray_bg);
			rl_feedback.setBackgroundResource(R.color.white);
			content.setTextColor(this.getResources().getColor(R.color.tini_black));
			content.setHintTextColor(this.getResources().getColor(R.color.biaoqian));
			feedback_contact.setBackgroundResource(R.color.white);
			feedback_contact.setTextColor(this.getResources().getColor(R.color.tini_black));
			feedback_contact.setHintTextColor(this.getResources().getColor(R.color.biaoqian));
			rl_nav.setBackgroundResource(R.color.bar_light);
		}
    }
    
    private void findView(){
        mDialog = new LoadingDialog(this, R.style.dialog);
        rl_nav = (RelativeLayout)findViewById(R.id.rl_nav);
    	left = (ImageButton)findViewById(R.id.ibtn_nav_left);
    	right = (ImageButton)findViewById(R.id.ibtn_nav_right);
    	tv_top_nav = (TextView)findViewById(R.id.tv_top_nav);
    	tv_top_nav.setText(R.string.suggestion);
    	left.setVisibility(View.VISIBLE);
    	right.setVisibility(View.VISIBLE);
    	
        content = (EditText)findViewById(R.id.feedback_content);
        feedback_contact = (EditText)findViewById(R.id.feedback_contact);
        remain = (TextView)findViewById(R.id.feedback_remain);
        String orange1 = "<font color='#29a5e5'>";
        String orange2 = "</font>";
        // Starts the counter at the full 140 before any text change fires the watcher.
        remain.setText(Html.fromHtml("还能输入 "+ orange1 +"140"+orange2+" 个字"));
        
        rl_feedback = (RelativeLayout)findViewById(R.id.rl_feedback);
    }
    
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ibtn_nav_left:
				checkEditing();
				break;
			case R.id.ibtn_nav_right:
				// Content is checked first, then the contact, so an empty content field gets its
				// own message even when the contact is empty too.
				if(!StringUtils.isEmpty(content.getText().toString())){
					if(!StringUtils.isEmpty(feedback_contact.getText().toString())){
						NoticeDialog.showNoticeDialog(this, R.style.NoticeDialog,R.layout.dialog_notice_choise,new NoticeDialog.NoticeDialogListener() {
							@Override
							public void onClick(View view) {
								if(view.getId() == R.id.dialog_enter){
									// The request body is the content plus a newline and a
									// labelled contact line, for example "Hello" and "abc" give
									// "Hello\n" followed by the label and "abc".
									String con_str =  content.getText().toString()+"\n联系方式："+feedback_contact.getText().toString();
									new SuggestAsynTask().execute(con_str);
								} 
								// Both buttons close the dialog; only dialog_enter starts the
								// upload.
								if(NoticeDialog.nd != null)
									NoticeDialog.nd.dismiss();
							}
						});
						// Reads the dialog through the static NoticeDialog.nd, so this must come
						// after showNoticeDialog has run.
						TextView tv = (TextView)NoticeDialog.nd.findViewById(R.id.tv_content);
						tv.setText("确定提交反馈意见？");
					} else {
						UIHelper.ToastMessage(this, "请输入联系方式");
					}
				}else{
					UIHelper.ToastMessage(this, "请输入内容!");
				}
				break;
			default:
				break;
		}

	}

	private void setListeners(){
		left.setOnClickListener(this);
		right.setOnClickListener(this);
		
		content.addTextChangedListener(new TextWatcher(){

			@Override
			public void afterTextChanged(Editable s) {
				// The count is the whole field length, not the changed span, so 30 characters show
				// 140 - 30 = 110.
				int count = content.getText().toString().length();
				String orange1 = "<font color='#29a5e5'>";
		        String orange2 = "</font>";
				remain.setText(Html.fromHtml("还能输入"+orange1+(140-count)+orange2+"个字"));
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				
			}
			
		});
	}
	
	/**
	 * Each task instance owns one Message, taken from the handler when the task is built, and
	 * fills in its code and payload during the run.
	 */
	class SuggestAsynTask extends AsyncTask<String, Void, Void> {
		
		SuggestRequest request = null;
		SuggestResponse response = null;
		Message msg = handler.obtainMessage();
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Code 0 makes the Handler show the loading dialog before the network call starts.
			handler.sendEmptyMessage(0);
		}
		
		@Override
		protected Void doInBackground(String... params) {
			request = new SuggestRequest();
			request.setContent(params[0]);
			request.setPlat("android");
			request.setModel(Build.MODEL);
			request.setPlatv(Build.VERSION.RELEASE);
			request.setAppv(mAppContext.getPackageInfo().versionName);
			// The uid, user and email fields and the debug log lines are filled only for a
			// logged-in user; anonymous feedback sends just the platform, device and version
			// fields.
			if(mAppContext.isLogin()){
				request.setUid(mAppContext.getUserInfo().getUid());
				request.setUser(mAppContext.getUserInfo().getUser());
				request.setEmail(mAppContext.getUserInfo().getMail());
				DeLog.d(TAG, "plat=android");
				DeLog.d(TAG, "model="+Build.MODEL);
				DeLog.d(TAG, "platv="+Build.VERSION.RELEASE);
				DeLog.d(TAG, "appv="+mAppContext.getPackageInfo().versionName);
				DeLog.d(TAG, "uid="+mAppContext.getUserInfo().getUid());
				DeLog.d(TAG, "user="+mAppContext.getUserInfo().getUser());
				DeLog.d(TAG, "email="+mAppContext.getUserInfo().getMail());
				DeLog.d(TAG, "content="+params[0]);
			}
			try {
				response = (SuggestResponse) ApiClient.suggestRequest(mAppContext, request);
			} catch (AppException e) {
				e.printStackTrace();
				msg.what = 4;
				msg.obj = e;
			}
			return null;
		}
		
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// A response with an empty error string counts as success (2); any other error text is
			// handed on as code 3 for a toast.
			if(response != null){
				if(StringUtils.isEmpty(response.getError())){
					msg.what = 2;
					msg.obj = response;
				} else {
					msg.what = 3;
					msg.obj = response.getError();
				}
			}
			handler.sendMessage(msg);
		};
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
			// Code 1 has no case of its own, so the default branch only hides the loading dialog.
			handler.sendEmptyMessage(1);
		}
	};
	
	/**
	 * Runs on the thread that built the activity, so dialog, toast and finish calls here touch the
	 * UI safely from results sent by the background task.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				mDialog.show();
				break;
			case 2:
				if(mDialog.isShowing()){
					mDialog.dismiss();
				}
				UIHelper.MyToast(FeedbackActivity.this, "提交成功！", "谢谢你帮助我们完善产品");
				// After a successful submit the screen closes straight away, without going through
				// checkEditing.
				finish();
				break;
			case 3:
				if(mDialog.isShowing()){
					mDialog.dismiss();
				}
				UIHelper.ToastMessage(FeedbackActivity.this, (String)msg.obj);
				break;
			case 4:
				if(mDialog.isShowing()){
					mDialog.dismiss();
				}
				((AppException)msg.obj).makeToast(FeedbackActivity.this);
				break;
			default:
				if(mDialog.isShowing()){
					mDialog.dismiss();
				}
				break;
			}
		}
	};
	
	@Override
	public void onBackPressed() {
		// super.onBackPressed is not called, so the activity closes only through checkEditing's
		// finish calls.
		checkEditing();
	}
	
	public void onResume() {
        super.onResume();
        // Plays the left-in enter animation each time the screen resumes.
        overridePendingTransition(R.anim.left_in, 0);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Sets the right-out exit animation whenever the activity pauses.
		overridePendingTransition(0, R.anim.right_out);
	}

	public void checkEditing(){
		try {
			// Typed content triggers a confirmation: dialog_enter dismisses and finishes, any
			// other button only dismisses and keeps the text. An empty field finishes at once.
			if(!StringUtils.isEmpty(content.getText().toString())){
				NoticeDialog.showNoticeDialog(this, R.style.NoticeDialog,R.layout.dialog_notice_choise,new NoticeDialog.NoticeDialogListener() {
					@Override
					public void onClick(View view) {
						if(view.getId() == R.id.dialog_enter){
							if(NoticeDialog.nd != null)
								NoticeDialog.nd.dismiss();
							FeedbackActivity.this.finish();
						} else {
							if(NoticeDialog.nd != null)
								NoticeDialog.nd.dismiss();
						}
					}
				});
			} else {
				FeedbackActivity.this.finish();
			}
		} catch (Exception e) {
			// Any exception while building the dialog is printed and the activity stays open.
			e.printStackTrace();
		}
	}
}
