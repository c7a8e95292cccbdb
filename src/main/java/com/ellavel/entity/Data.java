/*
 * Plain result holder; list is a raw List whose element type each caller chooses.
 */
package com.ellavel.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 一次加载的结果：列表、附加对象、日期（或总数）和加载更多状态
 */
public class Data {
	public List list = new ArrayList();
	public Object obj;
	public String date;
	public int loadmorestate;
}
