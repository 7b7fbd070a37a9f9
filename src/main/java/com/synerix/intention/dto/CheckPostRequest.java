/*
 * Review request carrying two strings: art_id, the previously shown post, and vote, the vote cast
 * on it.
 */
package com.synerix.intention.dto;

/**
 * 审核请求：对上一条的投票和它的id
 */
public class CheckPostRequest extends BaseRequest {
	private String art_id;
	private String vote;

	public String getArt_id() {
		return art_id;
	}

	public void setArt_id(String art_id) {
		this.art_id = art_id;
	}

	public String getVote() {
		return vote;
	}

	public void setVote(String vote) {
		this.vote = vote;
	}
}
