/*
 * Plain holder of three string fields, pid, cid and cname, with no behaviour.
 */
package com.ellavel.entity;

public class City {
	public String pid, cid, cname;
}
