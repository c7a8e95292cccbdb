/*
 * Builds the server URLs once, when the class is first loaded, from string resources;
 * ShareApplication.share must already be set by then.
 */
package com.ellavel.dao;

import com.cyvenix.QuickCamDigitPhone.R;
import com.ellavel.app.ShareApplication;

/**
 * 服务器地址，基址由字符串资源app_url设置
 */
public class Urls {
	public static String main = ShareApplication.share.getString(R.string.app_url);
	public static String app_api = main + "/api_v2.php";
	/**
	 * Ends in "sa=" so callers append the section value.
	 */
	public static String home = app_api + "?action=home&sa=";
	public static String list_url = ShareApplication.share.getString(R.string.list_url);
}
