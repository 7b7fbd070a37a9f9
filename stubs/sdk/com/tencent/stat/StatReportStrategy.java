/* Stand-in for Tencent MTA analytics: does nothing. */
package com.tencent.stat;

public enum StatReportStrategy {
	APP_LAUNCH
}
