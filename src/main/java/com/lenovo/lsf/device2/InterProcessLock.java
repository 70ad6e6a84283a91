package com.lenovo.lsf.device2;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileLock;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class InterProcessLock
{
  private File lockFile = null;
  private FileOutputStream lockStream = null;
  private FileLock lock = null;

  /**
   * The file is named by the encoded MD5 digest of the key, so all processes using one key share
   * one file on external storage. Null if MD5 is unavailable.
   */
  private static File lockFileFor(String paramString)
  {
    MessageDigest localMessageDigest1;
    try
    {
      localMessageDigest1 = MessageDigest.getInstance("MD5");
    }
    catch (NoSuchAlgorithmException e)
    {
      Log.e("InterProcessLock", e.getLocalizedMessage());
      return null;
    }
    localMessageDigest1.update(paramString.getBytes());
    String str1 = ByteEncoder.encode(localMessageDigest1.digest());
    File file = new File(Environment.getExternalStorageDirectory(), str1 + ".lock");
    return file;
  }

  public void unlock()
  {
    if (this.lock == null)
      return;
    try
    {
      this.lock.release();
    }
    catch (IOException localIOException1)
    {
    }
    try
    {
      this.lockStream.close();
    }
    catch (IOException localIOException2)
    {
    }
    this.lock = null;
    this.lockStream = null;
    // The file is deleted on release, so the next tryLock creates it anew.
    this.lockFile.delete();
    this.lockFile = null;
  }

  // Returns false only when the file lock itself could not be taken
  public boolean tryLock(String paramString)
  {
    // Holding a lock already, a missing lock file or a stream that cannot open all count as
    // success.
    boolean bool = true;
    if (this.lock != null)
      return bool;
    this.lockFile = lockFileFor(paramString);
    if (this.lockFile == null)
      return bool;
    try
    {
      this.lockStream = new FileOutputStream(this.lockFile);
    }
    catch (FileNotFoundException localFileNotFoundException)
    {
      Log.e("InterProcessLock", localFileNotFoundException.getLocalizedMessage());
      return bool;
    }
    try
    {
      // FileChannel.lock blocks until the lock is free rather than failing at once.
      this.lock = this.lockStream.getChannel().lock();
    }
    catch (IOException localIOException)
    {
      try
      {
        this.lockStream.close();
      }
      catch (IOException localIOException2)
      {
        Log.e("InterProcessLock", localIOException.getLocalizedMessage());
      }
      this.lockStream = null;
      bool = false;
    }
    return bool;
  }
}
