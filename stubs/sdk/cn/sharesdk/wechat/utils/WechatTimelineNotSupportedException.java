/* Stand-in for ShareSDK's WechatTimelineNotSupportedException (reported when WeChat cannot post to Moments); never thrown here. */
package cn.sharesdk.wechat.utils;

public class WechatTimelineNotSupportedException extends Throwable {
}
