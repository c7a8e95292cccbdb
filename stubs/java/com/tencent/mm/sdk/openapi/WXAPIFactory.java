/*
 * Finds the WeChat package and sends shares to it by Intent.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

/**
 * Stand-in for the WeChat SDK: asks the PackageManager for the WeChat package and hands a message
 * to it by an Intent.
 */
public class WXAPIFactory {
	static final String PACKAGE = "com.tencent.mm";

	public static IWXAPI createWXAPI(final Context context, final String appId, boolean checkSignature) {
		return new IWXAPI() {
			// Unlike the SDK, registers nothing: ignores the id and only reports whether WeChat is
			// installed.
			public boolean registerApp(String id) {
				return isWXAppInstalled();
			}

			PackageInfo info() {
				try {
					return context.getPackageManager().getPackageInfo(PACKAGE, 0);
				} catch (Exception e) {
					return null;
				}
			}

			public boolean isWXAppInstalled() {
				return info() != null;
			}

			public int getWXAppSupportAPI() {
				PackageInfo info = info();
				return info == null ? 0 : info.versionCode;
			}

			public boolean sendReq(SendMessageToWX.Req req) {
				Intent intent = new Intent(Intent.ACTION_SEND).setPackage(PACKAGE)
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("appid", appId)
						.putExtra("transaction", req.transaction).putExtra("scene", req.scene)
						.putExtra("title", req.message.title).putExtra("description", req.message.description)
						.putExtra("thumbData", req.message.thumbData);
				if (req.message.mediaObject instanceof WXWebpageObject)
					intent.putExtra("url", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
				else if (req.message.mediaObject instanceof WXImageObject)
					intent.putExtra("imageUrl", ((WXImageObject) req.message.mediaObject).imageUrl);
				try {
					context.startActivity(intent);
					return true;
				} catch (Exception e) {
					return false;
				}
			}
		};
	}
}
