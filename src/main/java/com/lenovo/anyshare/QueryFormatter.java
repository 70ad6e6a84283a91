/*
 * Rewrites a query as the entries the shared keyword index finds for it, joined by spaces. With no
 * match, the query is returned unchanged.
 */
package com.lenovo.anyshare;

import java.util.ArrayList;

public class QueryFormatter {

    public static String format(String query) {
        KeywordIndex keywordIndex = KeywordIndex.getInstance();
        ArrayList<KeywordEntry> keywordEntries;

        keywordEntries = keywordIndex.search(query);

        if (null != keywordEntries && keywordEntries.size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (KeywordEntry entry : keywordEntries) {
                // type 2 entries are prefixed with their pinyin
                if (2 == entry.type) {
                    // A space is added only once output exists, so spaces fall between entries;
                    // e.g. word x, then a type 2 entry with pinyin p and word w, gives x p w.
                    if (sb.length() > 0) {
                        sb.append(' ');
                    }
                    sb.append(entry.pinyin);
                    sb.append(' ');
                    sb.append(entry.word);
                } else {
                    if (sb.length() > 0) {
                        sb.append(' ');
                    }
                    sb.append(entry.word);
                }
            }
            query = sb.toString();
        }
        return query;
    }
}
