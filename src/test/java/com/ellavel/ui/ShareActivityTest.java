/*
 * Robolectric tests for the weibo share screen. open starts ShareActivity with the extras an
 * article screen sends, text reads the editable share text, and send clicks the share button and
 * returns the latest toast. The first test binds the account through WeiboBangdingActivity before
 * posting; the second checks the text limits and a refusal from the server.
 */
package com.ellavel.ui;

import static com.ellavel.ui.ArticleActivityTest.LINK;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvenix.QuickCamDigitPhone.R;
import com.ellavel.AppTestCase;
import com.utils.PerfHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ShareActivityTest extends AppTestCase {
	ShareActivity s;

	/** What an article screen sends for a weibo share. */
	void open(String shorturl) throws Exception {
		s = launch(new Intent(RuntimeEnvironment.getApplication().getString(com.ellavel.wb.R.string.activity_share))
				.putExtra("sname", "sina").putExtra("shorturl", shorturl).putExtra("aid", "101")
				.putExtra("title", "标题").putExtra("picurl", "").putExtra("comment", "摘要"));
	}

	EditText text() {
		return (EditText) s.findViewById(R.id.share_conmment);
	}

	String send() {
		s.findViewById(R.id.share_btn).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void bindsTheAccountThenPostsTheShareAndCloses() throws Exception {
		serve("{\"accounts\":{\"sina\":{\"tok\":{\"name\":\"新浪用户\",\"id\":\"9\"}}}}");
		open(LINK);
		// The text is the title in brackets, the comment, a space and the link, and the counter
		// shows 140 minus its length.
		String shared = "【标题】摘要 " + LINK;
		assertEquals(shared, text().getText().toString());
		assertEquals("还可以输入" + (140 - shared.length()) + "字",
				((TextView) s.findViewById(R.id.share_textview)).getText().toString());

		// Before the account is bound, sending only toasts the bind tip and opens the binding
		// screen.
		assertEquals(s.getString(R.string.share_bind_tip), send());
		WeiboBangdingActivity bind = next(s);
		assertEquals("sina", bind.getIntent().getStringExtra("sname"));
		WebView web = (WebView) bind.findViewById(R.id.wb_bangding_webview);
		// Starting a page load of the weibo_binded address with auth=tok completes the bind; tok
		// matches the account in the served data.
		shadowOf(web).getWebViewClient().onPageStarted(web, "http://weibo_binded/?auth=tok", null);
		waitFor(() -> PerfHelper.getBooleanData("p_share_state_settingsina"));

		send();
		waitFor(() -> s.isFinishing());
		assertEquals(s.getString(R.string.share_success_tip), ShadowToast.getTextOfLatestToast());
		JSONObject posted = server.posted("share").get(0);
		assertEquals(shared, posted.getString("content"));
		assertEquals("101", posted.getString("aid"));
		assertEquals("sina", posted.getString("sname"));
	}

	@Test
	public void refusesEmptyOrTooLongTextAndShowsTheServersRefusal() throws Exception {
		serve("{}");
		PerfHelper.setInfo("p_share_state_settingsina", true);
		// Leading spaces of shorturl are trimmed from the shown text.
		open("  标题 " + LINK);
		assertEquals("标题 " + LINK, text().getText().toString());
		text().setText(" ");
		assertEquals(s.getString(R.string.not_null_tip), send());
		// 141 characters, one over the 140 limit.
		text().setText(new String(new char[141]).replace('\0', '字'));
		assertEquals(s.getString(R.string.too_long_tip), send());
		text().setText("分享");
		send();
		// The server's refusal text is toasted, and the screen stays open.
		waitFor(() -> "未绑定".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(s.isFinishing());
	}
}
