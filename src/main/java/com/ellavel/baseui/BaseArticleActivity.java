/*
 * Base class for article screens. onCreate registers the app with the WeChat SDK under the
 * wx_app_id string. sendToWeixin reads mCurrentItem, shorturl, picurl and weixin_type, so those
 * must be set before it is called. It prepares a thumbnail on a background thread and sends a
 * web-page message from the UI thread. shareEmail hands text and an optional locally cached image
 * to a mail app.
 */
package com.ellavel.baseui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.ellavel.dao.Urls;
import com.ellavel.entity.Listitem;
import com.ellavel.loadimage.Utils;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.utils.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;

/**
 * 文章页的基类：当前文章、分享用的短地址和图片、微信分享
 */
public class BaseArticleActivity extends FragmentActivity {
	public Listitem mCurrentItem;
	/**
	 * May hold text before the link; sendToWeixin uses only what follows the last space.
	 */
	public String shorturl = "";
	/**
	 * A relative image path. An empty value, the text "null" or a value starting with http makes
	 * the launcher icon the thumbnail.
	 */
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

	/** 调用系统发邮件 */
	public void shareEmail(String info, String picurl, String title) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_TEXT, info);
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.setType("message/rfc822");
		// Attaches only an image already in the local image cache; nothing is downloaded here.
		if (picurl != null && !"".equals(picurl)) {
			File file = new File(FileUtils.sdPath + "image/" + FileUtils.converPathToName(picurl));
			if (file.exists()) {
				intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
				// With an attachment, the mail-only message/rfc822 type is replaced by a generic
				// binary type.
				intent.setType("application/octet-stream");
			}
		}
		try {
			startActivity(intent);
		} catch (Exception e) {
			Utils.showToast("请安装邮件客户端");
		}
	}

	/** 发送给微信：shorturl的最后一段是链接，picurl的图片做缩略图 */
	public void sendToWeixin() {
		new Thread() {
			public void run() {
				Bitmap bm = null;
				if (picurl != null && !"".equals(picurl) && !"null".equals(picurl) && !picurl.startsWith("http")) {
					String url = Urls.main + picurl;
					String imagename = FileUtils.converPathToName(url);
					try {
						// Uses the cached file when it exists, otherwise downloads from Urls.main
						// plus the path.
						if (FileUtils.isFileExist("image/" + imagename))
							bm = BitmapFactory.decodeFile(FileUtils.sdPath + "image/" + imagename);
						else {
							try (InputStream in = new URL(url).openStream()) {
								bm = ((BitmapDrawable) Drawable.createFromStream(in, "image.png")).getBitmap();
							}
						}
						// 缩略图超过32K时按比例缩小
						ByteArrayOutputStream os = new ByteArrayOutputStream();
						bm.compress(Bitmap.CompressFormat.JPEG, 100, os);
						// Example: a 96 KB JPEG gives a ratio of 3, so each side is divided by the
						// square root of 3 (about 1.73), which cuts the pixel count to about a
						// third.
						double sizeKb = os.size() / 1024;
						if (sizeKb > 32) {
							double ratio = sizeKb / 32;
							bm = zoomImage(bm, bm.getWidth() / Math.sqrt(ratio), bm.getHeight() / Math.sqrt(ratio));
						}
					} catch (Exception e) {
						// On any failure bm keeps its last value, which may be null. A null bitmap
						// means the message is sent without a thumbnail.
						e.printStackTrace();
					}
				} else {
					bm = BitmapFactory.decodeResource(getResources(), com.ellavel.wb.R.drawable.ic_launcher);
				}
				final Bitmap thumb = bm;
				// The request is built and sent on the UI thread once the thumbnail is ready.
				runOnUiThread(new Runnable() {
					public void run() {
						WXWebpageObject webpage = new WXWebpageObject();
						String text = shorturl.trim();
						webpage.webpageUrl = text.substring(text.lastIndexOf(' ') + 1);
						WXMediaMessage msg = new WXMediaMessage(webpage);
						msg.title = mCurrentItem.title;
						msg.description = mCurrentItem.des;
						if (thumb != null)
							msg.setThumbImage(thumb);
						SendMessageToWX.Req req = new SendMessageToWX.Req();
						req.transaction = "webpage" + System.currentTimeMillis();
						req.message = msg;
						// weixin_type 1 posts to the timeline; any other value sends to a chat.
						req.scene = weixin_type == 1 ? SendMessageToWX.Req.WXSceneTimeline
								: SendMessageToWX.Req.WXSceneSession;
						api.sendReq(req);
					}
				});
			}
		}.start();
	}

	/**
	 * Scales each axis by target over current size, then lets createBitmap apply the matrix with
	 * filtering. Example: 200x100 scaled to 100x50 uses 0.5 on both axes.
	 */
	public static Bitmap zoomImage(Bitmap bgimage, double newWidth, double newHeight) {
		float width = bgimage.getWidth();
		float height = bgimage.getHeight();
		Matrix matrix = new Matrix();
		matrix.postScale((float) newWidth / width, (float) newHeight / height);
		return Bitmap.createBitmap(bgimage, 0, 0, (int) width, (int) height, matrix, true);
	}
}
