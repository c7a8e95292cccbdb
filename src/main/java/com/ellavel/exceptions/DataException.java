/*
 * Checked exception that only carries a message string.
 */
package com.ellavel.exceptions;

/**
 * 服务器返回错误信息
 */
public class DataException extends Exception {
	private static final long serialVersionUID = 1L;

	public DataException(String msg) {
		super(msg);
	}
}
