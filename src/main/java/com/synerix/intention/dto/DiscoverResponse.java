package com.synerix.intention.dto;

public class DiscoverResponse extends BaseResponse {
}
