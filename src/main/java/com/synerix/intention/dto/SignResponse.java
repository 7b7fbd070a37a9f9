/*
 * Adds no fields, so the reply carries only what BaseResponse defines.
 */
package com.synerix.intention.dto;

public class SignResponse extends BaseResponse {
}
