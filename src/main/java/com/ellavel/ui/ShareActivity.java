/*
 * Lets the user edit share text and post it to the one account named by the sname extra. onCreate
 * fills the editor from the title, shorturl and comment extras and keeps a live count of the
 * characters left under MAX. things checks, in order, that the account is bound, that the text is
 * not empty and that it is no longer than MAX. Only then does it pass the text, aid and picurl to
 * WeiboShareDao, whose result comes back through handler.
 */
package com.ellavel.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvenix.QuickCamDigitPhone.R;
import com.ellavel.app.ShareApplication;
import com.ellavel.baseui.BaseActivity;
import com.ellavel.dao.Urls;
import com.ellavel.datasource.WeiboShareDao;
import com.ellavel.loadimage.Utils;
import com.utils.PerfHelper;

/**
 * 分享到微博：编辑分享的文字后发给绑定的账号
 */
public class ShareActivity extends BaseActivity {
	/** 微博最多140字 */
	static final int MAX = 140;
	EditText text;
	String sname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		Intent i = getIntent();
		sname = i.getStringExtra("sname");
		final TextView tip = (TextView) findViewById(R.id.share_textview);
		text = (EditText) findViewById(R.id.share_conmment);
		text.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				// Shows MAX minus the current length, so it goes negative past the limit; 150
				// characters shows -10.
				tip.setText(getString(R.string.share_text_tip, "" + (MAX - s.length())));
			}
		});
		// shorturl已是拼好的分享文字时直接用，否则由标题、摘要和短地址拼成（shorturl只是摘要时不重复）
		String title = i.getStringExtra("title"), shorturl = i.getStringExtra("shorturl"), comment = i.getStringExtra("comment");
		// With title T, comment C and a shorturl U that does not contain T, the text becomes "【T】C
		// U". If trimmed U equals C, it becomes "【T】C".
		text.setText(shorturl.contains(title) ? shorturl.trim()
				: ("【" + title + "】" + comment + " " + (shorturl.trim().equals(comment) ? "" : shorturl)).trim());
		String picurl = i.getStringExtra("picurl");
		// An empty picurl loads no image; any other value is appended to Urls.main.
		if (!"".equals(picurl))
			ShareApplication.mImageWorker.loadImage(Urls.main + picurl, (ImageView) findViewById(R.id.share_image));
	}

	@Override
	public void things(View view) {
		switch (view.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.share_btn:
			String content = text.getText().toString().trim();
			// Binding is checked first, so an unbound account opens the bind screen even when the
			// text is empty.
			if (!PerfHelper.getBooleanData("p_share_state_setting" + sname)) {
				Utils.showToast(R.string.share_bind_tip);
				Intent intent = new Intent(getString(com.ellavel.dao.R.string.activity_share_bind));
				intent.putExtra("sname", sname);
				startActivity(intent);
			} else if ("".equals(content)) {
				Utils.showToast(R.string.not_null_tip);
			} else if (content.length() > MAX) {
				Utils.showToast(R.string.too_long_tip);
			} else {
				WeiboShareDao.weibo_share(sname, content, getIntent().getStringExtra("aid"),
						getIntent().getStringExtra("picurl"), handler);
			}
			break;
		}
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Any code other than 10000 counts as failure. The text after the first comma of
			// msg.obj is shown, or all of it when there is no comma, since indexOf then gives -1
			// and the substring starts at 0.
			if (msg.what == 10000) {
				Utils.showToast(R.string.share_success_tip);
				finish();
			} else {
				String reason = String.valueOf(msg.obj);
				Utils.showToast(reason.substring(reason.indexOf(',') + 1));
			}
		}
	};
}
