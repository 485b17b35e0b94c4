package com.torterio.android.treeknow.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DatetimeUtils {

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    /**
     * The time (ms since the epoch) relative to now: "刚刚" under a minute, "N分钟前" under an
     * hour, "N小时前" under a day, "N天前" under 30 days, else the date "yyyy-MM-dd". A time in
     * the future (e.g. a deadline) is also given as its date.
     */
    public static String getFuzzyTime(long time) {
        long diff = System.currentTimeMillis() - time;
        if (diff < 0 || diff >= 30 * DAY) {
            return timeStamp2Date(time, "yyyy-MM-dd");
        }
        if (diff < MINUTE) {
            return "刚刚";
        }
        if (diff < HOUR) {
            return diff / MINUTE + "分钟前";
        }
        if (diff < DAY) {
            return diff / HOUR + "小时前";
        }
        return diff / DAY + "天前";
    }

    /**
     * Formats the time (ms since the epoch) with the SimpleDateFormat pattern.
     */
    public static String timeStamp2Date(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
    }
}
