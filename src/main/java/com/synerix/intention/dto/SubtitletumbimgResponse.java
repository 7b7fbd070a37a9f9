package com.synerix.intention.dto;

public class SubtitletumbimgResponse extends BaseResponse {
}
