/*
 * Shows the connected state of a PC link in one of two modes: setUsbUsing and setWifiUsing swap
 * the icon and prompt, and only Wi-Fi mode shows the disconnect button. The view starts in Wi-Fi
 * mode. Tapping disconnect sends a broadcast with a stop-Wi-Fi action for another component to act
 * on; the view itself changes nothing.
 */
package com.lenovo.leos.appstore.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.leos.appstore.pctools.R;

public class PCToolConnectedView extends LinearLayout implements View.OnClickListener {
    Context context;
    ImageView mImageView;
    TextView promptText;
    Button disconnect;
    
    public PCToolConnectedView(Context context) {
        super(context);
        this.context = context;
        getUi();
    }

    public PCToolConnectedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        getUi();
    }

    private void getUi() {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.usb_using, this,true);
        mImageView = (ImageView) view.findViewById(R.id.title_view);
        promptText = (TextView) view.findViewById(R.id.prompt_text);
        disconnect = (Button) view.findViewById(R.id.disconnect);
        disconnect.setOnClickListener(this);
        setWifiUsing();
        
    }


    @Override
    public void onClick(View v) {
        // Compares ids rather than references; disconnect is the only view given this listener.
        if(v.getId() == disconnect.getId()){
            context.sendBroadcast(new Intent("com.lenovo.magicplus.action.STOP_WIFI"));
        }
    }
    
    public void setUsbUsing(){
        mImageView.setImageResource(R.drawable.usb_using);
        promptText.setText(R.string.usb_using_lable);
        // USB mode hides disconnect, so the stop broadcast can only be sent in Wi-Fi mode.
        disconnect.setVisibility(View.GONE);
    }
    
    public void setWifiUsing(){
        mImageView.setImageResource(R.drawable.wifi_using);
        promptText.setText(R.string.wifi_using_lable);
        
        disconnect.setVisibility(View.VISIBLE);
    }
}
