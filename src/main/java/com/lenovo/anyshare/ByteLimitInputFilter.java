/*
 * Text input filter that caps a field at 18 bytes of UTF-8, cutting typed or pasted text down to
 * whole characters that still fit.
 */
package com.lenovo.anyshare;

import android.text.InputFilter;
import android.text.Spanned;

import java.io.UnsupportedEncodingException;

public final class ByteLimitInputFilter implements InputFilter {

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
            int dstart, int dend) {
        try {
            int dc = dest.subSequence(dstart, dend).toString().getBytes("UTF-8").length;
            int dcc = dest.toString().getBytes("UTF-8").length;
            int sc = source.subSequence(start, end).toString().getBytes("UTF-8").length;

            // over is the room left once the replaced text is taken out; e.g. 16 bytes in dest
            // with nothing replaced leaves 2.
            int over = 18 - (dcc - dc);
            // No room at all: the whole insertion is rejected.
            if (over <= 0) {
                return "";
            } else if (over >= sc) {
                // Returning null tells the framework to accept the source unchanged.
                return null;
            } else {
                // Characters are added one at a time; one that lands exactly on the limit is kept,
                // one that crosses it is dropped. E.g. with room 4 and "ab中", a leaves 3, b leaves
                // 2, and 中 (3 bytes) reaches -1, so "ab" is kept and i of 0 yields "".
                int i;
                for (i = 0; i < source.length(); ++i) {
                    over -= source.subSequence(i, i + 1).toString().getBytes("UTF-8").length;
                    if (over == 0) {
                        ++i;
                        break;
                    } else if (over < 0) {
                        break;
                    }
                }

                return i <= 0 ? "" : source.subSequence(start, start + i);
            }
        } catch (UnsupportedEncodingException e) {
            // If UTF-8 cannot be used, the input is logged and rejected.
            Logger.debug("AccountDialog", "filter exception: " + e);
            return "";
        }
    }
}
