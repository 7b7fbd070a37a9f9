/*
 * Turns a picked image Uri into a file path. A file: Uri gives its path directly; any other Uri is
 * looked up through the DATA column of the content resolver.
 */
package com.synerix.intention.common;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 从相册选择的图片：取得它的文件路径
 */
public class PicSelector {

	/**
	 * 图片Uri对应的文件路径：file://直接取路径，content://从媒体库查询
	 */
	public static String getPath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null,
					null, null);
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// Null when the query throws, returns no row or returns a null cursor.
		return null;
	}
}
