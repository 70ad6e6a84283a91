/*
 * Holds the display and size state for one row of a cleaning list: an int title, status codes and
 * texts for the icon, button and result, the bytes still cleanable, the bytes already cleared, and
 * the row's View. setCleanSize and updateSize keep mCleanSizeText in step with mCleanSize by
 * reformatting it with Formatter.formatFileSize, while the other setters store values exactly as
 * given. updateSize also raises mAfteropti to record that a clean pass has changed the item.
 */
package com.lenovo.cleanmanager;

import android.content.Context;
import android.text.format.Formatter;
import android.view.View;

public class CleanItem {
    /**
     * These three values are the op codes updateSize switches on; any other op leaves the sizes
     * untouched.
     */
    public static final int TYPE_RUBBISH = 0;
    public static final int TYPE_APKMANAGEMENT = 1;
    public static final int TYPE_MEDIAINFORMATION = 2;
    int mCleanTitle;

    int mIconStatus = 0;
    /**
     * mCleanSize is the byte count still shown as cleanable, and mClearedSize is the running total
     * of bytes already removed.
     */
    long mCleanSize = 0;
    long mClearedSize = 0;
    String mCleanSizeText = "";
    int mButtonStatus = 0;
    String mButtonText = "";
    int mCleanResultStatus = 0;
    String mCleanResultText = "";
    View mListItemView = null;

    /**
     * Starts false and is set true by every updateSize call, whatever op is passed.
     */
    boolean mAfteropti=false;

    public CleanItem(int title ) {
        mCleanTitle = title;
    }

    public int getmIconStatus() {
        return mIconStatus;
    }

    public String getmCleanSizeText() {
        return mCleanSizeText;
    }

    public int getmButtonStatus() {
        return mButtonStatus;
    }

    public String getmButtonText() {
        return mButtonText;
    }

    public int getmCleanResultStatus() {
        return mCleanResultStatus;
    }

    public String getmCleanResultText() {
        return mCleanResultText;
    }

    public void setmIconStatus(int mIconStatus) {
        this.mIconStatus = mIconStatus;
    }

    public void setmCleanSizeText(String m) {
        this.mCleanSizeText = m;
    }

    public void setmButtonStatus(int mButtonStatus) {
        this.mButtonStatus = mButtonStatus;
    }

    public void setmButtonText(String m) {
        this.mButtonText = m;
    }

    public void setmCleanResultStatus(int mCleanResultStatus) {
        this.mCleanResultStatus = mCleanResultStatus;
    }

    public void setmCleanResultText(String m) {
        this.mCleanResultText = m;
    }

    public boolean ismAfteropti() {
        return mAfteropti;
    }

    public void setmAfteropti(boolean mAfteropti) {
        this.mAfteropti = mAfteropti;
    }

    public long getClearedSize() {
        return mClearedSize;
    }

    public void setClearedSize(long mClearedSize) {
        this.mClearedSize = mClearedSize;
    }

    public long getCleanSize() {
        return mCleanSize;
    }

    /**
     * The Context is only used by formatFileSize to pick locale-dependent units for the text.
     */
    public void setCleanSize(long mCleanSize, Context c) {
        this.mCleanSize = mCleanSize;
        this.mCleanSizeText = Formatter.formatFileSize(c, mCleanSize);
    }

    /**
     * For rubbish and APK items, size is the number of bytes just removed: it is added to the
     * cleared total and subtracted from the cleanable size only when it does not exceed it (clean
     * 500, size 200 gives cleared +200, clean 300; size 600 gives cleared +600, clean stays 500).
     * For media items, size is the new remaining total and the drop is added to cleared unless
     * that would go negative (cleared 100, clean 800, size 300 gives cleared 600, clean 300).
     */
    public void updateSize(long size, int op, Context context) {
        mAfteropti=true;
        switch(op) {
            case TYPE_RUBBISH:
            case TYPE_APKMANAGEMENT:
                mClearedSize += size;
                if (mCleanSize >= size) {
                    mCleanSize -= size;
                }
                this.mCleanSizeText = Formatter.formatFileSize(context, mCleanSize);
                break;
            case TYPE_MEDIAINFORMATION:
                if (mClearedSize + mCleanSize - size >= 0) {
                    mClearedSize += mCleanSize - size;
                }
                mCleanSize = size;
                this.mCleanSizeText = Formatter.formatFileSize(context, mCleanSize);
                break;
            default:
                break;
        }
    }

    public int getCleanTitle() {
        return mCleanTitle;
    }

    public void setCleanTitle(int mCleanTitle) {
        this.mCleanTitle = mCleanTitle;
    }

    public View getmListItemView() {
        return mListItemView;
    }

    public void setmListItemView(View mListItemView) {
        this.mListItemView = mListItemView;
    }

}
