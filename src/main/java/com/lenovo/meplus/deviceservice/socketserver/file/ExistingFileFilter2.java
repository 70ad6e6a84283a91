/*
 * Accepts only entries that exist and are either directories or regular files.
 */
package com.lenovo.meplus.deviceservice.socketserver.file;

import java.io.File;
import java.io.FileFilter;

final class ExistingFileFilter2 implements FileFilter {
	@Override
	public boolean accept(File file) {
		return file.exists() && (file.isDirectory() || file.isFile());
	}
}
