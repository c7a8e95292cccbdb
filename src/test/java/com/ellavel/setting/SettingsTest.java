/*
 * Runs the settings area end to end. settings goes from the launcher activity to Home and through
 * its settings button to SettingActivty, and open follows any button to the screen it starts. The
 * tests cover cache size and clearing, the push switch and text size kept across reopening, the
 * about screen, binding and unbinding share accounts through the bind page's WebView, the
 * favourites tabs, and feedback posting. bg identifies a view's background by the drawable
 * resource it was created from, which is how on, off and selected states are checked.
 */
package com.ellavel.setting;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvenix.QuickCamDigitPhone.R;
import com.ellavel.AppTestCase;
import com.ellavel.dao.DBHelper;
import com.ellavel.entity.Listitem;
import com.ellavel.ui.SettingActivty;
import com.ellavel.ui.WeiboBangdingActivity;
import com.utils.FileUtils;
import com.utils.PerfHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Comparator;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends AppTestCase {
	/**
	 * Server reply that maps sname sina and token tok1 to a name, an image URL and id u1. A token
	 * with no entry here, such as bad, finds no account.
	 */
	static final String ACCOUNTS = "{\"accounts\":{\"sina\":{\"tok1\":{\"name\":\"小明\",\"profile_image_url\":\"http://127.0.0.1:8088/img/xm\",\"id\":\"u1\"}}}}";

	/** From the launcher to Home, then Home's settings button. */
	static SettingActivty settings() throws Exception {
		Activity init = launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName()));
		// Three seconds of main-looper time are run so that the launcher activity has moved on
		// before next takes Home.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Activity home = next(init);
		home.findViewById(R.id.title_setting).performClick();
		return next(home);
	}

	static <A extends Activity> A open(Activity from, int id) throws Exception {
		from.findViewById(id).performClick();
		return next(from);
	}

	static int bg(View v) {
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	static View row(Activity a, String sname) {
		// Each share row is found through the child tagged with its sname. The row itself is that
		// child's parent.
		return (View) a.findViewById(R.id.manager_content).findViewWithTag(sname).getParent();
	}

	static String text(Object o, int id) {
		// Accepts either an activity or a view, so the same lookup works for whole screens and
		// single list rows.
		View v = o instanceof Activity ? ((Activity) o).getWindow().getDecorView() : (View) o;
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static void write(String name, int size) throws Exception {
		File f = new File(FileUtils.sdPath + name);
		// Creates missing folders, because the test first wipes the whole cache folder.
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		out.write(new byte[size]);
		out.close();
	}

	@Test
	public void cacheSizeIsShownAndClearedAfterTheDialog() throws Exception {
		serve("{}");
		if (new File(FileUtils.sdPath).exists())
			Files.walk(new File(FileUtils.sdPath).toPath()).sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
		write("html/1.html", 2048);
		write("image/a.png", 1024);
		DBHelper.getDBHelper().insert("news0", "{}", "news");
		final SettingActivty s = settings();
		final TextView size = (TextView) s.findViewById(R.id.st_clear_size);
		// 2048 + 1024 bytes of files show as 3kb.
		assertEquals("3kb", size.getText().toString());
		s.findViewById(R.id.setting_clear).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> "0kb".equals(size.getText().toString()));
		assertEquals("缓存清理完毕", toast());
		assertFalse(new File(FileUtils.sdPath + "html/1.html").exists() || new File(FileUtils.sdPath + "image/a.png").exists());
		// Clearing also empties listinfo, so the stored news0 row is gone too.
		assertEquals(0, DBHelper.getDBHelper().counts("listinfo", "1=1"));
	}

	@Test
	public void pushSwitchAndTextSizeAreKeptOnReopening() throws Exception {
		serve("{}");
		SettingActivty s = settings();
		View push = s.findViewById(R.id.st_push_state);
		// The push switch starts closed, and one tap opens it. small_content then chooses the
		// small size, and both choices are still shown after settings is run again.
		assertEquals(R.drawable.bind_tuijian_close, bg(push));
		push.performClick();
		assertEquals(R.drawable.bind_tuijian_open, bg(push));
		s.findViewById(R.id.small_content).performClick();
		s = settings();
		assertTrue(PerfHelper.getBooleanData("p_push_setting"));
		assertEquals(R.drawable.bind_tuijian_open, bg(s.findViewById(R.id.st_push_state)));
		assertEquals(R.drawable.check_ed, bg(s.findViewById(R.id.samll)));

		Intent text = new Intent(s.getString(R.string.activity_st_text));
		TextSize t = launch(text);
		// The text size screen starts on small. Choosing big swaps the two backgrounds and sets
		// the sample text size to 19.
		assertEquals(R.drawable.small_h, bg(t.findViewById(R.id.samll)));
		t.findViewById(R.id.big).performClick();
		t = launch(text);
		assertEquals(R.drawable.big_h, bg(t.findViewById(R.id.big)));
		assertEquals(R.drawable.small_n, bg(t.findViewById(R.id.samll)));
		assertEquals(19f, ((TextView) t.findViewById(R.id.text)).getTextSize(), 0.01f);
	}

	@Test
	public void aboutShowsUidAndVersionAndTheAlarmOnDoubleTap() throws Exception {
		serve("{}");
		Version v = open(settings(), R.id.setting_about);
		String uid = PerfHelper.getStringData("p_user_setting");
		assertEquals("UID:" + uid, text(v, R.id.version_uid));
		assertEquals("版本号: 1.0", text(v, R.id.version_code));
		PerfHelper.setInfo("p_alarm_time_setting", "2014-03-20 08:30:00");
		View logo = v.findViewById(R.id.ellavel_logo);
		long t = SystemClock.uptimeMillis();
		// Three events 100 ms apart, in the order down, up, down, form a double tap on the logo.
		for (int i = 0; i < 3; i++)
			logo.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, i == 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_DOWN, 5, 5, 0));
		shadowOf(Looper.getMainLooper()).idle();
		// The toast shows the hour and minute of the stored alarm time, then the uid on the next
		// line.
		assertTrue(toast(), toast().startsWith("提醒时间：08:30\nUID: " + uid));
	}

	@Test
	public void accountIsBoundThroughTheBindPageAndUnbound() throws Exception {
		serve(ACCOUNTS);
		SettingActivty s = settings();
		// Tapping the sina row while it is unbound opens the bind page.
		s.findViewById(R.id.manager_content).findViewWithTag("sina").performClick();
		final WeiboBangdingActivity b = next(s);
		final WebView web = (WebView) b.findViewById(R.id.wb_bangding_webview);
		waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
		String uid = PerfHelper.getStringData("p_user_setting");
		// The bind page's URL must carry the uid, sname sina and a date parameter after the fixed
		// prefix.
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://push.example/wb/bind_v2.php?pid=1&cid=3&uid=" + uid + "&sname=sina&date="));
		// Starting to load the binded URL with auth tok1 finishes the bind. The account id from
		// ACCOUNTS is stored, and one tuijian post is sent with state 1.
		shadowOf(web).getWebViewClient().onPageStarted(web, "http://weibo_binded/?auth=tok1", null);
		waitFor(() -> b.isFinishing() && server.posted("tuijian").size() == 1);
		assertEquals("绑定成功", toast());
		assertEquals("u1", PerfHelper.getStringData("p_share_user_id_settingsina"));
		JSONObject t = server.posted("tuijian").get(0);
		assertEquals(uid + "/sina/1", t.getString("uid") + "/" + t.getString("sname") + "/" + t.getString("state"));

		// Resuming the settings screen rebuilds its rows. The row then shows the name and the
		// unbind button, and the icon changes from the default sina one once the avatar has
		// loaded.
		new Instrumentation().callActivityOnResume(s);
		final View row = row(s, "sina");
		assertEquals("小明", text(row, R.id.manager_name));
		assertEquals(R.drawable.qxbd_btn, bg(row.findViewById(R.id.manager_btn)));
		waitFor(() -> shadowOf(((ImageView) row.findViewById(R.id.manager_icon)).getDrawable()).getCreatedFromResId() != R.drawable.icon_sina);

		// Unbinding clears the stored state and name, and the row goes back to the bind button.
		row.findViewById(R.id.manager_btn).performClick();
		waitFor(() -> "解除绑定成功".equals(toast()));
		assertFalse(PerfHelper.getBooleanData("p_share_state_settingsina"));
		assertEquals("", PerfHelper.getStringData("p_share_name_settingsina"));
		assertEquals(R.drawable.bd_btn, bg(row(s, "sina").findViewById(R.id.manager_btn)));
	}

	@Test
	public void bindPageCancelFailureAndAccountsWithoutUserInfo() throws Exception {
		serve(ACCOUNTS);
		Intent bind = new Intent(RuntimeEnvironment.getApplication().getString(com.ellavel.dao.R.string.activity_share_bind));
		WeiboBangdingActivity b = launch(bind.putExtra("sname", "sina"));
		WebView web = (WebView) b.findViewById(R.id.wb_bangding_webview);
		// The cancel URL only closes the bind page.
		shadowOf(web).getWebViewClient().onPageStarted(web, "http://weibo_bind_canceled/", null);
		assertTrue(b.isFinishing());

		final WeiboBangdingActivity b2 = launch(bind);
		b2.findViewById(R.id.bind_tuijian_switch).performClick();
		web = (WebView) b2.findViewById(R.id.wb_bangding_webview);
		// Token bad has no entry in ACCOUNTS, so the bind fails with the user-info message and
		// nothing is stored as bound.
		shadowOf(web).getWebViewClient().onPageStarted(web, "http://weibo_binded/?auth=bad", null);
		waitFor(() -> b2.isFinishing());
		assertEquals("获取用户信息失败,未找到该账号,绑定失败", toast());
		assertFalse(PerfHelper.getBooleanData("p_share_state_settingsina"));

		// The same intent is reused with sname replaced by renren, which ACCOUNTS does not list.
		b = launch(bind.putExtra("sname", "renren"));
		b.findViewById(R.id.bind_tuijian_switch).performClick();
		web = (WebView) b.findViewById(R.id.wb_bangding_webview);
		shadowOf(web).getWebViewClient().onPageStarted(web, "http://weibo_binded/?auth=r1", null);
		// The renren bind succeeds at once without an entry in ACCOUNTS. With the switch tapped,
		// no tuijian post arrives even after 300 ms.
		assertTrue(b.isFinishing());
		assertTrue(PerfHelper.getBooleanData("p_share_state_settingrenren"));
		Thread.sleep(300);
		assertEquals(0, server.posted("tuijian").size());
	}

	@Test
	public void shareManagerListsAccountsAndRefusedUnbindKeepsTheAccount() throws Exception {
		serve(ACCOUNTS);
		// qq is marked bound only in preferences. Its unbind fails against this server, so the
		// account stays bound.
		PerfHelper.setInfo("p_share_state_settingqq", true);
		PerfHelper.setInfo("p_share_name_settingqq", "老王");
		final ST_ShareManager m = open(settings(), R.id.setting_share);
		assertEquals("分享到新浪微博", text(row(m, "sina"), R.id.manager_title));
		assertEquals("开心网", text(row(m, "kaixin"), R.id.manager_title));
		View qq = row(m, "qq");
		assertEquals("老王", text(qq, R.id.manager_name));
		assertEquals(R.drawable.bind_tuijian_open, bg(qq.findViewById(R.id.manager_btn)));
		qq.findViewById(R.id.manager_btn).performClick();
		waitFor(() -> "解除绑定失败".equals(toast()));
		assertTrue(PerfHelper.getBooleanData("p_share_state_settingqq"));

		row(m, "renren").findViewById(R.id.manager_btn).performClick();
		// The button on an unbound row opens the bind page for that row's sname.
		assertEquals("renren", shadowOf(m).getNextStartedActivity().getStringExtra("sname"));
	}

	@Test
	public void favouritesListArticlesAndPicturesByTabAndALongPressDeletes() throws Exception {
		serve("{}");
		// Inserts two article favourites (show_type 0) and one picture favourite (show_type 1), in
		// the order a1, p1, a2.
		fav("a1", "文章一", "0");
		fav("p1", "图片一", "1");
		fav("a2", "文章二", "0");
		FavActivity f = open(settings(), R.id.setting_fav);
		final ListView articles = (ListView) f.findViewById(R.id.list_id_list);
		// The adapter's count is one more than the number of rows: 3 for two articles here, and 2
		// for the one picture below.
		waitFor(() -> articles.getAdapter() != null && articles.getAdapter().getCount() == 3);
		// Articles are listed newest first, so a2 comes before a1.
		assertEquals("文章二", title(articles, 0));
		assertEquals("文章一", title(articles, 1));
		articles.getOnItemLongClickListener().onItemLongClick(articles, null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("文章一", title(articles, 0));
		assertEquals(0, DBHelper.getDBHelper().counts("listitemfa", "n_mark='a2'"));
		// The picture tab is found by its fragment tag, FAV_TAGlistitempicfa#1. Its list view
		// replaces the article one, which the wait below checks.
		f.findViewById(R.id.part_content).findViewWithTag("FAV_TAGlistitempicfa#1").performClick();
		shadowOf(Looper.getMainLooper()).idle();
		final ListView pics = (ListView) f.findViewById(R.id.list_id_list);
		waitFor(() -> pics.getAdapter() != null && pics != articles && pics.getAdapter().getCount() == 2);
		assertEquals("图片一", title(pics, 0));
		// Both tabs read the one listitemfa table, so after a2 is deleted, a1 and p1 remain.
		assertEquals(2, DBHelper.getDBHelper().counts("listitemfa", "1=1"));
	}

	static void fav(String nid, String title, String type) throws Exception {
		Listitem li = new Listitem();
		li.nid = nid;
		li.title = title;
		li.show_type = type;
		li.getMark();
		DBHelper.getDBHelper().insertObject(li, "listitemfa");
	}

	static String title(ListView l, int i) {
		return text(l.getAdapter().getView(i, null, l), R.id.listitem_title);
	}

	@Test
	public void feedbackIsPostedAndClosesTheScreen() throws Exception {
		serve("{}");
		final FeedbackActivity f = open(settings(), R.id.setting_feedback);
		((EditText) f.findViewById(R.id.suggest_info)).setText("字太小");
		((EditText) f.findViewById(R.id.qq_info)).setText("12345");
		f.findViewById(R.id.title_send).performClick();
		// A successful post closes the feedback screen. The posted row carries the stored uid, the
		// text and the contact.
		waitFor(() -> f.isFinishing());
		assertEquals("提交成功", toast());
		JSONObject row = server.posted("feedback").get(0);
		assertEquals(PerfHelper.getStringData("p_user_setting") + "/字太小/12345",
				row.getString("uid") + "/" + row.getString("content") + "/" + row.getString("contact"));
	}

	@Test
	public void feedbackRefusesEmptyTextAndReportsNetworkFailure() throws Exception {
		serve("{}");
		final FeedbackActivity f = open(settings(), R.id.setting_feedback);
		((EditText) f.findViewById(R.id.suggest_info)).setText("  ");
		f.findViewById(R.id.title_send).performClick();
		assertEquals("内容不能为空", toast());
		server.stop();
		((EditText) f.findViewById(R.id.suggest_info)).setText("好");
		f.findViewById(R.id.title_send).performClick();
		// With the server stopped, sending shows the network toast and the screen stays open.
		waitFor(() -> "网络不给力".equals(toast()));
		assertFalse(f.isFinishing());
		server = null;
	}
}
