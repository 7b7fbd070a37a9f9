/*
 * Adds no fields, so the reply uses only what BaseResponse defines.
 */
package com.synerix.intention.dto;

public class TucaoSendPicResponse extends BaseResponse {
}
