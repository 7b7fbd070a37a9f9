/*
 * Checks for a newer app version off the main thread. start runs run on a new thread, which
 * fetches a VersionResponse through ApiClient and stores it on the AppContext. When the server
 * version is newer and comes with a download URL and a positive file size, it opens UpdateActivity
 * and broadcasts more.have.msg. The result is then posted through the Handler to the constructing
 * thread, where the callback and ableUpdate receive it. An exception is printed and no result is
 * posted.
 */
package com.synerix.intention.update;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.synerix.intention.AppContext;
import com.synerix.intention.AppManager;
import com.synerix.intention.common.DeLog;
import com.synerix.intention.dto.VersionResponse;
import com.synerix.intention.http.ApiClient;

public class CheckUpdate implements Runnable {
	public final static String TAG = CheckUpdate.class.getName();

	public static final String FILE_SIZE = "filesize";
	public static final String DOWNLOAD_URL = "downloadUrl";
	public static final String VERIONNAME = "version";
	public static final String DESCRIPTION = "description";

	private VersionResponse versionResponse;
	boolean isupdate = false;
    private AppContext appContext;
    private CheckCallBack checkCallBack;
	public CheckUpdate(AppContext appContext, CheckCallBack callBack) {
		this.appContext = appContext;
		this.checkCallBack = callBack;
		// new Handler() binds to the calling thread's Looper, so the constructor must be called on
		// a thread that has one, such as the main thread.
		this.callbackHD = new Handler();
	}

	public void start() {
		new Thread(this).start();
	}

	@Override
	public void run() {
		try {
			versionResponse = ApiClient.versionRequest(appContext);
			Bundle bd = new Bundle();
			if (versionResponse != null) {
				appContext.setVersionResponse(versionResponse);
				if (compareVersion(appContext.getPackageInfo().versionName, versionResponse.getVersion()) < 0) {
					String downloadUrl = versionResponse.getUrl();
					long fileSize = versionResponse.getFilesize();
					DeLog.d(TAG, "downloadUrl=" + downloadUrl);
					DeLog.d(TAG, "fileSize=" + fileSize);
					DeLog.d(TAG, "version=" + versionResponse.getVersion());
					DeLog.d(TAG, "description=" + versionResponse.getDescription());
					if (downloadUrl != null && fileSize > 0) {
						showUpdateDialog(bd);
						isupdate = true;
						Intent it = new Intent("more.have.msg");
						it.putExtra("hasMsg", true);
						appContext.sendBroadcast(it);
					}
				}
			}
			callbackHD.post(new Runnable() {

				@Override
				public void run() {
					if (checkCallBack != null) {
						checkCallBack.isUpdate(isupdate);
					}
					appContext.ableUpdate(isupdate);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Compares dot-separated numbers segment by segment, padding the shorter one with zeros: 1.2
	 * against 1.10 gives -1 since 2 < 10, and 1.0 against 1 gives 0. A non-numeric segment throws
	 * NumberFormatException, which run catches.
	 */
	private static int compareVersion(String a, String b) {
		String[] pa = a.split("\\.");
		String[] pb = b.split("\\.");
		int n = Math.max(pa.length, pb.length);
		for (int i = 0; i < n; i++) {
			int va = i < pa.length ? Integer.parseInt(pa[i].trim()) : 0;
			int vb = i < pb.length ? Integer.parseInt(pb[i].trim()) : 0;
			if (va != vb) {
				return va < vb ? -1 : 1;
			}
		}
		return 0;
	}

	private void showUpdateDialog(Bundle bd) {
		// Asks AppManager to finish an open UpdateActivity first. NEW_TASK is required because the
		// start comes from the application context.
		AppManager.getAppManager().finishActivity(UpdateActivity.class);
		Intent it = new Intent(appContext, UpdateActivity.class);
		it.putExtras(bd);
		it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		appContext.startActivity(it);
	}

	public interface CheckCallBack {
		void isUpdate(boolean b);
	}

	private Handler callbackHD;
}
