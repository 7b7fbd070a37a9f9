package com.synerix.intention.dto;

/**
 * 接口请求的公共部分
 */
public class BaseRequest {
}
