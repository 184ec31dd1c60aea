/*
 * Static helpers that turn dates and millisecond or second counts into display strings:
 * clock-style durations, dated stamps through SimpleDateFormat, and relative "ago" labels that
 * fall back to a plain date after a week.
 */
package com.prilarix.calrevio.utility;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateTimeUtil {
	
    public static final String FULL_DATE_FORMAT = "HH:mm:ss MMM dd, yyyy Z";
    public static final String BASIC_DATE_FORMAT = "MMM dd, yyyy";
    public static final long SECOND = 1000;
    public static final long MINT = 1000 * 60;
    public static final long HOUR = 1000 * 60 * 60;
    public static final long DAY = 1000 * 60 * 60 * 24;
    public static final String DURATION_SECOND_FORMAT = "00";

    /**
     * Hours are dropped, because minutes come from the remainder within the hour. 3725 seconds
     * gives secOfHour 125, min 2 and sec 5, so "02:05"; 3600 gives "00:00".
     */
    public static String convertSecondsToMinutes(long seconds) {

        long secOfHour = (seconds % 3600);
        long min = secOfHour / 60;
        long sec = seconds % 60;

        DecimalFormat df = new DecimalFormat(DURATION_SECOND_FORMAT);
        String formattedSec = df.format(sec);

        String tmp = "" + min;

        if (min <= 9) {
            tmp = "0" + min;
        }

        tmp = tmp + ":" + formattedSec;

        return tmp;
    }

    /**
     * Formats a Date object into a string with the format "HH:mm:ss MMM dd, yyyy Z"
     * @param date
     *            the date to format
     * @return the formatted string, or null if the date is null
     */
    public static String convertDateTimeString(Date date) {
        return formatDate(date, FULL_DATE_FORMAT);
    }

    public static String convertDateToSimpleString(Date date) {
        return formatDate(date, BASIC_DATE_FORMAT);
    }

    /**
     * A null date or format throws NullPointerException inside the try, which is logged and turns
     * into a null result. Formatting uses the default locale and time zone.
     */
    public static String formatDate(Date date, String format) {
        String result = null;
        try {
            SimpleDateFormat sdfFormat = new SimpleDateFormat(format);
            result = sdfFormat.format(date);
        } catch (NullPointerException npe) {
            DebugHelper.trackException("AppUtil", npe);
        }
        return result;
    }

    public static String getTimeAgotimeStamp(long time) {
        return getTimeAgotimeStamp(System.currentTimeMillis(), time);
    }

    /**
     * Method to display Time stamp of post (ex:- Just now, 10m ago, 1h ago, 20h ago, 2d ago)
     */
    private static String getTimeAgotimeStamp(final long now, final long time) {
        // The difference in whole seconds; the absolute value makes a future time read the same as
        // a past one.
        final long diff = Math.abs((now - time) / 1000);
        String t;
        if (diff < 60) {
            return "Just now";
        }
        if (diff < 3600) {
            // Rounds up: 90 seconds gives ceil(1.5) = 2, "2m ago", and 3599 gives ceil(59.98),
            // "60m ago".
            t = String.format("%dm ago", (int) Math.ceil(diff / 60.0));
        } else if (diff < 7200) {
            t = "1h ago";
        } else if (diff < 86400) {
            // 7200 seconds gives "2h ago", and 9000 gives ceil(2.5), "3h ago".
            t = String.format("%dh ago", (int) Math.ceil(diff / 3600.0));
        } else if (diff < 172800) {
            t = "1d ago";
        } else if (diff < 604800) // 7 days
        {
            t = String.format("%dd ago", (int) Math.ceil(diff / 86400.0));
        } else {
            // Seven days or more shows the month, day and year in BASIC_DATE_FORMAT instead of a
            // relative label.
            t = DateTimeUtil.convertDateToSimpleString(new Date(time));
        }

        return t;
    }

    public static String getDurationStampInSecs(long time) {
        // 1234 ms becomes 1.234 and is formatted to one decimal place, "1.2 s".
        double d = ((double) time / 1000);
        DecimalFormat df = new DecimalFormat("0.0");
        return df.format(d) + " s";
    }

    public static int getCeilDurationInSecs(long time) {
        // Rounds up to whole seconds: 1001 ms gives 2, and 0 gives 0.
        double d = ((double) time / 1000);
        return (int) Math.ceil(d);
    }

}
