/*
 * Keeps the platform DownloadManager passed to its constructor in a private field.
 */
package com.synerix.intention.discovery;

import android.app.DownloadManager;

/**
 * 系统下载管理的封装
 */
public class DownloadManagerPro {
	private DownloadManager downloadManager;

	public DownloadManagerPro(DownloadManager downloadManager) {
		this.downloadManager = downloadManager;
	}
}
