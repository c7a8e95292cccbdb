/*
 * Robolectric tests for the comment list and the comment-writing screen against bodies served by
 * the local server. The list screen is opened with an article id, fills its adapter and total
 * label asynchronously, and pages further rows as the user scrolls. The writing screen is opened
 * from the list and keeps the list up to date when the screen is opened again. The tests cover
 * anonymous names, alternating row colours, the empty and missing-id states, empty-content refusal
 * and the offset of the second page.
 */
package com.ellavel.ui;

import static org.junit.Assert.*;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvenix.QuickCamDigitPhone.R;
import com.ellavel.AppTestCase;
import com.utils.PerfHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ArticleCommentsActivityTest extends AppTestCase {

	/** The intent an article screen sends to open its comments. */
	static ArticleCommentsActivity open(String id) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication().getString(com.ellavel.wb.R.string.activity_article_comment_list));
		// The intent carries a count of "0"; the shown total comes from the server, as the label
		// assertions show.
		intent.putExtra("count", "0");
		intent.putExtra("id", id);
		return launch(intent);
	}

	static ListView list(ArticleCommentsActivity a) {
		return (ListView) a.findViewById(R.id.list_id_list);
	}

	static String row(ListView list, int i, int id) {
		// Builds row i afresh, with no view to reuse, and reads the text of the given child view.
		return ((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString();
	}

	static String label(ArticleCommentsActivity a) {
		return ((TextView) a.findViewById(R.id.how_comments)).getText().toString();
	}

	@Test
	public void listsTheArticlesComments() throws Exception {
		serve("{\"comments\":{\"7\":[{\"name\":\"\",\"content\":\"好\",\"adddate\":\"2014-03-20 10:12\"},"
				+ "{\"name\":\"小王\",\"content\":\"人多吗？\",\"adddate\":\"2014-03-20 11:30\"}]}}");
		ArticleCommentsActivity a = open("7");
		ListView list = list(a);
		// Two served comments give three adapter rows, one more than the comments.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		// An empty name is shown as 匿名： with a colon, while a given name is shown as is.
		assertEquals("匿名：", row(list, 0, R.id.article_comment_title));
		assertEquals("好", row(list, 0, R.id.article_comment_des));
		assertEquals("2014-03-20 10:12", row(list, 0, R.id.article_comment_time));
		assertEquals("小王", row(list, 1, R.id.article_comment_title));
		int c0 = ((ColorDrawable) list.getAdapter().getView(0, null, list).getBackground()).getColor();
		int c1 = ((ColorDrawable) list.getAdapter().getView(1, null, list).getBackground()).getColor();
		// Neighbouring rows get different background colours.
		assertNotEquals(c0, c1);
		assertEquals("2条", label(a));
		assertEquals(View.GONE, a.findViewById(R.id.zwpl).getVisibility());
	}

	@Test
	public void writtenCommentIsListedAndCountedWhenOpenedAgain() throws Exception {
		serve("{\"comments\":{}}");
		// The stored sina share state and name give the name shown on the new comment.
		PerfHelper.setInfo("p_share_state_settingsina", true);
		PerfHelper.setInfo("p_share_name_settingsina", "小李");
		ArticleCommentsActivity a = open("7");
		waitFor(() -> "0条".equals(label(a)));
		a.findViewById(R.id.article_comment_img).performClick();
		ArticlePinglunActivity p = next(a);
		((EditText) p.findViewById(R.id.wb_pinglun_conmment)).setText("写得好");
		p.findViewById(R.id.title_send).performClick();
		// Sending closes the writing screen once it is done, so the test waits for the finish
		// before reopening the list.
		waitFor(() -> p.isFinishing());
		ArticleCommentsActivity again = open("7");
		ListView list = list(again);
		// The server still serves no comments, so the one listed row comes from what the app kept
		// when sending; the adapter has one comment plus its extra row.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		assertEquals("小李", row(list, 0, R.id.article_comment_title));
		assertEquals("写得好", row(list, 0, R.id.article_comment_des));
		assertEquals("1条", label(again));
	}

	@Test
	public void emptyCommentIsRefused() throws Exception {
		serve("{}");
		Intent intent = new Intent(RuntimeEnvironment.getApplication().getString(com.ellavel.wb.R.string.activity_article_comment));
		ArticlePinglunActivity p = launch(intent.putExtra("id", "7"));
		((EditText) p.findViewById(R.id.wb_pinglun_conmment)).setText("  ");
		p.findViewById(R.id.title_send).performClick();
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(p.isFinishing());
	}

	@Test
	public void totalLabelShowsTheCountOrTheNoCommentView() throws Exception {
		serve("{\"comments\":{}}");
		ArticleCommentsActivity none = open("8");
		waitFor(() -> "0条".equals(label(none)));
		assertEquals(View.VISIBLE, none.findViewById(R.id.zwpl).getVisibility());
		// An empty id gives the 缺少id toast, shows the no-comment view and leaves the total label
		// blank rather than 0条.
		ArticleCommentsActivity failed = open("");
		waitFor(() -> "缺少id".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, failed.findViewById(R.id.zwpl).getVisibility());
		assertEquals("", label(failed));
	}

	@Test
	public void nextPageStartsAtTheOffsetAfterTheLoadedRows() throws Exception {
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < 25; i++)
			rows.append(i == 0 ? "" : ",").append("{\"name\":\"n").append(i).append("\",\"content\":\"c\",\"adddate\":\"d\"}");
		serve("{\"comments\":{\"7\":[" + rows + "]}}");
		ArticleCommentsActivity a = open("7");
		ListView list = list(a);
		// The first page holds 20 of the 25 comments plus the extra row, which gives 21.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 21);
		assertEquals("25条", label(a));
		// Selecting row 19 near the end triggers the next page, after which the adapter holds 25
		// comments plus the extra row.
		list.setSelection(19);
		waitFor(() -> list.getAdapter().getCount() == 26);
		// Names n0 to n24 in order show that the second page starts at offset 20, with no row
		// repeated or skipped.
		for (int i = 0; i < 25; i++)
			assertEquals("n" + i, row(list, i, R.id.article_comment_title));
		assertEquals("25条", label(a));
	}
}
