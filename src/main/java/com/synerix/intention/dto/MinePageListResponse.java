package com.synerix.intention.dto;

public class MinePageListResponse extends BaseResponse {
}
