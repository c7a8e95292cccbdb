/*
 * Launch screen that clears cached data once more than 15 days have passed since the "QCHC" stamp
 * in preferences, then moves on to the home or main activity. The clearing runs on a background
 * thread and wipes the image cache, files under sdPath and the tables in app_sql_delete. onResume
 * starts the ShowFullAd task once, and a later resume after an ad click calls the base
 * begin_StartActivity.
 */
package com.ellavel.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cyvenix.QuickCamDigitPhone.R;
import com.ellavel.ad.ShowFullAd;
import com.ellavel.app.ShareApplication;
import com.ellavel.apptime.AppTimeStatisticsService;
import com.ellavel.baseui.BaseInitAcitvity;
import com.ellavel.dao.DBHelper;
import com.ellavel.push.MPushService;
import com.utils.FileUtils;
import com.utils.PerfHelper;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 启动页面
 */
public class InitAcitvity extends BaseInitAcitvity {
	TextView logo;
	ShowFullAd fad;
	SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_init);
		logo = (TextView) findViewById(R.id.init_logo);
		if (!"".equals(PerfHelper.getStringData("QCHC"))) {
			try {
				long times = new Date().getTime() - df.parse(PerfHelper.getStringData("QCHC")).getTime();
				// Whole days come from integer division by 86400000 ms. For example, 16 days 3
				// hours gives 16 and clears, while 15 days 23 hours gives 15 and does not.
				int day = (int) (times / (60 * 60 * 24 * 1000));
				// 超过15天清空缓存（图片、文件、数据库）
				if (day > 15) {
					new Thread() {
						@Override
						public void run() {
							ShareApplication.mImageWorker.mImageCache.clearCaches();
							deleteFilesInfo(FileUtils.sdPath);
							DBHelper db = DBHelper.getDBHelper();
							String[] sqls = getApplicationContext().getResources().getStringArray(com.ellavel.wb.R.array.app_sql_delete);
							db.deleteall(sqls);
							// The stamp is renewed only after clearing ends, so an interrupted
							// clear runs again on the next start. A stamp that fails to parse is
							// left unchanged.
							PerfHelper.setInfo("QCHC", df.format(new Date()));
						}
					}.start();
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		} else {
			PerfHelper.setInfo("QCHC", df.format(new Date()));
		}

	}

	/**
	 * 清空文件夹
	 * 
	 * @param path
	 *            所要清空的文件夹路径
	 */
	public void deleteFilesInfo(String path) {
		File f = new File(path);
		// Deletes files only, recursing into subfolders, so the folder tree itself stays.
		// listFiles returns null for a missing path, and then nothing is deleted.
		File[] files = f.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					deleteFilesInfo(file.getAbsolutePath());
				} else {
					file.delete();
				}
			}
		}
	}

	@Override
	public void begin_StartActivity() {
		// Nothing happens here while the ad task reports a full ad or a click. Otherwise the push
		// and AppTimeStatisticsService services start, and the hashome flag picks home or main.
		if (!fad.hasFullAd && !fad.isclick) {
			// 启动推送服务
			MPushService.actionStart(this);
			startService(new Intent(this, AppTimeStatisticsService.class));
			Intent intent = new Intent();
			boolean hashome = getResources().getBoolean(com.ellavel.wb.R.bool.hashome);
			if (hashome) {
				intent.setAction(getResources().getString(com.ellavel.wb.R.string.activity_home));
			} else {
				intent.setAction(getResources().getString(com.ellavel.wb.R.string.activity_main));
			}
			startActivity(intent);
			overridePendingTransition(R.anim.open_enter, R.anim.open_exit);
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 有广告就设置广告图片
		if (null == fad) {
			fad = new ShowFullAd(logo);
			fad.execute();
		} else if (fad.isclick) {
			// Calls the base version directly, bypassing the ad checks in the override above.
			super.begin_StartActivity();
		}
	}

}
