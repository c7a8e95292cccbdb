/*
 * Lets any thread show a toast or a single progress dialog. It does this by routing the UI work
 * through onMain. The static dialog field is shared by the show and dismiss methods, and those
 * methods touch it only on the main thread. Also reports network connectivity and whether the
 * platform level has an action bar.
 */
package com.ellavel.loadimage;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.ellavel.app.ShareApplication;

/**
 * 界面工具：任何线程都可调用的提示和进度框
 */
public class Utils {
	/** 主线程的Handler */
	public static Handler h = new Handler(Looper.getMainLooper());
	static ProgressDialog dialog;

	/**
	 * Comparing loopers runs the work at once when already on the main thread, so it finishes
	 * before onMain returns. Other threads post it to h.
	 */
	static void onMain(Runnable r) {
		if (Looper.myLooper() == Looper.getMainLooper())
			r.run();
		else
			h.post(r);
	}

	public static void showToast(final String text) {
		onMain(new Runnable() {
			public void run() {
				Toast.makeText(ShareApplication.share, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static void showToast(int res) {
		showToast(ShareApplication.share.getString(res));
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static void showProcessDialog(final Context context, final String text) {
		onMain(new Runnable() {
			public void run() {
				// Dismissing the previous dialog first keeps at most one on screen. Otherwise the
				// old one would stay up with nothing left to close it.
				if (dialog != null)
					dialog.dismiss();
				dialog = ProgressDialog.show(context, null, text);
			}
		});
	}

	public static void showProcessDialog(Context context, int res) {
		showProcessDialog(context, context.getString(res));
	}

	public static void dismissProcessDialog() {
		onMain(new Runnable() {
			public void run() {
				if (dialog != null)
					dialog.dismiss();
				// Setting null makes a second dismiss call do nothing.
				dialog = null;
			}
		});
	}

	public static boolean hasActionBar() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}
}
