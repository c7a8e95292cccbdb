package com.ellavel.ad;

import android.app.Activity;

import com.ellavel.entity.Listitem;

import java.util.ArrayList;

/**
 * Stand-in for the ad service client (not rebuilt): there is never an ad to show.
 */
public class ClientShowAd {

	/** 弹出广告 */
	public void showAdPOP_UP(Activity activity, int slot, String info) {
	}

	/** 固定位置的广告 */
	public void showAdFIXED_Out(Activity activity, int slot, String info) {
	}

	/** 首页列表的广告行，没有时为null */
	public static ArrayList<Listitem> addHomeAd() {
		return null;
	}
}
