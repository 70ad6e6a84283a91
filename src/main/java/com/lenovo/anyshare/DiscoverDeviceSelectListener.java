/*
 * Scan listener for the discover screen: a scanned user id is matched to a known user and opens
 * SendProgressActivity with the selected items, while the toggle switches the title between two
 * strings.
 */
package com.lenovo.anyshare;

import android.content.Intent;

import com.lenovo.anyshare.apexpress.ApDiscoverActivity;
import com.lenovo.anyshare.apexpress.SendProgressActivity;

public class DiscoverDeviceSelectListener implements ScanStatusListener {
    final ApDiscoverActivity activity;

    public DiscoverDeviceSelectListener(ApDiscoverActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onText(String originUseid) {
        // Expects the activity's scanner to exist when a result arrives.
        ErrorLogger.assertNotNull(ApDiscoverActivity.getScanner(activity));

        String useId = originUseid;
        FileInfo fileInfo = DeviceUtil.findUser(useId);
        // A scanned id that matches no known user is ignored.
        ErrorLogger.assertNotNull(fileInfo);
        if (fileInfo == null) {
            return;
        }
        // Extras carry the encoded selection, the id, the matched nick name and whether the
        // activity runs in third-party mode; these keys must match what the receiving activity
        // reads.
        Intent intent = new Intent(activity, SendProgressActivity.class);
        intent.putExtra("select_items", ItemListCodec.encode(activity.selectedItems));
        intent.putExtra("useid", useId);
        intent.putExtra("nick_name", fileInfo.nickName);
        intent.putExtra("is_third", ApDiscoverActivity.isThirdParty());
        activity.startActivity(intent);
    }

    /**
     * special picks apexpress_scan_special_title, otherwise apexpress_discover_title.
     */
    @Override
    public void onToggle(boolean special) {
        ApDiscoverActivity.setTitleRes(activity, special ? ResourceUtil.getId(activity, "string",
                "apexpress_scan_special_title") : ResourceUtil.getId(activity, "string", "apexpress_discover_title"));
    }

}
