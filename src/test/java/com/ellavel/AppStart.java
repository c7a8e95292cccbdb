/*
 * Runs the app against the stub server with its sample data and follows each activity that a
 * screen starts. It then lays out the last screen at 480x800, prints its visible text, and saves
 * it as a PNG.
 */
package com.ellavel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): the replacement server with its sample data, then the app launched
 * as Android launches it; prints the text of the screen it ends on and writes target/start.png.
 * Not a test: the ordinary test run skips it (its name does not end in Test).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestCase {

	@Test
	public void start() throws Exception {
		// The sample data is read as UTF-8 and served before launch, so the app's first requests
		// find it.
		serve(new String(Files.readAllBytes(Paths.get("stubs/server/sample-data.json")), StandardCharsets.UTF_8));
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity screen = launch(launcher);
		// Advancing the main looper three seconds runs posted and delayed work, which may start
		// further activities.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent started;
		// Each started activity is launched in turn and becomes screen, so the loop ends on the
		// last one in the chain.
		while ((started = shadowOf(screen).getNextStartedActivity()) != null) {
			System.out.println("started " + started);
			screen = launch(started);
		}
		final View root = screen.findViewById(android.R.id.content);
		final ListView list = findList(root);
		if (list != null)
			waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
		// The pause and final idle let late posts such as image loads land before drawing.
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		// Measuring and laying out by hand fixes the view size to match the 480x800 bitmap.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		System.out.println("=== " + screen.getClass().getName());
		printText(root);
		Bitmap bmp = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		File out = new File("target/start.png");
		FileOutputStream fos = new FileOutputStream(out);
		bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
		fos.close();
		System.out.println("=== picture: " + out.getAbsolutePath());
	}

	static ListView findList(View v) {
		// Depth-first search that returns the first ListView, or null when there is none.
		if (v instanceof ListView)
			return (ListView) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ListView l = findList(((ViewGroup) v).getChildAt(i));
				if (l != null)
					return l;
			}
		return null;
	}

	static void printText(View v) {
		// A hidden view skips its whole subtree. Non-empty TextView texts print in tree order.
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			System.out.println(((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				printText(((ViewGroup) v).getChildAt(i));
	}
}
