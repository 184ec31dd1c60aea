package com.prilarix.calrevio.utility;

import java.util.Locale;

/**
 * Time and progress maths for the players' seek bars and duration labels. Times are in
 * milliseconds, progress is a percentage (0 to 100).
 */
public class PlayerUtilities {

    /**
     * Formats a time as mm:ss, with an hours part in front only when there is one. For example,
     * 65000 gives "01:05" and 3725000 gives "1:02:05".
     */
    public String milliSecondsToTimer(long milliseconds) {
        long hours = milliseconds / (1000 * 60 * 60);
        long minutes = (milliseconds % (1000 * 60 * 60)) / (1000 * 60);
        long seconds = (milliseconds % (1000 * 60)) / 1000;
        String timer = String.format(Locale.US, "%02d:%02d", minutes, seconds);
        if (hours > 0) {
            timer = hours + ":" + timer;
        }
        return timer;
    }

    /**
     * How far currentDuration is into totalDuration, in percent. For example, 30000 of 120000
     * gives 25. The division is done in floating point, so a duration of 0 (a player not yet
     * prepared) gives NaN, which callers casting to int see as 0.
     */
    public double getProgressPercentage(long currentDuration, long totalDuration) {
        return ((double) currentDuration / totalDuration) * 100;
    }

    /**
     * The reverse of getProgressPercentage: the time in milliseconds that a progress percentage
     * stands for. For example, 50 on a 120000 ms video gives 60000.
     */
    public int progressToTimer(int progress, int totalDuration) {
        return (int) ((progress / 100.0) * totalDuration);
    }
}
