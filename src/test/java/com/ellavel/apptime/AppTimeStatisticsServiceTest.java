/*
 * Tests the app-time service through the database and stub server. A start opens an app row with
 * mark 1, and destroy sets it to 0. An upload deletes rows only after the server answers.
 * Destroying the service ends its upload timer.
 */
package com.ellavel.apptime;

import static org.junit.Assert.*;

import com.ellavel.AppTestCase;
import com.ellavel.dao.DBHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

public class AppTimeStatisticsServiceTest extends AppTestCase {

	@Test
	public void aStartRecordsAnAppRowThatTheStopCloses() throws Exception {
		ServiceController<AppTimeStatisticsService> c = Robolectric.buildService(AppTimeStatisticsService.class)
				.create().startCommand(0, 1);
		assertEquals("1", DBHelper.getDBHelper().select("apptime", "mark", "type=?", new String[] { "app" }));
		c.destroy();
		assertEquals("0", DBHelper.getDBHelper().select("apptime", "mark", "type=?", new String[] { "app" }));
	}

	@Test
	public void thePostDeletesTheRowsOnlyWhenItSucceeds() throws Exception {
		final AppTimeStatisticsService service = Robolectric.buildService(AppTimeStatisticsService.class).create()
				.startCommand(0, 1).get();
		ApptimePost.post(service.gettime(), service.handler);
		// No server is running yet, so this post is expected to fail and keep the single row.
		// waitFor with a true condition just drains the main looper once.
		waitFor(() -> true);
		assertEquals(1, DBHelper.getDBHelper().counts("apptime", "1=1"));
		serve("{}");
		ApptimePost.post(service.gettime(), service.handler);
		waitFor(() -> DBHelper.getDBHelper().counts("apptime", "1=1") == 0);
		assertEquals("app", server.posted("apptime").get(0).getString("type"));
	}

	static int timers() {
		int n = 0;
		// Counts live threads carrying java.util.Timer's default name prefix, so a timer left
		// running keeps the count above its starting value.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getName().startsWith("Timer-") && t.isAlive())
				n++;
		return n;
	}

	@Test
	public void theUploadTimerEndsWithTheService() throws Exception {
		final int before = timers();
		Robolectric.buildService(AppTimeStatisticsService.class).create().startCommand(0, 1).destroy();
		waitFor(() -> timers() == before);
	}
}
