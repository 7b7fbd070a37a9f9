package com.synerix.intention.dto;

public class RankResponse extends BaseResponse {
}
