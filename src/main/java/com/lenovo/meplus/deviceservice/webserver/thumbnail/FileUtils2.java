/*
 * Path and archive helpers: taking the extension off a name, extracting a ZIP into a folder,
 * packing a file or folder tree into a ZIP, and deleting a tree. unzip and zip copy through
 * 4096-byte buffers, close their streams in finally blocks and pass I/O errors up to the caller.
 * deleteRecursively reports problems through its boolean result instead.
 */
package com.lenovo.meplus.deviceservice.webserver.thumbnail;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class FileUtils2 {

	/**
	 * Returns the text after the last dot, so "photo.jpg" gives "jpg". With no dot, or with a dot
	 * as the last character, the input comes back unchanged ("README" gives "README"). Null or
	 * empty input is returned as given.
	 */
	public static String getExtension(String path) {
		String extension = path;
		if (!TextUtils.isEmpty(path)) {
			int ix = path.lastIndexOf('.');
			if ((ix > -1) && (ix < (path.length() - 1))) {
				extension = extension.substring(ix + 1);
			}
		}
		return extension;
	}

	/**
	 * Writes each entry to dest + File.separator + its name and returns the full paths of the
	 * files written, in archive order. Directory entries and skipped entries are not listed, and
	 * existing files are overwritten.
	 */
	public static ArrayList<String> unzip(String src, String dest)
			throws Exception {

		InputStream is = new FileInputStream(src);
		ZipInputStream zis = new ZipInputStream(is);
		ZipEntry ze;
		FileOutputStream fout;
		byte[] buffer = new byte[4096];
		int count;
		ArrayList<String> names = new ArrayList<String>();
		try {
		while ((ze = zis.getNextEntry()) != null) {
			String filename = ze.getName();
			String fullname = dest + File.separator + filename;

			// skip entries that would land outside the target folder
			if (!new File(fullname).getCanonicalPath().startsWith(
					new File(dest).getCanonicalPath() + File.separator)) {
				continue;
			}

			if (ze.isDirectory()) {
				filename = filename.substring(0, filename.length() - 1);
				new File(fullname).mkdirs();
				continue;
			} else {
				File file = new File(fullname);
				// Creates the parent folders first because an entry's folder may have no entry of
				// its own in the archive.
				if (!file.exists()) {
					File parent = file.getParentFile();
					if (!parent.exists()) {
						parent.mkdirs();
					}
					file.createNewFile();
				}
			}
			fout = new FileOutputStream(fullname);
			try {
				// read returns -1 at the end of the current entry, not of the archive, so this
				// loop copies exactly one entry. fout is closed even when a write fails.
				while ((count = zis.read(buffer)) != -1) {
					fout.write(buffer, 0, count);
					fout.flush();
				}
			} finally {
				fout.close();
			}
			names.add(fullname);
		}
		} finally {
			zis.close();
		}
		return names;
	}

	/**
	 * Names entries relative to src's parent, so zipping a folder named x gives entries such as
	 * x/a.txt. finish writes the ZIP's closing directory before the stream is closed.
	 */
	public static void zip(String src, String dest) throws Exception {
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(dest));
		try {
			File source = new File(src);
			addToZip(source.getParent() + File.separator, source.getName(), out);
			out.finish();
		} finally {
			out.close();
		}
	}

	/**
	 * parent ends with a separator and stays fixed across the recursion, while name grows by one
	 * level per call. parent + name is the path on disk, and name alone becomes the entry name.
	 */
	private static void addToZip(String parent, String name, ZipOutputStream zos)
			throws Exception {

		if (zos == null) {
			return;
		}

		String entry = parent + name;
		File file = new File(entry);
		if (file.isFile()) {
			ZipEntry zipEntry = new ZipEntry(name);
			FileInputStream fis = new FileInputStream(file);

			try {
				zos.putNextEntry(zipEntry);
				byte[] buffer = new byte[4096];
				int length;
				while ((length = fis.read(buffer)) != -1) {
					zos.write(buffer, 0, length);
				}
				zos.closeEntry();
			} finally {
				fis.close();
			}
		} else {
			// Gives an empty folder its own entry ending in File.separator so it survives
			// extraction. A non-empty folder gets no entry of its own and appears only through its
			// files.
			String entries[] = file.list();
			if (entries.length <= 0) {
				ZipEntry zipEntry = new ZipEntry(name + File.separator);
				zos.putNextEntry(zipEntry);
				zos.closeEntry();
			}
			for (int i = 0; i < entries.length; ++i) {
				addToZip(parent, name + File.separator + entries[i], zos);
			}
		}
	}

	/**
	 * Returns the result of deleting file itself. It returns true when deleteRoot is false or when
	 * the path is neither a file nor a folder, for example when it is missing. Children's results
	 * are ignored, but a child that cannot be deleted leaves the root non-empty, so deleting the
	 * root then returns false.
	 */
	public static boolean deleteRecursively(File file, boolean deleteRoot) {
		if (file.isFile()) {
			return file.delete();
		}

		if (file.isDirectory()) {
			File[] files = file.listFiles();

			if (files == null || files.length == 0) {
				if (deleteRoot) {
					return file.delete();
				} else {
					return true;
				}
			}

			for (int i = 0; i < files.length; ++i) {
				deleteRecursively(files[i], true);
			}

			if (deleteRoot) {
				return file.delete();
			}
		}
		return true;
	}

	/**
	 * Works like getExtension in reverse: "photo.jpg" gives "photo", while a name with no dot or
	 * ending in a dot comes back unchanged.
	 */
	public static String stripExtension(String path) {
		String stripped = path;
		if (!TextUtils.isEmpty(path)) {
			int ix = path.lastIndexOf('.');
			if ((ix > -1) && (ix < (path.length() - 1))) {
				stripped = stripped.substring(0, ix);
			}
		}
		return stripped;
	}
}
