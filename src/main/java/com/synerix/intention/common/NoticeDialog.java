/*
 * Manages one app-wide dialog held in the static nd, built from a caller-supplied layout and
 * styled for day or night mode. showNoticeDialog first dismisses any dialog already held, then
 * creates, shows and styles the new one, and clicks on the enter and cancel buttons are forwarded
 * to the listener. cancelDialog, delayCancelDialog and setAllowCanceled act on whatever nd holds
 * when they run, so they do nothing once it has been cleared.
 */
package com.synerix.intention.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synerix.intention.AppConfig;
import com.synerix.intention.R;

import java.util.Timer;
import java.util.TimerTask;

//普通弹出框显示
public class NoticeDialog extends Dialog implements android.view.View.OnClickListener {
	public interface NoticeDialogListener {
		public void onClick(View mview);
	}

	/**
	 * Only setAllowCanceled applies this value, and only to the dialog showing at that moment.
	 */
	public static boolean allowedCancel = true;
	public static NoticeDialog nd;
	Context context;
	private NoticeDialogListener listener;


	public NoticeDialog(Context context) {
		super(context);
		this.context = context;
	}

	public NoticeDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	public NoticeDialog(Context context, int theme, NoticeDialogListener listener) {
		super(context, theme);
		this.context = context;
		// A null listener leaves the field null, so button clicks are then ignored.
		if (listener != null) {
			this.listener = listener;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Both buttons must exist in the content layout, or neither gets the click handler.
		View enter = findViewById(R.id.dialog_enter);
		View cancel = findViewById(R.id.dialog_cancel);
		if (enter != null && cancel != null) {
			enter.setOnClickListener(this);
			cancel.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		if (listener != null) {
			listener.onClick(v);
		}
	}



	/**
	 * cancelDialog runs after time milliseconds on the Timer's own thread and dismisses whichever
	 * dialog nd holds then, which may be a newer one than when it was scheduled.
	 */
	public static void delayCancelDialog(long time){
		new Timer().schedule(new TimerTask() {
			@Override
			public void run() {
				cancelDialog();
			}
		}, time);
	}

	public static void showNoticeDialog(Activity activity, int theme, int v_rid, NoticeDialogListener listener){
		try{
			// Dismisses the previous dialog first so nd only ever refers to one dialog.
			cancelDialog();
			nd = new NoticeDialog(activity, theme, listener);
			// setContentView comes before show because show triggers onCreate, which looks up the
			// button ids in this layout.
			nd.setContentView(v_rid);
			nd.show();
		
			// The layout must contain every id below; a missing one yields null, the exception is
			// caught below, and the dialog stays shown with styling stopped at that point.
			LinearLayout ll_update_content = (LinearLayout)nd.findViewById(R.id.ll_update_content);
			TextView tv_title = (TextView)nd.findViewById(R.id.tv_title);
			TextView tv_content = (TextView)nd.findViewById(R.id.tv_content);
			TextView tv_line1 = (TextView)nd.findViewById(R.id.tv_line1);
			TextView tv_line2 = (TextView)nd.findViewById(R.id.tv_line2);
			TextView tv_line3 = (TextView)nd.findViewById(R.id.tv_line3);
			Button dialog_enter =  (Button)nd.findViewById(R.id.dialog_enter);
			Button dialog_cancel =  (Button)nd.findViewById(R.id.dialog_cancel);
	
			// The AppConfig night mode flag chooses between the night and day resource sets.
			if(AppConfig.getAppConfig(activity).isNight_mode_flag()) {
				ll_update_content.setBackgroundResource(R.drawable.rect4r0wh1stroke_night);
				tv_title.setTextColor(activity.getResources().getColor(R.color.night_text));
				tv_content.setTextColor(activity.getResources().getColor(R.color.night_text_h));
				tv_line1.setBackgroundResource(R.color.night_line);
				tv_line2.setBackgroundResource(R.color.night_line);
				tv_line3.setBackgroundResource(R.color.night_line);
				dialog_enter.setTextColor(activity.getResources().getColor(R.color.night_text));
				dialog_enter.setBackgroundResource(R.drawable.find_hd_item_night_1);
				dialog_cancel.setTextColor(activity.getResources().getColor(R.color.night_text));
				dialog_cancel.setBackgroundResource(R.drawable.find_hd_item_night_1);
			}else {
				ll_update_content.setBackgroundResource(R.drawable.rect4r0wh1stroke);
				tv_title.setTextColor(activity.getResources().getColor(R.color.gray));
				tv_content.setTextColor(activity.getResources().getColor(R.color.tini_black));
				tv_line1.setBackgroundResource(R.color.gray_line);
				tv_line2.setBackgroundResource(R.color.gray_line);
				tv_line3.setBackgroundResource(R.color.gray_line);
				dialog_enter.setTextColor(activity.getResources().getColor(R.color.gray));
				dialog_enter.setBackgroundResource(R.drawable.radio_bt_item);
				dialog_cancel.setTextColor(activity.getResources().getColor(R.color.gray));
				dialog_cancel.setBackgroundResource(R.drawable.radio_bt_item);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}


	/**
	 * Clearing nd makes later calls do nothing until a new dialog is shown.
	 */
	public static void cancelDialog(){
		if(nd != null){
			nd.dismiss();
			nd = null;
		}
	}

	/**
	 * Stores the flag and applies it to the current dialog for both back-key and outside-touch
	 * cancelling.
	 */
	public static void setAllowCanceled(boolean cancel){
		allowedCancel = cancel;
		if (nd!=null) {
			nd.setCancelable(allowedCancel);
			nd.setCanceledOnTouchOutside(allowedCancel);
		}
	}

}
