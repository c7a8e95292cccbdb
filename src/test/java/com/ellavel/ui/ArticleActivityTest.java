/*
 * Robolectric tests for the single-article screen and two plain web screens, driven by a local
 * server that serve fills with a JSON body. They cover the served comment count and its 999+ cap,
 * read marks, the html cache written through the page's loadhtml bridge, and share routes chosen
 * from the share dialog by key. Sharing to WeChat depends on the version code of an installed
 * com.tencent.mm package. They also cover the back and forward arrows of a web screen and the exit
 * animation of the URL info screen.
 */
package com.ellavel.ui;

import static com.ellavel.ui.AnimArticleActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.cyvenix.QuickCamDigitPhone.R;
import com.ellavel.AppTestCase;
import com.ellavel.basefragment.AraticleFragment;
import com.ellavel.dao.DBHelper;
import com.ellavel.entity.Listitem;
import com.ellavel.setting.HwbShowWebInfo;
import com.utils.FileUtils;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

public class ArticleActivityTest extends AppTestCase {
	/**
	 * The short link that WeChat shares are expected to carry and that is stored with the shared
	 * text.
	 */
	static final String LINK = "http://127.0.0.1:8088/s/101";
	ArticleActivity a;

	/**
	 * Builds a comment list body for article 101 with n identical entries; comments(2) gives
	 * {"comments":{"101":[{...},{...}]}}.
	 */
	static String comments(int n) {
		StringBuilder sb = new StringBuilder("{\"comments\":{\"101\":[");
		for (int i = 0; i < n; i++)
			sb.append(i > 0 ? "," : "").append("{\"name\":\"n\",\"content\":\"c\"}");
		return sb.append("]}}").toString();
	}

	/** Article 101 after an ad row, as a list hands it over. */
	void openArticle() throws Exception {
		Listitem ad = item("9");
		ad.isad = "true";
		// Position 1 after an ad row; the screen must skip the ad and show article 101.
		a = launch(open(R.string.activity_article, 1, ad, item("101"), item("102")));
		shadowOf(Looper.getMainLooper()).idle();
	}

	String count() throws Exception {
		TextView count = (TextView) a.findViewById(R.id.title_comment_num);
		// The count is filled in after the comments arrive, so this waits until it leaves "0"; it
		// therefore needs a nonzero count.
		waitFor(() -> !"0".equals(count.getText().toString()));
		return count.getText().toString();
	}

	WebView page() {
		// The article WebView is looked up inside the part_content view, not at the top of the
		// activity.
		return (WebView) a.findViewById(com.ellavel.controll.R.id.part_content).findViewById(R.id.article_webview);
	}

	@Test
	public void showsOneArticleWithItsCommentCountReopensMainOnCloseAndCachesThePage() throws Exception {
		serve(comments(2));
		openArticle();
		assertEquals("101", a.mCurrentItem.nid);
		assertEquals(articleUrl("101"), shadowOf(page()).getLastLoadedUrl());
		assertEquals(1, rows("readitem", "n_mark='101' and read='true'"));
		assertEquals("2", count());

		doubleTap(page());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.GONE, a.findViewById(com.ellavel.wb.R.id.title).getVisibility());

		a.findViewById(R.id.title_comment).performClick();
		Intent comments = shadowOf(a).getNextStartedActivity();
		assertEquals(ArticleCommentsActivity.class.getName(), comments.getAction());
		assertEquals("101", comments.getStringExtra("id"));

