/*
 * Copies a fixed app data directory tree into an appstore_data folder on external storage, on the
 * IntentService worker thread, then broadcasts the outcome. onHandleIntent calls copyDirectory,
 * which recurses through subdirectories and passes each file to copyFile. Both return 0 on success
 * and -1 on failure. One failure anywhere marks the whole copy as failed, while the remaining
 * files are still copied.
 */
package com.lenovo.leos.appstore.utils;

import android.app.IntentService;
import android.content.Intent;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DataCopyIntentService extends IntentService {

	public DataCopyIntentService() {
		super("DataCopyIntentService");
	}

	/**
	 * Paths are joined by plain string concatenation, so toDir must end with a slash; recursive
	 * calls keep this by appending "/" to each child path. A missing source returns -1 without
	 * creating toDir.
	 */
	public int copyDirectory( String fromDir, String toDir) {
		int ret = 0;
		File file = new File(fromDir);
		File[] fileList = null;
		if(!file.exists() ){
			ret = -1;	
		}
		else{
			fileList = file.listFiles();
			if(fileList == null){
				// the directory could not be read
				return -1;
			}
			File fileNew = new File(toDir);
			if(!fileNew.exists()){
				fileNew.mkdirs();
			}
			for (File f: fileList){
				if(f.isDirectory()){
					// The loop continues after a failed child, so one bad entry does not stop the
					// remaining copies; ret only ever moves from 0 to -1.
					if(copyDirectory(f.getPath() + "/", toDir + f.getName() + "/") != 0) ret = -1;
				} else{
					if(copyFile(f.getPath(), toDir + f.getName()) != 0) ret = -1;
				}
			}
		}
		return ret;
	}

	public int copyFile(String source, String dest) {
		int ret = 0;
		InputStream in = null;
		OutputStream out = null;
		try{
			in=new FileInputStream(source);
			out=new FileOutputStream(dest);
			byte[] buffer=new byte[1024];
			int len;
			while((len=in.read(buffer))>0){
				out.write(buffer, 0, len);
			}
			out.flush();
		} catch (Exception e) {
			// Any exception, such as an unopenable source or destination, gives -1, and a partly
			// written destination file is left in place.
			ret = -1;
		} finally{
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}	
		}
		return ret;
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String path = Environment.getExternalStorageDirectory() + "/appstore_data/";
		LogHelper.i("DataCopy", "begin copy. from: /data/data/com.lenovo.magicplus/ to: " + path);

		int result = copyDirectory("/data/data/com.lenovo.magicplus/", path);

		LogHelper.i("DataCopy", "copy finished");

		Intent i = new Intent();
		i.setAction(DataCopyReceiver.ACTION_DATA_COPYED);
		// success is true only when copyDirectory reported no failure for any entry.
		i.putExtra("success", result == 0);
		i.putExtra("path", path);
		sendBroadcast(i);
	}
}
