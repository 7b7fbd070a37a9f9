/*
 * Prepares post pictures: checkPicSize reads only the image bounds and returns the path unchanged
 * for widths up to 1280 or for GIF files. Otherwise it decodes a subsampled copy and writes it as
 * JPEG into the post image cache through compressImage. getIsFromBitmap turns a bitmap into an
 * in-memory PNG stream.
 */
package com.synerix.intention.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.synerix.intention.AppContext;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 发帖图片的处理：尺寸检查和压缩
 */
public class PicUtil {
	/** 发帖图片的最大宽度 */
	private static final int MAX_WIDTH = 1280;

	/**
	 * 图片宽度超过最大宽度时缩小后另存，返回可以发布的图片路径
	 */
	public static String checkPicSize(String path, Context context) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A bounds-only decode fills outWidth without loading pixels. A file that cannot be
		// decoded gives -1, so it takes the early return.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= MAX_WIDTH || path.toLowerCase().endsWith(".gif")) {
			return path;
		}
		options.inJustDecodeBounds = false;
		// Rounds width/1280 up: 3000 gives 3 and 1281 gives 2. The decoder may round this down to
		// a power of two, so 3000 can come out 1500 wide.
		options.inSampleSize = (options.outWidth + MAX_WIDTH - 1) / MAX_WIDTH;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		String newPath = AppContext.EDIT_POST_IMG_CACHE + "/" + ImageUtils.getTempFileName() + ".jpg";
		compressImage(bitmap, newPath);
		// compressImage swallows its errors, so this file check decides which path is returned.
		return new File(newPath).exists() ? newPath : path;
	}

	/**
	 * 把图片压缩成jpg保存到path
	 */
	public static void compressImage(Bitmap bitmap, String path) {
		FileOutputStream fos = null;
		try {
			File file = new File(path);
			file.getParentFile().mkdirs();
			fos = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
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
	}

	public static InputStream getIsFromBitmap(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return new ByteArrayInputStream(baos.toByteArray());
	}
}
