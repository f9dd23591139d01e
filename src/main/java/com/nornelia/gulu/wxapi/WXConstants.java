/*
 * Holds the WeChat app id used for registration and payment.
 */
package com.nornelia.gulu.wxapi;

public class WXConstants {
	public static final String APP_ID = "YOUR_WECHAT_APP_ID"; // 微信开放平台的appId
}
