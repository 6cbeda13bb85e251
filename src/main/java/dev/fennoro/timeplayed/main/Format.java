package dev.fennoro.timeplayed.main;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Display text for durations and timestamps, in the default time zone as the views' Date calls use.
 */
public class Format {

    // 3725 seconds give "01:02:05", as Session.getFriendlyLength shows it.
    public static String duration(long seconds) {
        return String.format("%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }

    public static String date(long milliseconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(milliseconds));
    }

    public static String time(long milliseconds) {
        return new SimpleDateFormat("HH:mm").format(new Date(milliseconds));
    }

    // 1 to 31.
    public static int getDayOfMonth(Date date) {
        return date.getDate();
    }
}
