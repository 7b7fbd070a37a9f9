/*
 * Reply to publishing a post; it adds nothing to the ok, error and commondata fields of
 * BaseResponse.
 */
package com.synerix.intention.dto;

public class AddPostResponse extends BaseResponse {
}
