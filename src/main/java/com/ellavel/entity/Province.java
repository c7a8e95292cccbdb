/*
 * Plain holder of two string fields, pid and pname, with no behaviour.
 */
package com.ellavel.entity;

public class Province {
	public String pid, pname;
}
