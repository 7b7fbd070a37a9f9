package com.synerix.intention.dto;

public class CheckPostRequest extends BaseRequest {
}
