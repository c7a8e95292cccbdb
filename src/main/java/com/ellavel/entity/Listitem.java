/*
 * Serializable list row that is passed in Intent extras and filled by reflection from same-named
 * database columns. Its equals makes all ad rows one value, while every other row equals only
 * itself.
 */
package com.ellavel.entity;

import java.io.Serializable;

/**
 * 列表的一行：文章、图片、广告等，other*字段按页面存放不同数据
 */
public class Listitem implements Serializable {
	private static final long serialVersionUID = 1L;
	public String nid, n_mark, title, des, icon, author, show_type, u_date, isad;
	public String other, other1, other2, other3;

	/**
	 * 由数据生成标记n_mark
	 */
	public void getMark() {
		// The mark is just the nid; reads and deletes by n_mark depend on it being set.
		n_mark = nid;
	}

	/**
	 * 广告行彼此相等，以便 items.remove(广告) 删除列表中的广告
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		return o instanceof Listitem && "true".equals(isad) && "true".equals(((Listitem) o).isad);
	}

	@Override
	public int hashCode() {
		// Ad rows share hash 1 to stay consistent with equals; other rows use their identity hash.
		return "true".equals(isad) ? 1 : System.identityHashCode(this);
	}
}
