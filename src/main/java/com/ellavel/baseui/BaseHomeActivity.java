package com.ellavel.baseui;

import android.support.v4.app.FragmentActivity;
import android.view.View;

/**
 * 首页和主页的基类，标题栏按钮的点击交给things
 */
public abstract class BaseHomeActivity extends FragmentActivity {

	public abstract void things(View view);
}
