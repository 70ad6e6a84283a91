/*
 * Callback run when one item's import finishes: it marks the item imported, lowers the activity's
 * pending import count and updates the badge, then disables the import button once nothing is
 * left.
 */
package com.lenovo.anyshare;

import android.widget.TextView;

import com.lenovo.anyshare.apexpress.ReceiveProgressActivity;

class ReceiveImportDoneTask extends AsyncCallback {

    final ReceiveImportListener owner;

    ReceiveImportDoneTask(ReceiveImportListener owner) {
        this.owner = owner;
    }

    @Override
    public void callback(Exception e) {
        // The state is set on the item before the activity marks it, so the row shows the new
        // state.
        owner.device.importState = ItemImportState.IMPORTED;
        ReceiveProgressActivity.markItemImported(owner.activity, owner.device);
        ReceiveProgressActivity.decreaseImportCount(owner.activity);
        ReceiveProgressActivity.getImportBadge(owner.activity).setNumber(ReceiveProgressActivity.getImportCount(owner.activity));
        // With one pending import the count drops to 0 here, so the button text switches to the
        // result string, the badge shows 0 and the button is disabled; <= also catches counts
        // already below zero.
        if (ReceiveProgressActivity.getImportCount(owner.activity) <= 0) {
            ((TextView) ReceiveProgressActivity.getImportButton(owner.activity).findViewById(ResourceUtil.getId(owner.activity, "id", "txt_import"))).setText(ResourceUtil.getId(owner.activity, "string", "anyshare_receive_import_contacts_result"));
            ReceiveProgressActivity.getImportBadge(owner.activity).setNumber(0);
            ReceiveProgressActivity.getImportButton(owner.activity).setEnabled(false);
        }
    }
}
