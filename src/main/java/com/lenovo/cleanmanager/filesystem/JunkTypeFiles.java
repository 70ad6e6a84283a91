/*
 * Pairs one junk category with its list of files and a checked flag, so a list row can be toggled
 * through Checkable and report the group's count and total size. New instances start checked, with
 * an UNKNOWN type and an empty immutable list, until the two-argument constructor or setFiles
 * replaces both.
 */
package com.lenovo.cleanmanager.filesystem;

import android.content.Context;
import android.text.format.Formatter;
import android.widget.Checkable;

import com.lenovo.cleanmanager.filesystem.JunkFile.JunkFileType;

import java.io.File;
import java.util.Collections;
import java.util.List;

public class JunkTypeFiles implements Checkable {
    private JunkFile.JunkFileType mType = JunkFile.JunkFileType.UNKNOWN;

    private List<File> mFiles = Collections.emptyList();

    private boolean mIsChecked = true;

    public JunkTypeFiles() {
    }

    public JunkTypeFiles(final JunkFileType type,
            final List<File> files) {
        super();
        this.mType = type;
        this.mFiles = files;
    }

    public List<File> getFiles() {
        return mFiles;
    }

    /**
     * Counts null entries too, unlike getFilesSize.
     */
    public int getFilesCount() {
        return mFiles.size();
    }

    public String getFilesHumanSize(final Context context) {
        return Formatter.formatFileSize(context, getFilesSize());
    }

    /**
     * Recomputed on every call by summing File.length; null entries are skipped, and files that no
     * longer exist add 0.
     */
    public long getFilesSize() {
        long count = 0;
        for (int i = 0; i < mFiles.size(); i++) {
            final File f = mFiles.get(i);
            if (f != null) {
                count += f.length();
            }
        }
        return count;
    }

    public JunkFileType getType() {
        return mType;
    }

    @Override
    public boolean isChecked() {
        return mIsChecked;
    }

    @Override
    public void setChecked(final boolean checked) {
        mIsChecked = checked;
    }

    public void setFiles(final JunkFileType type,
            final List<File> files) {
        this.mType = type;
        this.mFiles = files;
    }

    @Override
    public void toggle() {
        setChecked(!mIsChecked);
    }
};
