package app.cache.scan;

import android.content.Context;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.text.format.Formatter;

import java.lang.reflect.Method;
import java.util.List;

/**
 * Reads the cache size of installed packages through the hidden PackageManager.getPackageSizeInfo.
 * scanCache reports each package that holds cache, then onFinished; scanPackage reports one package.
 */
public class PackageCacheManager {

    public static class PackageCacheInfo {
        public String packageName;
        public long cacheSize;
        private final String mFormattedSize;

        PackageCacheInfo(Context context, String packageName, long cacheSize) {
            this.packageName = packageName;
            this.cacheSize = cacheSize;
            mFormattedSize = Formatter.formatFileSize(context, cacheSize);
        }

        public String getFormattedSize() {
            return mFormattedSize;
        }
    }

    public interface CacheOptListener {
        void onClearCacheProgressUpdated(String packageName, boolean succeeded);

        void onFinished();

        void onRetrievProgressUpdated(PackageCacheInfo info);
    }

    private final Context mContext;
    private volatile boolean mCancelled;

    public PackageCacheManager(Context context) {
        mContext = context;
    }

    public void scanCache(final CacheOptListener listener) {
        mCancelled = false;
        final List<PackageInfo> packages = mContext.getPackageManager().getInstalledPackages(0);
        if (packages.isEmpty()) {
            listener.onFinished();
            return;
        }
        final int[] pending = {packages.size()};
        for (PackageInfo info : packages) {
            querySize(info.packageName, new IPackageStatsObserver.Stub() {
                @Override
                public void onGetStatsCompleted(PackageStats stats, boolean succeeded) {
                    if (!mCancelled && succeeded && stats != null && stats.cacheSize > 0) {
                        listener.onRetrievProgressUpdated(
                                new PackageCacheInfo(mContext, stats.packageName, stats.cacheSize));
                    }
                    synchronized (pending) {
                        if (--pending[0] == 0 && !mCancelled) {
                            listener.onFinished();
                        }
                    }
                }
            });
        }
    }

    public void scanPackage(final CacheOptListener listener, final String packageName) {
        querySize(packageName, new IPackageStatsObserver.Stub() {
            @Override
            public void onGetStatsCompleted(PackageStats stats, boolean succeeded) {
                if (succeeded && stats != null) {
                    listener.onRetrievProgressUpdated(
                            new PackageCacheInfo(mContext, packageName, stats.cacheSize));
                }
            }
        });
    }

    public void cancelScanCache() {
        mCancelled = true;
    }

    private void querySize(String packageName, IPackageStatsObserver observer) {
        PackageManager pm = mContext.getPackageManager();
        try {
            Method getPackageSizeInfo = pm.getClass().getMethod("getPackageSizeInfo",
                    String.class, IPackageStatsObserver.class);
            getPackageSizeInfo.invoke(pm, packageName, observer);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                observer.onGetStatsCompleted(null, false);
            } catch (Exception ignored) {
            }
        }
    }
}
