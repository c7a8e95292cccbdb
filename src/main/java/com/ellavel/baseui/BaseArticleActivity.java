package com.ellavel.baseui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.ellavel.entity.Listitem;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 文章页的基类：当前文章、分享用的短地址和图片、微信分享
 */
public class BaseArticleActivity extends FragmentActivity {
	public Listitem mCurrentItem;
	public String shorturl = "";
	public String picurl;
	public IWXAPI api;
	/** 0 微信好友，1 朋友圈 */
	public int weixin_type = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String appId = getString(com.ellavel.wb.R.string.wx_app_id);
		api = WXAPIFactory.createWXAPI(this, appId, false);
		api.registerApp(appId);
	}

	public void things(View view) {
	}

	public void shareEmail(String info, String picurl, String title) {
	}

	public void sendToWeixin() {
	}

	public static android.graphics.Bitmap zoomImage(android.graphics.Bitmap bgimage, double newWidth, double newHeight) {
		return bgimage;
	}
}
