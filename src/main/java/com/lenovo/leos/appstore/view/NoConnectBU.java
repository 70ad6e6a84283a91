/*
 * Shows a fixed screen for the unused-USB state: it inflates usb_unused into itself and keeps only
 * the footer, so onDistory has something to tear down.
 */
package com.lenovo.leos.appstore.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.lenovo.leos.appstore.pctools.R;

public class NoConnectBU extends LinearLayout {

    FootView foot;
	
    public NoConnectBU(Context context) {
        super(context);
        getUi(context);
    }

    public NoConnectBU(Context context, AttributeSet attrs) {
        super(context, attrs);
        getUi(context);
    }

    private void getUi(Context context) {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.usb_unused, this,true);
        foot = (FootView)findViewById(R.id.foot);
    }

    /**
     * The owner must call this to release the footer; foot is bound in both constructors.
     */
    public void onDistory() {
        foot.onDistory();
    }

}
