/*
 * Handles files in a cache folder on external storage. It turns URLs into file names, checks
 * whether a file exists, formats sizes, and saves bitmaps there as PNG.
 */
package com.utils;

import android.graphics.Bitmap;
import android.os.Environment;

import com.cyvenix.QuickCamDigitPhone.R;
import com.ellavel.app.ShareApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;

/**
 * SD卡上的缓存文件
 */
public class FileUtils {
	/** 缓存目录，以"/"结尾 */
	public static String sdPath = Environment.getExternalStorageDirectory() + "/"
			+ ShareApplication.share.getString(R.string.cache_dir) + "/";

	/** 把网址变成文件名 */
	public static String converPathToName(String path) {
		// Each of / : ? & = becomes _, so a/b?x=1 maps to a_b_x_1.
		return path.replaceAll("[/:?&=]", "_");
	}

	/** 缓存目录下的文件是否存在 */
	public static boolean isFileExist(String name) {
		return new File(sdPath + name).exists();
	}

	public static String formatFileSize(long size) {
		DecimalFormat df = new DecimalFormat("#.##");
		// Sizes below 1 MiB show in kb with up to two decimals, so 1536 gives 1.5kb. Larger sizes
		// show in M, so 3145728 gives 3M.
		if (size < 1024 * 1024)
			return df.format(size / 1024.0) + "kb";
		return df.format(size / (1024.0 * 1024.0)) + "M";
	}

	/** 把图片存到缓存目录的image/下 */
	public static void writeToFile(Bitmap bitmap, String path) {
		writeToFile(bitmap, new File(sdPath + "image/" + converPathToName(path)));
	}

	/** 把图片以PNG存到file */
	public static void writeToFile(Bitmap bitmap, File file) {
		// Parent folders are created first so the stream can open. Write errors are printed rather
		// than thrown.
		file.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
