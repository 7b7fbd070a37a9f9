/*
 * Collects static helpers: string storage in named private SharedPreferences files, storage size
 * queries, size and count formatting, time formatting and relative-time labels, launching an app
 * by package, reading manifest meta-data, temporarily disabling clicks and posting a status-bar
 * notification. The methods share no state. Each preference helper opens the file named by tag and
 * commits synchronously, so its boolean result reports whether the write was stored.
 */
package com.synerix.intention.common;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.support.v7.app.NotificationCompat;
import android.view.View;
import android.widget.Toast;

import com.synerix.intention.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class SPUtil {

	public static final String TAG = "SPUtil"; 


	/** 外部存储不可用时对应的返回值 */
	public static final int ERROR = -1;

	/**
	 * 将需要保存在本地的信息保存在本地
	 * @param tag 标志 保存在哪个文件中
	 * @param key 键
	 * @param value 值
	 * @return 是否提交成功
	 */
	public static boolean setLocalInfo(Context context, String tag, String key, String value) {
		SharedPreferences sp = context.getSharedPreferences(tag, android.content.Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(key, value);
		return editor.commit();
	}

	/**
	 * 获取本地中的存储信息
	 * @param tag
	 * @param key
	 * @return
	 */
	public static String getLocalInfo(Context context, String tag, String key) {
		SharedPreferences sp = context.getSharedPreferences(tag, android.content.Context.MODE_PRIVATE);
		// A missing key reads as "", so callers cannot tell it apart from a stored empty string.
		return sp.getString(key, "");
	}

	/**
	 * 删除本地中的存储信息
	 * @param tag
	 * @param key
	 * @return
	 */
	public static boolean removeLocalInfo(Context context, String tag, String key) {
		SharedPreferences sp = context.getSharedPreferences(tag, android.content.Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.remove(key);
		return editor.commit();
	}

	/**
	 * 清除指定的XML文件
	 * @param context
	 * @param tag
	 * @return
	 */
	public static boolean cleanLocalInfo(Context context, String tag) {
		SharedPreferences sp = context.getSharedPreferences(tag, android.content.Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.clear();
		return editor.commit();
	}

	public static Map<String, ?> getLocalAllInfo(Context context, String tag){
		SharedPreferences sp = context.getSharedPreferences(tag, android.content.Context.MODE_PRIVATE);
		// The map holds every value in the file, of any type, not only strings.
		return sp.getAll();
	}

	/**
	 * <p>转换存储单位，带单位反馈
	 */
	public static String unitConvert(String size) {
		try {
			// Example: "2048" is at least 1024, so it becomes "2.0 KB"; any value of 1 or less
			// gives "1 Byte"; non-numeric input throws and the original string is returned
			// unchanged.
			float temp_size = Float.parseFloat(size);
			if (temp_size <= 1) {
				size = 1 + " Byte";
			} else {
				if (temp_size < 1024 && temp_size > 1) {
					size = String.format("%.1f", temp_size) + " Byte";
				} else if (temp_size >= 1024 && temp_size < 1048576) {
					size = String.format("%.1f", temp_size / 1024) + " KB";
				} else if (temp_size >= 1048576) {
					size = String.format("%.1f", temp_size / 1024 / 1024) + " MB";
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return size;
	}


	/**
	 * 检查SD卡是否可用
	 * @return
	 */
	public static boolean externalMemoryAvailable() {
		return android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
	}

	/**
	 * 获取可用的内部存储大小
	 * @return
	 */
	public static long getAvailableInternalMemorySize() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		// Both values were widened to long, so the product of block count and block size does not
		// overflow int.
		return availableBlocks * blockSize;
	}

	/**
	 * 获取内部存储大小
	 * @return
	 */
	public static long getTotalInternalMemorySize() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long totalBlocks = stat.getBlockCount();
		return totalBlocks * blockSize;
	}

	/**
	 * 获取可用的外部SD卡存储空间
	 * @return
	 */
	public static long getAvailableExternalMemorySize() {
		if (externalMemoryAvailable()) {
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			long availableBlocks = stat.getAvailableBlocks();
			return availableBlocks * blockSize;
		} else {
			// ERROR (-1) marks that external storage is not mounted, so a return value cannot be
			// mistaken for a size.
			return ERROR;
		}
	}

	/**
	 * 获取SD卡总的存储空间
	 * @return
	 */
	public static long getTotalExternalMemorySize() {
		if (externalMemoryAvailable()) {
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			long totalBlocks = stat.getBlockCount();
			return totalBlocks * blockSize;
		} else {
			return ERROR;
		}
	}


	/**
	 * 时间格式将时间按照预定的格式转化
	 * @param time 需要转换的时间
	 * @param convert 转换后的格式
	 * @return
	 */
	public static String convertTime(long time, String convert){
		// Formats in the device's default locale and time zone.
		SimpleDateFormat formatter = new SimpleDateFormat(convert);
		return formatter.format(new Date(time));
	}

	/**
	 * 时间按照固定的格式转化
	 * @param time
	 * @return
	 */
	public static String parseTohh_mm_ss(long time){
		// Example: 3725000 ms gives seconds 3725, minutes 62 and hour 1, so "01:02:05"; under an
		// hour minutes are not wrapped, so 125000 ms gives "02:05".
		int seconds = (int) (time / 1000);
		int minutes = (int) (time / 60 / 1000);
		int hour = (int)(time / 60 / 60 / 1000);
		if(hour > 0){
			return String.format("%02d:%02d:%02d", hour, minutes % 60, seconds % 60);
		}else {
			return String.format("%02d:%02d", minutes, seconds % 60);
		}

	}


	/**
	 * 时间按照固定的格式转化
	 * @param time
	 * @return
	 */
	public static String parseToYYYY_MM_dd_hh_mm_ss(long time){
		return convertTime(time, "yyyy-MM-dd HH:mm:ss");
	}
	/**
	 * 日期按照固定的格式转化
	 * @param time
	 * @return
	 */
	public static String parseToYYYY_MM_dd(long time){
		return convertTime(time, "yyyy-MM-dd");
	}

	/**
	 * 将给出的某个时间与当前时间比较,输出时间差
	 * @param timeStr
	 * @param end 后缀
	 * @return
	 */
	public static String getInterValTime(long timeStr, String end){
		StringBuffer sb = new StringBuffer();
		// Example: 90 minutes ago gives minute 90, hour 1, day 0, so "1小时前"; under 20 seconds, or
		// a time in the future (a negative difference), falls through to "刚刚", and four days or
		// more shows the date.
		long time = System.currentTimeMillis() - (timeStr);
		long mill = (long) (time / 1000);
		long minute = (long) (time / 60 / 1000);
		long hour = (long)(time / 60 / 60 / 1000);
		long day = (long) (time / 24 / 60 / 60 / 1000);

		if (day >= 4) {
			sb.append(SPUtil.parseToYYYY_MM_dd(timeStr));
		} else if (day >= 1 && day < 4) {
			sb.append(day + "天前");
		} else if (hour >= 1 && hour < 24) {
			sb.append(hour + "小时前");
		} else if (minute >= 1 && minute < 60) {
			sb.append(minute + "分钟前");
		} else if (mill >= 20 && mill < 60) {
			sb.append(mill + "秒前");
		} else {
			sb.append("刚刚");
		}

		// The suffix is appended to every result, including the plain date.
		sb.append(end);
		return sb.toString();
	}

	/**
	 *<p>将给定的数字转化为以k为单位的形式
	 */
	public static String getConvertNum(String num){
		try{
			// Example: "12345" splits into 12 and 345, and 345 / 100 gives the decimal 3, so
			// "12.3k+"; "12045" gives "12k+"; values below 1000, negatives and non-numeric input
			// are returned unchanged.
			int intNum = Integer.parseInt(num);
			int partIntNum = intNum / (1000);
			int partModNum = intNum % (1000);

			if(partIntNum > 0 && partIntNum > 0){
				int partDecicalNum = partModNum / 100;

				if(partDecicalNum > 0){
					num = partIntNum+"." + partDecicalNum + "k+";
				}else{
					num = partIntNum+"k+";
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return num;
	}

	/**
	 *<p>根据包名启动APP
	 */
	public static void startAPPFromPackageName(Context context, String packagename){
		// The launch intent is null when the package is not installed or has no launcher activity,
		// and a long toast is shown instead.
		Intent intent = hasLuncher(context, packagename);
		try{
			if(intent != null){
				context.startActivity(intent);
			}else{
				Toast.makeText(context, "APP not found!,pkname:" + packagename, Toast.LENGTH_LONG).show();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	public static Intent hasLuncher(Context context, String pk_name){        
		PackageManager packageManager = context.getPackageManager();        
		Intent intent = packageManager.getLaunchIntentForPackage(pk_name);     
		return intent;     
	}  

	/**
	 *<p>返回AndroidManifest.xml文件中的特定的meta_key对应的值
	 */
	public static String getMetaValue(Context context, String metaKey) {
		Bundle metaData = null;
		String apiKey = null;
		// Returns null for a null context or key, an absent meta-data key, or a package that
		// cannot be found.
		if (context == null || metaKey == null) {
			return null;
		}
		try {
			ApplicationInfo ai = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			if (null != ai) {
				metaData = ai.metaData;
			}
			if (null != metaData) {
				apiKey = metaData.getString(metaKey);
			}
		} catch (PackageManager.NameNotFoundException e) {

		}
		return apiKey;
	}


	/**
	 *<p>按钮延迟点击
	 */
	public static void delayedClick(final View v, long time){
		v.setClickable(false);
		// The runnable is posted on the view's message queue, so the view becomes clickable again
		// on the UI thread after time milliseconds.
		v.postDelayed(new Runnable() {
			@Override
			public void run() {
				v.setClickable(true);				
			}
		}, time);
	}

	/**
	 *<p>状态栏通知
	 */
	public static NotificationManager showNotice(Context context, String title, String content, Intent intent) {
		PendingIntent contentIntent = null;
		if (intent == null) {
			// With no caller intent, FLAG_NO_CREATE only returns an existing matching
			// PendingIntent and otherwise null, so the notification may have no tap action.
			contentIntent = PendingIntent.getActivity(context, 1, new Intent(), PendingIntent.FLAG_NO_CREATE);
		} else {
			// FLAG_UPDATE_CURRENT with a fixed request code replaces the extras of an earlier
			// pending intent that matches this one.
			contentIntent = PendingIntent.getActivity(context, R.string.app_name, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		}
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
		mBuilder.setContentTitle(title).setContentText(content).setContentIntent(contentIntent)
		.setTicker(content).setWhen(System.currentTimeMillis()).setPriority(Notification.PRIORITY_DEFAULT).setAutoCancel(true)
		.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE).setSmallIcon(R.drawable.ic_launcher);
		// The fixed id 0 makes each call replace the previous notification instead of adding
		// another.
		nm.notify(0, mBuilder.build());
		return nm;
	}

}
