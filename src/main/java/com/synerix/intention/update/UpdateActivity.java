/*
 * Shows an update prompt built from the version info held by the application context, then either
 * installs an APK already on disk or downloads it and installs it. The activity's content is a
 * blank full-screen view that finishes the activity when tapped. The dialog's listener chooses
 * between installing a cached file, a foreground download with a progress dialog, a background
 * download, or closing every activity when the update is forced. DownLoadApkAsync reuses a file
 * whose length equals the reported size and whose signatures match the installed package.
 * Otherwise it streams the URL to disk, checks signatures again, and passes one of three status
 * codes to onPostExecute.
 */
package com.synerix.intention.update;

import android.app.ProgressDialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synerix.intention.AppConfig;
import com.synerix.intention.AppContext;
import com.synerix.intention.AppManager;
import com.synerix.intention.R;
import com.synerix.intention.common.DeLog;
import com.synerix.intention.common.FileUtils;
import com.synerix.intention.common.NoticeDialog;
import com.synerix.intention.common.UIHelper;
import com.synerix.intention.dto.VersionResponse;
import com.synerix.intention.ui.base.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

public class UpdateActivity extends BaseActivity implements View.OnClickListener {

	public static final String TAG = UpdateActivity.class.getName();
	VersionResponse vr;
	// 下载路径
	String downloadPath;
	// 下载的安装包名称
	String downloadName;
	// 根据接口获得的下载地址
	String downloadUrl;
	/**
	 * Expected byte length from the version response, used both to recognise a complete cached
	 * file and as the divisor of the progress percentage.
	 */
	long fileSize;
	private String version;
	private String description;

	AppContext appContext;
	AppConfig appConfig;
	private ProgressDialog pgDialog;

	View view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏

		view = new View(this);
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		setContentView(view);
		appContext = (AppContext) getApplicationContext();
		appConfig = AppConfig.getAppConfig(appContext);

