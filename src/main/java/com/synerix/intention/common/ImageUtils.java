/*
 * Bitmap helpers: rounding corners with a Porter-Duff mask, naming temp files by timestamp, saving
 * as JPEG, scaling, and reading an image's MIME type without decoding its pixels.
 */
package com.synerix.intention.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.synerix.intention.AppException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 图片操作工具包
 */
public class ImageUtils {

	/**
	 * 获得圆角图片：圆角半径为宽高较小值的一半
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		// Half the shorter side: a square becomes a circle, and a 200x100 image gets a 50 px
		// radius with fully round ends.
		float roundPx = Math.min(bitmap.getWidth(), bitmap.getHeight()) / 2f;
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawRoundRect(new RectF(rect), roundPx, roundPx, paint);
		// The rounded rectangle is drawn first as a mask; SRC_IN then keeps bitmap pixels only
		// where the mask is opaque.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/**
	 * 以时间命名的临时文件名
	 */
	public static String getTempFileName() {
		// Millisecond resolution, so two calls in the same millisecond return the same name.
		return new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
	}

	/**
	 * 把图片按jpg保存到filePath，quality为压缩质量
	 */
	public static void saveImageToSD(Context ctx, String filePath, Bitmap bitmap, int quality) throws AppException {
		if (bitmap == null) {
			return;
		}
		File file = new File(filePath);
		file.getParentFile().mkdirs();
		try {
			FileOutputStream fos = new FileOutputStream(file);
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
				fos.flush();
			} finally {
				fos.close();
			}
		} catch (IOException e) {
			// IO failures are wrapped as an AppException of TYPE_IO.
			throw AppException.io(e);
		}
	}

	/**
	 * 缩放图片到指定宽高
	 */
	public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
		if (bitmap == null) {
			return null;
		}
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/**
	 * 图片文件的类型，如image/gif，不是图片时为null
	 */
	public static String getImageType(File file) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// inJustDecodeBounds reads only the header, so no pixel memory is allocated; outMimeType
		// stays null if the file cannot be decoded.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), options);
		return options.outMimeType;
	}
}
