/*
 * Accepts files whose names start with one of the four event-file prefixes that the other-app
 * dispatch can report, logging every file it examines.
 */
package com.lenovo.lps.reaper.sdk.task;

import com.lenovo.lps.reaper.sdk.util.Logger;

import java.io.File;
import java.io.FileFilter;

final class OtherAppDirFilter implements FileFilter
{
	@Override
	public final boolean accept(File file)
	{
		Logger.debug("DispatchOtherAppDataTask", "file under other app dir: " + file.getAbsolutePath());
		if (file.getName().startsWith("lenovo_reaper.db12")
				|| file.getName().startsWith("lenovo_reaper.db3")
				|| file.getName().startsWith("lenovo_reaper.db6")
				|| file.getName().startsWith("lenovo_reaper.db11")
				)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
}
