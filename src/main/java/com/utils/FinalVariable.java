/*
 * Reads the pid string resource once, when the class is first loaded.
 */
package com.utils;

import com.cyvenix.QuickCamDigitPhone.R;
import com.ellavel.app.ShareApplication;

/**
 * 产品编号
 */
public class FinalVariable {
	public static String pid = ShareApplication.share.getString(R.string.pid);
}
