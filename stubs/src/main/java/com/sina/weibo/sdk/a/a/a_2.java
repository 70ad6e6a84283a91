package com.sina.weibo.sdk.a.a;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the Weibo SDK's single-sign-on handler (the code names it by its scrambled name).
 * Weibo sign-in is an outside sign-in service and is not rebuilt: the handler refuses an empty
 * app key, and a(int,int,Intent), the hand-back of the Weibo client's answer, keeps the answer.
 */
public class a_2 {
    private Bundle result;

    public a_2(Activity activity, String appKey, String redirectUrl, String scope) {
        if (appKey == null || appKey.length() == 0) {
            throw new IllegalArgumentException("Weibo app key is empty");
        }
    }

    public void a(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            result = data.getExtras();
        }
    }
}
