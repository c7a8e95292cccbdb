/*
 * Settings screen that shows the cache size, a three-way text-size choice, a push toggle and one
 * row per share account, each backed by a PerfHelper preference. onCreate runs init, initShare and
 * initTextSize in that order. onResume rebuilds the account rows. The three text-size rows report
 * to onClick. Other clickable views reach the overridden things(View), which opens other screens
 * by intent action, flips the push flag, clears the cache on a worker thread, or binds or unbinds
 * an account. The handler receives the unbind result and redraws the rows when it succeeds.
 */
package com.ellavel.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvenix.QuickCamDigitPhone.R;
import com.ellavel.app.ShareApplication;
import com.ellavel.baseui.BaseActivity;
import com.ellavel.dao.DBHelper;
import com.ellavel.datasource.WeiboShareDao;
import com.ellavel.loadimage.Utils;
import com.utils.FileUtils;
import com.utils.FinalVariable;
import com.utils.PerfHelper;

import java.io.File;

public class SettingActivty extends BaseActivity implements View.OnClickListener {
	Intent intent;
	TextView text;
	ImageView big, middle, samll;
	LinearLayout manager_content;
	TextView push_state;
	// 处理解除绑定的结果
	Handler handler = new Handler() {
		// Code 10000 rebuilds the account rows through initShare so the tapped button switches
		// back to its bind look. 10002 only shows a toast, and any other code is ignored.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10000:
				initShare();
				Utils.showToast("解除绑定成功");
				break;
			case 10002:
				Utils.showToast("解除绑定失败");
				break;
			}
		};
	};

	/**
	 * Running byte total that getFilesInfo adds to. init sets it to 0 before each scan so totals
	 * from earlier scans are not added in. The local size in initShare shadows it.
	 */
	long size = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The no-title feature has to be requested before setContentView, which Android requires
		// for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		// init runs first so an empty text-size preference is already set to "m" when initTextSize
		// reads it; on a first run the middle option is therefore marked.
		init();
		initShare();
		initTextSize();

	}

	/**
	 * Marks one option from the stored code "s", "m" or "b". middle first gets middle_h as a
	 * default; if the stored value matches none of the three codes, no branch runs and that
	 * default stays.
	 */
	public void initTextSize() {
		big = (ImageView) findViewById(R.id.big);
		middle = (ImageView) findViewById(R.id.middle);
		samll = (ImageView) findViewById(R.id.samll);
		findViewById(R.id.big_content).setOnClickListener(this);
		findViewById(R.id.middle_content).setOnClickListener(this);
		middle.setBackgroundResource(R.drawable.middle_h);
		findViewById(R.id.small_content).setOnClickListener(this);
		String text = PerfHelper.getStringData("p_text_setting");
		if ("s".equals(text)) {
			big.setBackgroundResource(R.drawable.check_e);
			middle.setBackgroundResource(R.drawable.check_e);
			samll.setBackgroundResource(R.drawable.check_ed);
		} else if ("m".equals(text)) {
			big.setBackgroundResource(R.drawable.check_e);
			samll.setBackgroundResource(R.drawable.check_e);
			middle.setBackgroundResource(R.drawable.check_ed);
		} else if ("b".equals(text)) {
			big.setBackgroundResource(R.drawable.check_ed);
			middle.setBackgroundResource(R.drawable.check_e);
			samll.setBackgroundResource(R.drawable.check_e);
		}
	}

	/**
	 * Each row stores its one-letter code under p_text_setting, which initTextSize reads back. It
	 * sets check_ed on its own image and check_e on the other two. Clicks from any other view do
	 * nothing here.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.big_content) {
			PerfHelper.setInfo("p_text_setting", "b");
			big.setBackgroundResource(R.drawable.check_ed);
			samll.setBackgroundResource(R.drawable.check_e);
			middle.setBackgroundResource(R.drawable.check_e);
		} else if (v.getId() == R.id.middle_content) {
			PerfHelper.setInfo("p_text_setting", "m");
			middle.setBackgroundResource(R.drawable.check_ed);
			big.setBackgroundResource(R.drawable.check_e);
			samll.setBackgroundResource(R.drawable.check_e);
		} else if (v.getId() == R.id.small_content) {
			PerfHelper.setInfo("p_text_setting", "s");
			big.setBackgroundResource(R.drawable.check_e);
			middle.setBackgroundResource(R.drawable.check_e);
			samll.setBackgroundResource(R.drawable.check_ed);
		}
	}

	/**
	 * 初始化
	 */
	public void init() {
		// Zeroed so the label shows only this scan; for example, two files of 1024 and 2048 bytes
		// leave size at 3072, which formatFileSize turns into the label text.
		size = 0;
		getFilesInfo(FileUtils.sdPath);
		text = (TextView) findViewById(R.id.st_clear_size);
		text.setText(FileUtils.formatFileSize(size));

		push_state = (TextView) findViewById(R.id.st_push_state);
		// An empty stored value counts as unset and becomes "m", the default size.
		if ("".equals(PerfHelper.getStringData("p_text_setting")))
			PerfHelper.setInfo("p_text_setting", "m");
		if (PerfHelper.getBooleanData("p_push_setting")) {
			push_state.setBackgroundResource(R.drawable.bind_tuijian_open);
		} else {
			push_state.setBackgroundResource(R.drawable.bind_tuijian_close);
		}
	}

	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.xwbl_close_enter, R.anim.xwbl_close_exit);
	}

	@Override
	public void things(View view) {
		switch (view.getId()) {
		case R.id.title_back:
			this.finish();
			break;
		case R.id.setting_share: // 分享管理
			// The target screens are resolved through intent actions read from resources rather
			// than class names.
			intent = new Intent();
			intent.setAction(getResources().getString(com.ellavel.wb.R.string.activity_st_share_manager));
			startActivity(intent);
			overridePendingTransition(R.anim.setting_close_enter, R.anim.setting_close_exit);
			break;
		case R.id.setting_fav: // 收藏
			intent = new Intent();
			intent.setAction(getResources().getString(com.ellavel.wb.R.string.activity_st_fav));
			startActivity(intent);
			overridePendingTransition(R.anim.setting_close_enter, R.anim.setting_close_exit);
			break;
		case R.id.setting_feedback: // 意见反馈
			intent = new Intent();
			intent.setAction(getResources().getString(com.ellavel.wb.R.string.activity_st_feedback));
			startActivity(intent);
			overridePendingTransition(R.anim.setting_close_enter, R.anim.setting_close_exit);
			break;
		case R.id.setting_about: // 关于
			intent = new Intent();
			intent.setAction(getResources().getString(com.ellavel.wb.R.string.activity_st_about));
			startActivity(intent);
			overridePendingTransition(R.anim.setting_close_enter, R.anim.setting_close_exit);
			break;
		case R.id.st_push_state:
			// The stored flag decides the new state; the image and the flag are flipped together
			// on each tap.
			if (PerfHelper.getBooleanData("p_push_setting")) {
				push_state.setBackgroundResource(R.drawable.bind_tuijian_close);
				PerfHelper.setInfo("p_push_setting", false);
			} else {
				push_state.setBackgroundResource(R.drawable.bind_tuijian_open);
				PerfHelper.setInfo("p_push_setting", true);
			}
			break;
		case R.id.setting_clear:
			System.out.println("清理");
			new AlertDialog.Builder(this).setMessage("是否清除缓存？").setPositiveButton("是", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					Utils.showProcessDialog(SettingActivty.this, "正在清除缓存...");
					// Clearing runs on a new thread: image cache first, then every file under
					// FileUtils.sdPath, then each delete statement from app_sql_delete through
					// deleteall. Only the label change is posted through Utils.h.
					new Thread() {
						public void run() {
							ShareApplication.mImageWorker.mImageCache.clearCaches();
							deleteFilesInfo(FileUtils.sdPath);
							DBHelper db = DBHelper.getDBHelper();
							String[] sqls = getApplicationContext().getResources().getStringArray(com.ellavel.wb.R.array.app_sql_delete);
							db.deleteall(sqls);
							Utils.dismissProcessDialog();
							Utils.showToast("缓存清理完毕");
							Utils.h.post(new Runnable() {
								@Override
								public void run() {
									// The label is set to a fixed "0kb" rather than rescanned; the
									// field size keeps its old total until init runs again.
									text.setText("0kb");
								}
							});
						};
					}.start();

				}
			}).setNegativeButton("否", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}).show();

			break;
		default:
			// Any other view is handled as an account button. initShare tags each button with its
			// account name, and the tag picks the preference key. A bound account is unbound, with
			// the result sent to handler. An unbound one opens the bind screen with the address
			// and the name as extras.
			if (PerfHelper.getBooleanData("p_share_state_setting" + view.getTag())) {
				WeiboShareDao.bind_unbinded(view.getTag().toString(), handler);
			} else {
				// The address carries the app pid and the stored user id; the account name is
				// appended as sname when the extra is built.
				String pushbind = "https://push.example/wb/bind_v2.php?pid=" + FinalVariable.pid + "&cid=3&uid=" + PerfHelper.getStringData("p_user_setting");
				Intent intent = new Intent();
				intent.putExtra("m_mainurl", pushbind + "&sname=" + view.getTag().toString());
				intent.putExtra("sname", view.getTag().toString());
				intent.setAction(getResources().getString(com.ellavel.dao.R.string.activity_share_bind));
				startActivity(intent);
				overridePendingTransition(R.anim.setting_close_enter, R.anim.setting_close_exit);
			}
		}
	}

	/**
	 * 清理本地缓存
	 */
	public void deleteFilesInfo(String path) {
		// Deletes files depth-first but leaves every directory in place, the root included.
		// listFiles returns null for a missing path or a plain file, so such a call does nothing,
		// and failed deletes are ignored.
		File file = new File(path);
		if (file.listFiles() != null) {
			for (File f : file.listFiles()) {
				if (f.isDirectory()) {
					deleteFilesInfo(f.getAbsolutePath());
				} else {
					f.delete();
				}
			}
		}
	}

	/**
	 * Adds the length of every file under path to the field size, recursing into subfolders. It
	 * never zeroes size itself, so callers reset it first as init does. A missing path adds
	 * nothing.
	 */
	private void getFilesInfo(String path) {
		File file = new File(path);
		if (file.listFiles() != null) {
			for (File f : file.listFiles()) {
				if (f.isDirectory()) {
					getFilesInfo(f.getAbsolutePath());
				} else {
					size = size + f.length();
					System.out.println(f.getAbsoluteFile());
				}
			}
		}
	}

	/**
	 * Back is consumed here so finish runs with its close animation; all other keys keep the
	 * default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onResume() {
		// Rows are rebuilt on each resume so a bind or unbind done in another screen shows on
		// return. onCreate also builds them, so the first start builds them twice.
		initShare();
		super.onResume();
	}

	/**
	 * 初始化对应的显示内容
	 */
	public void initShare() {
		manager_content = (LinearLayout) findViewById(R.id.manager_content);
		// Views are removed first so a rebuild does not stack a second set of rows.
		manager_content.removeAllViews();
		String[] array = getResources().getStringArray(com.ellavel.wb.R.array.article_wb_list_name_sa);
		View view;
		int size = array.length;
		for (int i = 0; i < array.length; i++) {
			if (array[i].equals("wx")) {
				size--;
			}
		}

		for (int i = 0; i < array.length; i++) {
			String name = array[i];
			if (name.equals("wx") || name.equals("yj") || name.equals("wx_quan")) {
				size--;
				continue;
			}
			// For each name that is not skipped, a 7-pixel spacer and an inflated row are added.
			// The row button is tagged with the name so things can tell the accounts apart.
			view = LayoutInflater.from(SettingActivty.this).inflate(R.layout.listitem_share, null);
			ImageView iv = (ImageView) view.findViewById(R.id.manager_icon);
			TextView title = (TextView) view.findViewById(R.id.manager_title);
			TextView name_value = (TextView) view.findViewById(R.id.manager_name);
			TextView btn = (TextView) view.findViewById(R.id.manager_btn);
			View vv = new View(SettingActivty.this);
			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 7);
			vv.setLayoutParams(llp);
			manager_content.addView(vv);
			manager_content.addView(view);
			btn.setTag(name);
			// Only four names get a title, and only two get a built-in icon; for the others the
			// layout's own title text and icon stay.
			if ("sina".equals(name)) {
				title.setText("新浪微博");
				iv.setImageResource(R.drawable.icon_sina);
			} else if ("qq".equals(name)) {
				title.setText("腾讯微博");
				iv.setImageResource(R.drawable.icon_qq);
			} else if ("renren".equals(name)) {
				title.setText("人人网");
			} else if ("kaixin".equals(name)) {
				title.setText("开心网");
			}
			// A bound account shows its stored display name and loads its stored image address
			// with "/120" appended. Otherwise the name is blanked. The button background matches
			// the action things takes on a tap.
			if (PerfHelper.getBooleanData("p_share_state_setting" + name)) {
				btn.setBackgroundResource(R.drawable.qxbd_btn);
				name_value.setText(PerfHelper.getStringData("p_share_name_setting" + name));
				ShareApplication.mImageWorker.loadImage(PerfHelper.getStringData("p_share_user_image_setting" + name) + "/120", iv);
			} else {
				name_value.setText("");
				btn.setBackgroundResource(R.drawable.bd_btn);
			}
		}
	}

}
