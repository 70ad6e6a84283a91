/*
 * Saves a keywords string to a fixed file on external storage, reads it back, and keeps that
 * file's absolute path in the Setting store under one key. A caller can write with
 * saveKeywordsToLocalFile, store the returned path with saveKeywordsFilePath, then later fetch it
 * with getKeywordsFilePath and pass it to getKeywordsFromLocalFile. Both path methods open the
 * Setting store named "preferences" only when nothing has initialised Setting yet, so an earlier
 * init elsewhere decides which store is used.
 */
package com.lenovo.leos.appstore.utils;

import android.content.Context;
import android.text.TextUtils;

import com.lenovo.leos.appstore.common.Setting;
import com.lenovo.leos.appstore.net.NetworkTool;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;

/**
 * 数据存储于本地文件方法类
 */
public class SearchKeywordUtil {

    private static final String TAG = "SearchKeywordUtil";
    
    private static final String PREFERENCES_NAME = "preferences";
    private static final String KEYWORDS_PATH_KEY = "keywords_path";
    
    /**
     * Reads the saved keywords file path from the Setting store, opening "preferences" when none is
     * open yet; null when none was saved.
     */
    public static String getKeywordsFilePath(final Context context) {
        if (!Setting.isInited()) {
            Setting.init(context, PREFERENCES_NAME);
        }
        return Setting.getString(KEYWORDS_PATH_KEY, null);
    }
    
    /**
     * Initialises Setting the same way as the getter, so the value can be read back through
     * getKeywordsFilePath; commit makes the new path durable.
     */
    public static void saveKeywordsFilePath(final Context context, final String path) {
        if (!Setting.isInited()) {
            Setting.init(context, PREFERENCES_NAME);
        }
        Setting.putString(KEYWORDS_PATH_KEY, path);
        Setting.commit();
    }
    
    /**
     * Returns "" for null or empty content without touching the disk; otherwise it returns the
     * absolute path of keywords/keywords.txt even when writing failed, because exceptions are only
     * logged.
     */
    public static String saveKeywordsToLocalFile(final String fileContent) {
        if (TextUtils.isEmpty(fileContent)) {
            return "";
        }
        //获取路径
        String sPath = NetworkTool.getExtPath(fileContent.getBytes().length * 2);
        //获取目录
        File keywordsDir = new File(sPath + File.separator + "keywords");
        // mkdir creates only the last directory level, so this works only when the directory from
        // getExtPath already exists.
        if (!keywordsDir.exists()) {
            keywordsDir.mkdir();
        }
        //创建文件
        File keywordsFile = new File(keywordsDir + File.separator + "keywords.txt");
        // Deleting first makes the file hold only the new content.
        if (keywordsFile.exists()) {
            keywordsFile.delete();
        }
        FileOutputStream fos = null;
        BufferedOutputStream bfos = null;
        try {
            fos = new FileOutputStream(keywordsFile);
            bfos = new BufferedOutputStream(fos);
            // getBytes uses the platform default charset, as does the FileReader in
            // getKeywordsFromLocalFile, so on one device the two ends decode the same way.
            bfos.write(fileContent.getBytes());
            bfos.flush();
        } catch (final FileNotFoundException e) {
            LogHelper.w(TAG, e.getMessage());
        } catch (final IOException e) {
            LogHelper.w(TAG, e.getMessage());
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
                if (bfos != null) {
                    bfos.close();
                }
            } catch (final IOException e) {
                LogHelper.w(TAG, e.getMessage());
            }
        }
        return keywordsFile.getAbsolutePath();
    }
    
    /**
     * Returns null for an empty path or a missing file, "" when reading throws, and otherwise the
     * lines joined together; for example a file holding "a\nb" comes back as "ab".
     */
    public static String getKeywordsFromLocalFile(final String filePath) {
        String fileContent = "";
        FileReader fr = null;
        BufferedReader br = null;
        try {
            if (!TextUtils.isEmpty(filePath)) {
                final File keywordsFile = new File(filePath);
                if (keywordsFile.exists()) {
                    fr = new FileReader(filePath);
                    br = new BufferedReader(fr);
                    final StringBuffer strBuffer = new StringBuffer();
                    String line = "";
                    // readLine drops line terminators, so multi-line content is concatenated with
                    // no separator.
                    while ((line = br.readLine()) != null) {
                        strBuffer.append(line);
                    }
                    fileContent = strBuffer.toString();
                } else {
                    fileContent = null;
                }
            } else {
                fileContent = null;
            }
        } catch (final Exception e) {
            LogHelper.w(TAG, e.getMessage());
        } finally {
            try {
                if (fr != null) {
                    fr.close();
                }
                if (br != null) {
                    br.close();
                }
            } catch (final IOException e) {
                LogHelper.w(TAG, e.getMessage());
            }
        }
        return fileContent;
    }
}
