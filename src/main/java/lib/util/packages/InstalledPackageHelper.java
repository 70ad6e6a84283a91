package lib.util.packages;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Names of the packages installed on the device.
 */
public class InstalledPackageHelper {
    private final Context mContext;

    public InstalledPackageHelper(Context context) {
        mContext = context;
    }

    public List<String> getInstalledPackageNames(int flags) {
        List<String> names = new ArrayList<String>();
        for (PackageInfo info : mContext.getPackageManager().getInstalledPackages(flags)) {
            names.add(info.packageName);
        }
        return names;
    }
}
