/* Stand-in for the GDT ad SDK (com.qq.e): an ad service, not rebuilt here. No ad is served: every load reports a failure. */
package com.qq.e.gdtnativead;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class GDTNativeAd {
	public static final int NO_AD = 501;

	private final GDTNativeAdListener listener;

	public GDTNativeAd(Context context, String appId, String posId, GDTNativeAdListener listener) {
		this.listener = listener;
	}

	public void loadAd(int count) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onGDTNativeAdFail(NO_AD);
			}
		});
	}

	public interface GDTNativeAdListener {
		void onGDTNativeAdLoaded(List<GDTNativeAdDataRef> refs);

		void onGDTNativeAdFail(int errorCode);
	}
}
