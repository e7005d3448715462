package com.solbenor.tool;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class Format {
    private static final String[] UNITS = {"B", "KB", "MB", "GB"};

    /**
     * A size in the largest unit of 1024 that keeps it at 1 or more, e.g. 1536 gives "1.5KB"
     * and 1048576 gives "1MB".
     */
    public static String byteToStr(long bytes) {
        double size = bytes;
        int unit = 0;
        while (size >= 1024 && unit < UNITS.length - 1) {
            size /= 1024;
            unit++;
        }
        return floatToStr((float) size) + UNITS[unit];
    }

    /**
     * At most one decimal, none when it is 0: 12.34f gives "12.3", 100f gives "100".
     */
    public static String floatToStr(float value) {
        return new DecimalFormat("0.#", DecimalFormatSymbols.getInstance(Locale.US)).format(value);
    }
}
