/*
 * Drives the main screen and its list screens under Robolectric against a server that answers with
 * the DATA document, and checks what each list shows and which screen a tap opens. The helpers
 * chain together: main opens MainActivity on a chosen bottom tab, and channel taps a channel tab
 * and waits for its list through list. clickRow taps a row and peeks at the intent that tap
 * started, and next yields the activity started from it. Several tests stop the server part way
 * through to check behaviour from cached data, then call serve again when later steps need the
 * network.
 */
package com.ellavel.fragment;

import static com.ellavel.ui.MainActivityTest.action;
import static com.ellavel.ui.MainActivityTest.json;
import static com.ellavel.ui.MainActivityTest.list;
import static com.ellavel.ui.MainActivityTest.tab;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvenix.QuickCamDigitPhone.R;
import com.ellavel.AppTestCase;
import com.ellavel.dao.DBHelper;
import com.ellavel.entity.Listitem;
import com.ellavel.ui.*;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ListsTest extends AppTestCase {
	/**
	 * Single-quoted JSON that is passed through json before serving. Keys under lists are channel
	 * names, used as the sa part of fragment tags. wangqiinfo maps issue ids 9 and 10 to their
	 * articles. listwp holds two posts whose like counts start at 5 and 7. weibo holds one plain
	 * post and one retweet whose picture sits under retweeted_status.
	 */
	static final String DATA = "{'lists':{'news':[{'id':'1','title':'要闻一'},{'id':'2','title':'要闻二'}],"
			+ "'xiutai':[{'id':'3','title':'图集','icon':'/img/pic3.png'}],'teibian':[{'id':'7','title':'专题一'}],"
			+ "'listyzbb':[{'id':'8','title':'美食','des':'好吃','icon':''}],"
			+ "'wangqi':[{'id':'9','title':'第九期','des':'本期','icon':'/img/fm9.png','adddate':'2014-03-14','other':'2014','other1':'03','other2':'14'},{'id':'10','title':'第十期'}],"
			+ "'wangqiinfo':{'9':[{'id':'91','title':'九期文章'}],'10':[{'id':'101','title':'十期文章'}]},'shenghuo':[{'id':'6','title':'生活一'}],"
			+ "'listdc':[{'id':'11','title':'调查一','other1':'12'}]},"
			+ "'listwp':{'listwp':[{'id':'4','name':'帖子','des':'好看','count':'2','avatar':'/img/a.png','xihuan':'5','type':'s','icon':'/img/p4.png'},"
			+ "{'id':'5','name':'贴二','count':'0','avatar':'http://127.0.0.1:8088/img/a5.png','xihuan':'7','type':'q','icon':''}]},"
			+ "'heads':{'listwp':[{'id':'1','title':'头一'},{'id':'2','title':'头二'}]},"
			+ "'weibo':{'1916653155':[{'id':'5','text':'原文','user':{'name':'甲'},'thumbnail_pic':'/img/w5.png'},"
			+ "{'id':'6','text':'转发','user':{'name':'乙'},'retweeted_status':{'text':'被转','user':{'name':'丙'},'thumbnail_pic':'/img/r6.png'}}]}}";

	/** Taps the channel tab of Main's shown tab; its list once it shows rows. */
	static ListView channel(MainActivity main, int tab, int index, String sa) throws Exception {
		PartFragment part = (PartFragment) tab(main, tab);
		// second_items holds one clickable view per channel, in tab order.
		part.main_view.second_items.getChildAt(index).performClick();
		// A channel's fragment tag is the channel name, a '#', then the tab index, so tapping
		// index 1 with sa xiutai waits for xiutai#1.
		return list(main, sa + "#" + index);
	}

	static MainActivity main(int tab) throws Exception {
		// current_key chooses which bottom tab MainActivity opens on. The action string comes from
		// the com.ellavel.wb resources, not the app's own R.
		return launch(action(com.ellavel.wb.R.string.activity_main).putExtra("current_key", tab));
	}

	static Intent clickRow(MainActivity main, ListView list, int position) {
		shadowOf(list).performItemClick(position);
		// peekNextStartedActivity leaves the intent queued, so next can still take it afterwards.
		return shadowOf(main).peekNextStartedActivity();
	}

	@Test
	public void channelTabsAddEachChannelOnceThenDetachAndAttach() throws Exception {
		serve(json(DATA));
		MainActivity main = main(R.id.m_part_1);
		PartFragment part = (PartFragment) tab(main, R.id.m_part_1);
		assertEquals("图片", ((TextView) part.main_view.second_items.getChildAt(1)).getText());
		// Waits for the news rows before holding on to the fragment, so first refers to a fragment
		// that already has its rows.
		list(main, "news#0");
		Fragment first = tab(main, "news#0");
		channel(main, R.id.m_part_1, 1, "xiutai");
		// Switching channel detaches the previous fragment instead of removing it. The moving
		// indicator then shows only under the chosen tab.
		assertTrue(first.isDetached());
		assertEquals(View.VISIBLE, part.main_view.second_move_items.getChildAt(1).getVisibility());
		assertEquals(View.INVISIBLE, part.main_view.second_move_items.getChildAt(0).getVisibility());
		Fragment pics = tab(main, "xiutai#1");
		part.main_view.second_items.getChildAt(0).performClick();
		// The condition needs both fragments to have swapped attachment: xiutai detached and news
		// attached again.
		waitFor(() -> pics.isDetached() && !first.isDetached());
		part.main_view.second_items.getChildAt(0).performClick();
		waitFor(() -> true);
		assertFalse(first.isDetached());
		// Tapping the current tab again keeps the same instance, and its adapter still holds
		// exactly the two news rows, so no rows were appended on the way back.
		assertSame(first, tab(main, "news#0"));
		assertEquals(2, ((SinglerListFragment) first).mlistAdapter.datas.size());
	}

	@Test
	public void articleAndPictureRowsOpenTheirScreens() throws Exception {
		serve(json(DATA));
		MainActivity main = main(R.id.m_part_1);
		// Tapping row 1 of news#0 sends the whole two-row channel list plus the tapped position 1
		// to the article screen.
		Intent article = clickRow(main, list(main, "news#0"), 1);
		assertEquals(main.getString(R.string.animarticleactivity), article.getAction());
		assertEquals(1, article.getIntExtra("position", -1));
		assertEquals(2, ((java.util.List<?>) article.getSerializableExtra("items")).size());
		assertTrue(next(main) instanceof AnimArticleActivity);
		Intent pic = clickRow(main, channel(main, R.id.m_part_1, 1, "xiutai"), 0);
		// A picture row passes only its single Listitem, whose nid is the id 3 from DATA.
		assertEquals("3", ((Listitem) pic.getSerializableExtra("item")).nid);
		assertTrue(next(main) instanceof PicInfoActivity);
	}

	@Test
	public void specialOpensPart1WithItsListAndFoodRowsHideAMissingPicture() throws Exception {
		serve(json(DATA));
		MainActivity main = main(R.id.m_part_2);
		// On part 2, tab 1 is listyzbb. Its row has an empty icon, and the row then hides the icon
		// view entirely (GONE) instead of keeping it blank.
		ListView yz = channel(main, R.id.m_part_2, 1, "listyzbb");
		View row = yz.getAdapter().getView(0, null, yz);
		assertEquals("好吃", ((TextView) row.findViewById(R.id.listitem_des)).getText().toString());
		assertEquals(View.GONE, row.findViewById(R.id.listitem_icon).getVisibility());
		// Tab 0 of part 2 is teibian. Its row opens Part1Activity, whose list starts with a header
		// built from the tapped row and then shows the shenghuo rows from DATA.
		Intent open = clickRow(main, channel(main, R.id.m_part_2, 0, "teibian"), 0);
		assertEquals(main.getString(R.string.activity_part1), open.getAction());
		Part1Activity part1 = next(main);
		ListView info = (ListView) part1.findViewById(R.id.list_id_list);
		waitFor(() -> info.getAdapter() != null);
		View head = info.getAdapter().getView(0, null, info);
		assertEquals("专题一", ((TextView) head.findViewById(R.id.head_title)).getText().toString());
		assertEquals("生活一", ((Listitem) info.getItemAtPosition(1)).title);
	}

	@Test
	public void pastIssueOpensItsCoverAndArticlesAndKeepsThemOffline() throws Exception {
		serve(json(DATA));
		MainActivity main = main(R.id.m_part_2);
		ListView issues = channel(main, R.id.m_part_2, 2, "wangqi");
		Intent open = clickRow(main, issues, 0);
		assertEquals(main.getString(R.string.activity_wangqiinfo), open.getAction());
		FMInfoActivity fm = next(main);
		assertEquals("第九期", ((TextView) fm.findViewById(R.id.wq_title)).getText().toString());
		// The date line for issue 9 must begin with the year, month and spaced day of 2014-03-14
		// in exactly the shown form.
		assertTrue(((TextView) fm.findViewById(R.id.wq_date)).getText().toString().startsWith("2014年03月 14日"));
		assertEquals("九期文章", issueArticle(fm));
		// Issue 10 has no cover fields in DATA, yet its articles still come from wangqiinfo under
		// key 10.
		clickRow(main, issues, 1);
		assertEquals("十期文章", issueArticle(next(main)));
		server.stop();
		// With the server stopped, reopening issue 9 still lists its article, so the first open
		// must have kept that issue's articles locally.
		clickRow(main, issues, 0);
		assertEquals("九期文章", issueArticle(next(main)));
	}

	static String issueArticle(FMInfoActivity fm) throws Exception {
		ListView list = (ListView) fm.findViewById(R.id.list_id_list);
		// The articles arrive after the screen starts, so this waits for a non-empty list before
		// reading the first row's title.
		waitFor(() -> list.getAdapter() != null && list.getCount() > 0);
		return ((Listitem) list.getItemAtPosition(0)).title;
	}

	@Test
	public void surveyOpensTheSurveyScreen() throws Exception {
		serve(json(DATA));
		MainActivity main = main(R.id.m_part_5);
		// Part 5 shows its list directly, under a tag that is only the tab id written as text, not
		// a channel#index tag.
		Intent open = clickRow(main, list(main, R.id.m_part_5 + ""), 0);
		assertEquals(main.getString(R.string.articlediaochaactivity), open.getAction());
		// parttype is the channel name listdc with dc appended, and current_index is the tapped
		// row 0.
		assertEquals("listdcdc", open.getStringExtra("parttype"));
		assertEquals(0, open.getIntExtra("current_index", -1));
		assertTrue(next(main) instanceof ArticleDiaoChaActivity);
	}

	@Test
	public void weiboImagesOpenTheImageDialog() throws Exception {
		serve(json(DATA));
		PartWbActivity wb = launch(action(R.string.activity_partwb));
		ListView list = (ListView) wb.findViewById(R.id.list_id_list);
		waitFor(() -> list.getAdapter() != null);
		// Row 1 is the retweet. Its own picture view is hidden, and the retweeted picture's view
		// carries as its tag the full URL made from the relative path in DATA.
		View row = list.getAdapter().getView(1, null, list);
		// The retweeted text is prefixed with the original author's name and a full-width colon.
		assertEquals("丙：被转", ((TextView) row.findViewById(R.id.wb_zf_username)).getText().toString());
		assertEquals(View.GONE, row.findViewById(R.id.wb_myimageview_img).getVisibility());
		View img = row.findViewById(R.id.wb_retweeted__myimageview_img);
		assertEquals("http://127.0.0.1:8088/img/r6.png", img.getTag());
		img.performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void postsLikeOnceAndOpenCommentsShareAndTips() throws Exception {
		serve(json(DATA));
		MainActivity main = main(R.id.m_part_1);
		ListView list = channel(main, R.id.m_part_1, 2, "listwp");
		// Position 0 of the posts list is the header gallery. Selecting its second page switches
		// the header title to the second head item, and the header shows one dot per head item
		// (2).
		Gallery gallery = (Gallery) list.getAdapter().getView(0, null, list).findViewById(R.id.headview);
		gallery.setSelection(1);
		waitFor(() -> true);
		View head = list.getAdapter().getView(0, null, list);
		assertEquals("头二", ((TextView) head.findViewById(R.id.head_title)).getText().toString());
		assertEquals(2, ((LinearLayout) head.findViewById(R.id.dianLayout)).getChildCount());

		// Position 1 is the first post, id 4, whose likes start at 5.
		View row = list.getAdapter().getView(1, null, list);
		TextView likes = (TextView) row.findViewById(R.id.litstitem_wpwx_zhan_text);
		View like = row.findViewById(R.id.litstitem_wpwx_zhan_imag);
		// The first tap raises the count from 5 to 6. A second tap on the same row, and a tap on a
		// freshly built view of that row, must not raise it again. After the pause, the server's
		// copy of the list still reports 6.
		like.performClick();
		waitFor(() -> "6".equals(likes.getText().toString()));
		like.performClick();
		list.getAdapter().getView(1, null, list).findViewById(R.id.litstitem_wpwx_zhan_imag).performClick();
		Thread.sleep(500);
		assertTrue(com.ellavel.dao.MySSLSocketFactory.getinfo("http://127.0.0.1:8088/api_v2.php?action=listwp&sa=listwp", null)
				.contains("\"xihuan\":\"6\""));

		// The comment button opens the comment list for post id 4.
		row.findViewById(R.id.litstitem_wpwx_pinglun_imag).performClick();
		Intent comments = shadowOf(main).getNextStartedActivity();
		assertEquals(main.getString(com.ellavel.wb.R.string.activity_article_comment_list), comments.getAction());
		assertEquals("4", comments.getStringExtra("id"));
		row.findViewById(R.id.litstitem_wpwx_fenxiang_imag).performClick();
		// Item 0 of the share dialog opens the share screen for sname sina. The share text is the
		// post name in brackets followed by its description.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent share = shadowOf(main).getNextStartedActivity();
		assertEquals("sina", share.getStringExtra("sname"));
		assertEquals("4", share.getStringExtra("aid"));
		ShareActivity shared = launch(share);
		assertEquals("【帖子】好看", ((TextView) shared.findViewById(R.id.share_conmment)).getText().toString());
		// The zxj view on the main screen opens the reporter screen.
		main.findViewById(R.id.zxj).performClick();
		assertEquals(main.getString(R.string.activity_st_reporter), shadowOf(main).getNextStartedActivity().getAction());
	}

	@Test
	public void postsShowTheAvatarLikeOnlyOnTheServersSayInRecycledRowsAndShareTheirOwnLink() throws Exception {
		serve(json(DATA));
		MainActivity main = main(R.id.m_part_1);
		ListView list = channel(main, R.id.m_part_1, 2, "listwp");
		// Position 2 is the second post, id 5, whose avatar is already a full URL and whose likes
		// start at 7.
		View row = list.getAdapter().getView(2, null, list);
		ImageView avatar = (ImageView) row.findViewById(R.id.listitem_icon);
		waitFor(() -> avatar.getDrawable() != null);
		// The normal server is swapped for one that answers every request with code 0. The tap
		// must therefore leave the count at 7, because the count changes only when the server
		// accepts the like.
		server.stop();
		HttpServer refusing = ShouyeListFragmentTest.answering("{\"code\":0,\"msg\":\"没有该条目\"}");
		TextView likes = (TextView) row.findViewById(R.id.litstitem_wpwx_zhan_text);
		row.findViewById(R.id.litstitem_wpwx_zhan_imag).performClick();
		Thread.sleep(500);
		waitFor(() -> true);
		refusing.stop(0);
		assertEquals("7", likes.getText().toString());
		serve(json(DATA));
		// With the normal server back, the same tap raises 7 to 8, so the refused tap did not mark
		// post 5 as liked.
		row.findViewById(R.id.litstitem_wpwx_zhan_imag).performClick();
		waitFor(() -> "8".equals(likes.getText().toString()));
		// Rebinding the recycled row to position 1 (post 4, 5 likes) shows that post's own state.
		// Its tap raises 5 to 6, so no like state carried over from post 5.
		list.getAdapter().getView(1, row, list).findViewById(R.id.litstitem_wpwx_zhan_imag).performClick();
		waitFor(() -> "6".equals(likes.getText().toString()));

		row.findViewById(R.id.litstitem_wpwx_fenxiang_imag).performClick();
		// Item 6 of the share dialog sends plain text holding the post's own link, which is the
		// server base, /s/ and the post id 4.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(6);
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		assertEquals("http://127.0.0.1:8088/s/4", shadowOf(main).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
		// With a package under this name installed, item 4 of the share dialog starts an activity
		// whose url extra holds the same post link.
		PackageInfo weChat = new PackageInfo();
		weChat.packageName = "com.tencent.mm";
		shadowOf(main.getPackageManager()).installPackage(weChat);
		row.findViewById(R.id.litstitem_wpwx_fenxiang_imag).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		assertEquals("http://127.0.0.1:8088/s/4", shadowOf(main).getNextStartedActivity().getStringExtra("url"));
	}

	@Test
	public void favouritesDeleteOnLongPressAfterConfirming() throws Exception {
		Listitem li = new Listitem();
		// show_type 0 places the favourite under the first favourites tab, whose list fragment is
		// tagged FAV_TAGlistitemfa#0.
		li.nid = li.n_mark = "1";
		li.title = "收藏一";
		li.show_type = "0";
		DBHelper.getDBHelper().insertObject(li, "listitemfa");
		FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// A bare FragmentActivity hosts the favourites fragment directly. The list it shows is
		// found by the tag made of FAV_TAG, the table name and #0.
		a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, FavPartFragment.newInstance("FAV_TAG")).commit();
		waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("FAV_TAGlistitemfa#0") != null);
		ListView list = (ListView) a.getSupportFragmentManager().findFragmentByTag("FAV_TAGlistitemfa#0").getView()
				.findViewById(R.id.list_id_list);
		waitFor(() -> list.getAdapter() != null);
		assertEquals("收藏一", ((Listitem) list.getItemAtPosition(0)).title);
		// A long press only asks for confirmation. The positive button then deletes the row from
		// the table and from the adapter.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> DBHelper.getDBHelper().counts("listitemfa", null) == 0);
		assertEquals(0, ((SinglerListFragment) a.getSupportFragmentManager().findFragmentByTag("FAV_TAGlistitemfa#0")).mlistAdapter.datas.size());
	}

	@Test
	public void pagesFollowAtTheEndUntilTheServerHasNoMore() throws Exception {
		// Builds 25 rows with ids 0 to 24.
		StringBuilder rows = new StringBuilder("{'id':'0'}");
		for (int i = 1; i < 25; i++)
			rows.append(",{'id':'" + i + "'}");
		serve(json("{'lists':{'news':[" + rows + "]}}"));
		MainActivity main = main(R.id.m_part_1);
		ListView list = list(main, "news#0");
		SinglerListFragment f = (SinglerListFragment) tab(main, "news#0");
		// The first page shows 20 rows. Scrolling to index 19, the last one, loads the remaining
		// 5, and the footer then shows the no-more text.
		assertEquals(20, f.mlistAdapter.datas.size());
		list.setSelection(19);
		waitFor(() -> f.mlistAdapter.datas.size() == 25);
		assertEquals("20", f.mlistAdapter.datas.get(20).nid);
		assertEquals("没有更多了", ((TextView) f.mList_footer.findViewById(R.id.footer_text)).getText().toString());
	}

	@Test
	public void offlineShowsTheCachedPageAndPullingRefreshesOrShowsTheServersMessage() throws Exception {
		serve(json("{'lists':{'news':[{'id':'1','title':'旧'}]}}"));
		// A first launch while online stores the one-row page, so the second launch with the
		// server stopped shows that cached row.
		list(main(R.id.m_part_1), "news#0");
		server.stop();
		ListView list = list(main(R.id.m_part_1), "news#0");
		assertEquals("旧", ((Listitem) list.getItemAtPosition(0)).title);
		waitFor(() -> "网络不给力".equals(ShadowToast.getTextOfLatestToast()));
		Thread.sleep(500);
		waitFor(() -> true);
		// Even after extra waiting, exactly one network-error toast has been shown for the failed
		// load.
		assertEquals(1, ShadowToast.shownToastCount());
		serve(json("{'lists':{'news':[{'id':'2','title':'新'}]}}"));
		// A pull against the restarted server replaces the cached row with the new one.
		pull(list);
		waitFor(() -> "新".equals(((Listitem) list.getItemAtPosition(0)).title));
		server.stop();
		serve(json("{'lists':{}}"));
		// A server whose lists object lacks news makes the next pull toast the missing-channel
		// message.
		pull(list);
		waitFor(() -> "没有该栏目".equals(ShadowToast.getTextOfLatestToast()));
	}

	static void pull(ListView list) {
		// A downward drag from y 10 to y 400 in two events, with no move in between, is the
		// gesture these tests use as a pull to refresh.
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 400, 0));
	}
}
