/*
 * Formats timestamps and byte counts as short display strings. The date methods delegate to
 * Android's DateUtils with different flag sets. The two size methods choose a unit from fixed byte
 * thresholds and a DecimalFormat pattern for that unit.
 */
package com.talnevo.photocompressor.util;

import android.content.Context;
import android.text.format.DateUtils;

import java.text.DecimalFormat;
import java.util.Calendar;

public class FormatUtils {
    /**
     * Compares calendar years only: a timestamp from an earlier year gets a numeric date, while
     * one from the current or a later year gets a date with an abbreviated month.
     */
    public static String formatRelativeDate(Context context, long timestamp) {
        Calendar now = Calendar.getInstance();
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timestamp);
        int nowYear = now.get(Calendar.YEAR);
        int nowDay = now.get(Calendar.DAY_OF_YEAR);
        int year = cal.get(Calendar.YEAR);
        int day = cal.get(Calendar.DAY_OF_YEAR);

        if (nowYear > year) {
            return DateUtils.formatDateTime(context, timestamp, DateUtils.FORMAT_NUMERIC_DATE);
        } else {
            return DateUtils.formatDateTime(context, timestamp, DateUtils.FORMAT_SHOW_DATE
                    | DateUtils.FORMAT_ABBREV_MONTH);
        }
    }

    /**
     * Thresholds are decimal-looking counts of binary units (1000 KB and 1000 MB), while division
     * uses powers of 1024. Examples: 999 gives "999 B", 5242880 gives "5.0 MB", and 2147483648
     * gives "2.00 GB".
     */
    public static String formatFileSize(long fileSize) {
        DecimalFormat fnum;
        String value;
        if (fileSize < 1000L) {    //below 1000B

            value = String.valueOf(fileSize);
            value = value + " B";
        } else if (fileSize >= 1024000L && fileSize < 1048576000L) {    //1MB-1GB
            fnum = new DecimalFormat("#.0");
            value = fnum.format((double) fileSize / (1024L * 1024L));
            value = value + " MB";
        } else if (fileSize >= 1048576000L) {        //1GB+
            fnum = new DecimalFormat("#.00");
            value = fnum.format((double) fileSize / (1024L * 1024L * 1024L));
            value = value + " GB";
        } else {    //1KB-1MB
            fnum = new DecimalFormat("#");
            value = fnum.format((double) fileSize / 1024L);
            value = value + " KB";
        }

        return value;
    }

    /**
     * Matches formatFileSize except that megabytes get two decimals, e.g. 5242880 gives "5.00 MB".
     */
    public static String formatFileSizeTwoDecimals(long fileSize) {
        DecimalFormat fnum;
        String value;
        if (fileSize < 1000L) {    //below 1000B

            value = String.valueOf(fileSize);
            value = value + " B";
        } else if (fileSize >= 1024000L && fileSize < 1048576000L) {    //1MB-1GB
            fnum = new DecimalFormat("#.00");
            value = fnum.format((double) fileSize / (1024L * 1024L));
            value = value + " MB";
        } else if (fileSize >= 1048576000L) {        //1GB+
            fnum = new DecimalFormat("#.00");
            value = fnum.format((double) fileSize / (1024L * 1024L * 1024L));
            value = value + " GB";
        } else {    //1KB-1MB
            fnum = new DecimalFormat("#");
            value = fnum.format((double) fileSize / 1024L);
            value = value + " KB";
        }

        return value;
    }

    public static String formatFullDate(Context context, long timestamp) {
        Calendar now = Calendar.getInstance();
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timestamp);
        int nowYear = now.get(Calendar.YEAR);
        int nowDay = now.get(Calendar.DAY_OF_YEAR);
        int year = cal.get(Calendar.YEAR);
        int day = cal.get(Calendar.DAY_OF_YEAR);

        // Shows the date with an abbreviated month plus the time of day, whatever the year.
        return DateUtils.formatDateTime(context, timestamp, DateUtils.FORMAT_ABBREV_MONTH
                | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME);
    }
}
