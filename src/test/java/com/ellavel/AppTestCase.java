package com.ellavel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.ellavel.dao.DBHelper;
import com.ellavel.weather.MyDBHelper;
import com.utils.PerfHelper;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.NewsServer;

/**
 * Base of the app's tests: the replacement server on the app's port with the test's own data, fresh
 * app singletons for each test, and a wait that runs the main looper while worker threads finish.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	protected NewsServer server;

	/** Also plays the installer: the city database goes where MyDBHelper opens it. */
	@Before
	public void resetSingletons() throws Exception {
		set(DBHelper.class, "helper", null);
		set(PerfHelper.class, "sp", null);
		File lib = new File("/data/data/" + RuntimeEnvironment.getApplication().getPackageName() + "/lib");
		lib.mkdirs();
		// Replaced on every run, so each test starts from the same city database.
		Files.copy(Paths.get("src/main/lib/libResidence.db.so"), new File(lib, "libResidence.db.so").toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		set(MyDBHelper.class, "db", null);
	}

	@After
	public void stopServer() {
		if (server != null)
			server.stop();
	}

	protected NewsServer serve(String json) throws Exception {
		// One server per test; stopServer ends it after the test.
		server = NewsServer.start(8088, json);
		return server;
	}

	static void set(Class<?> c, String name, Object value) throws Exception {
		// getDeclaredField finds only fields declared by c itself, and set(null, ...) needs a
		// static field.
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	/** Runs the main looper until cond is true (at most 10 s). */
	public static void waitFor(Callable<Boolean> cond) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Idles before each check so posted work runs first. cond is checked at least once,
			// even near the deadline.
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.call())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting");
			// The pause gives worker threads time to progress between checks.
			Thread.sleep(20);
		}
	}

	/** Starts the activity the intent resolves to, as Android does (created, started, resumed). */
	@SuppressWarnings("unchecked")
	public static <A extends Activity> A launch(Intent intent) throws Exception {
		// Resolution goes through the manifest, so intent filters decide the class.
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
		if (info == null)
			throw new AssertionError("no activity answers " + intent);
		Class<A> c = (Class<A>) Class.forName(info.activityInfo.name);
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	/** Starts the activity that a started the last, as Android does. */
	public static <A extends Activity> A next(Activity a) throws Exception {
		// Takes the intent off the queue, so a second call gets the next one.
		Intent intent = shadowOf(a).getNextStartedActivity();
		if (intent == null)
			throw new AssertionError("nothing started from " + a);
		return launch(intent);
	}
}
