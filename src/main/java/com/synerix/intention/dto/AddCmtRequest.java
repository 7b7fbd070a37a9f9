package com.synerix.intention.dto;

public class AddCmtRequest extends BaseRequest {
}
