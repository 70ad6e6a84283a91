/*
 * Updates the scan screen's Wi-Fi hint through onError, which ignores its exception. With an SSID,
 * the view's visibility follows the fragment's flag, and the view shows a message followed by the
 * quoted SSID in color. Without one, the view is shown with a fixed message.
 */
package com.lenovo.anyshare;

import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import com.lenovo.anyshare.apexpress.ScanDeviceFragment;

class WifiInfoCallback extends ErrorCallback {
    final ScanFragmentHolder holder;
    final boolean hasSsid;

    WifiInfoCallback(ScanFragmentHolder holder, boolean hasSsid) {
        super();
        this.holder = holder;
        this.hasSsid = hasSsid;
    }

    @Override
    public void onError(Exception e) {
        if (this.hasSsid) {
            // 0 is View.VISIBLE and 8 is View.GONE.
            ScanDeviceFragment.getWifiInfoView(this.holder.fragment).setVisibility(ScanDeviceFragment.isWifiInfoVisible(this.holder.fragment) ? 0 : 8);
            String str = "\"" + ScanDeviceFragment.getWifiConfig(this.holder.fragment).getSsid() + "\"";
            String str2 = this.holder.fragment.getString(ResourceHelper.getResourceId(this.holder.fragment.getActivity(), "string", "apexpress_scan_wifi_info3")) + "\n" + str;
            // For example, if the message text is 10 characters and the SSID is Home, the quoted
            // string is 6 characters and starts at index 11, after the newline, so the span covers
            // 11 to 17.
            int indexOf = str2.indexOf(str, 0);
            SpannableString spannableString = new SpannableString(str2);
            if (indexOf >= 0) {
                // highlight the quoted network name
                spannableString.setSpan(new ForegroundColorSpan(-16725012), indexOf, indexOf + str.length(), 33);
            }
            ScanDeviceFragment.getWifiInfoView(this.holder.fragment).setText(spannableString);
            return;
        }
        ScanDeviceFragment.getWifiInfoView(this.holder.fragment).setVisibility(0);
        ScanDeviceFragment.getWifiInfoView(this.holder.fragment).setText(ResourceHelper.getResourceId(this.holder.fragment.getActivity(), "string", "apexpress_scan_wifi_info4"));
    }
}
