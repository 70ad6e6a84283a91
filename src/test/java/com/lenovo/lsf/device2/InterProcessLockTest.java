package com.lenovo.lsf.device2;

import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.nio.channels.OverlappingFileLockException;
import java.security.MessageDigest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InterProcessLockTest {

    @Test
    public void theLockPassedToAWaitingProcessIsNotTakenTwice() throws Exception {
        InterProcessLock first = new InterProcessLock();
        assertTrue(first.tryLock("RegisteringPID"));
        String name = ByteEncoder.encode(MessageDigest.getInstance("MD5").digest("RegisteringPID".getBytes()));
        // another process has opened the lock file and waits for the lock
        FileChannel waiting = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), name + ".lock")).getChannel();
        first.unlock();
        waiting.lock();

        // a third one has to wait for it too (within one process the overlap is refused)
        assertThrows(OverlappingFileLockException.class, () -> new InterProcessLock().tryLock("RegisteringPID"));
        waiting.close();
    }
}
