/*
 * Loads a bitmap for an ImageView off the main thread. A memory-cache hit is shown at once.
 * Otherwise a task on a shared three-thread pool tries the disk cache, then the subclass's
 * processBitmap, stores any result in both cache levels and posts it back to be shown with a short
 * fade. A static weak map holds the latest data requested for each view, and a result is shown
 * only if it still matches, so reused list rows show their newest request. Without setImageCache
 * nothing is cached and every load calls processBitmap.
 */
package com.ellavel.loadimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 在后台取图片（先查缓存）并显示到ImageView上
 */
public abstract class ImageWorker {
	/**
	 * Weak keys let views that are no longer referenced drop out without explicit cleanup; the map
	 * is static, so all workers share it.
	 */
	private static final Map<ImageView, Object> pending = new WeakHashMap<ImageView, Object>();
	private static final ExecutorService executor = Executors.newFixedThreadPool(3);
	public ImageCache mImageCache;
	protected Context mContext;
	private boolean mFadeInBitmap = true;

	protected ImageWorker(Context context) {
		mContext = context;
	}

	public void loadImage(final Object data, final ImageView imageView) {
		if (data == null || imageView == null)
			return;
		final String key = String.valueOf(data);
		Bitmap bitmap = mImageCache == null ? null : mImageCache.getBitmapFromMemCache(key);
		if (bitmap != null) {
			// Clears any earlier pending request so a slower task for old data cannot replace this
			// image.
			cancelWork(imageView);
			imageView.setImageBitmap(bitmap);
			return;
		}
		synchronized (pending) {
			// A newer call for the same view overwrites the entry, which makes older tasks skip
			// their work or their display.
			pending.put(imageView, data);
		}
		executor.execute(new Runnable() {
			public void run() {
				// Skips the work if the view was cancelled or rebound to other data before the
				// task started.
				if (!isPending(imageView, data))
					return;
				Bitmap bitmap = mImageCache == null ? null : mImageCache.getBitmapFromDiskCache(key);
				if (bitmap == null) {
					try {
						bitmap = processBitmap(data);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (bitmap != null && mImageCache != null)
					mImageCache.addBitmapToCache(key, bitmap);
				final Bitmap result = bitmap;
				Utils.h.post(new Runnable() {
					public void run() {
						// Checked again here because the view may have been rebound while loading;
						// a null result leaves the view as it was.
						if (result != null && isPending(imageView, data)) {
							cancelWork(imageView);
							setImageBitmap(imageView, result);
						}
					}
				});
			}
		});
	}

	private static boolean isPending(ImageView imageView, Object data) {
		synchronized (pending) {
			// Compared with equals, so two requests with equal data, such as the same URL string,
			// count as the same request.
			return data.equals(pending.get(imageView));
		}
	}

	private void setImageBitmap(ImageView imageView, Bitmap bitmap) {
		imageView.setImageDrawable(new BitmapDrawable(mContext.getResources(), bitmap));
		if (mFadeInBitmap) {
			AlphaAnimation fade = new AlphaAnimation(0f, 1f);
			// 200 ms fade from transparent to opaque.
			fade.setDuration(200);
			imageView.startAnimation(fade);
		}
	}

	/** 取消这个ImageView上还没完成的加载 */
	public static void cancelWork(ImageView imageView) {
		synchronized (pending) {
			pending.remove(imageView);
		}
	}

	public void setImageCache(ImageCache cache) {
		mImageCache = cache;
	}

	public ImageCache getImageCache() {
		return mImageCache;
	}

	public void setImageFadeIn(boolean fadeIn) {
		mFadeInBitmap = fadeIn;
	}

	/** 在后台线程取得图片 */
	protected abstract Bitmap processBitmap(Object data) throws Exception;
}
