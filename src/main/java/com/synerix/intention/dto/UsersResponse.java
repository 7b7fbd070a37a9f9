package com.synerix.intention.dto;

public class UsersResponse extends BaseResponse {
}
