/*
 * Static helpers for an Android app: they turn server-supplied strings into numbers, dates, sizes
 * and percentages, escape text for JSON and cut display strings to fixed lengths. Most parsers
 * treat the literal text "null" or an empty string as missing, and swallow parse exceptions,
 * returning a default such as 0, " " or "0" instead of throwing. The methods share no mutable
 * state, and each call builds its own formatter. caculateGrade is built on percent, and each
 * String date overload delegates to its long overload.
 */
package com.lenovo.leos.appstore.utils;

import android.content.Context;
import android.widget.Toast;

import java.math.BigDecimal;
import java.text.CharacterIterator;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.text.StringCharacterIterator;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class ToolKit {
    
    /**
     * Bytes in one mebibyte; getAppSize divides a byte count by this to get megabytes.
     */
    private static final double _1M = 1024.0*1024.0;
    
    /**
     * Turns per-grade counts into whole-number percentages of their sum, in the same order,
     * reading only the first length entries. It returns null when the sum is not positive, for
     * example when all counts are zero. Example: {1, 2} gives a total of 3 and then "33" and "66".
     * Because percent truncates, the values can add up to less than 100.
     */
    public static List<String> caculateGrade(int[] grade, int length){
        List<String> list = null;
        int total = 0;
        for (int i = 0; i < length; i++) {
            total += grade[i];
        }
        if (total > 0) {
            list = new ArrayList<String>();
            for (int i = 0; i < length; i++) {
                list.add(i, percent(grade[i], total)+"");
            }
        }
        return list;
    }

    /**
     * Both strings are parsed in the device's default time zone. On a UTC+8 device the reference
     * parses to 0, so the result is plain epoch milliseconds. "null", an empty string or an
     * unparseable value gives 0.
     */
    public static long convertDate(String date) {
        long res = 0;
        if (!date.equals("null") && !date.equals("")) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    Date d = sdf.parse(date);
                    // measured against a fixed reference time parsed with the same format
                    Date d1 = sdf.parse("1970-01-01 08:00:00");
                    res = d.getTime() - d1.getTime();
                } catch (ParseException e) {
                }
        }
        return res;
    }

    public static String convertDate(long date) {
        String time = "";
        try {
            // Produces GMT text in the Date.toGMTString style; for example, 0 becomes "1 Jan 1970
            // 00:00:00 GMT".
            time = new Date(date).toGMTString();
        } catch (Exception e) {
        }
        return time;
    }

    public static String convertErrorData(String data) {
        // Maps the missing-value markers "null" and "" to "0" so the result can be read as a
        // number.
        return data.equals("null") || data.equals("") ? "0" : data;
    }

    /**
     * Any failure, including null or non-numeric input, returns 0.
     */
    public static float convertFloat(String data) {
        float result = 0;
        try {
            result = Float.parseFloat(data);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Null, non-numeric or out-of-int-range input returns 0.
     */
    public static int convertInteger(String data) {
        int result = 0;
        try {
            result = Integer.valueOf(data);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Null, non-numeric or out-of-long-range input returns 0.
     */
    public static long convertLong(String data) {
        long result = 0;
        try {
            result = Long.valueOf(data);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Escapes the characters that are special inside a JSON string:
     * quote, backslash, slash, backspace, form feed, newline, carriage return and tab.
     */
    public static String forJSON(String aText) {
        final StringBuilder result = new StringBuilder();
        final StringCharacterIterator iterator = new StringCharacterIterator(aText);
        char character = iterator.current();
        // The iterator returns DONE after the last character, and returns it at once for an empty
        // string, which yields "". Control characters not listed below are copied unchanged.
        while (character != CharacterIterator.DONE) {
            if (character == '\"') {
                result.append("\\\"");
            } else if (character == '\\') {
                result.append("\\\\");
            } else if (character == '/') {
                result.append("\\/");
            } else if (character == '\b') {
                result.append("\\b");
            } else if (character == '\f') {
                result.append("\\f");
            } else if (character == '\n') {
                result.append("\\n");
            } else if (character == '\r') {
                result.append("\\r");
            } else if (character == '\t') {
                result.append("\\t");
            } else {
                result.append(character);
            }
            character = iterator.next();
        }
        return result.toString();
    }

    /**
     * Values that already contain "M" or "K" are returned as they are. Any other value is read as
     * a byte count and shown in megabytes with two decimals, for example "1048576" becomes
     * "1.00M". "null" or an empty string gives " ".
     */
    public static String getAppSize(String sizeS) {
        String ret = " ";
        if (!sizeS.equals("null") && !sizeS.equals("")) {
            if (!sizeS.contains("M") && !sizeS.contains("K")) {
                long size = 0;
                try {
                    size = Long.parseLong(sizeS);
                } catch (Exception e) {
                }
                String f = String.format("%.2f",(double) size / _1M);
                // Sizes under 0.005 MB would print as zero, so they show as "0.01M". This includes
                // an unparseable size, which is left at 0.
                if("0.00".equals(f)){
                    f="0.01";
                }
                ret = f+ "M";
            } else {
                ret = sizeS;
            }
        }
        return ret;
    }

    /**
     * Returns n divided by m with at most one decimal, so 9 and 2 give "4.5". A whole result such
     * as 8/2 formats as "4" and is padded to "4.0". A zero or negative m gives "0.0".
     */
    public static String getAverageStar(int n, int m) {
        if (n == 0 || m == 0) {
            return "0.0";
        }
        String aveStr = "0.0";
        if (m > 0) {
            float ave = (float) n / m;
            DecimalFormat df = new DecimalFormat("#.#");
            aveStr = df.format(ave);
            if (aveStr.length() == 1) {
                aveStr = aveStr + ".0";
            }
        }
        return aveStr;
    }

    /**
     * Formats epoch milliseconds as "yyyy/MM/dd" in the default time zone; on failure it returns "
     * ".
     */
    public static String getDateStringFromLong(long date) {
        String time = " ";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        try {
            time = sdf.format(new Date(date));
        } catch (Exception e) {
        }
        return time;
    }

    /**
     * Reads the string as epoch milliseconds. "null", an empty string or non-numeric text returns
     * " ".
     */
    public static String getDateStringFromLong(String date) {
        String time = " ";
        if (!date.equals("null") && !date.equals("")) {
            try {
                time = getDateStringFromLong(Long.parseLong(date));
            } catch (Exception e) {
            }
        }
        return time;
    }

    /**
     * Same as getDateStringFromLong, but with the "yyyy-MM-dd" pattern.
     */
    public static String getDateStringFromLong2(long date) {
        String time = " ";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            time = sdf.format(new Date(date));
        } catch (Exception e) {
        }
        return time;
    }

    public static String getDateStringFromLong2(String date) {
        String time = " ";
        if (!date.equals("null") && !date.equals("")) {
            try {
                time = getDateStringFromLong2(Long.parseLong(date));
            } catch (Exception e) {
            }
        }
        return time;
    }

    /**
     * Same as getDateStringFromLong, but with the "yyyy-MM-dd HH:mm:ss" pattern, which also keeps
     * the time of day.
     */
    public static String getDateStringFromLong3(long date) {
        String time = " ";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            time = sdf.format(new Date(date));
        } catch (Exception e) {
        }
        return time;
    }

    public static String getDateStringFromLong3(String date) {
        String time = " ";
        if (!date.equals("null") && !date.equals("")) {
            try {
                time = getDateStringFromLong3(Long.parseLong(date));
            } catch (Exception e) {
            }
        }
        return time;
    }

    public static String percent(double p1, double p2) {
        NumberFormat nf = NumberFormat.getPercentInstance(Locale.US);
        nf.setMinimumFractionDigits(1); // the length of decimal
        String percent = nf.format(p1 / p2);
        // Keeps the text before the first '.', so the percentage is cut rather than rounded: 2/3
        // formats as "66.7%" and gives "66". The US locale is used so that '.' is always the
        // decimal mark.
        return percent.substring(0, percent.indexOf('.'));
    }

    /**
     * new BigDecimal(double) uses the exact binary value. For example, 2.675 rounded half-up to 2
     * places gives 2.67, because the stored value is slightly below 2.675. type is a BigDecimal
     * rounding-mode constant.
     */
    public static double round(double value, int precision, int type) {
        BigDecimal bigDecimal = new BigDecimal(value);
        value = bigDecimal.setScale(precision, type).doubleValue();
        return value;
    }

    /**
     * Keeps at most the first 4 chars; null or an empty string gives "".
     */
    public static String truncateAppName(String text) {
        String result = null;
        if (text == null || text.length() == 0) {
            result = "";
        } else if (text.length() >= 4) {
            result = text.substring(0, 4);
        } else {
            result = text;
        }
        return result;
    }

    /**
     * Keeps at most the first 7 chars; null or an empty string gives "".
     */
    public static String truncateAuthorName(String text) {
        String result = null;
        if (text == null || text.length() == 0) {
            result = "";
        } else if (text.length() >= 7) {
            result = text.substring(0, 7);
        } else {
            result = text;
        }
        return result;
    }

    /**
     * Keeps at most the first 13 chars; null or an empty string gives "".
     */
    public static String truncateCommentVersionName(String text) {
        String result = null;
        if (text == null || text.length() == 0) {
            result = "";
        } else if (text.length() >= 13) {
            result = text.substring(0, 13);
        } else {
            result = text;
        }
        return result;
    }

    /**
     * Keeps at most 7 chars; the overload below takes the limit as a parameter.
     */
    public static String truncateVersionName(String text) {
        String result = null;
        if (text == null || text.length() == 0) {
            result = "";
        } else if (text.length() >= 7) {
            result = text.substring(0, 7);
        } else {
            result = text;
        }
        return result;
    }

    /**
     * A maxLength of 0 gives "" for any text.
     */
    public static String truncateVersionName(String text, int maxLength) {
        String result = null;
        if (text == null || text.length() == 0) {
            result = "";
        } else if (text.length() >= maxLength) {
            result = text.substring(0, maxLength);
        } else {
            result = text;
        }
        return result;
    }

    /**
     * Shows the string resource resId as a short toast, using the given context.
     */
    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }
}
