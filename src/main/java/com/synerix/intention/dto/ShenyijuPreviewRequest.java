package com.synerix.intention.dto;

public class ShenyijuPreviewRequest extends BaseRequest {
}
