package com.synerix.intention.dto;

public class VideoDetailResponse extends BaseResponse {
}
