package com.lenovo.leos.appstore.su;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;

/** Runs shell commands as root through su. */
public class RootProcess {

    public static ConsoleOutput execCommand(String command) {
        return run(new String[] {"su"}, command);
    }

    /** su answers "id" with uid=0. */
    public static boolean hasPermission() {
        ConsoleOutput output = execCommand("id");
        for (String line : output.contents) {
            if (line.contains("uid=0")) {
                return true;
            }
        }
        return false;
    }

    static ConsoleOutput run(String[] shell, String command) {
        ConsoleOutput output = new ConsoleOutput();
        Process process = null;
        DataOutputStream in = null;
        BufferedReader out = null;
        BufferedReader err = null;
        try {
            process = Runtime.getRuntime().exec(shell);
            in = new DataOutputStream(process.getOutputStream());
            in.writeBytes(command + "\nexit\n");
            in.flush();
            out = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = out.readLine()) != null) {
                output.contents.add(line);
            }
            err = new BufferedReader(new InputStreamReader(process.getErrorStream()));
            StringBuilder error = new StringBuilder();
            while ((line = err.readLine()) != null) {
                error.append(line).append('\n');
            }
            output.error = error.toString();
            process.waitFor();
            output.isSuccess = Tools.isSuccess(output);
        } catch (Exception e) {
            output.error = String.valueOf(e.getMessage());
        } finally {
            Tools.close(in);
            Tools.close(out);
            Tools.close(err);
            if (process != null) {
                process.destroy();
            }
        }
        return output;
    }
}
