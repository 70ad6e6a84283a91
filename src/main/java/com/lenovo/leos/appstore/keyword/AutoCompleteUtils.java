/*
 * Caches autocomplete keyword lists from the server, one per query string, in a static
 * synchronized LRU map that all callers share. getKeywordsFromCache looks the query up, and on a
 * miss or an expired entry it calls getKeyWordsFromServer. That method wraps a non-empty result
 * together with the response's expiry time. A fresh result is stored only if its expiry time has
 * not yet passed, and an empty server result returns a new empty list with nothing cached.
 */
package com.lenovo.leos.appstore.keyword;

import android.content.Context;

import com.lenovo.leos.ams.KeywordListRequest5;
import com.lenovo.leos.appstore.datacenter.db.entity.KeyWord5;
import com.lenovo.leos.appstore.datacenter.provider.CategoryDataProvidor5;
import com.lenovo.leos.appstore.utils.CacheLRU;
import com.lenovo.leos.appstore.utils.LogHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class AutoCompleteUtils {
    private static final int MAX_CACHE_KEYWORDS = 100;

    private static final String TAG= "AutoCompleteUtils";
	/**
	 * cacheTime holds the absolute expiry instant from the server response in epoch milliseconds,
	 * not the moment the entry was stored.
	 */
	static class CacheKeyword{
		private long cacheTime;
		private List<KeyWord5> keywordList;
		public long getCacheTime() {
			return cacheTime;
		}
		public List<KeyWord5> getKeywordList() {
			return keywordList;
		}
		public void setCacheTime(long cacheTime) {
			this.cacheTime = cacheTime;
		}
		public void setKeywordList(List<KeyWord5> keywordList) {
			this.keywordList = keywordList;
		}
	};
	//缓存从server获取的关键字信息
	private static final Map<String, CacheKeyword> globalKeywordsMap = Collections.synchronizedMap(new CacheLRU<String, CacheKeyword>(10, MAX_CACHE_KEYWORDS));
	
	/**
	 * Returns null for an empty server list, so the caller can return an empty list without
	 * caching anything.
	 */
	private static CacheKeyword getKeyWordsFromServer(Context context, String keyword) {
		CacheKeyword cacheKeyword = null;
		CategoryDataProvidor5 dataProvidor = new CategoryDataProvidor5();
		KeywordListRequest5.KeywordListResponse5 response = dataProvidor.getKeyWordList5(context, keyword);
		List<KeyWord5> keywordList = response.getmKeyWords();
		if (!keywordList.isEmpty()) {
			cacheKeyword = new CacheKeyword();
			cacheKeyword.setCacheTime(response.getExpireDate().getTime());
			cacheKeyword.setKeywordList(keywordList);
		}
		return cacheKeyword;
	}
	
	/**
	 * 获取到的关键字列表都会被缓存，如果有缓存的对应关键字的关键字列表，
	 * 并且缓存没有过期，则直接返回缓存的关键字列表。
	 * @param context
	 * @param keyword
	 * @return 返回一个不为null的关键字列表
	 */
	public static List<KeyWord5> getKeywordsFromCache(Context context, String keyword) {
		CacheKeyword cacheKeyword = globalKeywordsMap.get(keyword);
		if (cacheKeyword == null || isExpired(cacheKeyword.cacheTime)) {
			LogHelper.d(TAG, "getKeyWordsFromServer for: " + keyword);
			cacheKeyword = getKeyWordsFromServer(context, keyword);
			if (cacheKeyword != null) {
				// A response that is already past its expiry is still returned to this caller, but
				// it is not stored, so the next call fetches again.
				if (!isExpired(cacheKeyword.cacheTime)) {
					globalKeywordsMap.put(keyword, cacheKeyword);
				}
			} else {
				LogHelper.i(TAG, "no keywords for :" + keyword);
				// A new list is built on every call, so callers never share this empty instance.
				return new ArrayList<KeyWord5>();
			}
		} else {
			LogHelper.d(TAG, "getKeywordsFromCache");
		}
		
		// Both a cache hit and a fresh fetch return the same list object that is held in the map,
		// so changes made by a caller affect the cached entry.
		return cacheKeyword.keywordList;
	}
	
	/**
	 * The comparison is strict: with cacheTime 5000, a current time of 5000 still counts as valid
	 * and 5001 counts as expired.
	 */
	private static boolean isExpired(long cacheTime) {
		return System.currentTimeMillis() > cacheTime;
	}
}
