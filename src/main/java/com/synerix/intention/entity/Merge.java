/*
 * A collection entry with an id, title, url, a list of pictures, counters and a time. It extends
 * BaseResponse and so carries those fields too. Its identity is the id alone.
 */
package com.synerix.intention.entity;

import com.synerix.intention.dto.BaseResponse;

import java.util.List;

/**
 * 合集
 */
public class Merge extends BaseResponse {
	private String id;
	private String title;
	private String url;
	/**
	 * pic is the only list field. The others, counts included, are Strings.
	 */
	private List<String> pic;
	private String share;
	private String attr;
	private String choiceness;
	private String cmt;
	private String column;
	private String time;
	private String up;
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

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public List<String> getPic() {
		return pic;
	}

	public void setPic(List<String> pic) {
		this.pic = pic;
	}

	public String getShare() {
		return share;
	}

	public void setShare(String share) {
		this.share = share;
	}

	public String getAttr() {
		return attr;
	}

	public void setAttr(String attr) {
		this.attr = attr;
	}

	public String getChoiceness() {
		return choiceness;
	}

	public void setChoiceness(String choiceness) {
		this.choiceness = choiceness;
	}

	public String getCmt() {
		return cmt;
	}

	public void setCmt(String cmt) {
		this.cmt = cmt;
	}

	public String getColumn() {
		return column;
	}

	public void setColumn(String column) {
		this.column = column;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getUp() {
		return up;
	}

	public void setUp(String up) {
		this.up = up;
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
		// Equality needs a non-null id equal to the other object's id, and all other fields are
		// ignored. A null id makes equals false even for the same object. Example: two entries
		// with id "15" but different titles count as one in a HashSet.
		return o instanceof Merge && id != null && id.equals(((Merge) o).id);
	}

	@Override
	public int hashCode() {
		// Returns 0 for a null id and otherwise the id's String hash, so objects that are equal
		// under equals share a hash.
		return id == null ? 0 : id.hashCode();
	}
}
