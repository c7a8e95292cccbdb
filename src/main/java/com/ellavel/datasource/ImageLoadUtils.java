/*
 * Downloads an image URL once into the image/ folder under FileUtils.sdPath, with the file named
 * by FileUtils.converPathToName. If a Handler is given, it hands the decoded picture to it inside
 * a DataTransport. The network I/O runs on the calling thread.
 */
package com.ellavel.datasource;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;

import com.ellavel.app.ShareApplication;
import com.ellavel.entity.DataTransport;
import com.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * 把图片下载到缓存目录image/下
 */
public class ImageLoadUtils {

	/** 下载（已有时不再下载）；handler不为空时把图片发给它 */
	public static void downloadFile(String url, Handler handler) {
		File file = new File(FileUtils.sdPath + "image/" + FileUtils.converPathToName(url));
		try {
			if (!file.exists()) {
				file.getParentFile().mkdirs();
				// Bytes go to a .tmp file and are renamed only after the copy finishes, so an
				// interrupted download never leaves a partial file under the final name for the
				// exists check to accept.
				File tmp = new File(file.getPath() + ".tmp");
				InputStream in = new URL(url).openStream();
				FileOutputStream out = new FileOutputStream(tmp);
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) > 0)
					out.write(buf, 0, n);
				out.close();
				in.close();
				tmp.renameTo(file);
			}
			if (handler != null) {
				DataTransport dt = new DataTransport();
				// If the file cannot be decoded, decodeFile returns null and the message still
				// carries a drawable with no bitmap.
				dt.bit = new BitmapDrawable(ShareApplication.share.getResources(), BitmapFactory.decodeFile(file.getPath()));
				Message msg = handler.obtainMessage();
				msg.obj = dt;
				handler.sendMessage(msg);
			}
		} catch (Exception e) {
			// Any failure is only logged, and no message is sent in that case.
			e.printStackTrace();
		}
	}
}
