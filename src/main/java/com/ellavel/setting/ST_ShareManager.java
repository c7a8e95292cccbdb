/*
 * Builds the share-account binding list. init reads the share-target names from a string array,
 * inflates one row per target that needs binding, and fills each row from preferences keyed by
 * that target name. Each row's button carries the name as its tag, so things can either unbind the
 * target through WeiboShareDao or open the bind page. The handler receives the unbind result and
 * rebuilds the list on success. onResume also rebuilds it, so the rows show any binding made on
 * the bind screen.
 */
package com.ellavel.setting;

import android.app.Activity;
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
import com.ellavel.datasource.WeiboShareDao;
import com.ellavel.loadimage.Utils;
import com.utils.FinalVariable;
import com.utils.PerfHelper;

/**
 * @Description 分享管理类
 */
public class ST_ShareManager extends Activity {
	LinearLayout manager_content;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, or the platform throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_manager);
		manager_content = (LinearLayout) findViewById(R.id.manager_content);
		init();
	}

	@Override
	protected void onResume() {
		init();
		super.onResume();
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.xwbl_close_enter, R.anim.xwbl_close_exit);

	}

	public void init(){
		// init runs on every resume, so the old rows are removed first; without this the list
		// would grow by a full set each time.
		manager_content.removeAllViews();
		String[] list_name_sa = getResources().getStringArray(com.ellavel.wb.R.array.article_wb_list_name_sa);
		int open_ma = list_name_sa.length;
		for (int si = 0; si < list_name_sa.length; si++) {
			if (list_name_sa[si].equals("wx"))
				open_ma--;
		}
		for (int i = 0; i < list_name_sa.length; i++) {
			String sname = list_name_sa[i];
			// 微信、朋友圈和邮件不需要绑定
			if (sname.equals("wx") || sname.equals("wx_quan") || sname.equals("yj")) {
				open_ma--;
				continue;
			}
			View convertView = LayoutInflater.from(this).inflate(
					R.layout.listitem_share, null);

			ImageView iv = (ImageView) convertView.findViewById(R.id.manager_icon);
			TextView title = (TextView) convertView.findViewById(R.id.manager_title);
			TextView name = (TextView) convertView.findViewById(R.id.manager_name);
			TextView btn = (TextView) convertView.findViewById(R.id.manager_btn);
			manager_content.addView(convertView);
			View v = new View(this);
			// A full-width spacer 7 pixels high follows every row.
			v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 7));
			manager_content.addView(v);
			// things reads this tag to learn which target a tap refers to.
			btn.setTag(sname);

			if ("sina".equals(list_name_sa[i])) {
				title.setText("分享到新浪微博");
				iv.setImageResource(R.drawable.icon_sina);
			} else if ("qq".equals(list_name_sa[i])) {
				title.setText("分享到腾讯微博");
				iv.setImageResource(R.drawable.icon_qq);
			} else if ("renren".equals(list_name_sa[i])) {
				title.setText("人人网");
			} else if ("kaixin".equals(list_name_sa[i])) {
				title.setText("开心网");
			}
			// Bound state, display name and avatar URL are each stored under a fixed prefix plus
			// the target name; for the target sina the state key is p_share_state_settingsina.
			if (PerfHelper.getBooleanData("p_share_state_setting" + sname)) {
				btn.setBackgroundResource(R.drawable.bind_tuijian_open);
				name.setText(PerfHelper.getStringData("p_share_name_setting"	+ sname));
				// "/120" is appended to the stored avatar URL before the image is loaded into the
				// row icon.
				ShareApplication.mImageWorker.loadImage(PerfHelper.getStringData(
												"p_share_user_image_setting"+ sname) + "/120", iv);
			} else {
				name.setText("");
				btn.setBackgroundResource(R.drawable.bind_tuijian_close);
			}
			
		}
	}
	Handler handler = new Handler(){
		// 10000 means the unbind succeeded, and the rows are rebuilt so the button shows the
		// unbound drawable; 10002 only shows a failure toast.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10000:
				init();
				Utils.showToast("解除绑定成功");
				break;
			case 10002:
				Utils.showToast("解除绑定失败");
				break;
			default:
				break;
			}
		};
	};
	public void things(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		default:
			// The tag is the target name set in init. A bound target is unbound on tap; an unbound
			// one opens the bind page.
			if (PerfHelper.getBooleanData("p_share_state_setting"+ v.getTag())) {
				// 解除绑定
				WeiboShareDao.bind_unbinded(v.getTag().toString(), handler);
			} else {
				// The bind URL carries the product id, a fixed cid of 3 and the stored user id;
				// the target name is appended next as sname.
				String pushbind = "https://push.cms.newsvendor.example/wb/bind_v2.php" + "?pid="
						+ FinalVariable.pid + "&cid=3" + "&uid="+ PerfHelper.getStringData("p_user_setting");
				Intent intent = new Intent();
				intent.putExtra("m_mainurl",pushbind+"&sname="+ v.getTag().toString());// 获取要显示的url地址
				intent.putExtra("sname",  v.getTag().toString());
				intent.setAction(getResources().getString(com.ellavel.dao.R.string.activity_share_bind));
				startActivity(intent);
			}
			break;
		}
	};

	/**
	 * Back goes through finish, so the closing transition set there is applied.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
