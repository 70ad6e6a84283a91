/*
 * Turns a string into its pinyin spelling, returning it unchanged when Locale.CHINESE is not among
 * the Collator locales.
 */
package com.lenovo.leos.appstore.utils;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * 获得一个字符串的拼音信息
 *
 */
public class PinyinHelper {
	private static String getFullPinYin(String str){
        // The check is an exact match on Locale.CHINESE, which has a language but no country.
        boolean isZHCN = Arrays.asList(Collator.getAvailableLocales()).contains(Locale.CHINESE);
        if (!isZHCN) {
        	return str;
        }
        String ret = str;
        ArrayList<HanziToPinyin.Token> tokens = HanziToPinyin.getInstance().get(str);
        // A null or empty token list returns the input as is; otherwise tokens of type 2
        // contribute their target text and every other token its source text, in order.
        if (tokens != null && tokens.size() != 0) {
        	StringBuffer sb = new StringBuffer();
        	for (HanziToPinyin.Token token: tokens) {
        		// 类型 2 为拼音
        		if (2 == token.type) {
        			sb.append(token.target);
        		} else {
        			sb.append(token.source);
        		}
        	}
        	ret = sb.toString();
        } 
        return ret;
    }
	/**
	 * 获得字符串的拼音。
	 * @param keyword 原始字符串
	 */
	public static String toPinyinString(String keyword) {
		return getFullPinYin(keyword);
	}
	
	
}
