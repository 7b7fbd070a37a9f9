package com.synerix.intention.dto;

public class MsgResponse extends BaseResponse {
}
