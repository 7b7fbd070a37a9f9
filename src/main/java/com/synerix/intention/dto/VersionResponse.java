/*
 * Response describing an available update: a version string, the download url, filesize,
 * description text and a force-update flag.
 */
package com.synerix.intention.dto;

/**
 * 版本更新返回
 */
public class VersionResponse extends BaseResponse {
	private String version;
	private String url;
	/**
	 * filesize is a long, so sizes beyond the int range fit. This class does not fix its unit.
	 */
	private long filesize;
	private String description;
	/**
	 * The getter isIsforceupdate maps to the bean property isforceupdate, matching the field. It
	 * reads false when never set.
	 */
	private boolean isforceupdate;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public long getFilesize() {
		return filesize;
	}

	public void setFilesize(long filesize) {
		this.filesize = filesize;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isIsforceupdate() {
		return isforceupdate;
	}

	public void setIsforceupdate(boolean isforceupdate) {
		this.isforceupdate = isforceupdate;
	}
}
