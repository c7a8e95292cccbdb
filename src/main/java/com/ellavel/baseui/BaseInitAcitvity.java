/*
 * Splash screen. On first launch it stores a random UUID under p_user_setting. On every launch it
 * saves the screen width and height. After two seconds it opens the home screen or the main
 * screen, chosen by the hashome boolean resource, and then finishes itself.
 */
package com.ellavel.baseui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.cyvenix.QuickCamDigitPhone.R;
import com.ellavel.loadimage.Utils;
import com.utils.PerfHelper;

import java.util.UUID;

/**
 * 启动页基类：记下用户编号和屏幕尺寸，稍后进入首页
 */
public class BaseInitAcitvity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if ("".equals(PerfHelper.getStringData("p_user_setting")))
			PerfHelper.setInfo("p_user_setting", UUID.randomUUID().toString());
		DisplayMetrics dm = getResources().getDisplayMetrics();
		PerfHelper.setInfo(PerfHelper.P_PHONE_W, dm.widthPixels);
		PerfHelper.setInfo(PerfHelper.P_PHONE_H, dm.heightPixels);
		Utils.h.postDelayed(new Runnable() {
			public void run() {
				// Skipped if the screen was closed during the delay, so a closed splash does not
				// open the next screen.
				if (!isFinishing())
					begin_StartActivity();
			}
		}, 2000);
	}

	/** 进入首页（hashome）或主页 */
	public void begin_StartActivity() {
		Intent intent = new Intent();
		intent.setAction(getString(getResources().getBoolean(R.bool.hashome) ? com.ellavel.wb.R.string.activity_home
				: com.ellavel.wb.R.string.activity_main));
		startActivity(intent);
		finish();
	}
}
