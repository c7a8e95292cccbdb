/*
 * Robolectric tests for the paged article screen, which receives a list's rows and tapped position
 * and shows each article row as a WebView page. The static helpers build list rows and the opening
 * intent, and read back loaded URLs and database row counts; ArticleActivityTest and
 * ArticleDiaoChaActivityTest reuse them. Each test first calls openFromList, or builds the
 * activity itself, and then checks paging, favourites, read marks, the double-tap title toggle,
 * image links, sharing and comments.
 */
package com.ellavel.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.cyvenix.QuickCamDigitPhone.R;
import com.ellavel.AppTestCase;
import com.ellavel.baseview.ImageDetailViewPager;
import com.ellavel.dao.DBHelper;
import com.ellavel.datasource.DNDataSource;
import com.ellavel.entity.Listitem;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class AnimArticleActivityTest extends AppTestCase {

	/**
	 * Gives nid and n_mark the same value, and derives title and summary from it, so item("201")
	 * has title 标题201 and summary 摘要201; later assertions match on those texts.
	 */
	static Listitem item(String nid) {
		Listitem li = new Listitem();
		li.nid = li.n_mark = nid;
		li.title = "标题" + nid;
		li.des = "摘要" + nid;
		return li;
	}

	/** The list screen's intent: the tapped row, all rows and the tapped position. */
	static Intent open(int action, int position, Listitem... rows) {
		// The action is the resolved string resource, so the intent is routed by action name
		// rather than by class. The tapped row is taken from rows, so position must be a valid
		// index into rows.
		return new Intent(RuntimeEnvironment.getApplication().getString(action)).putExtra("item", rows[position])
				.putExtra("items", new ArrayList<Listitem>(Arrays.asList(rows))).putExtra("position", position);
	}

	static String articleUrl(String nid) {
		// The expected page address ends with an empty fontsize value; tests that change the text
		// size expect the size letter appended after it.
		return "http://127.0.0.1:8088/article.php?id=" + nid + DNDataSource.getTail() + "&fontsize=";
	}

	static String url(View page) {
		return shadowOf((WebView) page.findViewById(R.id.article_webview)).getLastLoadedUrl();
	}

	static int rows(String table, String where) {
		return DBHelper.getDBHelper().counts(table, where);
	}

	/**
	 * Sends two down/up pairs 100 ms apart at (100,100). For i = 0..3, i / 2 * 100 gives down
	 * times t, t, t+100, t+100, and 50 * i gives event times t, t+50, t+100, t+150.
	 */
	static void doubleTap(View v) {
		long t = SystemClock.uptimeMillis();
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP };
		for (int i = 0; i < 4; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t + i / 2 * 100, t + 50 * i, actions[i % 2], 100, 100, 0));
	}

	AnimArticleActivity a;
	ImageDetailViewPager pager;

	/** A list with a head row (empty nid) and an ad before two articles; the user taps the last. */
	void openFromList() throws Exception {
		Listitem ad = item("9");
		ad.isad = "true";
		// Rows are a head row with an empty nid, an ad, 201 and 202, and the user taps index 3.
		// The pager shows only the two articles, so position 3 lands on page 1.
		a = launch(open(R.string.animarticleactivity, 3, item(""), ad, item("201"), item("202")));
		// Runs the work queued on the main looper during launch, so the pages exist before the
		// pager is read.
		shadowOf(Looper.getMainLooper()).idle();
		pager = (ImageDetailViewPager) a.findViewById(R.id.view_pager);
	}

	@Test
	public void pagesTheArticlesFavouritesAndMarksRead() throws Exception {
		openFromList();
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		assertEquals("202", a.mCurrentItem.nid);
		// Which child view holds page 1 is not fixed, so the test only requires that one of the
		// two children loaded 202.
		assertTrue(Arrays.asList(url(pager.getChildAt(0)), url(pager.getChildAt(1))).contains(articleUrl("202")));
		// Both articles get a readitem row, but only the page on screen is marked read; 201 stays
		// null until it is shown.
		assertEquals(1, rows("readitem", "n_mark='202' and read='true'"));
		assertEquals(1, rows("readitem", "n_mark='201' and read is null"));

		TextView fav = (TextView) a.findViewById(R.id.title_fav);
		fav.performClick();
		assertEquals("已收藏", fav.getText().toString());
		assertEquals(1, rows("listitemfa", "n_mark='202' and show_type='0'"));

		// Switching pages changes the current item, resets the favourite label for the new article
		// and marks that article read.
		pager.setCurrentItem(0);
		assertEquals("201", a.mCurrentItem.nid);
		assertEquals("收藏", fav.getText().toString());
		assertEquals(1, rows("readitem", "n_mark='201' and read='true'"));

		pager.setCurrentItem(1);
		// A second tap on an article that is already a favourite removes its listitemfa row and
		// restores the label.
		fav.performClick();
		assertEquals("收藏", fav.getText().toString());
		assertEquals(0, rows("listitemfa", "n_mark='202'"));
	}

	@Test
	public void doubleTapHidesAndShowsTheTitleAndImageLinksOpenThePanel() throws Exception {
		openFromList();
		View title = a.findViewById(com.ellavel.wb.R.id.title);
		doubleTap(pager);
		// The hide is checked only after one second of main-looper time has run; the show after
		// the second double tap is checked at once.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.GONE, title.getVisibility());
		doubleTap(pager);
		assertEquals(View.VISIBLE, title.getVisibility());

		WebView web = (WebView) pager.getChildAt(0).findViewById(R.id.article_webview);
		// Returning true means the page does not navigate to the image address; the screen opens
		// its image_info panel instead.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1:8088/img/a.png"));
		assertEquals(View.VISIBLE, a.findViewById(com.ellavel.wb.R.id.image_info).getVisibility());
	}

	@Test
	public void pagesComeBackAfterTheActivityIsRecreatedAndTheirImageLinksStillWork() throws Exception {
		ActivityController<AnimArticleActivity> c = Robolectric.buildActivity(AnimArticleActivity.class,
				open(R.string.animarticleactivity, 1, item("201"), item("202"))).setup();
		// After recreate the pages are rebuilt, and the new page's client must still reach the
		// recreated activity's image panel.
		c.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		pager = (ImageDetailViewPager) c.get().findViewById(R.id.view_pager);
		WebView web = (WebView) pager.getChildAt(0).findViewById(R.id.article_webview);
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1:8088/img/a.png"));
		assertEquals(View.VISIBLE, c.get().findViewById(com.ellavel.wb.R.id.image_info).getVisibility());
	}

	@Test
	public void sharePanelOpensTheShareScreenAndCommentsOpenTheList() throws Exception {
		openFromList();
		View fx = a.findViewById(R.id.fx_cont);
		a.findViewById(R.id.title_share).performClick();
		// The share panel is checked only after one second of main-looper time has run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.VISIBLE, fx.getVisibility());
		// Tapping tx closes the panel and opens the share screen for the qq target with the
		// current article's id.
		a.findViewById(R.id.tx).performClick();
		assertEquals(View.GONE, fx.getVisibility());
		ShareActivity share = next(a);
		assertEquals("qq", share.sname);
		assertEquals("202", share.getIntent().getStringExtra("aid"));

		a.findViewById(R.id.title_comment).performClick();
		Intent comments = shadowOf(a).getNextStartedActivity();
		assertEquals(ArticleCommentsActivity.class.getName(), comments.getAction());
		assertEquals("202", comments.getStringExtra("id"));
	}
}
