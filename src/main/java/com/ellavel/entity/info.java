/*
 * Plain holder of two strings, code and msg, with no behaviour.
 */
package com.ellavel.entity;

/**
 * 服务器的返回码和信息
 */
public class info {
	public String code, msg;
}
