/*
 * Adds no fields or methods to BaseResponse; it serves as a distinct response type.
 */
package com.synerix.intention.dto;

public class SuggestResponse extends BaseResponse {
}
