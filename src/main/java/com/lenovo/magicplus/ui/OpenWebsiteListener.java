/*
 * Opens the URL shown in a text view in whichever app handles ACTION_VIEW for it, and logs the
 * website sample string.
 */
package com.lenovo.magicplus.ui;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.lenovo.magicplus.R;

class OpenWebsiteListener implements View.OnClickListener {
        final MainBaseActivity activity;
        final TextView urlView;

        OpenWebsiteListener(MainBaseActivity activity, TextView urlView) {
            this.activity = activity;
            this.urlView = urlView;
        }

        @Override
        public void onClick(View view) {
            String sample = activity.context.getResources().getString(R.string.sample_website);
            // The text view's content is parsed as-is, so the URL shown on screen is exactly the
            // one opened.
            Uri uri = Uri.parse(urlView.getText().toString());
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            try {
                // If no app can handle the URI, startActivity throws. The exception is printed so
                // the click does not crash the screen.
                activity.startActivity(it);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Unlike the other sample events, this one is only written to the log, not sent to the
            // tracker.
            Log.d("tag", "sample_website " + sample);
        }
    }
