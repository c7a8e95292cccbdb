/*
 * Robolectric tests for the vote article screen, a two-page pager of WebViews that shows the
 * article on page 0 and its vote from a voteinfo call on page 1. Text size buttons store a size
 * letter and push it to the article page. The favourite button and a menu refresh act on the same
 * article, and reading time is logged as apptime rows that change when the activity is destroyed.
 * A WeChat share cuts the summary to 50 characters.
 */
package com.ellavel.ui;

import static com.ellavel.ui.AnimArticleActivityTest.*;
import static com.ellavel.ui.ArticleActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.cyvenix.QuickCamDigitPhone.R;
import com.ellavel.AppTestCase;
import com.ellavel.datasource.DNDataSource;
import com.ellavel.entity.Listitem;
import com.utils.FileUtils;
import com.utils.PerfHelper;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;

public class ArticleDiaoChaActivityTest extends AppTestCase {
	ArticleDiaoChaActivity d;

	/** Article 101 with vote 12, as the vote list opens it. */
	Intent intent(String des) {
		Listitem it = item("101");
		// other1 holds the vote id, which appears as id=12 in the voteinfo URL.
		it.other1 = "12";
		it.des = des;
		return new Intent(RuntimeEnvironment.getApplication().getString(R.string.articlediaochaactivity))
				.putExtra("item", it).putExtra("current_index", 0).putExtra("parttype", "listdcdc");
	}

	String url(int page) {
		// Finds the page view whose view id equals page, then reads its WebView's last loaded URL.
		return shadowOf((WebView) d.webview_pager.findViewById(page).findViewById(R.id.article_webview))
				.getLastLoadedUrl();
	}

	@Test
	public void showsTheArticleThenItsVotesWithTextSizesFavouriteRefreshAndReadingTime() throws Exception {
		serve("{}");
		ActivityController<ArticleDiaoChaActivity> c = Robolectric.buildActivity(ArticleDiaoChaActivity.class,
				intent("摘要")).setup();
		d = c.get();
		// One second of main-looper time lets both pages load before their URLs are checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		String tail = DNDataSource.getTail();
		assertEquals(articleUrl("101") + "&mode=day", url(0));
		assertEquals("http://127.0.0.1:8088/api_v2.php?action=voteinfo" + tail + "&id=12&aid=101&fontsize=&mode=day",
				url(1));
		assertEquals(1, rows("readitem", "n_mark='101' and read='true'"));

		d.findViewById(R.id.big_text_btn).performClick();
		assertEquals("b", PerfHelper.getStringData("p_text_setting"));
		// A size change is sent to the loaded page through a javascript call instead of a reload.
		assertEquals("javascript:fontSize('b')", url(0));
		d.findViewById(R.id.small_text_btn).performClick();
		// After two taps on the small button the stored size is s.
		d.findViewById(R.id.small_text_btn).performClick();
		assertEquals("s", PerfHelper.getStringData("p_text_setting"));

		d.findViewById(R.id.article_favorite_btn).performClick();
		assertEquals(1, rows("listitemfa", "n_mark='101' and show_type='0'"));

		File cached = new File(FileUtils.sdPath + "html/101.html");
		cached.getParentFile().mkdirs();
		cached.createNewFile();
		RoboMenu menu = new RoboMenu(d);
		d.onCreateOptionsMenu(menu);
		((RoboMenuItem) menu.findItem(2)).click();
		assertFalse(cached.exists());
		assertEquals(articleUrl("101") + "s&mode=day", url(0));

		// While the article is open its apptime row has mark 1; destroying the activity leaves a
		// row with mark 0.
		assertEquals(1, rows("apptime", "type='article' and aid='101' and mark='1'"));
		c.destroy();
		assertEquals(1, rows("apptime", "type='article' and aid='101' and mark='0'"));
	}

	@Test
	public void weChatTextKeepsTheFirst50CharactersOfTheSummary() throws Exception {
		serve("{}");
		installWeChat(0x21020001);
		// Builds a summary of 120 copies of 文.
		String des = new String(new char[120]).replace('\0', '文');
		d = launch(intent(des));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		share(d.findViewById(R.id.article_share_btn), "wx");
		waitFor(() -> shadowOf(d).peekNextStartedActivity() != null);
		Intent wx = shadowOf(d).getNextStartedActivity();
		assertEquals(LINK, wx.getStringExtra("url"));
		assertEquals(0, wx.getIntExtra("scene", -1));
		// The stored text wraps the title in 【】 between two spaces on each side, keeps the first
		// 50 of the 120 summary characters and then adds a space and the link.
		assertEquals("  【标题101】  " + des.substring(0, 50) + " " + LINK, storedShortText());
	}

	@Test
	public void votePageSwipedToBeforeTheFirstPageIsReadyIsShown() throws Exception {
		serve("{}");
		d = Robolectric.buildActivity(ArticleDiaoChaActivity.class, intent("摘要")).setup().get();
		// Switching to the vote page before the main looper has run must still load the vote URL
		// on page 1.
		d.webview_pager.setCurrentItem(1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("http://127.0.0.1:8088/api_v2.php?action=voteinfo" + DNDataSource.getTail() + "&id=12&aid=101&fontsize=&mode=day",
				url(1));
	}
}
