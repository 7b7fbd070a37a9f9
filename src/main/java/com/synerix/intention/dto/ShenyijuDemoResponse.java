package com.synerix.intention.dto;

public class ShenyijuDemoResponse extends BaseResponse {
}
