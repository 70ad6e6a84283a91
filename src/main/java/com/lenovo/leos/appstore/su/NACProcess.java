package com.lenovo.leos.appstore.su;

import android.content.Context;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.os.SystemClock;

import com.lenovo.leos.appstore.utils.LogHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs a shell command by writing it to a file under mCMDPath and sending that file's path to a
 * local server. The output comes back through redirected out/err files, not through the socket.
 */
public class NACProcess {
    private static final String TAG = "NACProcess";

    // directory holding the command, output and error files
    protected static String mCMDPath = "";

    /**
     * Null means not yet probed. The first result, even false, is cached, so later calls never
     * probe again.
     */
    private static Boolean permission = null;

    private static long lastNacTime = 0;
    private static final int MIN_EXECUTE_INTERVAL = 500;

    private static void clearCmdFiles(final String cmdFile, final String outFile,
                                      final String errFile) {
        if (cmdFile != null) {
            File file = new File(cmdFile);
            if (file.exists()) {
                file.delete();
            }
        }

        if (outFile != null) {
            File file = new File(outFile);
            if (file.exists()) {
                file.delete();
            }
        }

        if (errFile != null) {
            File file = new File(errFile);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * Synchronized so commands run one at a time and the lastNacTime spacing in sendCommand is not
     * raced.
     */
    public synchronized static ConsoleOutput execCommand(final String command) {
        LogHelper.d(TAG, "NACProcess: execCommand() called: " + command);
        ConsoleOutput output = new ConsoleOutput();

        //生成nac使用的文件
        long through = SystemClock.elapsedRealtime();
        // All three names share one timestamp so the files of one call match, e.g. cmd_123456,
        // out_123456 and err_123456.
        String cmdFile = mCMDPath + File.separator + "cmd" + "_" + through;
        String outFile = mCMDPath + File.separator + "out" + "_" + through;
        String errFile = mCMDPath + File.separator + "err" + "_" + through;

        //写入要执行的命令
        String redirectCommand = " 1> " + outFile + " 2> " + errFile + "\n";
        String outChmod = "chmod 666 " + outFile + "\n";
        String errChmod = "chmod 666 " + errFile + "\n";
        // chmod 666 makes the result files readable here whichever user the command ran as.
        String lineCommand = command + redirectCommand + outChmod + errChmod;

        //写入临时文件
        writeCommand(lineCommand, cmdFile);

        String socketBuf = sendCommand(cmdFile);

        LogHelper.d(TAG, "NACProcess: socketBuf: " + socketBuf);
        // The output files are only trusted when the reply resembles "success" and both files
        // exist. Otherwise the raw socket reply becomes the error text.
        if (Tools.isSimilar("success", socketBuf) && resultExist(outFile, errFile)) {
            List<String> out = readOutFile(outFile); //读取输出结果
            String error = readErrFile(errFile); //得到err信息
            output.contents = out;
            output.error = error;
            output.isSuccess = Tools.isSuccess(output);
            LogHelper.d(TAG, "NACProcess: success: " + output.contents);
        } else {
            output.error = socketBuf;
            LogHelper.e(TAG, "NACProcess: failed: " + output.error);
        }

        // All three files are removed on both the success and the failure path.
        clearCmdFiles(cmdFile, outFile, errFile);
        return output;
    }

    /**
     * 这个方法必须在子线程里执行，否则阻塞
     *
     * @return 是root权限则为true反之则为false
     */
    public static boolean hasPermission(Context context) {
        // Probe: ask the server to rename a file this app wrote. Only if the renamed file appears
        // and can be deleted is permission true. This also sets mCMDPath, which execCommand needs,
        // and it may block for several seconds because of the retry in sendCommand.
        boolean result = false;
        if (permission != null) {
            result = permission;
        } else {
            File cacheDir = context.getFilesDir();
            if (cacheDir == null) {
                LogHelper.e(TAG, "could not getFilesDir()");
                permission = false;
            } else {
                mCMDPath = cacheDir.getAbsolutePath();
                File cmdFilePath = new File(mCMDPath);
                if (!cmdFilePath.exists() && !cmdFilePath.mkdirs()) {
                    LogHelper.e(TAG, "could not mkdirs()");
                    permission = false;
                } else {
                    String tempFile = mCMDPath + File.separator + "tmpFile";
                    writeCommand("\n", tempFile);
                    // The command's own result is ignored; only the renamed file's presence
                    // decides.
                    execCommand("mv " + tempFile + " " + tempFile + "1");
                    //确认获取了root权限
                    File temp1 = new File(tempFile + "1");
                    if (temp1.exists()) {
                        if (!temp1.delete()) {
                            LogHelper.e(TAG, "could not delete temp file");
                            permission = false;
                        } else {
                            result = true;
                            permission = true;
                        }
                    } else {
                        permission = false;
                    }
                }
            }
        }

        return result;
    }

    private static String readErrFile(String err) { //读取错误的文件
        String error = "";
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(err);
            // available() is taken as the file size and a single read is done. An empty file
            // yields "".
            if (fis.available() > 0) {
                byte[] buffer = new byte[fis.available()];
                fis.read(buffer);
                error = new String(buffer);
            }
        } catch (IOException e) {
            // The exception text stands in for the error output.
            error = e.toString();
        } finally {
            Tools.close(fis);
        }

        return error;
    }

    /**
     * Line terminators are dropped. If the file is missing or unreadable, the lines read so far
     * (possibly none) are returned.
     */
    private static List<String> readOutFile(String out) {
        final List<String> result = new ArrayList<String>();

        try {
            FileReader fread = new FileReader(out);
            LineNumberReader lineReader = new LineNumberReader(fread);

            String line;
            //get response
            while ((line = lineReader.readLine()) != null) {
                result.add(line);
            }
            lineReader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    private static boolean resultExist(String out, String err) {
        File outFile = new File(out);
        File errFile = new File(err);
        return (outFile.exists() && errFile.exists()) ? true : false;
    }

    /**
     * Sends are spaced at least 500 ms apart. For example, a previous send at 1000 and now at 1200
     * gives a 300 ms sleep. If the local socket fails it waits 5 s, retries once, then falls back
     * to TCP.
     */
    private static String sendCommand(String cmdFile) {
        final long now = System.currentTimeMillis();
        final long interval = now - lastNacTime;

        if (interval < MIN_EXECUTE_INTERVAL) {
            try {
                Thread.sleep(MIN_EXECUTE_INTERVAL - interval);
            } catch (InterruptedException e) {
                LogHelper.e(TAG, "Failed to wait in thread before send nac command.", e);
            }
        }
        // The pre-sleep time is stored, so the next spacing is measured from it.
        lastNacTime = now;

        String response = sendCommandToLocalSocketAddress(cmdFile);

        if (response == null) {
            LogHelper.d(TAG, "sendCommandToLocalSocketAddress failed, wait for 5 second to retry.");

            try {
                Thread.sleep(5 * 1000);
            } catch (InterruptedException e) {
            }

            response = sendCommandToLocalSocketAddress(cmdFile);

            if (response == null) {
                // A TCP IOException returns its text instead of null, and execCommand reports that
                // text as the error.
                response = sendCommandToSocket(cmdFile);
            }
        }

        return response;
    }

    /**
     * Returns null on any exception so that sendCommand retries.
     */
    private static String sendCommandToLocalSocketAddress(String cmdFile) {
        BufferedReader responseReader = null;
        PrintWriter out = null;
        try {
            final LocalSocketAddress socketAddress = new LocalSocketAddress("nac_server");
            LocalSocket localSocket = new LocalSocket();
            localSocket.connect(socketAddress);

            //command to send
            out = new PrintWriter(localSocket.getOutputStream(), true);
            //get result
            responseReader = new BufferedReader(new InputStreamReader(localSocket.getInputStream()));

            // No line terminator is sent. The read loop below ends only when the peer closes the
            // connection.
            out.write(cmdFile);
            out.flush();

            StringBuilder rawBuffer = new StringBuilder();
            String line;
            while ((line = responseReader.readLine()) != null) {
                rawBuffer.append(line).append("\n");
            }

            final String response = rawBuffer.toString();

            localSocket.close();

            return response;
        } catch (IOException e) {
            LogHelper.d(TAG, "NAC server LocalSocketAddress() failed: ", e);
        } catch (Exception e) {
            LogHelper.d(TAG, "Unknown Exception， maybe socket connect timeout :", e);
        } finally {
            Tools.close(out);
            Tools.close(responseReader);
        }

        return null;
    }

    private static String sendCommandToSocket(String cmdFile) {
        BufferedReader responseReader = null;
        PrintWriter out = null;
        try {
            Socket socket = new Socket("127.0.0.1", 30001);
            //command to send
            out = new PrintWriter(socket.getOutputStream(), true);
            //get result
            responseReader = new BufferedReader(new InputStreamReader(socket.getInputStream()));

            out.write(cmdFile);
            out.flush();

            StringBuilder rawBuffer = new StringBuilder();
            String line;
            while ((line = responseReader.readLine()) != null) {
                rawBuffer.append(line).append("\n");
            }

            final String response = rawBuffer.toString();

            socket.close();

            return response;
        } catch (IOException e) {
            String socketBuf = e.toString();
            LogHelper.d(TAG, "loop Socket() failed: ", e);

            return socketBuf;
        } finally {
            Tools.close(out);
            Tools.close(responseReader);
        }
    }

    /**
     * Overwrites any existing file. A write failure is only logged, and the caller still sends the
     * path.
     */
    private static void writeCommand(String lineCommand, String cmdFile) {
        FileOutputStream commandFileOutput = null;
        try {
            commandFileOutput = new FileOutputStream(cmdFile);
            commandFileOutput.write(lineCommand.getBytes());
            commandFileOutput.flush();
        } catch (IOException e) {
            LogHelper.e(TAG, "Failed to write command to file: " + cmdFile, e);
        } finally {
            Tools.close(commandFileOutput);
        }
    }
}
