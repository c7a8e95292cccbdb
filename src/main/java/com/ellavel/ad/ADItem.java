package com.ellavel.ad;

/**
 * 参数描述：pos 位置，从0开始 times 出现的次数 show 是否出现 总结以上为第一到现在出现的次数
 */
public class ADItem {
	public int pos, times;
	public int show, height;
	/**
	 * Nonzero means the window ad offers a close button.
	 */
	public int canClose = 0;// 用于窗口关闭广告后确定关闭按钮
}
