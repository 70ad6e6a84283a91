/*
 * Shows how storage space is split on the phone's data partition and on up to two card volumes,
 * each as a used/total text line and a four-segment percentage bar. onCreate looks up the views
 * through ResUtil and fills the phone chart. It then drops any FUSE volume from the root list and,
 * depending on how many roots remain, reveals and fills the inner and external card sections. The
 * phone chart splits used space into system APKs, user APKs and the rest. The card charts split it
 * into MediaStore sums for audio plus video, images and the rest. Free space is the last segment
 * in every chart.
 */
package com.lenovo.cleanmanager;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.lenovo.cleanmanager.filesystem.NewDeviceDisk;
import com.lenovo.cleanmanager.filesystem.myStorageVolume;
import com.lenovo.cleanmanager.ui.PercentageBarChart;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class MemoryInfoActivity extends Activity {
    private TextView mPhoneText;
    private TextView mInnerSdText;
    private TextView mExteralSdText;

    private Collection<PercentageBarChart.Entry> mEntriesPhone;
    private Collection<PercentageBarChart.Entry> mEntriesInnerSd;
    private Collection<PercentageBarChart.Entry> mEntriesExteralSd;

    private PercentageBarChart mChartPhone=null;
    private PercentageBarChart mChartInnerSd=null;
    private PercentageBarChart mChartExteralSd=null;

    /**
     * Byte totals that getAllPkgSize only ever adds to, so they hold the sum of every call so far;
     * onCreate makes one call, through totalPhone.
     */
    private long mSyspkgsize=0;
    private long mUserpkgsize=0;

    /**
     * Storage roots from NewDeviceDisk; the total methods and getMeidaSize read index 0 as the
     * inner card and index 1 as the external card.
     */
    private ArrayList<File> pathlist= new ArrayList<File>();
    /**
     * Where-clause and bound arguments for the MediaStore query; both stay null if getMeidaSize
     * matches none of its cases, and the query then sums every row.
     */
    private class Selection{
        String selection;
        String[] agrs;
    }
    /**
     * Walks every installed package and adds the length of its APK file to the system or user
     * total, chosen by the FLAG_SYSTEM bit; code, data and cache sizes are not counted.
     */
    public  void  getAllPkgSize(){

        PackageManager  packageManager=getPackageManager();
        List<PackageInfo>  packageInfoList;
        packageInfoList =packageManager.getInstalledPackages(0);
        Iterator it;

        it =packageInfoList.iterator();
        Log.d("yhh","number = " +packageInfoList.size());
        while(it.hasNext() ){
            PackageInfo info = (PackageInfo)it.next();
         if ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
             mUserpkgsize =mUserpkgsize+getPackageSize(info);
           }else{
              mSyspkgsize =mSyspkgsize+getPackageSize(info);
            }

        }

    }
    /**
     * Returns the summed _size of MediaStore rows whose _data path matches the storage roots. The
     * list argument only picks the case (null, one entry or two); the path strings are always read
     * from the pathlist field.
     */
    public  long getMeidaSize(Uri uri ,ArrayList<File> list){

        Selection selections = new Selection();
        long  media_size=0;
        // Null means the external card: with pathlist[1] = /storage/sdcard1 the argument is
        // "%/storage/sdcard1%", matching any path that contains it.
        if(list == null){
            selections.selection ="_data like ?";
            selections.agrs =new String[1];

            selections.agrs[0] ="%"+ String.valueOf(pathlist.get(1)) +"%";
        }else if(list.size() == 1) {
            selections.selection ="_data like ?";
            selections.agrs =new String[1];

            selections.agrs[0] ="%"+ String.valueOf(pathlist.get(0)) +"%";
        }else if (list.size() ==2){
            selections.selection ="_data like ? and _data not like ?";
            selections.agrs =new String[2];

            selections.agrs[0] ="%"+ String.valueOf(pathlist.get(0)) +"%";
            selections.agrs[1] ="%"+ String.valueOf(pathlist.get(1)) +"%";
        }
        // The projection is an SQL aggregate, so the cursor holds a single row with sum_size; the
        // loop still adds every row returned, and a null cursor leaves 0.
        Cursor cur = this.getContentResolver().query(
                uri,
                new String[]{"sum(_size) as sum_size"},selections.selection ,selections.agrs,null);
        if (cur != null) {
            try {
                while (cur.moveToNext()) {
                    media_size = media_size+ cur.getLong(cur.getColumnIndex("sum_size"));
               }
            }finally {
                cur.close();
           }
        }
        return media_size;
    }
    /**
     * File.length() gives 0 when the path does not exist or cannot be read, so such a package adds
     * nothing to either total.
     */
    public long getPackageSize(PackageInfo pInfo) {
        String apkPath = pInfo.applicationInfo.sourceDir;
        File apkFile = new File(apkPath);
        return apkFile.length();
    }

    private String getReadableSize(long size) {
        return Formatter.formatFileSize(this, size);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ResUtil prefixes every name, so these resources must exist under the cleanmgr_ prefix,
        // otherwise the looked-up ID is 0.
        setContentView(ResUtil.getResourceId(this, "layout", "layout_space_detail"));

        // Replaces the empty list created at declaration; this must happen before the card
        // sections below read it.
        pathlist = NewDeviceDisk.getRealExpath(this);

        mPhoneText = (TextView)findViewById(ResUtil.getResourceId(this, "id", "tv_phone_space_detail"));
        mInnerSdText = (TextView)findViewById(ResUtil.getResourceId(this, "id", "tv_sdcard_space_detail"));
        mExteralSdText = (TextView)findViewById(ResUtil.getResourceId(this, "id", "tv_sdcard_exteral_space_detail"));

        mChartPhone = (PercentageBarChart)findViewById(ResUtil.getResourceId(this, "id",
                "percent_bar_phone_space"));
        mChartInnerSd = (PercentageBarChart)findViewById(ResUtil.getResourceId(this, "id",
                "percent_bar_sdcard_space"));
        mChartExteralSd = (PercentageBarChart)findViewById(ResUtil.getResourceId(this, "id",
                "percent_bar_sdcard_exteral_space"));

        // The entry lists are created before any total method runs, because each of those methods
        // clears and refills its own list.
        mEntriesPhone = new ArrayList<PercentageBarChart.Entry>();
        mEntriesInnerSd = new ArrayList<PercentageBarChart.Entry>();
        mEntriesExteralSd = new ArrayList<PercentageBarChart.Entry>();

        totalPhone();
        // A FUSE-backed volume is removed from the roots so it is not shown as a card; List.remove
        // matches by File.equals, which compares path strings.
        myStorageVolume fuse = NewDeviceDisk.isFuse(this);
        if(fuse.fuse()){
            pathlist.remove(new File(fuse.getPath()));
        }
        // One remaining root shows only the inner section, relabelled with the new_sdcard string;
        // two roots show both sections; zero or more than two leave only the phone chart.
        if(pathlist.size()==1){
            findViewById(ResUtil.getResourceId(this,"id","inner_sd")).setVisibility(View.VISIBLE);
            ((TextView)findViewById(ResUtil.getResourceId(this,"id","inner_sd_text"))).setText(getResources().getString(ResUtil.getResourceId(this,"string","new_sdcard")));
            totalInnerSdcard();
        } else if (pathlist.size()==2){
            findViewById(ResUtil.getResourceId(this,"id","inner_sd")).setVisibility(View.VISIBLE);
            totalInnerSdcard();
            findViewById(ResUtil.getResourceId(this,"id","exteral_sd")).setVisibility(View.VISIBLE);
            totalExteralSdcard();
        }
    }

    /**
     * Fills the external section from pathlist[1]; its media sums use the null case of
     * getMeidaSize, which filters on that same root.
     */
    public void  totalExteralSdcard(){
        String text;
        long mSdcardFreeSize=NewDeviceDisk.getAvailableSdcardSize(pathlist.get(1));
        long mSdcardTotalSize=NewDeviceDisk.getTotalSdcardSize(pathlist.get(1));

        text = getString(ResUtil.getResourceId(this, "string", "used_totoal"),
                getReadableSize(mSdcardTotalSize-mSdcardFreeSize),
                getReadableSize(mSdcardTotalSize));
        mExteralSdText.setText(text);

        long music_size= getMeidaSize(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,null);
        long video_size= getMeidaSize(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,null);
        long photo_size= getMeidaSize(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,null);
        Log.d("yhh","mSdcardTotalSize = "+ Formatter.formatFileSize(this, mSdcardTotalSize));

        mEntriesExteralSd.clear();
        // Segments are fractions of the card total, in this order: audio plus video, images, other
        // used space, free space. Example: total 64 GB, free 24, audio+video 10, images 6 gives
        // 0.156, 0.094, (64-24-10-6)/64 = 0.375 and 0.375, which add up to 1.
        mEntriesExteralSd.add(PercentageBarChart.createEntry((float) (music_size+video_size)/ mSdcardTotalSize,
                getResources().getColor(ResUtil.getResourceId(this, "color", "memory_green"))
        ));
        mEntriesExteralSd.add(PercentageBarChart.createEntry((float) photo_size / mSdcardTotalSize,
                getResources().getColor(ResUtil.getResourceId(this, "color", "memory_blue"))
        ));
        mEntriesExteralSd.add(PercentageBarChart.createEntry((float) (mSdcardTotalSize- mSdcardFreeSize-music_size-video_size-photo_size) / mSdcardTotalSize,
                getResources().getColor(ResUtil.getResourceId(this, "color", "memory_yellow"))
        ));
        mEntriesExteralSd.add(PercentageBarChart.createEntry((float) mSdcardFreeSize / mSdcardTotalSize,
                getResources().getColor(ResUtil.getResourceId(this, "color", "gray1"))
        ));
        mChartExteralSd.setEntries(mEntriesExteralSd);
    }
    /**
     * Same layout as the external section but for pathlist[0]. Passing pathlist to getMeidaSize
     * picks the one-root filter when there is one card and the root-0-but-not-root-1 filter when
     * there are two.
     */
    public void  totalInnerSdcard(){
        String text;
        long mSdcardFreeSize=NewDeviceDisk.getAvailableSdcardSize(pathlist.get(0));
        long mSdcardTotalSize=NewDeviceDisk.getTotalSdcardSize(pathlist.get(0));

        text = getString(ResUtil.getResourceId(this, "string", "used_totoal"),
                getReadableSize(mSdcardTotalSize-mSdcardFreeSize),
                getReadableSize(mSdcardTotalSize));
        mInnerSdText.setText(text);

        long music_size= getMeidaSize(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,pathlist);
        long video_size= getMeidaSize(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,pathlist);
        long photo_size= getMeidaSize(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,pathlist);
        Log.d("yhh","mSdcardTotalSize = "+ Formatter.formatFileSize(this, mSdcardTotalSize));


        mEntriesInnerSd.clear();
        mEntriesInnerSd.add(PercentageBarChart.createEntry((float) (music_size+video_size)/ mSdcardTotalSize,
                getResources().getColor(ResUtil.getResourceId(this, "color", "memory_green"))
        ));
        mEntriesInnerSd.add(PercentageBarChart.createEntry((float) photo_size / mSdcardTotalSize,
                getResources().getColor(ResUtil.getResourceId(this, "color", "memory_blue"))
        ));
        mEntriesInnerSd.add(PercentageBarChart.createEntry((float) (mSdcardTotalSize- mSdcardFreeSize-music_size-video_size-photo_size) / mSdcardTotalSize,
                getResources().getColor(ResUtil.getResourceId(this, "color", "memory_yellow"))
        ));
        mEntriesInnerSd.add(PercentageBarChart.createEntry((float) mSdcardFreeSize / mSdcardTotalSize,
                getResources().getColor(ResUtil.getResourceId(this, "color", "gray1"))
        ));
        mChartInnerSd.setEntries(mEntriesInnerSd);
    }

    /**
     * Fills the phone section from the data partition totals. The segments are system APK bytes,
     * user APK bytes, the remaining used bytes and free bytes, each divided by the partition
     * total.
     */
    public void totalPhone() {
        String text;
        long  mDataTotal = NewDeviceDisk.getTotalDataStorageSize();
        long  mDataUsed = NewDeviceDisk.getUsedDataStorageSize();

        text = getString(ResUtil.getResourceId(this, "string", "used_totoal"),
                getReadableSize(mDataUsed),
                getReadableSize(mDataTotal));

        mPhoneText.setText(text);
        // Must run before the entries are built, because it fills mSyspkgsize and mUserpkgsize,
        // which the first three segments read.
        getAllPkgSize();
        mEntriesPhone.clear();
        mEntriesPhone.add(PercentageBarChart.createEntry((float) mSyspkgsize/mDataTotal,
                getResources().getColor(ResUtil.getResourceId(this, "color", "memory_green"))
        ));
        mEntriesPhone.add(PercentageBarChart.createEntry(
                (float) mUserpkgsize / mDataTotal,
                getResources().getColor(ResUtil.getResourceId(this, "color", "memory_blue"))
        ));
        mEntriesPhone.add(PercentageBarChart.createEntry(
                (float) (mDataUsed-mSyspkgsize-mUserpkgsize) / mDataTotal,
                getResources().getColor(ResUtil.getResourceId(this, "color", "memory_yellow"))
        ));
        // Free space here is total minus used, not a separate free-size query as on the cards.
        mEntriesPhone.add(PercentageBarChart.createEntry((float) (mDataTotal - mDataUsed) / mDataTotal,
                getResources().getColor(ResUtil.getResourceId(this, "color", "gray1"))
        ));
        mChartPhone.setEntries(mEntriesPhone);

    }
}
