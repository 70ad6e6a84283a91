package com.lenovo.lsf.device;

import android.content.Context;
import android.util.Log;

import com.lenovo.lsf.http.HttpClientPool;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;

/** Posts a report body; the answer's text, or null when the post failed. */
public class HttpClientUtil {
    public static String post(Context context, String url, String body, String engineDescription) {
        HttpClient client = HttpClientPool.getClient("PushReport");
        try {
            HttpPost post = new HttpPost(url);
            post.setEntity(new StringEntity(body == null ? "" : body, "UTF-8"));
            if (engineDescription != null) {
                post.setHeader("EngineDescription", engineDescription);
            }
            HttpResponse response = client.execute(post);
            String text = response.getEntity() == null ? null : EntityUtils.toString(response.getEntity(), "UTF-8");
            return response.getStatusLine().getStatusCode() == 200 ? text : null;
        } catch (Exception e) {
            Log.e("HttpClientUtil.post", "url=" + url + ", e=" + e);
            return null;
        } finally {
            HttpClientPool.releaseClient("PushReport");
        }
    }
}
