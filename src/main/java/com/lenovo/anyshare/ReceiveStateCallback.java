/*
 * Sets the receive screen's wait message for a given ReceiveState and shows or hides the network
 * hint. STOP and INIT hide the hint. WAITING shows it only when the activity has a hotspot name,
 * and that name is coloured inside the text. The exception argument is not read.
 */
package com.lenovo.anyshare;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.lenovo.anyshare.apexpress.ReceiveProgressActivity;

/**
 * 更新接收端状态
 *
 */
public class ReceiveStateCallback
        extends ErrorCallback {

    final ReceiveProgressActivity activity;

    final ReceiveState state;

    public ReceiveStateCallback(
            ReceiveProgressActivity activity,
            ReceiveState state) {
        this.activity = activity;
        this.state = state;
    }

    @Override
    public void callback(Exception e) {
        TextView textView;
        switch (this.state) {
            case STOP:
                textView = (TextView) this.activity.findViewById(
                        ResourceHelper.getIdentifier(this.activity, "id", "receive_wait_info"));
                
                textView.setText(ResourceHelper.getIdentifier(this.activity, "string",
                        "anyshare_receive_stop_info"));
                
                textView = (TextView) this.activity.findViewById(
                        ResourceHelper.getIdentifier(this.activity, "id", "pop_net_info"));
                // GONE also frees the space the hint took in the layout.
                textView.setVisibility(View.GONE);
                break;
            case WAITING:
                // 服务已启动，等待发送端连接
                textView = (TextView) this.activity.findViewById(
                        ResourceHelper.getIdentifier(this.activity, "id", "receive_wait_info"));
                textView.setText(ResourceHelper.getIdentifier(this.activity, "string",
                        "anyshare_receive_wait_info"));
                
                // With an empty or null hotspot name, the hint's visibility is left as it was.
                if (!TextUtils.isEmpty(ReceiveProgressActivity
                        .getHotspotName(this.activity))) {
                    // 有WiFi热点，提示用户通过热点连接
                    textView = (TextView) this.activity.findViewById(
                            ResourceHelper.getIdentifier(this.activity, "id", "pop_net_info"));
                    textView.setVisibility(View.VISIBLE);
                    // 添加SSID高亮样式
                    String hintText = this.activity.getString(ResourceHelper.getIdentifier(this.activity,
                            "string", "anyshare_receive_net_info"))
                            + ReceiveProgressActivity.getHotspotName(this.activity);
                    // Packed ARGB colour int given to the highlight span.
                    int highlightColor = -16725012;
                    int begin = 0;
                    // Finds the first match from index 0, so if the name also occurs inside the
                    // prefix, that earlier copy is the one coloured. For example, a 5-character
                    // prefix and the name "AP1" give start 5 and end 8.
                    int start = hintText.indexOf(ReceiveProgressActivity.getHotspotName(this.activity), begin);
                    SpannableString sp = new SpannableString(hintText);
                    begin = start + ReceiveProgressActivity.getHotspotName(this.activity).length();
                    // The span is only set when the name was found.
                    if (start >= 0) {
                        // EXCLUSIVE_EXCLUSIVE keeps the colour from spreading to text inserted at
                        // either edge.
                        sp.setSpan(new ForegroundColorSpan(highlightColor), start, begin,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    textView.setText(sp);
                }
                break;
            case INIT:
                TextView waitText = (TextView) this.activity.findViewById(
                        ResourceHelper.getIdentifier(this.activity, "id", "receive_wait_info"));
                
                waitText.setText(ResourceHelper.getIdentifier(this.activity, "string",
                        "anyshare_receive_wait_init"));
                
                TextView wifiText = (TextView) this.activity.findViewById(
                        ResourceHelper.getIdentifier(this.activity, "id", "pop_net_info"));
                // A WAITING pass can leave pop_net_info visible, so INIT hides it again.
                wifiText.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }
}
