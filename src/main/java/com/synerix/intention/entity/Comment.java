/*
 * Carries one comment record with its author, text, counts and article link, and bases equality
 * and hashing on the id when set, falling back to object identity while the id is null.
 */
package com.synerix.intention.entity;

public class Comment{
	private Integer id;
	private Integer uid;// 用户ID
	private String user;// 评论用户
	private String content;// 评论内容
	private String floor_id;
	private Integer up;// 回帖总点击数
	private String avatar;// 头像
	/**
	 * A primitive, so an unset state reads as 0 rather than null.
	 */
	private int isUp = 0;// 点击状态
	private String lz;//楼主名字
	private String shen;//审核人名字
	private String art_id;
	private String time;
	
	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getUid() {
		return uid;
	}

	public void setUid(Integer uid) {
		this.uid = uid;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getFloor_id() {
		return floor_id;
	}

	public void setFloor_id(String floor_id) {
		this.floor_id = floor_id;
	}

	public Integer getUp() {
		return up;
	}

	public void setUp(Integer up) {
		this.up = up;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public int getIsUp() {
		return isUp;
	}

	public void setIsUp(int isUp) {
		this.isUp = isUp;
	}

	public String getLz() {
		return lz;
	}

	public void setLz(String lz) {
		this.lz = lz;
	}

	public String getShen() {
		return shen;
	}

	public void setShen(String shen) {
		this.shen = shen;
	}

	public String getArt_id() {
		return art_id;
	}

	public void setArt_id(String art_id) {
		this.art_id = art_id;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	@Override
	public boolean equals(Object o) {
		boolean rv = false;
		if (o != null && o instanceof Comment) {
			Comment c = (Comment) o;
			// With a null id a comment equals only itself, even another comment whose id is also
			// null; with an id, two comments holding id 5 are equal whatever their other fields.
			rv = this.getId() == null ? this == c : this.getId().equals(c.getId());
		} else {
			// Null and non-Comment arguments go to Object.equals, which compares identity and so
			// returns false.
			rv = super.equals(o);
		}
		
		return rv;
	}

	@Override
	public int hashCode() {
		// Matches equals, so changing id after storing the object in a hash set or map leaves it
		// in the wrong bucket.
		return id == null ? System.identityHashCode(this) : id.hashCode();
	}

}
