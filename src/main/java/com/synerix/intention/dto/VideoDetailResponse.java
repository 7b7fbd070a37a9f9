/*
 * Response holding a single ColumnsItems entry in item, which is null until set.
 */
package com.synerix.intention.dto;

/**
 * 播报详情返回
 */
public class VideoDetailResponse extends BaseResponse {
	private ColumnsItems item;

	public ColumnsItems getItem() {
		return item;
	}

	public void setItem(ColumnsItems item) {
		this.item = item;
	}
}
