/*
 * Orders contacts with "#" entries after all lettered ones, then by first letter, then by sort key
 * compared as text; getFirstChar must not return null. Example: "#" against "B" gives 1.
 */
package com.evrovex.utils;

import com.evrovex.bean.UContact;

import java.util.Comparator;

/**
 * 联系人排序：按首字母("#"排最后)，再按排序键
 */
public class ArrayCompare implements Comparator<UContact> {

	@Override
	public int compare(UContact lhs, UContact rhs) {
		boolean lOther = "#".equals(lhs.getFirstChar());
		boolean rOther = "#".equals(rhs.getFirstChar());
		if (lOther != rOther) {
			return lOther ? 1 : -1;
		}
		int result = lhs.getFirstChar().compareTo(rhs.getFirstChar());
		if (result == 0) {
			result = String.valueOf(lhs.getSortKey()).compareTo(String.valueOf(rhs.getSortKey()));
		}
		return result;
	}
}
