package com.synerix.intention.dto;

public class ColumnsResponse extends BaseResponse {
}
