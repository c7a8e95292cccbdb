package com.ellavel.ad;

/**
 * 窗口广告类 id， src：公司标记， type：广告标记, s_time起始时间，e_time 终止时间, invalid 终止
 * times：一天显示几次， url：跳转地址
 */
public class FullAdItem {
	/**
	 * All fields stay strings as received, including times and dates.
	 */
	public String id, src, type, s_time, e_time, times, url, invalid;
	public boolean canClose = false;

}
