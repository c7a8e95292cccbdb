package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat SDK (not in the sources): the calls the app makes on its API object.
 */
public interface IWXAPI {
	boolean registerApp(String appId);

	boolean isWXAppInstalled();

	int getWXAppSupportAPI();

	boolean sendReq(SendMessageToWX.Req req);
}
