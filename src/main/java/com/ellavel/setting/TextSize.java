/*
 * Lets the user pick a small, medium or large article text size. onCreate restores the choice
 * stored under p_text_setting, and onClick stores a new one. Both set the sample text size and
 * mark the chosen button with its _h drawable while the other two use _n. Codes s, m and b map to
 * 15, 17 and 19 sp.
 */
package com.ellavel.setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvenix.QuickCamDigitPhone.R;
import com.utils.PerfHelper;

/**
 * @Description 文字大小的设置
 */
public class TextSize extends Activity implements View.OnClickListener {
	ImageView big, middle, samll; // 大中小字体的选择按钮
	TextView textview; // 示例的文字说明

	/**
	 * 返回finish
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_st_textsize);
		big = (ImageView) findViewById(R.id.big);
		middle = (ImageView) findViewById(R.id.middle);
		samll = (ImageView) findViewById(R.id.samll);
		big.setOnClickListener(this);
		middle.setOnClickListener(this);
		// Medium is highlighted by default. With no stored value, none of the branches below runs,
		// so this highlight stays and the sample keeps the text size from its layout.
		middle.setBackgroundResource(R.drawable.middle_h);
		samll.setOnClickListener(this);
		textview = (TextView) findViewById(R.id.text);
		// Each branch sets all three buttons, so after a restore exactly one of them is
		// highlighted.
		String text = PerfHelper.getStringData("p_text_setting"); // 打开这个页面时，对之前设置过的文字大小进行恢复
		if ("s".equals(text)) {
			big.setBackgroundResource(R.drawable.big_n);
			middle.setBackgroundResource(R.drawable.middle_n);
			samll.setBackgroundResource(R.drawable.small_h);
			textview.setTextSize(15);
		} else if ("m".equals(text)) {
			big.setBackgroundResource(R.drawable.big_n);
			samll.setBackgroundResource(R.drawable.small_n);
			middle.setBackgroundResource(R.drawable.middle_h);
			textview.setTextSize(17);
		} else if ("b".equals(text)) {
			big.setBackgroundResource(R.drawable.big_h);
			middle.setBackgroundResource(R.drawable.middle_n);
			samll.setBackgroundResource(R.drawable.small_n);
			textview.setTextSize(19);
		}
	}

	/**
	 * Only the title back button is handled; any other id does nothing.
	 */
	public void things(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		}
	}

	@Override
	public void onClick(View v) { // 点击操作后文字大小的设置以及按钮选中状态改变
		// The code is saved first, then the buttons and the sample text follow the same mapping
		// used in onCreate: b is 19, m is 17, s is 15.
		if (v.getId() == R.id.big) {
			PerfHelper.setInfo("p_text_setting", "b");
			big.setBackgroundResource(R.drawable.big_h);
			samll.setBackgroundResource(R.drawable.small_n);
			middle.setBackgroundResource(R.drawable.middle_n);
			textview.setTextSize(19);
		} else if (v.getId() == R.id.middle) {
			PerfHelper.setInfo("p_text_setting", "m");
			middle.setBackgroundResource(R.drawable.middle_h);
			big.setBackgroundResource(R.drawable.big_n);
			samll.setBackgroundResource(R.drawable.small_n);
			textview.setTextSize(17);
		} else if (v.getId() == R.id.samll) {
			PerfHelper.setInfo("p_text_setting", "s");
			textview.setTextSize(15);
			big.setBackgroundResource(R.drawable.big_n);
			middle.setBackgroundResource(R.drawable.middle_n);
			samll.setBackgroundResource(R.drawable.small_h);
		}

	}
}
