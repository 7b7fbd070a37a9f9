package com.synerix.intention.dto;

public class SubtitleRequest extends BaseRequest {
}
