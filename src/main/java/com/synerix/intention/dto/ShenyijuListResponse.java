package com.synerix.intention.dto;

public class ShenyijuListResponse extends BaseResponse {
}
