/*
 * Shows a toast with a custom layout of an icon, a title and content, reusing one shared static
 * instance across calls. Each call inflates a fresh view, hides the title or content when its text
 * is null or empty, then puts that view on the shared toast and shows it.
 */
package com.synerix.intention.common;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.synerix.intention.R;

public class CustemToast extends Toast{

	/**
	 * Created on the first call with that call's context and kept for every later call.
	 */
	public static CustemToast result;

	public CustemToast(Context context) {
		super(context);
	}

	public static Toast makeText(final Context context, int id, String title, String content, int duration){
		if (result == null) {
			result = new CustemToast(context);
		}
		View layout = LayoutInflater.from(context).inflate(R.layout.toast_view, null);
		ImageView imageView = (ImageView)layout.findViewById(R.id.iv_info_status);
		TextView tv_title = (TextView)layout.findViewById(R.id.tv_info_title);
		TextView tv_content = (TextView)layout.findViewById(R.id.tv_info_content);
		imageView.setImageResource(id);
		if(title != null && !"".equals(title)){
			tv_title.setVisibility(View.VISIBLE);
			tv_title.setText(title);
		}else{
			tv_title.setVisibility(View.GONE);
		}
		if(content != null && !"".equals(content)){
			tv_content.setVisibility(View.VISIBLE);
			tv_content.setText(content);
		}else{
			tv_content.setVisibility(View.GONE);
		}
		result.setView(layout);
		// Centered vertically with no x or y offset.
		result.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		result.setDuration(duration);
		result.show();

		return result; 
	}
}
