package com.synerix.intention.dto;

public class RandomResponse extends BaseResponse {
}
