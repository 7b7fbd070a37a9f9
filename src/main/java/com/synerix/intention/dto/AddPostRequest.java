package com.synerix.intention.dto;

public class AddPostRequest extends BaseRequest {
}
