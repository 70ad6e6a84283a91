package com.lenovo.upgrade;

import android.content.Context;

import com.lenovo.d.a.model.AppLists;
import com.lenovo.d.a.model.PackageEntry;

import java.util.ArrayList;

/** The upgrade client under the name the store uses: UpgradeApi, whose operable-apps query lists Lenovo's apps. */
public class LenovoUpgradeApi extends UpgradeApi {

    public LenovoUpgradeApi(Context context) {
        super(context);
    }

    public AppLists getAllLenovoApps(ArrayList<PackageEntry> packageEntries) throws UpgradeException {
        return getOperableApps(packageEntries);
    }
}
