package com.app.quba.utils;

public class TimeFormatter {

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
