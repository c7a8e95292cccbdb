/*
 * Drives the reporter screen: choosing a picture from the gallery or the camera through a
 * two-button dialog, typing text under a 60-character limit, and posting the report to the
 * server's upload endpoint. pick and send both idle the main looper after their clicks, so
 * dialogs, requests and toasts are complete before the test checks them. Picture results are faked
 * in two steps. The test first puts generated PNG bytes where the app's request said the output
 * would go, then delivers the result with receiveResult.
 */
package com.ellavel.setting;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvenix.QuickCamDigitPhone.R;
import com.ellavel.AppTestCase;
import com.utils.PerfHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class NewsReporterTest extends AppTestCase {

	static NewsReporterActivity reporter() throws Exception {
		return launch(new Intent(RuntimeEnvironment.getApplication().getString(R.string.activity_st_reporter)));
	}

	static byte[] picture() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// An 8 by 8 ARGB bitmap compressed to PNG gives a real image the app can decode and a
		// non-zero upload size.
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/** Taps the picture, picks the dialog's button and returns what the app asked the picker for. */
	static IntentForResult pick(Activity a, int button) {
		a.findViewById(R.id.rep_img).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(a).getNextStartedActivityForResult();
	}

	static void send(Activity a, String content) {
		if (content != null)
			((EditText) a.findViewById(R.id.rep_content)).setText(content);
		a.findViewById(R.id.send).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void croppedGalleryPictureIsUploadedWithTheBoundAccount() throws Exception {
		serve("{}");
		// Marks a sina account as bound, with a name and an image URL, so the upload carries that
		// account.
		PerfHelper.setInfo("p_share_state_settingsina", true);
		PerfHelper.setInfo("p_share_name_settingsina", "小明");
		PerfHelper.setInfo("p_share_user_image_settingsina", "http://127.0.0.1:8088/img/xm");
		final NewsReporterActivity r = reporter();
		IntentForResult gallery = pick(r, AlertDialog.BUTTON_POSITIVE);
		// Request code 1 is the gallery pick; the camera uses 2.
		assertEquals(1, gallery.requestCode);
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
		Uri out = gallery.intent.getParcelableExtra("output");
		// The gallery request carries the app's own output Uri and the result is read from there,
		// so the bytes must be registered at that Uri before the result arrives.
		shadowOf(r.getContentResolver()).registerInputStream(out, new ByteArrayInputStream(picture()));
		shadowOf(r).receiveResult(gallery.intent, Activity.RESULT_OK, null);
		send(r, "路口积水");
		waitFor(() -> r.isFinishing());
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		JSONObject up = server.posted("upload").get(0);
		// The upload carries type s, the stored name, the stored image URL with /120 appended, and
		// uid set to the stored user id.
		assertEquals("路口积水|s|小明|http://127.0.0.1:8088/img/xm/120|" + PerfHelper.getStringData("p_user_setting"),
				up.getString("content") + "|" + up.getString("type") + "|" + up.getString("name") + "|"
						+ up.getString("avatar") + "|" + up.getString("uid"));
		assertTrue(up.getInt("size") > 0);
	}

	@Test
	public void aCancelledPickKeepsThePictureAndTheFormIsSent() throws Exception {
		serve("{}");
		final NewsReporterActivity r = reporter();
		IntentForResult gallery = pick(r, AlertDialog.BUTTON_POSITIVE);
		shadowOf(r.getContentResolver()).registerInputStream((Uri) gallery.intent.getParcelableExtra("output"),
				new ByteArrayInputStream(picture()));
		shadowOf(r).receiveResult(gallery.intent, Activity.RESULT_OK, null);
		Bitmap chosen = r.bitmap;
		assertNotNull(chosen);
		// A second pick that returns RESULT_CANCELED leaves the first bitmap in place as the same
		// instance.
		shadowOf(r).receiveResult(pick(r, AlertDialog.BUTTON_POSITIVE).intent, Activity.RESULT_CANCELED, null);
		assertSame(chosen, r.bitmap);
		((EditText) r.findViewById(R.id.rep_title)).setText("积水");
		((EditText) r.findViewById(R.id.reporter_name)).setText("王五");
		((EditText) r.findViewById(R.id.reporter_phone)).setText("13800000000");
		send(r, "路口积水");
		waitFor(() -> r.isFinishing());
		JSONObject up = server.posted("upload").get(0);
		assertEquals("积水|路口积水|王五|13800000000", up.getString("title") + "|" + up.getString("content") + "|"
				+ up.getString("name") + "|" + up.getString("phone"));
	}

	@Test
	public void checksRunInOrderAndTheCounterCountsWideCharactersTwice() throws Exception {
		final NewsReporterActivity r = reporter();
		TextView tip = (TextView) r.findViewById(R.id.share_textview);
		assertEquals("还可以输入60字", tip.getText().toString());
		EditText content = (EditText) r.findViewById(R.id.rep_content);
		content.append("ab中");
		// The limit is 60 wide characters, and a narrow character counts as half: "ab中" uses 0.5 +
		// 0.5 + 1 = 2, leaving 58.
		assertEquals("还可以输入58字", tip.getText().toString());

		send(r, "");
		// The checks run picture first, so with both picture and text missing, the picture message
		// is the one shown.
		assertEquals("图片不能为空", ShadowToast.getTextOfLatestToast());
		// Android hands a file:// camera output of an older app to the media scanner, which Robolectric lacks.
		r.getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.R;
		IntentForResult camera = pick(r, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(2, camera.requestCode);
		Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The camera's output is a file path, so the test writes the PNG to that file itself
		// before reporting RESULT_OK.
		FileOutputStream out = new FileOutputStream(new File(photo.getPath()));
		out.write(picture());
		out.close();
		shadowOf(r).receiveResult(camera.intent, Activity.RESULT_OK, null);
		send(r, "");
		// With a picture but empty text, the next check reports the empty content.
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());

		content.setText("");
		for (int i = 0; i < 60; i++)
			content.append("中");
		// Sixty wide characters use the whole limit.
		assertEquals("还可以输入0字", tip.getText().toString());
		content.append("b");
		// At the limit, further typing is refused, so the length stays at 60 and the b never
		// appears.
		assertEquals(60, content.length());
		assertFalse(content.getText().toString().contains("b"));
		// setText bypasses that refusal and makes 62 wide characters. send(null) keeps this text,
		// so the length check fails.
		content.setText(content.getText() + "中中");
		send(r, null);
		assertEquals("最多不超过60字", ShadowToast.getTextOfLatestToast());

		send(r, "短讯");
		// The form now passes every check, but no server is running, so the send fails with the
		// network message and the screen stays open.
		waitFor(() -> "网络异常：请确认是否已打开网络连接".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(r.isFinishing());
	}
}
