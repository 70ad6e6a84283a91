/*
 * Stand-in for the host: on a phone, Toast.makeText gives an app that targets an SDK below 30 (this
 * app targets 19) a toast with its text view, which the store's own Toast (ui.Toast) takes over;
 * Robolectric's gives none, so ui.Toast refused to show. This shadow adds the text view as a phone does.
 */
package com.lenovo.magicplus.host;

import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

@Implements(Toast.class)
public class ShadowTextToasts extends ShadowToast {

    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        Toast toast = ShadowToast.makeText(context, text, duration);
        TextView view = new TextView(context);
        view.setText(text);
        toast.setView(view);
        return toast;
    }
}
