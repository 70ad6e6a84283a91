/*
 * Orders ApDevice objects by name with the collator that java.text.Collator returns for
 * Locale.CHINA, so names follow that locale's collation order.
 */
package com.lenovo.anyshare;

import java.util.Comparator;

/**
 * 简单将这两个字符串的中文按照拼音的顺序排列出来
 *用相应的拼音取排序就可以了哟！！！
 */
public final class ChineseNameComparator implements Comparator {
	
	
	public int compareByName(ApDevice apDevice1 , ApDevice apDevice2) {
		String string = apDevice1.getName();
		String string2 = apDevice2.getName();
		//返回一个Collator，去拼音的排列
		java.text.RuleBasedCollator localRuleBasedCollator = (java.text.RuleBasedCollator) java.text.Collator.getInstance(
				java.util.Locale.CHINA);
		return localRuleBasedCollator.compare(string , string2);
	}

	@Override
	public int compare(Object o, Object o1) {
		// Both arguments must be ApDevice; any other type throws ClassCastException.
		return compareByName((ApDevice) o, (ApDevice) o1);
	}

}
