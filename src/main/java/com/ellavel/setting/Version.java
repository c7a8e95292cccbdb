/*
 * Shows an about screen with the stored user id, a fixed version label, a contact line and the app
 * version from ShareApplication. Touches on the logo are fed to a GestureDetector. A double tap
 * there shows the stored reminder time and the user id in a toast.
 */
package com.ellavel.setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.cyvenix.QuickCamDigitPhone.R;
import com.ellavel.app.ShareApplication;
import com.ellavel.loadimage.Utils;
import com.utils.PerfHelper;

/**
 * @Description 关于我们
 */
public class Version extends Activity {

	TextView t_uid, t_aid, t_mail, t_version;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_st_version);
		t_uid = (TextView) findViewById(R.id.version_uid);
		t_aid = (TextView) findViewById(R.id.version_aid);
		t_mail = (TextView) findViewById(R.id.version_email);
		t_uid.setText("UID:" + PerfHelper.getStringData("p_user_setting"));
		t_aid.setText("AM" + ": 1.0.0");
		t_mail.setText("E-MAIL: support@newsvendor.example");
		t_version = (TextView) findViewById(R.id.version_code);
		t_version.setText("版本号: " + ShareApplication.getVersion());
		// 双击 logo 显示提醒时间与用户信息
		findViewById(R.id.ellavel_logo).setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				detector.onTouchEvent(event);
				// Returning true consumes every event, including ACTION_DOWN. The detector needs
				// the whole touch sequence to recognise a double tap.
				return true;
			}
		});
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.xwbl_close_enter, R.anim.xwbl_close_exit);
	}

	/**
	 * Only the title back button is handled; finish adds the closing transition.
	 */
	public void things(View v) {
		if (v.getId() == R.id.title_back) {
			finish();
		}
	}

	GestureDetector detector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			return super.onSingleTapConfirmed(e);
		}

		@Override
		public void onLongPress(MotionEvent e) {
			super.onLongPress(e);
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			return super.onFling(e1, e2, velocityX, velocityY);
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			// A time is shown only if one is stored and non-empty. The second space-separated
			// token is cut to its first five characters, so a time part of 08:30:00 is shown as
			// 08:30.
			String time = PerfHelper.getStringData("p_alarm_time_setting");
			if (time != null && !"".equals(time))
				Utils.showToast("提醒时间：" + time.split(" ")[1].substring(0, 5) + "\nUID" + ": " + PerfHelper.getStringData("p_user_setting") + "\nA" + " M" + ": 1.0.0");
			return super.onDoubleTap(e);
		}
	});

}
