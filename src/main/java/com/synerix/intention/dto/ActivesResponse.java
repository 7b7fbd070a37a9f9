package com.synerix.intention.dto;

public class ActivesResponse extends BaseResponse {
}
