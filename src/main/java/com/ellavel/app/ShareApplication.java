/*
 * Holds process-wide state that other classes read statically. onCreate stores the application
 * instance, then builds an ImageFetcher with 800 and an "images" cache and publishes it as the
 * shared image worker. items and hander_other are not assigned here.
 */
package com.ellavel.app;

import android.app.Application;
import android.os.Handler;

import com.ellavel.entity.Listitem;
import com.ellavel.loadimage.ImageCache;
import com.ellavel.loadimage.ImageFetcher;
import com.ellavel.loadimage.ImageWorker;

import java.util.List;

/**
 * 应用：全局的上下文、图片下载器和文章列表
 */
public class ShareApplication extends Application {
	public static ShareApplication share;
	/** 文章页左右滑动的文章列表 */
	public static List<Listitem> items;
	/** 列表图片的下载器 */
	public static ImageWorker mImageWorker;
	/** 定位结果的接收者 */
	public static Handler hander_other;

	@Override
	public void onCreate() {
		super.onCreate();
		share = this;
		ImageFetcher fetcher = new ImageFetcher(this, 800);
		// The fetcher gets its cache before it is published, so every load through mImageWorker
		// can use the cache.
		fetcher.setImageCache(ImageCache.findOrCreateCache(null, new ImageCache.ImageCacheParams("images")));
		mImageWorker = fetcher;
	}

	public static String getVersion() {
		try {
			// Any failure gives an empty string, including share still being null before onCreate.
			return share.getPackageManager().getPackageInfo(share.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}
}
