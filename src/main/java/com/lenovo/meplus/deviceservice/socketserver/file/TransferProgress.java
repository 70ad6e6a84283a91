package com.lenovo.meplus.deviceservice.socketserver.file;

/**
 * Progress of one copy or cut task, reported to the PC as JSON.
 */
public class TransferProgress {
	public String owner;
	public String status;
	public int index;
	public int totalFiles;
	public long totalSize;
	public int completeFiles;
	public long completeSize;
	public int failedFiles;
	public long failedSize;
	public int transferringTotal;
	public long transferringSize;
	public String transferringFileName;
	public long transferringFileTotalSize;
	public long transferringFileCompleteSize;
	public long percentSize;
	public long lastPercent;
}
