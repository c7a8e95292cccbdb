/*
 * Checks the home screen's list against a cached page, the server's home reply and faulty replies.
 * page and row build the code/list JSON that is stored in the database under key shenghuohome0
 * before launch. answering starts a bare server on the test port that returns one fixed body. Each
 * test launches HomeActivity through home, finds the list fragment through list, and then waits,
 * because the data loads after launch.
 */
package com.ellavel.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvenix.QuickCamDigitPhone.R;
import com.ellavel.AppTestCase;
import com.ellavel.dao.DBHelper;
import com.ellavel.entity.Listitem;
import com.ellavel.ui.HomeActivity;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ShouyeListFragmentTest extends AppTestCase {

	static String page(String... rows) {
		// code 1 marks a successful reply. Rows are joined as given, so calling it with no rows
		// yields an empty list.
		return "{\"code\":1,\"list\":[" + String.join(",", rows) + "]}";
	}

	static String row(String id, String title, String date) {
		// Only id, title, a fixed des and adddate are filled in. adddate uses the same yyyy-MM-dd
		// HH:mm form the test uses to format today.
		return "{\"id\":\"" + id + "\",\"title\":\"" + title + "\",\"des\":\"d\",\"adddate\":\"" + date + "\"}";
	}

	HomeActivity home() throws Exception {
		return launch(new Intent("com.ellavel.ui.HomeActivity"));
	}

	static ShouyeListFragment list(HomeActivity home) {
		// The fragment's tag is a resource id written as a decimal string.
		return (ShouyeListFragment) home.getSupportFragmentManager().findFragmentByTag("2131427342");
	}

	@Test
	public void homeListShowsTheServersPageMarksTodayAndReadItemsAndOpensTheArticle() throws Exception {
		// Formatted from the current time, so the first row counts as today and shows the new
		// marker.
		String today = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
		DBHelper.getDBHelper().insert("shenghuohome0", page(row("9", "旧的", "2014-01-01 08:00")), "shenghuo");
		// Marks n_mark 2 as read before launch, so the row with id 2 is drawn in the read colour.
		DBHelper.getDBHelper().getWritableDatabase().execSQL("insert into readitem(n_mark,read) values('2','true')");
		// The server's home.shenghuo list replaces the cached one-row page. After the wait, the
		// list and the stored listinfo json both hold the new rows.
		serve("{\"home\":{\"shenghuo\":[" + row("1", "今天", today) + "," + row("2", "读过", "2014-03-19 08:00") + "]}}");
		HomeActivity home = home();
		final ShouyeListFragment f = list(home);
		waitFor(() -> f.mlistAdapter != null && "今天".equals(((Listitem) f.mlistAdapter.datas.get(0)).title));
		assertEquals(2, f.mlistAdapter.datas.size());
		assertTrue(DBHelper.getDBHelper().select("listinfo", "json", "listkey=?", new String[] { "shenghuohome0" }).contains("今天"));
		ListView lv = f.mListview;
		View first = lv.getAdapter().getView(0, null, lv), second = lv.getAdapter().getView(1, null, lv);
		assertEquals(View.VISIBLE, first.findViewById(R.id.shouye_new).getVisibility());
		assertEquals(View.GONE, second.findViewById(R.id.shouye_new).getVisibility());
		int readed = home.getResources().getColor(R.color.readed);
		assertEquals(readed, ((TextView) second.findViewById(R.id.head_item_title)).getCurrentTextColor());
		assertNotEquals(readed, ((TextView) first.findViewById(R.id.head_item_title)).getCurrentTextColor());

		// Tapping row 1 opens the article with the tapped item, the whole two-row list and
		// position 1.
		lv.performItemClick(second, 1, 1);
		Intent open = shadowOf(home).getNextStartedActivity();
		assertEquals("com.ellavel.ui.AnimArticleActivity", open.getAction());
		assertEquals("读过", ((Listitem) open.getSerializableExtra("item")).title);
		assertEquals(2, ((List<?>) open.getSerializableExtra("items")).size());
		assertEquals(1, open.getIntExtra("position", -1));
	}

	@Test
	public void theCachedPageStaysWhenTheNetworkFails() throws Exception {
		DBHelper.getDBHelper().insert("shenghuohome0", page(row("9", "缓存的", "2014-01-01 08:00")), "shenghuo");
		final ShouyeListFragment f = list(home());
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		// When the network fails, the network-error toast appears while the cached row stays in
		// the adapter.
		assertEquals(f.getString(com.ellavel.dao.R.string.network_error), ShadowToast.getTextOfLatestToast());
		assertEquals("缓存的", ((Listitem) f.mlistAdapter.datas.get(0)).title);
	}

	@Test
	public void serverErrorsShowTheirMessageAndTypeErrorsAGenericOne() throws Exception {
		// Reply 0 is a failure the server declares with its own msg. Reply 1 has code 1 but list
		// is a string, which must give the generic format-error toast.
		String[] replies = { "{\"code\":0,\"msg\":\"服务维护中\"}", "{\"code\":1,\"list\":\"x\"}" };
		String[] toasts = { "服务维护中", "数据格式错误" };
		for (int i = 0; i < 2; i++) {
			// Reset so the wait below sees this round's toast, not the one from the previous
			// round.
			ShadowToast.reset();
			HttpServer faulty = answering(replies[i]);
			try {
				home();
				waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
				assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
			} finally {
				// Stopped in finally, so the port is free for the next round or test even when an
				// assertion fails.
				faulty.stop(0);
			}
		}
	}

	/** A server that answers every request with the same body, as a faulty server would. */
	static HttpServer answering(String body) throws Exception {
		final byte[] b = body.getBytes("UTF-8");
		// Binds the same local address and port as the regular test server, so it can start only
		// while no other server holds that port.
		HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 8088), 0);
		s.createContext("/", ex -> {
			ex.sendResponseHeaders(200, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		s.start();
		return s;
	}
}
