/*
 * Provides a lock shared across processes and keyed by a string. It takes an exclusive channel
 * lock on a file in external storage named after the key's MD5 digest. tryLock blocks until the
 * lock is granted and keeps the stream and lock in fields. unlock releases both and clears the
 * fields so the same object can lock again.
 */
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

  private static File lockFileFor(String key)
  {
    MessageDigest digest;
    try
    {
      digest = MessageDigest.getInstance("MD5");
    }
    catch (NoSuchAlgorithmException e)
    {
      Log.e("InterProcessLock", e.getLocalizedMessage());
      return null;
    }
    digest.update(key.getBytes());
    // Equal keys give the same file name, so separate processes contend for one file.
    String digestName = ByteEncoder.encode(digest.digest());
    return new File(Environment.getExternalStorageDirectory(), digestName + ".lock");
  }

  public void unlock()
  {
    // When nothing is held, unlock does nothing, whether called twice or before tryLock.
    if (this.lock == null)
      return;
    try
    {
      this.lock.release();
    }
    catch (IOException ignored)
    {
    }
    try
    {
      this.lockStream.close();
    }
    catch (IOException ignored)
    {
    }
    this.lock = null;
    this.lockStream = null;
    this.lockFile = null;
  }

  // Returns false only when the file lock itself could not be taken
  public boolean tryLock(String key)
  {
    boolean result = true;
    // While a lock is held, this returns true for any key without checking it.
    if (this.lock != null)
      return result;
    this.lockFile = lockFileFor(key);
    // If MD5 is unavailable or the file cannot be opened, the method returns true while no lock is
    // held.
    if (this.lockFile == null)
      return result;
    try
    {
      this.lockStream = new FileOutputStream(this.lockFile);
    }
    catch (FileNotFoundException e)
    {
      Log.e("InterProcessLock", e.getLocalizedMessage());
      return result;
    }
    try
    {
      this.lock = this.lockStream.getChannel().lock();
    }
    catch (IOException e)
    {
      try
      {
        this.lockStream.close();
      }
      catch (IOException closeError)
      {
        Log.e("InterProcessLock", e.getLocalizedMessage());
      }
      // The stream is closed and cleared so a later tryLock starts fresh.
      this.lockStream = null;
      result = false;
    }
    return result;
  }
}
