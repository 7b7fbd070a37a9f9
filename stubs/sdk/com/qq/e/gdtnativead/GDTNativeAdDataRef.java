/* Stand-in for the GDT ad SDK (com.qq.e): one native ad; none is ever served here. */
package com.qq.e.gdtnativead;

import android.view.View;

public class GDTNativeAdDataRef {
	private final String desc;
	private final String imgUrl;
	private final boolean app;

	GDTNativeAdDataRef(String desc, String imgUrl, boolean app) {
		this.desc = desc;
		this.imgUrl = imgUrl;
		this.app = app;
	}

	public String getDesc() {
		return desc;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public boolean isApp() {
		return app;
	}

	public void onExposured(View view) {
	}

	public void onClicked() {
	}
}
