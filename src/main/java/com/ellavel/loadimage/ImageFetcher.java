/*
 * Image loader whose background step downloads the URL given as data into memory and decodes it
 * scaled down to the resizer's target size.
 */
package com.ellavel.loadimage;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 从网络下载图片
 */
public class ImageFetcher extends ImageResizer {

	public ImageFetcher(Context context, int imageSize) {
		super(context, imageSize);
	}

	@Override
	protected Bitmap processBitmap(Object data) throws Exception {
		// data is turned into a URL with String.valueOf, so it must be a full absolute URL.
		HttpURLConnection conn = (HttpURLConnection) new URL(String.valueOf(data)).openConnection();
		try {
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0)
				out.write(buf, 0, n);
			in.close();
			return decodeSampledBitmap(out.toByteArray());
		} finally {
			// disconnect runs even when reading or decoding throws; the exception still propagates
			// to ImageWorker.
			conn.disconnect();
		}
	}
}