		// With isopen false, closing the article starts MainActivity by its class-name action.
		MainActivity.isopen = false;
		a.finish();
		assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getAction());

		// the page hands its html to the loadhtml bridge; the next opening loads that copy
		((AraticleFragment.LoadHtml) shadowOf(page()).getJavascriptInterface("loadhtml")).showHTML("101", "101", "<p>");
		File cached = new File(FileUtils.sdPath + "html/101.html");
		openArticle();
		assertTrue(shadowOf(page()).getLastLoadedUrl().startsWith("file://" + cached.getAbsolutePath() + "?fontsize="));
		// Removes the cached page so later tests load from the server again.
		cached.delete();
	}

	@Test
	public void commentCountsAbove1000Show999Plus() throws Exception {
		// 1001 comments show as 999+ while exactly 1000 shows as 1000, so the cap applies only
		// above 1000.
		serve(comments(1001));
		openArticle();
		assertEquals("999+", count());
		// The first server is stopped before a second one is started with the new body.
		server.stop();
		serve(comments(1000));
		openArticle();
		assertEquals("1000", count());
	}

	static String storedShortText() {
		// Reads the shorturl column of article 101's readitem row, where the shared text is
		// stored.
		return DBHelper.getDBHelper().select("readitem", "shorturl", "n_mark=?", new String[] { "101" });
	}

	static void installWeChat(int version) {
		PackageInfo info = new PackageInfo();
		info.packageName = "com.tencent.mm";
		info.versionCode = version;
		// Registers the package with the given version code in Robolectric's package manager, so
		// the app's version check sees it.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	/** Taps share and picks the row of key in the share dialog. */
	static void share(View shareButton, String key) {
		shareButton.performClick();
		// The dialog rows follow the order of this string array, so the key's index in the array
		// is the row to click. An unknown key gives index -1.
		String[] keys = shareButton.getResources().getStringArray(com.ellavel.wb.R.array.article_wb_list_name_sa);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(Arrays.asList(keys).indexOf(key));
	}

	@Test
	public void sharesToTheWeChatTimelineWithTheShortLinkOnlyFromANewEnoughWeChat() throws Exception {
		serve("{}");
		openArticle();
		// Version 0x21020000 is refused with a toast and nothing is started; 0x21020001 is
		// accepted, so the timeline needs a version code above 0x21020000.
		installWeChat(0x21020000);
		share(a.findViewById(R.id.title_share), "wx_quan");
		assertEquals(a.getString(R.string.fail_to_weixin_quan), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());

		installWeChat(0x21020001);
		share(a.findViewById(R.id.title_share), "wx_quan");
		// The WeChat intent is started asynchronously, so the test waits for it before reading it.
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent wx = shadowOf(a).getNextStartedActivity();
		assertEquals("com.tencent.mm", wx.getPackage());
		assertEquals(LINK, wx.getStringExtra("url"));
		// Scene 1 is the timeline share; the plain wx share in ArticleDiaoChaActivityTest expects
		// scene 0.
		assertEquals(1, wx.getIntExtra("scene", -1));
		assertEquals("标题101", wx.getStringExtra("title"));
		assertNotNull(wx.getByteArrayExtra("thumbData"));
		// The stored text is two spaces, the title, a space and the link.
		assertEquals("  标题101 " + LINK, storedShortText());
	}

	@Test
	public void sharesByMailAndOpensTheShareScreenForWeibo() throws Exception {
		serve("{}");
		openArticle();
		share(a.findViewById(R.id.title_share), "yj");
		Intent mail = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("标题101", mail.getStringExtra(Intent.EXTRA_SUBJECT));

		// Weibo-type targets such as renren go through ShareActivity, which gets the target key
		// and the article summary as its comment.
		share(a.findViewById(R.id.title_share), "renren");
		Intent weibo = shadowOf(a).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), weibo.getAction());
		assertEquals("renren", weibo.getStringExtra("sname"));
		assertEquals("摘要101", weibo.getStringExtra("comment"));
	}

	@Test
	public void webArticleLoadsItsPageAndMainsArrowsGoBackAndForward() throws Exception {
		serve("{}");
		launch(new Intent(RuntimeEnvironment.getApplication().getString(com.ellavel.wb.R.string.activity_main)));
		HsljArticleActivity h = launch(new Intent(RuntimeEnvironment.getApplication().getString(R.string.activity_part2)));
		ShadowWebView web = shadowOf((WebView) h.findViewById(R.id.article_webview));
		assertEquals("http://club.example/", web.getLastLoadedUrl());
		// the page and one link the user followed
		web.pushEntryToHistory("http://club.example/");
		web.pushEntryToHistory("http://club.example/a");
		// Each arrow click calls goBack or goForward on the web screen's WebView exactly once.
		MainActivity.hslj_zuo.performClick();
		MainActivity.hslj_you.performClick();
		assertEquals(1, web.getGoBackInvocations());
		assertEquals(1, web.getGoForwardInvocations());
	}

	@Test
	public void showWebInfoShowsTheUrlAndClosesWithItsAnimation() throws Exception {
		HwbShowWebInfo w = launch(new Intent(RuntimeEnvironment.getApplication(), HwbShowWebInfo.class).putExtra("url",
				"http://127.0.0.1:8088/article.php?id=101"));
		WebView web = (WebView) ((ViewGroup) w.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("http://127.0.0.1:8088/article.php?id=101", shadowOf(web).getLastLoadedUrl());
		w.finish();
		// Closing the screen sets xwbl_close_exit as its exit transition.
		assertEquals(R.anim.xwbl_close_exit, shadowOf(w).getPendingTransitionExitAnimationResourceId());
	}
}
