/*
 * Decodes image bytes in two passes, first reading bounds only and then decoding pixels with a
 * power-of-two inSampleSize.
 */
package com.ellavel.loadimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 按需要的尺寸缩小解码图片
 */
public abstract class ImageResizer extends ImageWorker {
	protected int mImageSize;

	protected ImageResizer(Context context, int imageSize) {
		super(context);
		mImageSize = imageSize;
	}

	/** 解码图片数据，宽高都不明显大于mImageSize */
	protected Bitmap decodeSampledBitmap(byte[] data) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		int inSampleSize = 1;
		// inSampleSize doubles while halving again would still leave either side at least
		// mImageSize: a 1000x800 image with size 200 gets 4 (250x200), and a size of 0 or less
		// disables scaling.
		while (mImageSize > 0 && (options.outWidth / (inSampleSize * 2) >= mImageSize
				|| options.outHeight / (inSampleSize * 2) >= mImageSize))
			inSampleSize *= 2;
		options.inJustDecodeBounds = false;
		options.inSampleSize = inSampleSize;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}
}
