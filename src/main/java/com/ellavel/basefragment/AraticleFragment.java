package com.ellavel.basefragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.ellavel.baseview.ImageDetailViewPager;

/**
 * 一篇文章的页面
 */
public class AraticleFragment extends Fragment {
	public ImageDetailViewPager mPager;
	public FragmentActivity mActivity;

	public AraticleFragment() {
	}

	public static AraticleFragment newInstance(int resId, ImageDetailViewPager pager, FragmentActivity activity) {
		return new AraticleFragment();
	}

	public void setMlistener(ImageDetailViewPager.OnViewListener listener) {
	}

	public void showImage(String url, String title) {
	}

	public void cancelWork() {
	}
}
