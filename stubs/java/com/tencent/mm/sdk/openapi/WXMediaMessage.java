package com.tencent.mm.sdk.openapi;

import android.graphics.Bitmap;

import com.tencent.mm.sdk.platformtools.Util;

/**
 * Stand-in for the WeChat SDK: a message with title, description, thumbnail and a web page or
 * an image.
 */
public class WXMediaMessage {
	public String title, description;
	public byte[] thumbData;
	public IMediaObject mediaObject;

	public interface IMediaObject {
	}

	public WXMediaMessage() {
	}

	public WXMediaMessage(IMediaObject object) {
		mediaObject = object;
	}

	public void setThumbImage(Bitmap bitmap) {
		// SDK uses JPEG, not PNG.
		thumbData = Util.bmpToByteArray(bitmap, false);
	}
}
