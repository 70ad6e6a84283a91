/*
 * Extracts zip archives into a directory, zips a file or directory tree, copies a stream to a
 * file, deletes directory trees and splits names at their last dot. Both extract methods read
 * entries in archive order, check every target with isInsideDirectory before writing, create
 * missing parents and copy in 4096-byte chunks. They differ in how they join paths and in what
 * they return. zipFile hands its open stream to the recursive addToZip.
 */
package com.lenovo.meplus.deviceservice.socketserver.utils;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class FileUtils2 {
    //zip文件内容写入目录
    public static ArrayList<String> unzipTopLevelEntries(String zipFilePath, String destDirPath) throws Exception {
        ZipInputStream zipInputStream = new ZipInputStream(new FileInputStream(zipFilePath));
        ZipEntry entry;
        String entryName, targetFileName;
        String topEntryPath;
        OutputStream os;
        ArrayList<String> dirList = new ArrayList<String>();
        try {
        while ((entry = zipInputStream.getNextEntry()) != null) {
            entryName = entry.getName();
            targetFileName = destDirPath + entryName;
            // An entry whose resolved path escapes the destination, for example through ../
            // segments, stops extraction with an IOException; files already written stay on disk.
            if (!isInsideDirectory(destDirPath, targetFileName)) {
                zipInputStream.close();
                throw new IOException("Zip entry is outside of the target directory: " + entryName);
            }
            // The top-level path is the entry name up to the first '/' at index 8 or later:
            // abcdefgh/x/y.txt has it at index 8 and gives abcdefgh. Without such a '/', substring
            // gets -1 and throws.
            int beginIndex = entryName.indexOf("/", 8);
            //目录
            topEntryPath = entryName.substring(0, beginIndex);
            if (!dirList.contains(destDirPath + topEntryPath)) {
                dirList.add(destDirPath + topEntryPath);
                Log.d("FileHelper", "######" + destDirPath + topEntryPath);
            }
            //如果targetFile是文件夹
            if (entry.isDirectory()) {
                //截取掉末尾 '/'
                String dirPath = entryName.substring(0, entryName.length() - 1);
                File dir = new File(targetFileName);
                dir.mkdirs();
            } else {
                File targetFile = new File(targetFileName);
                // Parents are made here because a file entry may come before, or without, its
                // directory's entry.
                if (!targetFile.exists()) {
                    File dirFile = targetFile.getParentFile();
                    if (!dirFile.exists()) {
                        dirFile.mkdirs();
                    }
                    targetFile.createNewFile();
                }
                os = new FileOutputStream(targetFile);
                try {
                //取出文件内容
                byte[] buffer = new byte[4096];
                int bytes_read = 0;
                // ZipInputStream.read returns -1 at the end of the current entry, so this loop
                // copies exactly one entry.
                while ((bytes_read = zipInputStream.read(buffer)) != -1) {
                    os.write(buffer, 0, bytes_read);
                    os.flush();
                }
                } finally {
                os.close();
                }
            }
        }
        } finally {
        zipInputStream.close();
        }
        Log.d("FileHelper", "+++++++++++++++++++++" + dirList.size());
        return dirList;
    }

    /**
     * Compares canonical paths, which resolve . and .. segments and symbolic links. The base gets
     * a trailing separator before the prefix test, so /data/out does not count /data/outside/a as
     * inside; the base itself also counts as inside.
     */
    private static boolean isInsideDirectory(String baseDir, String targetPath) throws IOException {
        String base = new File(baseDir).getCanonicalPath();
        String target = new File(targetPath).getCanonicalPath();
        String basePrefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.equals(base) || target.startsWith(basePrefix);
    }

    /**
     * Children are always deleted themselves; includeSelf decides only for the top directory. A
     * path that is neither a file nor a directory, such as a missing one, is left alone, and a
     * null listFiles result counts as empty. Failed deletes are ignored.
     */
    public static void deleteRecursively(File file, boolean includeSelf) {
        if (file.isFile()) {
            file.delete();
        } else if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files == null || files.length == 0) {
                if (includeSelf) {
                    file.delete();
                }
                return;
            }
            for (int i = 0; i < files.length; i++) {
                deleteRecursively(files[i], true);
            }
            if (includeSelf) {
                file.delete();
            }
        }
    }

    /**
     * Failures are printed, not thrown. The output is closed whenever it was opened, a file that
     * cannot be opened means nothing is read, and the input stream is left open for the caller.
     */
    public static void writeStreamToFile(final String aFilePath,
                                         BufferedInputStream aInputStream) {
        File targetFile = new File(aFilePath);
        BufferedOutputStream outputStream = null;
        try {
            outputStream = new BufferedOutputStream(new FileOutputStream(
                    targetFile));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        byte[] buf = new byte[32768];
        int l;
        if (outputStream != null) {
            try {
                while ((l = aInputStream.read(buf)) > 0) {
                    outputStream.write(buf, 0, l);
                }
                outputStream.flush();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Adds srcFile, a path relative to path, using that relative path as the entry name. A file
     * becomes one entry; an empty directory becomes an entry ending in a separator so it is kept;
     * other directories recurse into each child.
     */
    private static void addToZip(String path, String srcFile, ZipOutputStream zip)
            throws Exception {
        if (zip != null){
        File file = new File(path + srcFile);
        if (file.isFile()) {
            ZipEntry zipEntry = new ZipEntry(srcFile);
            FileInputStream in = new FileInputStream(file);
            try {
            zip.putNextEntry(zipEntry);
            int len;
            byte[] buffer = new byte[4096];

            while ((len = in.read(buffer)) != -1) {
                zip.write(buffer, 0, len);
            }
            zip.closeEntry();
            } finally {
            in.close();
            }
        } else {
            String fileList[] = file.list();
            // list gives null when the path is missing or unreadable, which aborts the whole
            // archive.
            if (fileList == null) {
                throw new FileNotFoundException(file.getPath());
            }
            if (fileList.length <= 0) {
                ZipEntry zipEntry = new ZipEntry(srcFile + File.separator);
                zip.putNextEntry(zipEntry);
                zip.closeEntry();
            }

            // 如果有子文件夹
            for (int i = 0; i < fileList.length; i++) {
                addToZip(path, srcFile + File.separator + fileList[i], zip);
            }
        }
    }
    }

    // 去掉后缀名
    public static String stripExtension(String str) {
        // Handle null case specially.

        if (TextUtils.isEmpty(str))
            return str;

        // archive.tar.gz gives archive.tar. With no dot, or a dot as the last character as in
        // name., the string is returned unchanged, as are null and empty input.
        int lastDot = str.lastIndexOf('.');
        if ((lastDot > -1) && (lastDot < (str.length() - 1))) {
            str = str.substring(0, lastDot);
        }

        return str;
    }

    // 去掉前缀名
    public static String getNameAfterLastDot(String str) {
        // Handle null case specially.
        if (TextUtils.isEmpty(str))
            return str;

        // archive.tar.gz gives gz; with no dot, a trailing dot, or null or empty input, the string
        // is returned unchanged.
        int lastDot = str.lastIndexOf('.');
        if ((lastDot > -1) && (lastDot < (str.length() - 1))) {
            str = str.substring(lastDot + 1);
        }

        return str;
    }

    // 解压zip文件
    public static ArrayList<String> unzip(String zipFilePath,
                                          String destDirectory) throws Exception {
        // Joins with a separator, so destDirectory need not end in one, and returns the full paths
        // of the files written, in archive order; directory entries are created but not listed.
        ZipInputStream zipInputStream = new ZipInputStream(new FileInputStream(
                zipFilePath));
        ZipEntry entry;
        String entryName, targetFileName;

        OutputStream os;
        ArrayList<String> files = new ArrayList<String>();
        try {
        while ((entry = zipInputStream.getNextEntry()) != null) {
            entryName = entry.getName();
            targetFileName = destDirectory + File.separator + entryName;
            if (!isInsideDirectory(destDirectory, targetFileName)) {
                zipInputStream.close();
                throw new IOException("Zip entry is outside of the target directory: " + entryName);
            }
            //如果targetFile是文件夹
            if (entry.isDirectory()) {
                //截取掉末尾 '/'
                String dirPath = entryName.substring(0, entryName.length() - 1);
                File dir = new File(targetFileName);
                dir.mkdirs();
            } else {
                File targetFile = new File(targetFileName);
                if (!targetFile.exists()) {
                    File dirFile = targetFile.getParentFile();
                    if (!dirFile.exists()) {
                        dirFile.mkdirs();
                    }
                    targetFile.createNewFile();
                }
                os = new FileOutputStream(targetFile);
                try {
                //取出文件内容
                byte[] buffer = new byte[4096];
                int bytes_read = 0;
                while ((bytes_read = zipInputStream.read(buffer)) != -1) {
                    os.write(buffer, 0, bytes_read);
                    os.flush();
                }
                } finally {
                os.close();
                }
                files.add(targetFileName);
            }
        }
        } finally {
        zipInputStream.close();
        }
        return files;
    }

    // zip压缩文件
    public static  void zipFile(String srcFilePath, String destZipPath) throws Exception {
        // Entry names are rooted at the source's own name: for /sdcard/a/b the base is /sdcard/a/
        // and every entry starts with b.
        ZipOutputStream zip = new ZipOutputStream(
                new FileOutputStream(destZipPath));
        boolean done = false;
        try {
        File file = new File(srcFilePath);
        addToZip(file.getParent() + File.separator, file.getName(), zip);

        // finish writes the central directory, without which the output is not a readable zip.
        zip.finish();
        done = true;
        } finally {
            try {
                zip.close();
            } finally {
                // On any failure the stream is closed first and then the partial archive is
                // deleted.
                if (!done) {
                    new File(destZipPath).delete();
                }
            }
        }
    }
}
