/*
 * Column entry used for the radio and broadcast lists, holding the id, text, images, counts, time
 * and video URL as strings. equals and hashCode look only at id, so collections treat two entries
 * with the same id as one.
 */
package com.synerix.intention.dto;

/**
 * 栏目条目：电台、播报
 */
public class ColumnsItems {
	private String id;
	private String title;
	private String content;
	private String intro;
	private String pic;
	private String avatar;
	private String cmt;
	private String share;
	private String time;
	private String videourl;
	private String view;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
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

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getCmt() {
		return cmt;
	}

	public void setCmt(String cmt) {
		this.cmt = cmt;
	}

	public String getShare() {
		return share;
	}

	public void setShare(String share) {
		this.share = share;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getVideourl() {
		return videourl;
	}

	public void setVideourl(String videourl) {
		this.videourl = videourl;
	}

	public String getView() {
		return view;
	}

	public void setView(String view) {
		this.view = view;
	}

	/**
	 * id相同即同一个，列表据此去掉重复的
	 */
	@Override
	public boolean equals(Object o) {
		// Equal only when both ids are non-null and match, e.g. two items with id "7" are equal
		// whatever their other fields; an item with a null id matches nothing, not even itself, so
		// such entries are never merged.
		return o instanceof ColumnsItems && id != null && id.equals(((ColumnsItems) o).id);
	}

	@Override
	public int hashCode() {
		// Agrees with equals: equal ids give equal hashes, and a null id hashes to 0.
		return id == null ? 0 : id.hashCode();
	}
}
