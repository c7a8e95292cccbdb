package com.ellavel.basefragment;

import android.support.v4.app.Fragment;

/**
 * 列表页面的基类，T是一行的数据类型
 */
public abstract class BaseFragment<T> extends Fragment {
}
