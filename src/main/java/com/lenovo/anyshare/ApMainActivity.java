package com.lenovo.anyshare;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * The sharing part's main screen (action com.lenovo.anyshare.action.MAIN); it hosts MainFragment.
 */
public class ApMainActivity extends FragmentActivity {
    ContentFragment contentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MainFragment()).commit();
        }
    }
}
