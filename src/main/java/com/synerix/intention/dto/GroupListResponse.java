package com.synerix.intention.dto;

public class GroupListResponse extends BaseResponse {
}
