package com.synerix.intention.dto;

public class SubtitleimgResponse extends BaseResponse {
}
