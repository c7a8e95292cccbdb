/*
 * Robolectric tests for the picture set screen PicInfoActivity. Each test serves a set of pictures
 * keyed by an id, opens the screen with the item a picture list would send, and drives it by
 * clicks and synthesized finger events. touch builds multi-pointer MotionEvents on one shared
 * clock held in down and t, and drag, doubleTap and pinch combine touches into gestures. page
 * finds the pager child for a page index, and shown measures where its picture lies in view
 * widths, so zoom and pan can be checked as numbers. Other tests cover the cache, error toasts,
 * favourites, download, sharing, comments and the apptime row.
 */
package com.ellavel.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvenix.QuickCamDigitPhone.R;
import com.ellavel.AppTestCase;
import com.ellavel.baseview.ImageDetailViewPager;
import com.ellavel.dao.DBHelper;
import com.ellavel.dao.Urls;
import com.ellavel.entity.Listitem;
import com.ellavel.zoom.GestureImageView;
import com.utils.FileUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PicInfoActivityTest extends AppTestCase {
	/**
	 * 55 characters long, so the weibo share has to cut it to its first 50 and append dots.
	 */
	static final String LONG_DES = "柳树发芽了一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十";
	/**
	 * Set 301 has two pictures with relative icon paths; the first uses LONG_DES as its
	 * description.
	 */
	static final String DATA = "{\"pictures\":{\"301\":["
			+ "{\"icon\":\"/img/a.png\",\"title\":\"湖边\",\"des\":\"" + LONG_DES + "\",\"id\":\"1\",\"author\":\"甲\",\"quote\":\"投稿\"},"
			+ "{\"icon\":\"/img/b.png\",\"title\":\"山路\",\"des\":\"花\",\"id\":\"2\",\"author\":\"乙\",\"quote\":\"来信\"}]}}";

	/**
	 * The screen opened last; text, click, page and touch all act on it.
	 */
	PicInfoActivity a;
	/**
	 * Event clock in milliseconds: t moves forward with every event and gesture, and down keeps
	 * the time of the latest ACTION_DOWN, since MotionEvent.obtain needs both.
	 */
	long down, t = 1000;

	/** What the picture list sends. */
	static Intent open(String nid) {
		Listitem li = new Listitem();
		// nid and n_mark both carry the set id; the title later becomes the favourite's title and
		// the mail subject, and u_date the shown date.
		li.nid = li.n_mark = nid;
		li.title = "春日风景";
		li.des = "读者投稿";
		li.u_date = "2014-03-16 12:00";
		return new Intent(RuntimeEnvironment.getApplication().getString(R.string.activity_pic)).putExtra("item", li);
	}

	PicInfoActivity openSet(String nid) throws Exception {
		a = launch(open(nid));
		// The adapter appears only once the set has been read from the cache or the server.
		waitFor(() -> a.mAdapter != null);
		return a;
	}

	String text(int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	void click(int id) {
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	GestureImageView page(int i) throws Exception {
		final ViewGroup pager = a.mViewPager;
		// Pager children are not in page order, so the child whose left edge is at i times the
		// pager width is page i; with a 320-pixel pager, page 1 has its left edge at 320. The test
		// fails if no child sits there.
		for (int c = 0; c < pager.getChildCount(); c++) {
			if (pager.getChildAt(c).getLeft() == i * pager.getWidth()) {
				final GestureImageView v = (GestureImageView) pager.getChildAt(c).findViewById(com.ellavel.wb.R.id.imageView);
				// Also waits for the picture to be loaded, which later measurements need.
				waitFor(() -> v.getDrawable() != null);
				return v;
			}
		}
		throw new AssertionError("no page " + i);
	}

	/** The picture's place on the view, in view widths. */
	static RectF shown(GestureImageView v) {
		Drawable d = v.getDrawable();
		RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		// The drawable's own bounds are mapped through the view's image matrix to where they land,
		// then each edge is divided by the view width. A picture fitted to the width spans 0 to 1;
		// at double zoom its width is 2.
		v.getImageMatrix().mapRect(r);
		return new RectF(r.left / v.getWidth(), r.top / v.getWidth(), r.right / v.getWidth(), r.bottom / v.getWidth());
	}

	/** A finger event on the screen; xy holds x, y of each pointer. */
	void touch(int action, float... xy) {
		// Pointers come as consecutive x, y pairs, so four floats make two pointers.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			pp[i] = new MotionEvent.PointerProperties();
			// Ids equal the indexes, so the second finger is always pointer 1.
			pp[i].id = i;
			pp[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			pc[i] = new MotionEvent.PointerCoords();
			pc[i].x = xy[2 * i];
			pc[i].y = xy[2 * i + 1];
			pc[i].pressure = pc[i].size = 1;
		}
		// Every event of a gesture carries the down time of its first ACTION_DOWN.
		if (action == MotionEvent.ACTION_DOWN)
			down = t;
		// Sent through the activity so the window's views receive it as a real touch, with
		// precision 1 on both axes and no meta state, buttons or flags.
		a.dispatchTouchEvent(MotionEvent.obtain(down, t, action, n, pp, pc, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0));
		// Ten milliseconds between events: moves of 20 pixels per step run at 2000 pixels per
		// second.
		t += 10;
	}

	void drag(float from, float to) {
		// A horizontal drag at height 200 with a move every 20 pixels.
		touch(MotionEvent.ACTION_DOWN, from, 200);
		for (float x : steps(from, to, 20))
			touch(MotionEvent.ACTION_MOVE, x, 200);
		touch(MotionEvent.ACTION_UP, to, 200);
		// t jumps a second ahead so the next gesture starts well after this one ended.
		t += 1000;
		// a second later the screen has drawn the pager's frames to their end
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Canvas screen = new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));
		a.getWindow().getDecorView().draw(screen);
		a.getWindow().getDecorView().draw(screen);
	}

	/** from, from ± step, ... to */
	static float[] steps(float from, float to, float step) {
		// The length is the distance divided by step, rounded down, plus one. From 260 to 60 by 20
		// this gives 11 values: 260, 240, ..., 60. The last value equals to only when the distance
		// is a multiple of step, and equal ends give just from.
		float[] s = new float[(int) (Math.abs(to - from) / step) + 1];
		for (int i = 0; i < s.length; i++)
			s[i] = from + Math.signum(to - from) * step * i;
		return s;
	}

	void doubleTap() {
		touch(MotionEvent.ACTION_DOWN, 160, 200);
		touch(MotionEvent.ACTION_UP, 160, 200);
		t += 100;
		// The second tap goes down 120 ms after the first one did and 110 ms after it lifted.
		touch(MotionEvent.ACTION_DOWN, 160, 200);
		touch(MotionEvent.ACTION_UP, 160, 200);
		t += 1000;
	}

	/** Two fingers on a diagonal through (160, 200), each d from the middle, moved from d = from to d = to. */
	void pinch(float from, float to) {
		// The pointer index goes in the action's index bits, so these POINTER_DOWN and POINTER_UP
		// events name finger 1.
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		// The first finger lands alone and the second joins at the opposite corner. pinch(60, 140)
		// starts the fingers about 170 pixels apart (2·60·√2) and ends them about 396 apart,
		// roughly 2.33 times.
		touch(MotionEvent.ACTION_DOWN, 160 - from, 200 - from);
		touch(MotionEvent.ACTION_POINTER_DOWN | second, 160 - from, 200 - from, 160 + from, 200 + from);
		for (float d : steps(from, to, 10))
			touch(MotionEvent.ACTION_MOVE, 160 - d, 200 - d, 160 + d, 200 + d);
		touch(MotionEvent.ACTION_POINTER_UP | second, 160 - to, 200 - to, 160 + to, 200 + to);
		touch(MotionEvent.ACTION_UP, 160 - to, 200 - to);
		t += 1000;
	}

	@Test
	public void opensTheSetAndItsTapHidesAndShowsTheText() throws Exception {
		serve(DATA);
		openSet("301");
		assertEquals(2, a.mViewPager.getAdapter().getCount());
		assertEquals("湖边", text(R.id.draw_title));
		assertEquals(LONG_DES, text(R.id.draw_content));
		assertEquals("甲", text(R.id.draw_zuozhe));
		assertEquals("投稿", text(R.id.draw_laizhi));
		assertEquals("2014-03-16 12:00", text(R.id.draw_date));
		assertEquals("1/2", text(R.id.draw_title_nu));
		// page(1) also waits for the second picture to load.
		assertNotNull(page(1).getDrawable());
		ImageDetailViewPager.OnViewListener tap = null;
		// The pager's tap listener is private, so it is found by its type through reflection.
		for (Field f : ImageDetailViewPager.class.getDeclaredFields()) {
			if (f.getType() == ImageDetailViewPager.OnViewListener.class) {
				f.setAccessible(true);
				tap = (ImageDetailViewPager.OnViewListener) f.get(a.mViewPager);
			}
		}
		// One confirmed single tap hides the title bar and the text panel, and the next tap shows
		// them again.
		tap.onSingleTapConfirmed();
		assertEquals(View.GONE, a.title.getVisibility());
		assertEquals(View.GONE, a.text_cont.getVisibility());
		tap.onSingleTapConfirmed();
		assertEquals(View.VISIBLE, a.title.getVisibility());
		assertEquals(View.VISIBLE, a.text_cont.getVisibility());
	}

	@Test
	public void theSetIsReadFromTheCacheOnceLoaded() throws Exception {
		serve(DATA);
		// The first opening loads set 301 from the server; with the server stopped and dropped,
		// the second opening can only read what the first one stored.
		openSet("301").finish();
		server.stop();
		server = null;
		openSet("301");
		assertEquals("湖边", text(R.id.draw_title));
		assertEquals("1/2", text(R.id.draw_title_nu));
	}

	@Test
	public void anEmptySetABadCacheOrNoServerShowTheirToasts() throws Exception {
		serve(DATA);
		// An id with no set in the served data gives the no-list toast.
		launch(open("999"));
		waitFor(() -> "无列表数据返回".equals(ShadowToast.getTextOfLatestToast()));
		// A non-JSON value is stored under "3020" in the picture table; the test expects opening
		// 302 to read it and fail with a JSONArray error.
		DBHelper.getDBHelper().insert("3020", "坏数据", "picture");
		launch(open("302"));
		waitFor(() -> ShadowToast.getTextOfLatestToast().contains("JSONArray"));
		server.stop();
		server = null;
		// With no server at all, the connection error's message reaches the toast.
		launch(open("303"));
		waitFor(() -> ShadowToast.getTextOfLatestToast().contains("refused"));
	}

	@Test
	public void swipingPagesAndZoomingThePicture() throws Exception {
		serve(DATA);
		openSet("301");
		// A 200-pixel leftward drag turns to the second page, and the pager then rests scrolled
		// exactly one width, 320.
		drag(260, 60);
		assertEquals(1, a.mViewPager.getCurrentItem());
		assertEquals(320, a.mViewPager.getScrollX());
		assertEquals("山路", text(R.id.draw_title));
		assertEquals("2/2", text(R.id.draw_title_nu));
		GestureImageView v = page(1);
		// The fitted width is 1; a double tap doubles it to 2, and a second double tap brings it
		// back to 1.
		assertEquals(1f, shown(v).width(), 0.01f);
		doubleTap();
		assertEquals(2f, shown(v).width(), 0.01f);
		doubleTap();
		assertEquals(1f, shown(v).width(), 0.01f);
		pinch(60, 140);
		assertTrue(shown(v).width() > 1.5f);
	}

	@Test
	public void zoomStaysWithinItsLimitsAndPansUpToTheEdgeBeforePaging() throws Exception {
		serve(DATA);
		openSet("301");
		GestureImageView v = page(0);
		// Two pinches out stop at the upper limit of 3 view widths; three pinches in stop at the
		// lower limit of 1.
		pinch(60, 140);
		pinch(60, 140);
		assertEquals(3f, shown(v).width(), 0.01f);
		pinch(140, 60);
		pinch(140, 60);
		pinch(140, 60);
		assertEquals(1f, shown(v).width(), 0.01f);
		doubleTap();
		// Double-tapping the middle at 2x leaves the left edge at -0.5, so the picture is centred.
		assertEquals(-0.5f, shown(v).left, 0.01f);
		// At 2x a 140-pixel drag pans the picture, not the pager: left goes from -0.5 by 140/320 =
		// 0.4375 to about -0.94.
		drag(160, 20);
		assertEquals(0, a.mViewPager.getCurrentItem());
		assertEquals(-0.94f, shown(v).left, 0.01f);
		// A further 20 pixels is 0.0625 of a width, which brings the right edge (left plus 2) from
		// 1.0625 exactly to 1, so the pager still does not turn.
		drag(300, 280);
		assertEquals(0, a.mViewPager.getCurrentItem());
		assertEquals(1f, shown(v).right, 0.01f);
		// With the picture at its right edge, the next leftward drag turns the pager to page 2.
		drag(300, -60);
		assertEquals(1, a.mViewPager.getCurrentItem());
		assertEquals("2/2", text(R.id.draw_title_nu));
	}

	@Test
	public void favouriteBothWays() throws Exception {
		serve(DATA);
		openSet("301");
		click(R.id.title_fav);
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		// The favourite row records the set id, show_type 1 and the item's title.
		assertEquals(1, DBHelper.getDBHelper().counts("listitemfa", "n_mark='301' and show_type='1' and title='春日风景'"));
		openSet("301");
		// Reopening reads the favourite state and shows the faved button background.
		assertEquals(R.drawable.faved_btn, shadowOf(a.fav_btn.getBackground()).getCreatedFromResId());
		click(R.id.title_fav);
		assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
		assertEquals(0, DBHelper.getDBHelper().counts("listitemfa", "n_mark='301'"));
	}

	@Test
	public void downloadSavesTheLoadedPictureOrSaysItIsNotLoadedYet() throws Exception {
		// Set 301's icon /none.png is not served as a picture, so it never loads; set 302's icon
		// is.
		serve("{\"pictures\":{\"301\":[{\"icon\":\"/none.png\",\"title\":\"t\",\"des\":\"d\",\"id\":\"1\"}],"
				+ "\"302\":[{\"icon\":\"/img/c.png\",\"title\":\"t\",\"des\":\"d\",\"id\":\"2\"}]}}");
		openSet("301");
		click(R.id.title_xiazai);
		assertEquals(a.getString(com.ellavel.wb.R.string.draw_load_toast), ShadowToast.getTextOfLatestToast());
		// With no loaded picture, download only toasts and writes no file.
		assertFalse(new File(FileUtils.sdPath + "image/" + FileUtils.converPathToName("/none.png")).exists());
		openSet("302");
		// page(0) waits for set 302's picture to load before downloading.
		page(0);
		click(R.id.title_xiazai);
		// The file lands in image/ under FileUtils.sdPath, named by converPathToName from the icon
		// path, and afterwards the latest dialog is no longer showing.
		assertTrue(new File(FileUtils.sdPath + "image/" + FileUtils.converPathToName("/img/c.png")).exists());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void sharesToWeixinByMailAndToWeibo() throws Exception {
		serve(DATA);
		Application app = RuntimeEnvironment.getApplication();
		// Installs a package named com.tencent.mm with a set versionCode, so the share menu's item
		// 4 can send to it.
		PackageInfo wx = new PackageInfo();
		wx.packageName = "com.tencent.mm";
		wx.versionCode = 0x21020001;
		shadowOf(app.getPackageManager()).installPackage(wx);
		openSet("301");
		click(R.id.title_share);
		// Item 4 sends to that package with the full image URL, the picture title and scene 0.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
		Intent[] got = new Intent[1];
		waitFor(() -> (got[0] = shadowOf(a).getNextStartedActivity()) != null);
		assertEquals("com.tencent.mm", got[0].getPackage());
		assertEquals(Urls.main + "/img/a.png", got[0].getStringExtra("imageUrl"));
		assertEquals("湖边", got[0].getStringExtra("title"));
		assertEquals(0, got[0].getIntExtra("scene", -1));

		// The picture is loaded and downloaded first, since the mail share attaches the saved
		// file.
		page(0);
		click(R.id.title_xiazai);
		click(R.id.title_share);
		// Item 6 builds a send intent. Its subject is the item title and its text is the title
		// plus a link made of the server base, /s/ and the set id. Its stream is the uri of the
		// downloaded file.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(6);
		waitFor(() -> (got[0] = shadowOf(a).getNextStartedActivity()) != null);
		Intent mail = got[0];
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("春日风景", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("  春日风景 http://127.0.0.1:8088/s/301", mail.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(Uri.fromFile(new File(FileUtils.sdPath + "image/" + FileUtils.converPathToName("/img/a.png"))),
				mail.getParcelableExtra(Intent.EXTRA_STREAM));

		click(R.id.title_share);
		// Item 0 opens the weibo share screen with sname sina, the picture title with the first 50
		// characters of the description and five dots, and the relative icon path.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent weibo = shadowOf(a).getNextStartedActivity();
		assertEquals(app.getString(com.ellavel.wb.R.string.activity_share), weibo.getAction());
		assertEquals("sina", weibo.getStringExtra("sname"));
		assertEquals("湖边 " + LONG_DES.substring(0, 50) + ".....", weibo.getStringExtra("shorturl"));
		assertEquals("/img/a.png", weibo.getStringExtra("picurl"));
	}

	@Test
	public void commentsLinkOpensTheSetsCommentList() throws Exception {
		serve(DATA);
		openSet("301");
		// The comments link passes the set id as id.
		click(R.id.title_pl);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(a.getString(com.ellavel.wb.R.string.activity_article_comment_list), i.getAction());
		assertEquals("301", i.getStringExtra("id"));
	}

	@Test
	public void readingTimeIsRecordedOnPauseAndEnd() throws Exception {
		serve(DATA);
		ActivityController<PicInfoActivity> c = Robolectric.buildActivity(PicInfoActivity.class, open("301")).setup();
		// A real one-second sleep makes the wall-clock start and end times differ.
		Thread.sleep(1000);
		// Pausing writes a single apptime row with mark 1 for the article type, set 301 and open
		// mode net.
		c.pause();
		String[] row = apptime();
		assertEquals("article/301/net/1", row[0]);
		assertNotEquals(row[1], row[2]);
		// After stop and destroy the same single row has mark 0.
		c.stop().destroy();
		assertEquals("article/301/net/0", apptime()[0]);
	}

	static String[] apptime() {
		// Joins type, aid, open_mode and mark with slashes into one key and returns it with the
		// start and end times; it asserts that the table holds exactly one row.
		Cursor c = DBHelper.getDBHelper().getReadableDatabase().rawQuery(
				"select type||'/'||aid||'/'||open_mode||'/'||mark, s_time, e_time from apptime", null);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		String[] row = { c.getString(0), c.getString(1), c.getString(2) };
		c.close();
		return row;
	}
}
