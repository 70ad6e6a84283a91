package com.lenovo.magicplus.shell;

import android.content.Context;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import com.lenovo.magicplus.util.Logger;
import com.lenovo.magicplus.util.PropertyUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;

public class ShellCommand {
    private static ShellCommand instance = null;
    private Context context = null;
    private static String daemonPath = "/data/magicplusdaemon";

    public static ShellCommand getInstance(Context context){
        if (instance == null)
            instance = new ShellCommand(context);
        return instance;
    }
    private ShellCommand(Context context){
        this.context = context;
    }

    private String readResultFile(File resfile, int timeout){
        String result = "";
        if(resfile.exists()){
            //Read the result;
            try {
                BufferedReader in = new BufferedReader(new FileReader(resfile));
                String str;
                while ((str = in.readLine()) != null) {
                    result += str;
                    result += "\n";
                }
                in.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                result = "";
            } catch (IOException e) {
                e.printStackTrace();
                result = "";
            }
        }else{
            Logger.debug("ShellCommand", "getCmdResFile "+ resfile.getAbsolutePath() + " no found");
        }
        return result;
    }

    public static void resetInstance(){
        instance = null;
    }

    private boolean execCommandScript(String cmd, boolean nac, boolean both){
        Context cxt = context;
        Logger.debug("ShellCommand", "execCmdReal cmd "+cmd);
        long ts = System.currentTimeMillis();
        String cmdFileContent = "#!/system/bin/sh"+
                "\nexport LD_LIBRARY_PATH=/vendor/lib:/system/lib:/sbin " +
                "\nsetprop log.magicplus.cmd.done flase" +
                "\n" + cmd + "\n";
        cmdFileContent += "setprop log.magicplus.cmd.done true\n";
        cmdFileContent += "echo endcmd\n";

        String cmdFilename =  ts +".sh";
        String cmdScript = cxt.getFilesDir().getPath() + "/" + cmdFilename;

        String cmdRunnerFileContent = "#!/system/bin/sh"+
                "\nexport LD_LIBRARY_PATH=/vendor/lib:/system/lib:/sbin " +
                "\n" + "sh "+cmdScript+"\n";

        String cmdRunnerFileName = ts + "r.sh";
        String cmdRunner = cxt.getFilesDir().getPath() + "/" + cmdRunnerFileName;

        FileOutputStream fout = null;
        boolean resbool = false;
        try {
            fout = cxt.openFileOutput(cmdFilename, Context.MODE_PRIVATE);
            fout.write(cmdFileContent.getBytes());
            fout.flush();
            fout.close();
            fout = null;

            fout = cxt.openFileOutput(cmdRunnerFileName, Context.MODE_PRIVATE);
            fout.write(cmdRunnerFileContent.getBytes());
            fout.flush();

        } catch (Exception e) {
            e.printStackTrace();
            return resbool;
        } finally{
            try {
                if(fout != null)
                    fout.close();
            } catch (IOException e) {
                e.printStackTrace();
                return resbool;
            }
        }

        File scriptF = new File(cmdScript);
        File runnerF = new File(cmdRunner);

        scriptF.setExecutable(true, false);
        runnerF.setExecutable(true, false);
        if(both){
            resbool = sendCmd(cmdRunner);
            if(resbool == false)
                resbool = sendNacCmd(cmdRunner);
        }
        else if(nac)
            resbool = sendNacCmd(cmdRunner);
        else
            resbool = sendCmd(cmdRunner);
        if(resbool == true){
            String fileStat = "false";
            int timeCount = 0;
            int timeout = 120;
            while(timeCount < timeout){
                fileStat = PropertyUtils.get("log.magicplus.cmd.done", "false");

                if(fileStat.equalsIgnoreCase("true")){
                    break;
                }
                timeCount ++;
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Logger.debug("ShellCommand", "cmd done file loop");
            }
            Logger.debug("ShellCommand", "cmd done");
            PropertyUtils.set("log.magicplus.cmd.done", "false");
            if(timeCount >= timeout)
                resbool = false;
            else
                resbool = true;
        }
        scriptF.delete();
        runnerF.delete();

        return resbool;
    }

