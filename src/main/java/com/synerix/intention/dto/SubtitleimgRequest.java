/*
 * Adds no fields, so the request sends only what BaseRequest defines.
 */
package com.synerix.intention.dto;

public class SubtitleimgRequest extends BaseRequest {
}
