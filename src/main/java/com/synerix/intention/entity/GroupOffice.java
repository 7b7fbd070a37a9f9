/*
 * Group or column information whose identity is its cid. equals and hashCode use only cid, so
 * collections treat two objects with the same cid as one, whatever their other fields hold.
 */
package com.synerix.intention.entity;

/**
 * 小组（栏目）的信息：content_type为1是归邻小组，2是电台，3是播报
 */
public class GroupOffice {
	private String cid;
	private String column;
	private String title;
	private String intro;
	private String pic;
	private String uid;
	private String user;
	private String art;
	private String totalup;
	private String content_type;

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getColumn() {
		return column;
	}

	public void setColumn(String column) {
		this.column = column;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getArt() {
		return art;
	}

	public void setArt(String art) {
		this.art = art;
	}

	public String getTotalup() {
		return totalup;
	}

	public void setTotalup(String totalup) {
		this.totalup = totalup;
	}

	public String getContent_type() {
		return content_type;
	}

	public void setContent_type(String content_type) {
		this.content_type = content_type;
	}

	/**
	 * cid相同即同一个，列表据此去掉重复的
	 */
	@Override
	public boolean equals(Object o) {
		// Both sides need equal cids, and the cid must be non-null. With a null cid, equals
		// returns false even against the same object, so such entries are never merged. Example:
		// cid "7" with title "a" equals cid "7" with title "b".
		return o instanceof GroupOffice && cid != null && cid.equals(((GroupOffice) o).cid);
	}

	@Override
	public int hashCode() {
		// A null cid hashes to 0, and equal cids give equal hashes, which keeps this consistent
		// with equals.
		return cid == null ? 0 : cid.hashCode();
	}
}
