/*
 * Dialog showing the dialog_loading layout; the setters change its tv_loading text, and
 * setTextForFabu shows a fixed publishing message.
 */
package com.synerix.intention.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.synerix.intention.R;

/**
 * 加载中的对话框
 */
public class LoadingDialog extends Dialog {
	private TextView tv_loading;

	public LoadingDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.dialog_loading);
		// The view exists only after setContentView, so this lookup must follow it.
		tv_loading = (TextView) findViewById(R.id.tv_loading);
	}

	public void setText(String text) {
		tv_loading.setText(text);
	}

	public void setText_old(String text) {
		setText(text);
	}

	/**
	 * 显示：发布中...
	 */
	public void setTextForFabu() {
		setText("发布中...");
	}
}
