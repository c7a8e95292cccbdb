/*
 * Plain holder of three text fields with no behaviour.
 */
package com.ellavel.entity;

/**
 * 评论一行
 */
public class Items {
	public String title, des, other;
}
