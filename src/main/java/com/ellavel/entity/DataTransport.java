/*
 * Carries one Drawable inside a Message from a download to its Handler.
 */
package com.ellavel.entity;

import android.graphics.drawable.Drawable;

/**
 * 下载后交给界面的图片
 */
public class DataTransport {
	public Drawable bit;
}
