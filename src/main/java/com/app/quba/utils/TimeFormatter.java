package com.app.quba.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeFormatter {

    /**
     * Now in Unix seconds, the ts the feed API takes.
     */
    public static long getTimestamp() {
        return System.currentTimeMillis() / 1000;
    }

    /**
     * A publish time (ms) relative to now: "刚刚" under a minute, then "N分钟前", "N小时前" within a
     * day, else the date as yyyy-MM-dd.
     */
    public static String formatTime(long millis) {
        long diff = System.currentTimeMillis() - millis;
        if (diff < 60 * 1000L) {
            return "刚刚";
        } else if (diff < 60 * 60 * 1000L) {
            return diff / (60 * 1000L) + "分钟前";
        } else if (diff < 24 * 60 * 60 * 1000L) {
            return diff / (60 * 60 * 1000L) + "小时前";
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(millis));
    }

    /**
     * Input is in seconds; for example 3725 gives hour 1, minute 2 (62 % 60), second 5, so
     * "01:02:05".
     */
    public static String formatDuration(long totoal) {
        String duration;
        long minute = totoal / 60;
        long hour = minute / 60 % 60;
        String hour1 = hour + "";
        if (hour < 10) {
            hour1 = "0" + hour;
        }

        minute %= 60;

        String minute1 = minute + "";
        if (minute < 10) {
            minute1 = "0" + minute;
        }
        long second = totoal % 60;
        String second1 = second + "";
        if (second < 10) {
            second1 = "0" + second;
        }
        duration = hour1 + ":" + minute1 + ":" + second1;
        return duration;
    }
}
