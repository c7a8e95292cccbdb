package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat SDK: an image to share.
 */
public class WXImageObject implements WXMediaMessage.IMediaObject {
	public String imageUrl;
}
