/*
 * Activity that shows phone (data partition) and removable storage usage as two text lines and two
 * PercentageBarChart bars. onCreate inflates the layout and finds every view by resource name
 * through ResUtil, creates the entry lists, then calls totalPhone and totalSdcard, both of which
 * need those views and lists in place. totalPhone splits used phone space into system APKs, user
 * APKs and the rest; totalSdcard either swaps to the no-card layout or splits used card space by
 * MediaStore categories. Each bar receives four entries as fractions of the total, with free space
 * last.
 */
package com.lenovo.cleanmanager;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.cleanmanager.filesystem.NewDeviceDisk;
import com.lenovo.cleanmanager.ui.PercentageBarChart;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class MemoryInfo extends Activity {

    private PercentageBarChart mChartInner = null;
    private PercentageBarChart mChartExteral = null;
    private long mSyspkgsize = 0;
    private long mUserpkgsize = 0;
    private long mPhoneTotalSize = 0;
    private long mPhoneUsedSize = 0;
    private long mSdcardTotalSize = 0;
    private long mSdcardUsedSize = 0;
    private Collection<PercentageBarChart.Entry> mEntriesInner = null;
    private Collection<PercentageBarChart.Entry> mEntriesExteral = null;
    private TextView mInnerText = null;
    private TextView mExteralText = null;

    private String getReadableSize(long size) {
        return Formatter.formatFileSize(this, size);
    }

    /**
     * Total is block size times block count and used is block size times the blocks not available
     * to apps, so reserved blocks count as used. Example: 4096-byte blocks, 1,000,000 blocks and
     * 250,000 available give used 3,072,000,000 of 4,096,000,000. The figures go to the phone
     * fields only when path equals the data directory, otherwise to the card fields.
     */
    public String calcSize(File path) {
        StatFs statfs = new StatFs(path.getPath());

        long blocSize = statfs.getBlockSize();

        long blocCount = statfs.getBlockCount();

        long availCount = statfs.getAvailableBlocks();
        long totalM = blocSize * blocCount;
        long usedM = blocSize * (blocCount - availCount);


        if (path.equals(Environment.getDataDirectory())) {
            mPhoneTotalSize = totalM;
            mPhoneUsedSize = usedM;
        } else {
            mSdcardTotalSize = totalM;
            mSdcardUsedSize = usedM;
        }
        return getString(ResUtil.getResourceId(this, "string", "used_totoal"), getReadableSize(usedM), getReadableSize(totalM));
    }

    /**
     * Sorts each installed package by FLAG_SYSTEM and adds its APK size to the user or system sum;
     * the sums are added onto their current values and are not reset here.
     */
    public void getAllPkgSize() {
        PackageManager mPackageManager = getPackageManager();
        List<PackageInfo> mPackageInfo = mPackageManager.getInstalledPackages(0);
        Iterator<PackageInfo> iterator = mPackageInfo.iterator();
        Log.d("jdoe", "number = " + mPackageInfo.size());
        while (iterator.hasNext()) {
            PackageInfo info = iterator.next();
            if ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                mUserpkgsize += getPackageSize(info);
            } else {
                mSyspkgsize += getPackageSize(info);
            }
        }
    }

    /**
     * The projection asks the provider for SQL sum(_size) over the whole table, so a single row
     * normally comes back; the loop adds any rows returned, and a null cursor gives 0.
     */
    public long getMeidaSize(Uri table) {
        Cursor cursor = null;
        synchronized (this) {
            cursor = getContentResolver().query(table, new String[]{"sum(_size) as sum_size"},
                    null, null, null);
        }
        long size = 0;

        if (cursor != null) {
            while (cursor.moveToNext()) {
                size += cursor.getLong(cursor.getColumnIndex("sum_size"));
            }
            cursor.close();
        }
        return size;
    }


    /**
     * Counts only the file at sourceDir; File.length returns 0 when that file does not exist.
     */
    public long getPackageSize(PackageInfo pkgInfo) {
        String lsPublicSourceDir = pkgInfo.applicationInfo.sourceDir;
        File file = new File(lsPublicSourceDir);
        long packageSize = file.length();
        return packageSize;
    }


    /**
     * Entries are system APKs, user APKs, the rest of used space, then free space, each over the
     * total. Example: total 32 GB, used 20, system 3, user 5 give 0.09375, 0.15625, 0.375 and
     * 0.375.
     */
    public void totalPhone() {
        mPhoneTotalSize = NewDeviceDisk.getTotalDataStorageSize();
        mPhoneUsedSize = NewDeviceDisk.getUsedDataStorageSize();
        String innerText = getString(ResUtil.getResourceId(this, "string", "used_totoal"), getReadableSize(mPhoneUsedSize), getReadableSize(mPhoneTotalSize));
        mInnerText.setText(innerText);

        getAllPkgSize();

        // Clearing first keeps a repeated call from appending a second set of four entries to the
        // bar.
        mEntriesInner.clear();
        mEntriesInner.add(PercentageBarChart.createEntry((float)mSyspkgsize / mPhoneTotalSize, getResources().getColor(ResUtil.getResourceId(this, "color", "memory_green"))));
        mEntriesInner.add(PercentageBarChart.createEntry((float)mUserpkgsize / mPhoneTotalSize, getResources().getColor(ResUtil.getResourceId(this, "color", "memory_blue"))));
        mEntriesInner.add(PercentageBarChart.createEntry((float)(mPhoneUsedSize - mSyspkgsize - mUserpkgsize) / mPhoneTotalSize, getResources().getColor(ResUtil.getResourceId(this, "color", "memory_yellow"))));
        mEntriesInner.add(PercentageBarChart.createEntry((float)(mPhoneTotalSize - mPhoneUsedSize) / mPhoneTotalSize, getResources().getColor(ResUtil.getResourceId(this, "color", "gray1"))));
        mChartInner.setEntries(mEntriesInner);
    }

    public void totalSdcard() {
        mSdcardTotalSize = NewDeviceDisk.getTotalSdcardStorageSize(this);

        Context aplicationContext = getApplicationContext();

        // A zero total is taken to mean no card, so the detail layout is hidden and the no-card
        // layout is shown.
        if (0 == mSdcardTotalSize) {
            LinearLayout sdLayout = (LinearLayout) findViewById(ResUtil.getResourceId(this, "id", "sd_detail"));
            if (sdLayout != null) {
                sdLayout.setVisibility(View.GONE);
            }
            LinearLayout nosdLayout = (LinearLayout) findViewById(ResUtil.getResourceId(this, "id", "nosdcard"));
            if (nosdLayout != null) {
                nosdLayout.setVisibility(View.VISIBLE);
            }
        } else {
            mSdcardUsedSize = NewDeviceDisk.getUsedSdcardStorageSize(this);
            String sdcardtTotalText = getString(ResUtil.getResourceId(this, "string", "used_totoal"), getReadableSize(mSdcardUsedSize), getReadableSize(mSdcardTotalSize));
            mExteralText.setText(sdcardtTotalText);

            long infoApk = 0;
            long infoVideo = 0;
            long infoImage = 0;
            long infoOther = 0;
            // infoApk holds the audio table's sum; the first bar entry combines it with video.
            infoApk = getMeidaSize(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
            infoVideo = getMeidaSize(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
            infoImage = getMeidaSize(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            // Other is whatever used space the three media sums do not explain: 10 GB used with 1
            // audio, 3 video and 2 images leaves 4 GB.
            infoOther = mSdcardUsedSize - infoApk - infoVideo - infoImage;
            Log.d("jdoe", "mSdcardTotalSize = " + Formatter.formatFileSize(this, mSdcardTotalSize));

            mEntriesExteral.clear();
            mEntriesExteral.add(PercentageBarChart.createEntry((float) (infoApk + infoVideo) / mSdcardTotalSize, getResources().getColor(ResUtil.getResourceId(this, "color", "memory_green"))));
            mEntriesExteral.add(PercentageBarChart.createEntry((float) (infoImage) / mSdcardTotalSize, getResources().getColor(ResUtil.getResourceId(this, "color", "memory_blue"))));
            mEntriesExteral.add(PercentageBarChart.createEntry((float) (infoOther) / mSdcardTotalSize, getResources().getColor(ResUtil.getResourceId(this, "color", "memory_yellow"))));
            mEntriesExteral.add(PercentageBarChart.createEntry((float) (mSdcardTotalSize - mSdcardUsedSize) / mSdcardTotalSize, getResources().getColor(ResUtil.getResourceId(this, "color", "gray1"))));
            mChartExteral.setEntries(mEntriesExteral);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout and every view below are looked up by resource name at runtime, so a renamed
        // resource is only noticed when lookup fails here.
        setContentView(ResUtil.getResourceId(this, "layout", "layout_space_detail"));
        mInnerText = (TextView) findViewById(ResUtil.getResourceId(this, "id", "tv_phone_space_detail"));
        mExteralText = (TextView) findViewById(ResUtil.getResourceId(this, "id", "tv_sdcard_space_detail"));
        mChartInner = (PercentageBarChart) findViewById(ResUtil.getResourceId(this, "id", "percent_bar_phone_space"));
        mChartExteral = (PercentageBarChart) findViewById(ResUtil.getResourceId(this, "id", "percent_bar_sdcard_space"));
        mEntriesInner = new ArrayList<PercentageBarChart.Entry>();
        mEntriesExteral = new ArrayList<PercentageBarChart.Entry>();

        // Both totals must run after the views and lists above exist, since they write into them
        // directly.
        totalPhone();
        totalSdcard();
    }
}
