/*
 * Runnable that joins the keywords of a keyword response into one comma-separated string, writes
 * that string to a local file through SearchKeywordUtil and then saves the returned file name with
 * the given context. Any exception during these steps is caught and logged as a warning, so it
 * does not reach whoever runs the task.
 */
package com.lenovo.leos.appstore.datacenter.provider;

import android.content.Context;

import com.lenovo.leos.ams.KeywordListRequest5;
import com.lenovo.leos.appstore.datacenter.db.entity.KeyWord5;
import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.appstore.utils.SearchKeywordUtil;

import java.util.ArrayList;

class CategoryDataProvidor5$2 implements Runnable {

	final KeywordListRequest5.KeywordListResponse5 val$response;
	final CategoryDataProvidor5 this$0;
	final Context val$context;

    CategoryDataProvidor5$2(CategoryDataProvidor5 categorydataprovidor5, KeywordListRequest5.KeywordListResponse5 keywordlistresponse5, Context context) {
        this.this$0 = categorydataprovidor5;
        val$response = keywordlistresponse5;
        val$context = context;
    }

    public void run() {
        try {
            ArrayList<KeyWord5> arraylist = this.val$response.getmKeyWords();
            StringBuffer buffer = new StringBuffer();
            if (!arraylist.isEmpty()) {
                int size = arraylist.size();
                int i;
                for (i = 0; i < size; i++) {
                    KeyWord5 keyword5 = arraylist.get(i);
                    String k = keyword5.getK();
                    // The separator goes only between items, so keywords a, b and c become "a,b,c"
                    // with no trailing comma.
                    if (i == size - 1){
                        buffer.append(k);
                    } else {
                        buffer.append(k + ",");
                    }
                }
            }
            // With an empty list the buffer stays empty and an empty string is still written and
            // its file name saved; the file is written before the name is saved.
            String fozeName = SearchKeywordUtil.saveKeywordsToLocalFile(buffer.toString());
            SearchKeywordUtil.saveKeywordsFilePath(val$context, fozeName);
        } catch (Exception e) {
            LogHelper.w("CategoryDataProvidor5", e.getMessage());
        }
    }
}
