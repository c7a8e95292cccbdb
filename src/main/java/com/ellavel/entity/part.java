/*
 * Plain holder of three string fields describing a section, with no behaviour.
 */
package com.ellavel.entity;

/**
 * 栏目：名称、列表类型、所属分类
 */
public class part {
	public String part_name, part_sa, part_type;
}
