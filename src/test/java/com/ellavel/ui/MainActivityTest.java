/*
 * Robolectric tests for the main tabbed screen. Each test serves the JSON in DATA and starts
 * MainActivity in one of three ways: directly, through HomeActivity, or through an
 * ActivityController so it can be recreated. Tests then click tab and title buttons and check
 * which fragment sits under each tag, what list rows show and which intents start. tab finds
 * fragments by tag, and list waits until a channel's list is shown with an adapter. The last test
 * recreates several other screens and checks that each still holds one child in its part_content
 * container.
 */
package com.ellavel.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.cyvenix.QuickCamDigitPhone.R;
import com.ellavel.AppTestCase;
import com.ellavel.entity.Listitem;
import com.ellavel.fragment.PartFragment;
import com.ellavel.fragment.WebFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTestCase {
	/**
	 * Single quotes keep the JSON free of escapes; json turns each into a double quote before
	 * serving. It holds three channel lists (shenghuo empty), the web tab's address under tb, and
	 * one weibo post keyed by an account id whose thumbnail path is relative.
	 */
	static final String DATA = "{'lists':{'news':[{'id':'1','title':'要闻一'}],"
			+ "'teibian':[{'id':'7','title':'专题一'}],'shenghuo':[]},'tb':{'url':'http://127.0.0.1:8088/article.php?id=1'},"
			+ "'weibo':{'1000000001':[{'id':'5','text':'微博','user':{'name':'甲'},'thumbnail_pic':'/img/w5.png'}]}}";

	/**
	 * Replaces every single quote, so an apostrophe inside a value would become a double quote
	 * too.
	 */
	public static String json(String s) {
		return s.replace('\'', '"');
	}

	/**
	 * Screens are addressed by an intent action read from the string resource res, not by class.
	 */
	public static Intent action(int res) {
		return new Intent(RuntimeEnvironment.getApplication().getString(res));
	}

	/**
	 * String.valueOf lets callers pass a view id, which becomes its decimal form, or a channel tag
	 * such as "news#0"; the result is null when no fragment has that tag.
	 */
	public static Fragment tab(MainActivity main, Object tag) {
		return main.getSupportFragmentManager().findFragmentByTag(String.valueOf(tag));
	}

	/** The list of the channel under tag, once it is shown with rows. */
	public static ListView list(final MainActivity main, final String tag) throws Exception {
		// Checks in order that the fragment exists, has a view, that view is shown, and its list
		// has an adapter; getView is tested for null before isShown is called on it.
		waitFor(() -> {
			Fragment f = tab(main, tag);
			return f != null && f.getView() != null && f.getView().isShown()
					&& ((ListView) f.getView().findViewById(R.id.list_id_list)).getAdapter() != null;
		});
		// Looks the fragment up again, since the lambda cannot hand back what it found.
		return (ListView) tab(main, tag).getView().findViewById(R.id.list_id_list);
	}

	@Test
	public void homePartButtonOpensMainAtThatTab() throws Exception {
		serve(json(DATA));
		HomeActivity home = launch(action(com.ellavel.wb.R.string.activity_home));
		// The second part button on the home screen; next(home) then yields the MainActivity it
		// started.
		home.findViewById(R.id.m_part_2).performClick();
		MainActivity main = next(home);
		// frag is the shown fragment, and it must be the very object registered under the clicked
		// button's id.
		assertTrue(main.frag instanceof PartFragment);
		assertSame(main.frag, tab(main, R.id.m_part_2));
		// The move_part markers show the selected tab: the chosen one is visible, the others
		// invisible.
		assertEquals(View.VISIBLE, main.findViewById(R.id.move_part_2).getVisibility());
		assertEquals(View.INVISIBLE, main.findViewById(R.id.move_part_1).getVisibility());
		assertEquals("专题一", ((Listitem) list(main, "teibian#0").getItemAtPosition(0)).title);
	}

	@Test
	public void tabsSwitchOnceAndTheShownTabComesBackAfterRecreate() throws Exception {
		serve(json(DATA));
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, action(com.ellavel.wb.R.string.activity_main)).setup();
		MainActivity main = c.get();
		// Waiting for the news list makes sure the first tab is fully shown before switching.
		list(main, "news#0");
		Fragment first = tab(main, R.id.m_part_1);
		main.findViewById(R.id.m_part_3).performClick();
		// Switching detaches the old fragment rather than removing it, so it can later be
		// reattached as the same object.
		waitFor(() -> first.isDetached());
		Fragment third = tab(main, R.id.m_part_3);
		View shown = third.getView();
		// Clicking the tab that is already shown must not rebuild it, so its view stays the same
		// object.
		main.findViewById(R.id.m_part_3).performClick();
		waitFor(() -> true);
		assertSame(shown, third.getView());
		main.findViewById(R.id.m_part_1).performClick();
		waitFor(() -> third.isDetached());
		// Coming back to the first tab reattaches the original fragment instead of creating a new
		// one.
		assertSame(first, tab(main, R.id.m_part_1));
		assertFalse(first.isDetached());

		main.findViewById(R.id.m_part_2).performClick();
		list(main, "teibian#0");
		// recreate runs the save and restore cycle; currentpart must come back as the second tab,
		// whose list loads the served rows again.
		c.recreate();
		main = c.get();
		assertEquals(R.id.m_part_2, main.currentpart);
		assertEquals(View.VISIBLE, main.findViewById(R.id.move_part_2).getVisibility());
		assertEquals("专题一", ((Listitem) list(main, "teibian#0").getItemAtPosition(0)).title);
		main.findViewById(R.id.m_part_1).performClick();
		assertEquals("要闻一", ((Listitem) list(main, "news#0").getItemAtPosition(0)).title);
		// After switching away, the restored tab is detached, as it was before recreation.
		assertTrue(tab(main, R.id.m_part_2).isDetached());
	}

	@Test
	public void titleButtons() throws Exception {
		serve(json(DATA));
		MainActivity main = launch(action(com.ellavel.wb.R.string.activity_main));
		main.findViewById(R.id.title_xwbl).performClick();
		// getNextStartedActivity hands back started intents in order, so each button click is
		// checked against its own action.
		assertEquals(main.getString(R.string.activity_st_reporter), shadowOf(main).getNextStartedActivity().getAction());
		main.findViewById(R.id.title_setting).performClick();
		assertEquals(main.getString(R.string.activity_setting), shadowOf(main).getNextStartedActivity().getAction());
		main.findViewById(R.id.title_home).performClick();
		// The home button finishes MainActivity instead of starting another screen.
		assertTrue(main.isFinishing());
	}

	@Test
	public void webTabLoadsTheServersAddressAndGoesBackAndForward() throws Exception {
		serve(json(DATA));
		MainActivity main = launch(action(com.ellavel.wb.R.string.activity_main));
		main.findViewById(R.id.m_part_4).performClick();
		// The fourth tab must hold a WebFragment with a view before its web view can be read.
		waitFor(() -> tab(main, R.id.m_part_4) instanceof WebFragment && tab(main, R.id.m_part_4).getView() != null);
		View page = tab(main, R.id.m_part_4).getView();
		WebView wv = (WebView) page.findViewById(R.id.article_webview);
		waitFor(() -> wv.getUrl() != null);
		// The address loaded is the tb url from the served data.
		assertEquals("http://127.0.0.1:8088/article.php?id=1", wv.getUrl());
		// Two entries are pushed onto the shadow's history so the back button hslj_zuo and the
		// forward button hslj_you have somewhere to go.
		shadowOf(wv).pushEntryToHistory("http://127.0.0.1:8088/article.php?id=1");
		shadowOf(wv).pushEntryToHistory("http://127.0.0.1:8088/article.php?id=2");
		page.findViewById(R.id.hslj_zuo).performClick();
		assertEquals("http://127.0.0.1:8088/article.php?id=1", wv.getUrl());
		page.findViewById(R.id.hslj_you).performClick();
		assertEquals("http://127.0.0.1:8088/article.php?id=2", wv.getUrl());
	}

	@Test
	public void webTabWithoutServerSaysTheLinkFailed() throws Exception {
		// No serve call here, so fetching the web address fails and the tab toasts the failure
		// text.
		MainActivity main = launch(action(com.ellavel.wb.R.string.activity_main));
		main.findViewById(R.id.m_part_4).performClick();
		waitFor(() -> "链接获取失败".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void weiboImageOpensTheImageDialog() throws Exception {
		serve(json(DATA));
		MainActivity main = launch(action(com.ellavel.wb.R.string.activity_main));
		main.findViewById(R.id.m_part_3).performClick();
		ListView list = list(main, "weibo#0");
		// Builds the first row straight from the adapter with no convertView, so the row does not
		// depend on the list's layout pass.
		ImageView img = (ImageView) list.getAdapter().getView(0, null, list).findViewById(R.id.wb_myimageview_img);
		// The image tag is the server base joined to the relative thumbnail_pic path.
		assertEquals("http://127.0.0.1:8088/img/w5.png", img.getTag());
		img.performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void screensRecreatedAfterARotationKeepTheirOneFragmentAndItsCallbacks() throws Exception {
		serve(json(DATA));
		// hosts and intents pair up by index; Part1Activity gets an item built by
		// AnimArticleActivityTest.
		Class<?>[] hosts = { HomeActivity.class, Part1Activity.class, PartWbActivity.class };
		Intent[] intents = { action(com.ellavel.wb.R.string.activity_home),
				action(R.string.activity_part1).putExtra("item", AnimArticleActivityTest.item("7")), action(R.string.activity_partwb) };
		for (int i = 0; i < hosts.length; i++) {
			// asSubclass meets buildActivity's generic bound. Each screen is set up and then
			// recreated once, and part_content must hold exactly one child, so restoring does not
			// add a second fragment view.
			android.app.Activity a = Robolectric.buildActivity(hosts[i].asSubclass(android.app.Activity.class), intents[i]).setup().recreate().get();
			assertEquals(1, ((android.view.ViewGroup) a.findViewById(com.ellavel.controll.R.id.part_content)).getChildCount());
		}
		ArticleCommentsActivity comments = Robolectric.buildActivity(ArticleCommentsActivity.class,
				action(com.ellavel.wb.R.string.activity_article_comment_list).putExtra("id", "7")).setup().recreate().get();
		// After recreation the comments screen still loads and labels its count.
		waitFor(() -> "0条".equals(ArticleCommentsActivityTest.label(comments)));
		ArticleActivity article = Robolectric.buildActivity(ArticleActivity.class,
				AnimArticleActivityTest.open(R.string.activity_article, 0, AnimArticleActivityTest.item("101"))).setup().recreate().get();
		// A double tap on the recreated article's web view must still reach the activity: after a
		// second of idling, the title is gone.
		AnimArticleActivityTest.doubleTap(article.findViewById(com.ellavel.controll.R.id.part_content).findViewById(R.id.article_webview));
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		assertEquals(View.GONE, article.findViewById(com.ellavel.wb.R.id.title).getVisibility());
	}
}
