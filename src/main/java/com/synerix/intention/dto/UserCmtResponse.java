package com.synerix.intention.dto;

public class UserCmtResponse extends BaseResponse {
}
