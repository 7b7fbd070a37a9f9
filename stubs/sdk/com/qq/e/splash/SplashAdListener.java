/* Stand-in for the GDT ad SDK (com.qq.e): an ad service, not rebuilt here. */
package com.qq.e.splash;

public interface SplashAdListener {
	void onAdDismissed();

	void onAdFailed(int errorCode);

	void onAdPresent();
}
