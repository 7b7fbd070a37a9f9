package com.synerix.intention.dto;

public class ListResponse extends BaseResponse {
}
