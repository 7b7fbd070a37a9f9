/*
 * Static file helpers: checking that external storage is mounted, sizing and emptying directories
 * recursively, and downloading an image into the public Pictures folder. The download runs on a
 * background thread and posts a toast back through a Handler.
 */
package com.synerix.intention.common;

import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.widget.Toast;

import com.synerix.intention.AppContext;
import com.synerix.intention.http.ApiClient;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 文件操作工具包
 */
public class FileUtils {

	/**
	 * 检查是否有可用的外部存储
	 */
	public static boolean checkSaveLocationExists() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 从路径或网址中取得文件名
	 */
	public static String getFileName(String filePath) {
		if (StringUtils.isEmpty(filePath)) {
			return "";
		}
		// With no slash, lastIndexOf gives -1 and the whole string is returned; "a/b/c.jpg" gives
		// "c.jpg".
		return filePath.substring(filePath.lastIndexOf('/') + 1);
	}

	/**
	 * 删除文件或目录
	 */
	public static void delete(String path) {
		File file = new File(path);
		// Contents are removed first because File.delete fails on a non-empty directory; for a
		// plain file clearDir does nothing.
		clearDir(file);
		file.delete();
	}

	/**
	 * 目录下所有文件的字节数
	 */
	public static long getDirSize(File dir) {
		long size = 0;
		if (dir != null && dir.isDirectory()) {
			for (File file : dir.listFiles()) {
				// Adds file lengths and recurses into subdirectories; a null or non-directory
				// argument gives 0.
				size += file.isDirectory() ? getDirSize(file) : file.length();
			}
		}
		return size;
	}

	/**
	 * 清空目录下的所有文件
	 */
	public static void clearDir(File dir) {
		if (dir != null && dir.isDirectory()) {
			for (File file : dir.listFiles()) {
				if (file.isDirectory()) {
					clearDir(file);
				}
				file.delete();
			}
		}
	}

	/**
	 * 下载网络图片保存到相册目录，完成后提示
	 */
	public static void savePicFromUrl(final String url, final Handler hd, final AppContext appContext) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String tip = "图片保存失败";
				FileOutputStream fos = null;
				try {
					Bitmap bitmap = ApiClient.getNetBitmap(appContext, url);
					if (bitmap != null) {
						File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "intention");
						dir.mkdirs();
						String name = getFileName(url);
						// Names without a dot get .jpg added; the bitmap is always written as JPEG
						// at quality 100, whatever the extension.
						File file = new File(dir, name.contains(".") ? name : name + ".jpg");
						fos = new FileOutputStream(file);
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
						tip = "图片已保存到" + file.getAbsolutePath();
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						if (fos != null) {
							fos.close();
						}
					} catch (Exception e) {
					}
				}
				final String text = tip;
				// The toast is posted through hd so it runs on that Handler's thread, not on the
				// download thread.
				hd.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(appContext, text, Toast.LENGTH_SHORT).show();
					}
				});
			}
		}).start();
	}
}
