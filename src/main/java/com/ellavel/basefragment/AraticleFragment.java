/*
 * Shows one article in a WebView, picked by the resId argument as an index into
 * ShareApplication.items. The page loads from a cached html file under the SD path when one
 * exists, otherwise from the article URL. After each load the page's init() script runs, and the
 * page can pass its html back through the loadhtml interface, which writes that cache file. Links
 * to .jpg or .png files open a full-screen image popup. Taps go to an OnViewListener when one was
 * set before the view is built. Opening the article records it as read.
 */
package com.ellavel.basefragment;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyvenix.QuickCamDigitPhone.R;
import com.ellavel.app.ShareApplication;
import com.ellavel.baseview.ImageDetailViewPager;
import com.ellavel.datasource.DNDataSource;
import com.ellavel.entity.Listitem;
import com.utils.FileUtils;
import com.utils.PerfHelper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 一篇文章的页面
 */
public class AraticleFragment extends Fragment {
	/**
	 * mPager and mActivity are set only by newInstance. A fragment built through the empty
	 * constructor has them null.
	 */
	public ImageDetailViewPager mPager;
	public FragmentActivity mActivity;
	/**
	 * Read once in onCreateView, so it must be set before the view is built to have any effect.
	 */
	ImageDetailViewPager.OnViewListener mlistener;
	WebView mWebView;

	public AraticleFragment() {
	}

	public static AraticleFragment newInstance(int resId, ImageDetailViewPager pager, FragmentActivity activity) {
		AraticleFragment f = new AraticleFragment();
		f.mPager = pager;
		f.mActivity = activity;
		Bundle args = new Bundle();
		args.putInt("resId", resId);
		f.setArguments(args);
		return f;
	}

	/** 没有ViewPager时由页面自己把点击交给listener */
	public void setMlistener(ImageDetailViewPager.OnViewListener listener) {
		mlistener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		int resId = getArguments().getInt("resId");
		// resId must be a valid index into ShareApplication.items when the view is created.
		final Listitem item = ShareApplication.items.get(resId);
		View view = inflater.inflate(R.layout.article_item, container, false);
		final View loading = view.findViewById(R.id.loading_item);
		WebView web = mWebView = (WebView) view.findViewById(R.id.article_webview);
		web.getSettings().setJavaScriptEnabled(true);
		// Only from JELLY_BEAN_MR1 on, where script reaches the annotated methods alone.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
			web.addJavascriptInterface(new LoadHtml(), "loadhtml");
		web.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView v, String url) {
				// Image links open the popup instead of navigating, and ellavel:touch: URLs are
				// swallowed. Returning false for every other URL lets it load in this WebView.
				if (url.endsWith(".jpg") || url.endsWith(".png")) {
					showImage(url, item.title);
					return true;
				}
				return url.startsWith("ellavel:touch:");
			}

			@Override
			public void onPageFinished(WebView v, String url) {
				loading.setVisibility(View.GONE);
				v.loadUrl("javascript:init()");
			}
		});
		if (mlistener != null) {
			final GestureDetector detector = new GestureDetector(getActivity(),
					new ImageDetailViewPager.Taps(mlistener));
			web.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					detector.onTouchEvent(event);
					// Returning false leaves the event to the WebView, so scrolling and links
					// still work while the detector only watches.
					return false;
				}
			});
		}
		loading.setVisibility(View.VISIBLE);
		String fontsize = PerfHelper.getStringData("p_text_setting");
		File file = new File(FileUtils.sdPath + "html/" + item.nid + ".html");
		// The cache file is keyed only by nid, so the font size and day mode travel in the query
		// string rather than in the file.
		if (file.exists())
			web.loadUrl("file://" + file.getAbsolutePath() + "?fontsize=" + fontsize + "&mode=day");
		else
			web.loadUrl(getString(com.ellavel.wb.R.string.article_url) + item.nid + DNDataSource.getTail()
					+ "&fontsize=" + fontsize);
		// 打开的文章记入readitem，正在看的那页标为已读
		DNDataSource.insertRead(item.n_mark, "");
		// Only the page at the pager's current position is marked read, because neighbouring pages
		// may be built before they are shown. Without a pager the article is always marked.
		if (mPager == null || mPager.getCurrentItem() == resId)
			DNDataSource.updateRead("readitem", item.n_mark, "read", "true");
		return view;
	}

	/** 页面把自己的html交回来，存成本地缓存 */
	public class LoadHtml {
		@JavascriptInterface
		public void showHTML(String nid, String n_mark, String html) {
			// The file name comes from the nid the page passes in, not from this fragment's item.
			// An earlier copy is overwritten, and failures are only logged.
			File file = new File(FileUtils.sdPath + "html/" + nid + ".html");
			try {
				file.getParentFile().mkdirs();
				FileOutputStream fos = new FileOutputStream(file);
				fos.write(html.getBytes("utf-8"));
				fos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** 点开文章里的图片：整屏显示，点一下关闭 */
	public void showImage(String url, String title) {
		View v = LayoutInflater.from(getActivity()).inflate(com.ellavel.wb.R.layout.article_bigimage, null);
		final PopupWindow pop = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		((TextView) v.findViewById(com.ellavel.wb.R.id.image_info)).setText(title);
		ShareApplication.mImageWorker.loadImage(url, (ImageView) v.findViewById(com.ellavel.wb.R.id.articl_big_image));
		v.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				pop.dismiss();
			}
		});
		// Anchored to this fragment's root view, so it can only be shown after onCreateView.
		pop.showAtLocation(getView(), Gravity.CENTER, 0, 0);
	}

	/** 页面被移走时停止加载 */
	public void cancelWork() {
		// Does nothing before onCreateView has built the WebView.
		if (mWebView != null)
			mWebView.stopLoading();
	}
}
