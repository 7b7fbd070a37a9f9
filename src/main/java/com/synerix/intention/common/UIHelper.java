/*
 * Static helpers that activities call for short messages, navigation to other screens and small
 * dialogs. Messages go through the platform Toast or through CustemToast. Navigation builds
 * explicit Intents and starts them for a result, so the caller's onActivityResult gets back the
 * request code it passed. The image viewer, the network-settings prompt and the apk installer each
 * build and show their UI in a single call, and the class has no fields to keep state between
 * calls. The share notice runs ApiClient on a new thread so the network request stays off the
 * calling thread.
 */
package com.synerix.intention.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Toast;

import com.it.sephiroth.android.library.imagezoom.ImageViewTouch;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.synerix.intention.AppContext;
import com.synerix.intention.R;
import com.synerix.intention.http.ApiClient;
import com.synerix.intention.n2detail.PostDetailActivity;
import com.synerix.intention.n2mine.LoginActivity;

import java.io.File;

/**
 * 应用程序UI工具包：提示信息、界面跳转等
 */
public class UIHelper {

	/**
	 * Always uses LENGTH_SHORT; the int overloads below take a string resource id instead of text.
	 */
	public static void ToastMessage(Context cont, String msg) {
		Toast.makeText(cont, msg, Toast.LENGTH_SHORT).show();
	}

	public static void ToastMessage(Context cont, int msg) {
		Toast.makeText(cont, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * msg is a string resource id, and time must be a Toast duration such as Toast.LENGTH_SHORT or
	 * Toast.LENGTH_LONG.
	 */
	public static void ToastMessage(Context cont, int msg, int time) {
		Toast.makeText(cont, msg, time).show();
	}

	public static void ToastForNotLogin(Context cont) {
		ToastMessage(cont, "请先登录");
	}

	/**
	 * 打开登录页，登录后回到requestCode
	 */
	public static void showLoginActivity(Activity activity, int requestCode) {
		// When login finishes, the result comes back to this activity's onActivityResult with the
		// same requestCode, so the caller can tell this request apart from others.
		activity.startActivityForResult(new Intent(activity, LoginActivity.class), requestCode);
	}

	/**
	 * 打开帖子详情
	 */
	public static void showPostDetailActivityById(Activity activity, AppContext appContext, int postId, int requestCode) {
		Intent intent = new Intent(activity, PostDetailActivity.class);
		// The detail screen receives the post only through the "postId" extra, so renaming this
		// key changes what it gets.
		intent.putExtra("postId", postId);
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * 打开帖子详情并直接评论
	 */
	public static void showPostDetailActivityByIdToComment(Activity activity, AppContext appContext, int postId,
			int requestCode) {
		Intent intent = new Intent(activity, PostDetailActivity.class);
		intent.putExtra("postId", postId);
		// Same launch as showPostDetailActivityById plus the "iscomment" flag set to true; both
		// extra keys are the only link to the detail screen.
		intent.putExtra("iscomment", true);
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * 长按图片保存到相册
	 */
	public static void savePicToGallery(AppContext appContext, View view, String url) {
		// The Handler is bound to the main looper, so whatever FileUtils posts to it runs on the
		// UI thread whichever thread calls this.
		FileUtils.savePicFromUrl(url, new Handler(Looper.getMainLooper()), appContext);
	}

	/**
	 * 带标题和内容的提示
	 */
	public static void MyToast(Context cont, String title, String content) {
		// Uses the launcher icon as the default icon.
		MyToast(cont, R.drawable.ic_launcher, title, content);
	}

	public static void MyToast(Context cont, int icon, String title, String content) {
		// The duration is fixed at LENGTH_SHORT for both MyToast overloads.
		CustemToast.makeText(cont, icon, title, content, Toast.LENGTH_SHORT);
	}

	/**
	 * 发帖成功的提示：帖子要审核通过后才会显示
	 */
	public static void ToastForPublishSuccess(Context cont) {
		CustemToast.makeText(cont, R.drawable.ic_launcher, "发布成功！", "审核通过后就会出现在最新里", Toast.LENGTH_SHORT);
	}

	public static DisplayMetrics getDisplayManager(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		// Fills a new DisplayMetrics from the activity's default display, giving the screen's
		// pixel width, height and density.
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm;
	}

	public static int px2dip(Context context, float pxValue) {
		// Dividing by density converts pixels to dp, and adding 0.5 before the int cast rounds to
		// nearest: 75px at density 1.5 gives 50.5 and becomes 50, while 76px gives 51.17 and
		// becomes 51.
		return (int) (pxValue / context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * 全屏显示可缩放的大图，点击关闭
	 */
	public static void showImageZoomDialog(Context context, String url) {
		// The fullscreen no-title theme lets the zoomable image cover the whole screen.
		final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		ImageViewTouch image = new ImageViewTouch(context, null);
		// A single tap closes the dialog; other gestures are left to ImageViewTouch.
		image.setSingleTapListener(new ImageViewTouch.OnImageViewTouchSingleTapListener() {
			@Override
			public void onSingleTapConfirmed() {
				dialog.dismiss();
			}
		});
		dialog.setContentView(image);
		// ImageLoader fills the view asynchronously, so the dialog is shown at once and the
		// picture appears when loading ends.
		ImageLoader.getInstance().displayImage(url, image);
		dialog.show();
	}

	public static int dip2px(Context context, float dpValue) {
		return ScreenUtils.dp2px(context, dpValue);
	}

	/**
	 * 网络不可用时提示打开网络设置
	 */
	public static void setNetworkMethod(final Context context, final Activity activity, final boolean finish) {
		// The dialog is built on activity because it needs a window; context is used only to start
		// the settings screen.
		new AlertDialog.Builder(activity).setTitle("网络设置提示").setMessage("网络连接不可用，是否进行设置？")
				.setPositiveButton("设置", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Opens the system wireless settings; AlertDialog closes itself after a
						// button click.
						context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// With finish set, cancelling also closes the calling activity.
						if (finish) {
							activity.finish();
						}
					}
				}).show();
	}

	/**
	 * 安装下载好的apk
	 */
	public static void installApk(Context context, String path, String name) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(path, name)), "application/vnd.android.package-archive");
		// NEW_TASK lets this start from a context that is not an Activity, such as the application
		// context.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * 告诉服务器帖子被分享了
	 */
	public static void shareinfo2nhs(final AppContext appContext, final int postId) {
		// A new thread is started on each call; any exception is only printed, and the caller
		// never learns whether the request succeeded.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The post id is sent as its decimal string.
					ApiClient.shareInfoRequest(appContext, String.valueOf(postId));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
}
