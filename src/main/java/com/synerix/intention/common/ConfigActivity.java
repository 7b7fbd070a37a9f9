/*
 * Builds a settings screen in code: a vertical layout holding a proxy field, an API host field and
 * a confirm button. The proxy text is read from and written to the "setting" preferences file
 * through SPUtil. The host field starts from the static URLs.API3_HOST and, on confirm, is
 * assigned back to it; this screen does not save the host anywhere.
 */
package com.synerix.intention.common;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.synerix.intention.ui.base.BaseActivity;

public class ConfigActivity  extends BaseActivity{
	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		setContentView(linearLayout);
		// 16dp is converted to pixels so the padding scales with screen density, while the 30 top
		// margin below is in raw pixels.
		int padding = ScreenUtils.dp2px(this, 16);
		// -1 and -2 are MATCH_PARENT and WRAP_CONTENT; this one params object is shared by all
		// three views, so changing it changes each of them.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -2);
		lp.topMargin = 30;
		final EditText edit_proxy = new EditText(this);
		edit_proxy.setPadding(padding, padding, padding, padding);
		edit_proxy.setLayoutParams(lp);
		edit_proxy.setTextSize(16);
		String proxy = SPUtil.getLocalInfo(this, "setting", "config_proxy");
		// getLocalInfo returns "" for a missing key, so a first visit shows the format hint
		// instead of text.
		if (StringUtils.isEmpty(proxy)) {
			edit_proxy.setHint("请按格式配置,如\n192.168.0.1:8888");
		} else {
			edit_proxy.setText(proxy);
		}
		linearLayout.addView(edit_proxy);
		final EditText edit_url = new EditText(this);
		edit_url.setPadding(padding, padding, padding, padding);
		edit_url.setLayoutParams(lp);
		edit_url.setText(URLs.API3_HOST);
		edit_url.setTextSize(16);
		linearLayout.addView(edit_url);
		Button btn_ok = new Button(this);
		btn_ok.setPadding(padding, padding, padding, padding);
		btn_ok.setLayoutParams(lp);
		btn_ok.setText("确定");
		btn_ok.setTextSize(20);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The proxy is saved on every click, even when empty; the screen closes only when
				// the host field is non-empty, otherwise it stays open after saving the proxy.
				SPUtil.setLocalInfo(ConfigActivity.this, "setting", "config_proxy", edit_proxy.getText().toString());
				if (!StringUtils.isEmpty(edit_url.getText().toString())) {
					URLs.API3_HOST = edit_url.getText().toString();
					finish();
				}
			}
		});
		linearLayout.addView(btn_ok);
		
	}
}
