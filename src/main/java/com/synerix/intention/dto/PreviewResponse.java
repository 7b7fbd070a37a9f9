package com.synerix.intention.dto;

public class PreviewResponse extends BaseResponse {
}
