/*
 * Shows the version-mismatch layout. If the "reason" extra equals version_mismatch_phone_higher,
 * ignoring case, it also opens a dialog and plays a sound; a missing extra makes equalsIgnoreCase
 * return false, so no dialog appears. The dialog's only button finishes the activity. Back also
 * finishes it, while still passing the key to the superclass.
 */
package com.lenovo.magicplus.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import com.lenovo.magicplus.R;
import com.lenovo.magicplus.sound.SoundPlayer;

public class VersionMismatchActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("test", "onCreate");
        SoundPlayer soundPlayer = new SoundPlayer(this);
        Intent intent = getIntent();
        final String reason = intent.getStringExtra("reason");
        Log.d("test", "##############" + reason);
        setContentView(R.layout.magicplus_version_mismatch);
        if ("version_mismatch_phone_higher".equalsIgnoreCase(reason)) {
            LayoutInflater inflater = LayoutInflater.from(this);
            View view1 = inflater.inflate(R.layout.magicplus_version_mismatch_phone_higher, null);
            new CustomDialog2.Builder(this)
                    .setTitle(R.string.connect_fail_title)
                    .setCustomView(view1)
                    .setNeutralButton(R.string.i_know, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            VersionMismatchActivity.this.finish();
                        }
                    })
                    .create().show();
            // The sound plays right after the dialog is shown, and only in this mismatch case.
            soundPlayer.playSound(R.raw.push_dingdong2, 0);
        }
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
