package com.synerix.intention.dto;

public class UpPicResponse extends BaseResponse {
}
