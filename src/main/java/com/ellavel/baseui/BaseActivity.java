/*
 * Declares one abstract method, things(View), and adds nothing else to FragmentActivity.
 */
package com.ellavel.baseui;

import android.support.v4.app.FragmentActivity;
import android.view.View;

/**
 * 二级页面的基类，布局中的按钮点击交给things
 */
public abstract class BaseActivity extends FragmentActivity {

	public abstract void things(View view);
}
