/* Stand-in for ShareSDK's WechatClientNotExistException (reported when WeChat is not installed); never thrown here. */
package cn.sharesdk.wechat.utils;

public class WechatClientNotExistException extends Throwable {
}
