package com.synerix.intention.dto;

public class MyListResponse extends BaseResponse {
}
