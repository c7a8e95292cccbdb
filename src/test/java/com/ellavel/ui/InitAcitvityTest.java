/*
 * Robolectric tests for the launch screen, which starts the push and app-time services, opens the
 * home screen and finishes itself. On launch it also checks the cache timestamp stored under QCHC;
 * when the timestamp is too old it clears cached pages, stored list rows and the in-memory image
 * cache, then stores a new timestamp.
 */
package com.ellavel.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvenix.QuickCamDigitPhone.R;
import com.ellavel.AppTestCase;
import com.ellavel.app.ShareApplication;
import com.ellavel.apptime.AppTimeStatisticsService;
import com.ellavel.dao.DBHelper;
import com.ellavel.push.MPushService;
import com.utils.FileUtils;
import com.utils.PerfHelper;

import java.io.File;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class InitAcitvityTest extends AppTestCase {

	@Test
	public void launcherOpensHomeWithTheServersList() throws Exception {
		serve("{\"home\":{\"shenghuo\":[{\"id\":\"1\",\"title\":\"第一条\",\"des\":\"d\",\"adddate\":\"2014-03-20 09:30\"}]}}");
		// The launcher intent is resolved through the package's manifest, so it checks that
		// InitAcitvity is the launcher entry.
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		InitAcitvity init = launch(launcher);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// The services are expected in this order: MPushService first, then
		// AppTimeStatisticsService.
		assertEquals(MPushService.class.getName(), shadowOf(init).getNextStartedService().getComponent().getClassName());
		assertEquals(AppTimeStatisticsService.class.getName(),
				shadowOf(init).getNextStartedService().getComponent().getClassName());
		final HomeActivity home = next(init);
		assertTrue(init.isFinishing());
		final ListView list = (ListView) home.findViewById(R.id.list_id_list);
		// The served home.shenghuo entry appears as the head row's title, once the adapter has
		// more than one row.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
		TextView title = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.head_item_title);
		assertEquals("第一条", title.getText().toString());
	}

	@Test
	public void aCacheOlderThan15DaysIsClearedAndRestamped() throws Exception {
		// A stored cache timestamp well over 15 days before the current clock, so the launch must
		// treat the cache as stale.
		String old = "2014-01-01 08:00";
		PerfHelper.setInfo("QCHC", old);
		File cached = new File(FileUtils.sdPath + "html/1.html");
		cached.getParentFile().mkdirs();
		cached.createNewFile();
		DBHelper.getDBHelper().insert("shenghuo0", "{}", "shenghuo");
		// Seeds all three caches: an html file, a stored list row and a 2x2 bitmap under key k.
		ShareApplication.mImageWorker.mImageCache.addBitmapToCache("k", Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888));
		// Only onCreate runs, so the clearing is triggered during creation.
		Robolectric.buildActivity(InitAcitvity.class).create();
		// The timestamp changes only after clearing, so waiting for it to change means the cache
		// checks can follow.
		waitFor(() -> !old.equals(PerfHelper.getStringData("QCHC")));
		assertFalse(cached.exists());
		assertEquals(0, DBHelper.getDBHelper().counts("listinfo", "1=1"));
		assertNull(ShareApplication.mImageWorker.mImageCache.getBitmapFromMemCache("k"));
	}
}