		// With no version response nothing is set up, and the blank view gets no click listener,
		// so the activity stays open until it is closed another way.
		vr = appContext.getVersionResponse();
		if (vr != null) {
			downloadUrl = vr.getUrl();
			fileSize = vr.getFilesize();
			version = vr.getVersion();
			description = vr.getDescription();
			downloadPath = AppContext.DOWNLOAD_SAVE_PATH;
			// For example, version "2.1" gives "synerix2.1.apk", so each version has its own
			// cached file name.
			downloadName = "synerix" + version + ".apk";
			try {
				showUpdateDialog();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// 点击任何地方消失
			view.setClickable(true);
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
	}

	private void showUpdateDialog() {
		final String defaultMsg = "发现新版本" + version + ",请更新！\n"
				+ description;

		final String wifiMsg = "发现wifi离线新版本" + version + ",请更新！\n"
				+ description;

        // This flag only picks the message text and checks length but not signature; the button
        // handler repeats the check with signatures before installing.
        boolean loacalHasAPK = false;
		final File apkFile = new File(downloadPath, downloadName);

        if (appConfig.isWifi_update_flag()) {
            if (apkFile.exists()) {
                if (apkFile.length() == fileSize) {
                    loacalHasAPK = true;
                }
            }
        }
		NoticeDialog.showNoticeDialog(this, R.style.NoticeDialog,
				R.layout.dialog_notice_choise,
				new NoticeDialog.NoticeDialogListener() {

					@Override
					public void onClick(View view) {
						try {
							// The view with id dialog_cancel is labelled update_btn_enter below,
							// so this branch is the confirm action.
							if (view.getId() == R.id.dialog_cancel) {
								if (apkFile.exists() && apkFile.length() == fileSize
										&& hasMatchingSignature(apkFile)) {
									UIHelper.installApk(UpdateActivity.this,
											downloadPath, downloadName);
								} else {
									// show pbDialog
									pgDialog = new ProgressDialog(
											UpdateActivity.this);
									pgDialog.setTitle("正在下载");
									pgDialog.setMessage("请稍候...");
									pgDialog
											.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
									pgDialog.setCanceledOnTouchOutside(false);
									pgDialog.setCancelable(true);
									pgDialog.show();
									// 异步请求，下载APK新版本
									new DownLoadApkAsync().execute();

									// Only the notice dialog is closed; the progress dialog stays
									// up until onPostExecute dismisses it.
									if (NoticeDialog.nd != null) {
										NoticeDialog.nd.dismiss();
									}
								}
							} else {
								if (NoticeDialog.nd != null) {
									NoticeDialog.nd.dismiss();
								}
								// Declining a forced update closes every activity through
								// AppManager.
								if (vr.isIsforceupdate()) {
									// 强制升级
									AppManager.getAppManager()
											.finishAllActivity();
								} else {
									// pgDialog is still null on this path, so the task's progress
									// and completion callbacks skip their UI work and no installer
									// is launched from them.
									if (appConfig.isWifi_update_flag()
											&& appContext.getNetworkType() == 1) {
										// download in background
										new DownLoadApkAsync().execute();
										appContext.ableUpdate(true);
									}
									finish();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
		// The notice cannot be dismissed with back, so the user must pick one of the two buttons.
		NoticeDialog.nd.setCancelable(false);

		LinearLayout ll_notice_title = (LinearLayout) NoticeDialog.nd
				.findViewById(R.id.ll_notice_title);
		ll_notice_title.setVisibility(View.VISIBLE);
		TextView tv_content = (TextView) NoticeDialog.nd
				.findViewById(R.id.tv_content);
		TextView tv_title = (TextView) NoticeDialog.nd
				.findViewById(R.id.tv_title);
		// set update title
		tv_title.setText("更新");

		tv_content.setGravity(android.view.Gravity.LEFT
				| android.view.Gravity.CENTER_VERTICAL);
		String msg = (!loacalHasAPK) ? defaultMsg : wifiMsg;
		tv_content.setText(msg);

		Button btn_enter = (Button) NoticeDialog.nd
				.findViewById(R.id.dialog_cancel);
		btn_enter.setText(getString(R.string.update_btn_enter));

		Button btn_cancel = (Button) NoticeDialog.nd
				.findViewById(R.id.dialog_enter);
		btn_cancel.setText(getString(R.string.update_btn_cancel));
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// super.onBackPressed already finishes this activity; for a forced update all other
		// activities are closed as well.
		if (vr != null && vr.isIsforceupdate()) {
			// 强制升级
			AppManager.getAppManager().finishAllActivity();
		}
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Compares the signer sets of the archive and the installed package as sets, so order and
	 * duplicates do not matter; it returns false for unreadable archives, empty or missing
	 * signatures, or any exception.
	 */
	private boolean hasMatchingSignature(File apk) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(
					apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null
					|| archive.signatures.length == 0
					|| installed.signatures == null) {
				return false;
			}
			return new HashSet<Object>(Arrays.asList(archive.signatures))
					.equals(new HashSet<Object>(Arrays.asList(installed.signatures)));
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	private class DownLoadApkAsync extends AsyncTask<Void, Integer, Integer> {

		/**
		 * Result codes returned by doInBackground and switched on in onPostExecute.
		 */
		public static final int SUCCESS_STATU = 0x0001;
		public static final int NET_EXCEPTION = -0x0001;
		public static final int OTHER_EXCEPTION = -0x0002;

		@Override
		protected void onPreExecute() {
			if (null != pgDialog && pgDialog.isShowing()) {
				pgDialog.setProgress(0);
			}
		}

		@Override
		protected Integer doInBackground(Void... params) {
			InputStream is = null;
			FileOutputStream fos = null;
			try {
				// 检查存储位置是否可用
				boolean sdCardExist = FileUtils.checkSaveLocationExists();

				// Missing storage is reported as OTHER_EXCEPTION, the same as other local
				// failures.
				if (!sdCardExist) {
					return OTHER_EXCEPTION;
				}

				File file = new File(downloadPath);
				if (!file.exists()) {
					file.mkdirs();
				}
				File apkFile = new File(downloadPath, downloadName);

				DeLog.d(TAG, "downloadUrl=" + downloadUrl + ",name="
						+ downloadPath + downloadName + ",length="
						+ apkFile.length());

				// A complete, correctly signed file skips the network entirely and reports full
				// progress.
				if (apkFile.exists() && fileSize == apkFile.length()
						&& hasMatchingSignature(apkFile)) {
					// file was downloaded
					publishProgress(100);
					return SUCCESS_STATU;
				}
				URL url = new URL(downloadUrl);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.connect();

				is = conn.getInputStream();

				fos = new FileOutputStream(apkFile);
				byte[] buf = new byte[1024];
				int count = 0;
				// read returns -1 at end of stream and that value is added to count before the
				// break, so with fileSize 2048 and two 1024-byte reads the last published rate is
				// (2047/2048)*100, which truncates to 99. If fileSize is 0 the float division
				// gives Infinity, which casts to Integer.MAX_VALUE.
				do {
					int numRead = is.read(buf);
					count += numRead;

					// 更新rate
					float rate = ((float) count / (float) fileSize) * 100;
					// 更新进度
					publishProgress((int) rate);

					if (numRead <= 0) {
						// 下载完成
						break;
					}

					// 写入到文件
					fos.write(buf, 0, numRead);
				} while (true);
				// Closing before the signature check makes sure the archive is fully written;
				// setting fos to null keeps the finally block from closing it a second time.
				fos.close();
				fos = null;
				// A download whose signers differ is deleted so later runs do not find and reuse
				// it.
				if (!hasMatchingSignature(apkFile)) {
					apkFile.delete();
					return OTHER_EXCEPTION;
				}
				// 下载成功
				return SUCCESS_STATU;
			} catch (MalformedURLException e) {
				e.printStackTrace();
				return NET_EXCEPTION;
			} catch (Exception e) {
				e.printStackTrace();
				return OTHER_EXCEPTION;
			} finally {
				try {
					if (is != null) {
						is.close();
					}
					if (fos != null) {
						fos.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		protected void onPostExecute(final Integer result) {
			super.onPostExecute(result);
			// Results are handled only when the progress dialog is showing, and they are processed
			// 100 ms later on the dialog's view.
			if (null != pgDialog && pgDialog.isShowing()) {
				pgDialog.getWindow().getDecorView().postDelayed(new Runnable() {

					@Override
					public void run() {
						switch (result) {
						case SUCCESS_STATU:
							// 弹出安装界面
							UIHelper.installApk(UpdateActivity.this,
									downloadPath, downloadName);
							
							// After the installer is started, every activity of the app is closed.
							AppManager.getAppManager().finishAllActivity();
							break;

						case NET_EXCEPTION:
							UIHelper.ToastMessage(UpdateActivity.this,
									getString(R.string.tip_download_err1));
							break;

						case OTHER_EXCEPTION:
							UIHelper.ToastMessage(UpdateActivity.this,
									getString(R.string.tip_download_err2));
							break;
						}
						// 关闭
						pgDialog.dismiss();
						// Every outcome dismisses the progress dialog and finishes this activity,
						// including codes that match no case.
						UpdateActivity.this.finish();
					}
				}, 100);
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// Progress is ignored when the dialog is null or dismissed, as in the background
			// download path.
			if (null != pgDialog && pgDialog.isShowing()) {
				DeLog.d(TAG, "rate=" + values[0]);
				pgDialog.setProgress(values[0]);
			}
		}

	}
}
