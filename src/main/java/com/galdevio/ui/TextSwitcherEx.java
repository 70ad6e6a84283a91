/*
 * Overrides setText to compare new text against the last text it passed on, forwarding only
 * changes and logging both outcomes.
 */
package com.galdevio.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextSwitcher;

/**
 * TextSwitcher that only switches when the text differs from the current one.
 */
public class TextSwitcherEx extends TextSwitcher {

    /**
     * Starts null, so the first non-null text always switches.
     */
    private String currentText = null;

    public TextSwitcherEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setText(CharSequence text) {
        // Null always switches to an empty string and records it, so a following empty string is
        // then skipped.
        if (text == null) {
            currentText = "";
            super.setText(currentText);
            return;
        }

        // Compares the incoming CharSequence with the stored String through the incoming object's
        // own equals.
        if (!text.equals(currentText)) {
            Log.d("TextSwitcherEx",  "111setText text="+text+" curText="+currentText );
            super.setText(text);
            currentText = text.toString();
        }else{
            Log.d("TextSwitcherEx",  "222setText text="+text+" curText="+currentText );
        }
    }
}
