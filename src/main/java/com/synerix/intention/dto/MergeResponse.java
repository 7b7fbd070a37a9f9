package com.synerix.intention.dto;

public class MergeResponse extends BaseResponse {
}
