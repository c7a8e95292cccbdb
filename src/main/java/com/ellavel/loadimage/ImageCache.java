/*
 * Two-level bitmap cache: an in-memory LRU bounded by bytes, and a folder of image files under
 * FileUtils.sdPath, both keyed by the same string. A static map keeps one instance per folder
 * name, so every caller asking for the same uniqueName shares both levels. Writes go to both
 * levels. Reads are split, so callers can check memory and disk separately.
 */
package com.ellavel.loadimage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.LruCache;

import com.utils.FileUtils;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

/**
 * 图片的内存缓存和磁盘缓存（缓存目录下的一个子目录）
 */
public class ImageCache {
	private static final Map<String, ImageCache> caches = new HashMap<String, ImageCache>();
	private final File mDiskDir;
	/**
	 * The bound is one eighth of the heap limit in bytes: a 64 MB limit gives an 8 MB cache.
	 */
	private final LruCache<String, Bitmap> mMemCache = new LruCache<String, Bitmap>(
			(int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			// Bytes per row times height gives each bitmap's memory size, in the same unit as the
			// bound above.
			return bitmap.getRowBytes() * bitmap.getHeight();
		}
	};

	public static class ImageCacheParams {
		public String uniqueName;

		public ImageCacheParams(String uniqueName) {
			this.uniqueName = uniqueName;
		}
	}

	private ImageCache(ImageCacheParams params) {
		mDiskDir = new File(FileUtils.sdPath + params.uniqueName);
	}

	/** 同一目录只用一个缓存 */
	public static synchronized ImageCache findOrCreateCache(FragmentActivity activity, ImageCacheParams params) {
		// Later calls with the same name get the first instance; the activity plays no part in the
		// key.
		ImageCache cache = caches.get(params.uniqueName);
		if (cache == null) {
			cache = new ImageCache(params);
			caches.put(params.uniqueName, cache);
		}
		return cache;
	}

	private File diskFile(String key) {
		try {
			// The file name is the key's MD5 in hex; BigInteger drops leading zeros, so names can
			// be shorter than 32 characters but still differ per digest.
			byte[] md5 = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
			return new File(mDiskDir, new BigInteger(1, md5).toString(16));
		} catch (Exception e) {
			// If MD5 or UTF-8 is unavailable, the key's hashCode names the file instead.
			return new File(mDiskDir, String.valueOf(key.hashCode()));
		}
	}

	public void addBitmapToCache(String key, Bitmap bitmap) {
		mMemCache.put(key, bitmap);
		File file = diskFile(key);
		// An existing file is not rewritten, so a second add with the same key refreshes only
		// memory.
		if (!file.exists())
			FileUtils.writeToFile(bitmap, file);
	}

	public Bitmap getBitmapFromMemCache(String key) {
		return mMemCache.get(key);
	}

	public Bitmap getBitmapFromDiskCache(String key) {
		File file = diskFile(key);
		// Disk hits are decoded at full size and are not put into memory here.
		return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
	}

	public void clearCaches() {
		mMemCache.evictAll();
		File[] files = mDiskDir.listFiles();
		// listFiles returns null when the folder does not exist yet.
		if (files != null)
			for (File f : files)
				f.delete();
	}
}
