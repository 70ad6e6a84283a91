package com.lenovo.leos.appstore.su;

import java.io.Closeable;
import java.io.IOException;
import java.util.Locale;

/** Helpers of the command channels: reading a helper's reply and a command's output. */
public class Tools {

    /** The reply holds the expected word, ignoring case and surrounding text ("Success\n" is like "success"). */
    public static boolean isSimilar(String expected, String reply) {
        return reply != null && reply.toLowerCase(Locale.US).contains(expected.toLowerCase(Locale.US));
    }

    /** The pm command printed "Success" and no "Failure". */
    public static boolean isSuccess(ConsoleOutput output) {
        boolean success = false;
        for (String line : output.contents) {
            if (isSimilar("failure", line)) {
                return false;
            }
            success |= isSimilar("success", line);
        }
        return success && !isSimilar("failure", output.error);
    }

    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // nothing left to release
            }
        }
    }
}
