/*
 * Checks that a download started off the main thread stores the image in the image folder under a
 * name made from its URL, and hands the picture to a main-looper Handler. A second download after
 * the server is stopped and cleared must still deliver the same 32-pixel-wide picture.
 */
package com.ellavel.datasource;

import static org.junit.Assert.*;

import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ellavel.AppTestCase;
import com.ellavel.dao.Urls;
import com.ellavel.entity.DataTransport;
import com.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ImageLoadUtilsTest extends AppTestCase {
	/**
	 * Filled on the main looper by popup, one entry per delivered message in arrival order, so the
	 * test reads the first download at index 0 and the second at index 1.
	 */
	final List<DataTransport> got = new ArrayList<DataTransport>();
	final Handler popup = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			got.add((DataTransport) msg.obj);
		}
	};

	void download(final String url) throws Exception {
		Thread t = new Thread(() -> ImageLoadUtils.downloadFile(url, popup));
		t.start();
		t.join();
		// n is taken after join, so the wait ends only once this download's message has been
		// handled on the main looper. For example, with one earlier result n is 2.
		final int n = got.size() + 1;
		waitFor(() -> got.size() == n);
	}

	@Test
	public void downloadsOnceIntoTheImageFolderAndHandsOverThePicture() throws Exception {
		serve("{}");
		String url = Urls.main + "/img/big.png";
		download(url);
		assertTrue(new File(FileUtils.sdPath + "image/" + FileUtils.converPathToName(url)).exists());
		assertEquals(32, ((BitmapDrawable) got.get(0).bit).getBitmap().getWidth());
		server.stop();
		server = null;
		download(url);
		assertEquals(32, ((BitmapDrawable) got.get(1).bit).getBitmap().getWidth());
	}
}
