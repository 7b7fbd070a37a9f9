package com.synerix.intention.dto;

/**
 * 注册返回：与登录返回相同的帐号信息
 */
public class SignupResponse extends LoginResponse {
}