    private boolean sendCmd(String cmd){
        String host = "127.0.0.1";
        int cmdPort = 5892;
        if(!(new File(daemonPath)).exists()){
            return false;
        }
        boolean result = false;
        try {
            PrintWriter out;
            BufferedReader in;
            Socket socket;
            {
                Logger.debug("ShellCommand", "sendCmd()"+"-------"+host+":"+cmdPort);
                socket = new Socket(host, cmdPort);
                out = new PrintWriter(socket.getOutputStream(), true);
                in = new BufferedReader( new InputStreamReader(socket.getInputStream()));
                //Write the cmd
                out.write(cmd);
                out.flush();

                    String res = in.readLine();
                    if(res != null){
                        if(res.startsWith("success")){
                            result = true;
                        }
                    }
                    out.close();
                    in.close();
                    socket.close();
                    Logger.debug("ShellCommand", "sendCmd()"+"-"+host+":"+cmdPort+" "+result);
            }
        }catch (Exception e1) {
            e1.printStackTrace();
            Logger.debug("ShellCommand", "sendCmd IOException1: "+e1);
            Logger.debug("ShellCommand", "sendCmd()"+"-finish "+result);
        }

        return result;
    }
    private boolean sendNacCmd(String cmd){
        boolean result = false;
        Logger.debug("ShellCommand", "sendNacCmd()"+"--cmd---"+cmd);
        try {
            LocalSocket sock;
            PrintWriter out;
            BufferedReader in;
            {
                int count = 0;
                final String addr;
                addr = "nac_server";
                Logger.debug("ShellCommand", "sendNacCmd()"+"--"+addr);
                LocalSocketAddress sockAddr = new LocalSocketAddress(addr);
                sock = new LocalSocket();
                sock.connect(sockAddr);
                out = new PrintWriter(sock.getOutputStream(), true);
                in = new BufferedReader( new InputStreamReader(sock.getInputStream()));

                out.write(cmd);
                out.flush();
                while(count < 600){
                    if(in.ready()){
                        char[] buffer = new char[16];
                        int rLen = in.read(buffer, 0, buffer.length);
                        if(rLen > 0){
                            String r = String.copyValueOf(buffer);
                            result = r.startsWith("success");
                            break;
                        }
                    }else{
                        try {
                            Thread.sleep(1000L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    count++;
                }
                out.close();
                in.close();
                sock.close();
                Logger.debug("ShellCommand", "sendNacCmd()"+"--"+addr+" = "+result);
                return result;
            }
        }catch (IOException e1) {
            e1.printStackTrace();
            Logger.debug("ShellCommand", "sendNacCmd IOException1: "+e1);
        }
        // Local socket failed, fall back to the TCP port
        try {
            Socket socket;
            PrintWriter out;
            BufferedReader in;
            {
                int port = 30001;
                int count = 0;
                Logger.debug("ShellCommand", "sendNacCmd()"+"-------"+"127.0.0.1"+":"+port);
                socket = new Socket("127.0.0.1", port);
                out = new PrintWriter(socket.getOutputStream(), true);
                in = new BufferedReader( new InputStreamReader(socket.getInputStream()));

                out.write(cmd);
                out.flush();
                while(count < 600){
                    if(in.ready()){
                        char[] buffer = new char[16];
                        int rLen = in.read(buffer, 0, buffer.length);
                        if(rLen > 0){
                            String r = String.copyValueOf(buffer);
                            result = r.startsWith("success");
                            break;
                        }
                    }else{
                        try {
                            Thread.sleep(1000L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    count++;
                }
                out.close();
                in.close();
                socket.close();
                Logger.debug("ShellCommand", "sendNacCmd()"+"---"+"127.0.0.1"+":"+port+" "+result);
                return result;
            }
        }catch (IOException e1) {
            e1.printStackTrace();
            Logger.debug("ShellCommand", "sendNacCmd IOException1: "+e1);
        }
        Logger.debug("ShellCommand", "sendNacCmd()"+"---finish "+result);
        return result;
    }

    public String execAndGetOutput(String cmd){
        Context cxt = context;

        long ts = System.currentTimeMillis();
        String cmdFileContent = "#!/system/bin/sh"+
                "\nexport LD_LIBRARY_PATH=/vendor/lib:/system/lib:/sbin " +
                "\nsetprop log.magicplus.cmd.done flase" +
                "\n" + cmd + ">" + cxt.getFilesDir().getPath() + "/" + ts +".res" + " 2>&1" + "\n";
        cmdFileContent += "" +"/system/bin/chmod 777 " +cxt.getFilesDir().getPath() + "/" + ts +".res" + "\n";
        cmdFileContent += "setprop log.magicplus.cmd.done true\n";
        cmdFileContent += "echo endcmd\n";

        String cmdFilename =  ts +".sh";
        String cmdScript = cxt.getFilesDir().getPath() + "/" + cmdFilename;

        String cmdRunnerFileContent = "#!/system/bin/sh"+
                "\nexport LD_LIBRARY_PATH=/vendor/lib:/system/lib:/sbin " +
                "\n" + "sh "+cmdScript+"\n";

        String cmdRunnerFileName = ts + "r.sh";
        String cmdRunner = cxt.getFilesDir().getPath() + "/" + cmdRunnerFileName;

        String resultFileStr = cxt.getFilesDir().getPath() + "/" + ts +".res";

        FileOutputStream fout = null;
        try {
            fout = cxt.openFileOutput(cmdFilename, Context.MODE_PRIVATE);
            fout.write(cmdFileContent.getBytes());
            fout.flush();
            fout.close();
            fout = null;

            fout = cxt.openFileOutput(cmdRunnerFileName, Context.MODE_PRIVATE);
            fout.write(cmdRunnerFileContent.getBytes());
            fout.flush();

        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally{
            try {
                if(fout != null)
                    fout.close();
            } catch (IOException e) {
                e.printStackTrace();
                return "";
            }
        }
        File scriptF = new File(cmdScript);
        File runnerF = new File(cmdRunner);
        File resultF = new File(resultFileStr);

        scriptF.setExecutable(true, false);
        runnerF.setExecutable(true, false);
        String result = "";
        boolean resbool = false;

        resbool = sendNacCmd(cmdRunner);
        if(resbool == true){
            String fileStat = "false";
            int timeCount = 0;
            int timeout = 120;
            while(timeCount < timeout){
                fileStat = PropertyUtils.get("log.magicplus.cmd.done", "false");

                if(fileStat.equalsIgnoreCase("true")){
                    break;
                }
                timeCount ++;
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Logger.debug("ShellCommand", "cmd done file loop");
            }
            Logger.debug("ShellCommand", "cmd done");
            PropertyUtils.set("log.magicplus.cmd.done", "false");
            //Read the result;
            result = readResultFile(resultF, timeout);
        }

        scriptF.delete();
        resultF.delete();
        runnerF.delete();

        return result;
    }

    public boolean checkEnabled(){
        return exec("echo ShellCommandEnable");
    }

    public boolean exec(String cmd){
        return execCommandScript(cmd, true, false);
    }

}
