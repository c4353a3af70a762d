/*
 * Formats byte counts and second counts for display.
 */
package tv.galsania.onlinegrading.ui;

import java.text.DecimalFormat;

public class FormatUtils {
    /**
     * Units step by 1024 with at most one decimal: 1536 gives 1.5K, 1024 gives 1K, and 1023 stays
     * 1023B.
     */
    public static final String formatFileSize(long size) {
        DecimalFormat df = new DecimalFormat("#.#");
        if (size < 1024) {
            return df.format((double) size) + "B";
        } else if (size < 1024 * 1024) {
            return (df.format(((double) size) / 1024)) + "K";
        } else if (size < 1024 * 1024 * 1024) {
            return (df.format(((double) size) / (1024 * 1024))) + "M";
        } else {
            return (df.format(((double) size) / (1024 * 1024 * 1024)) + "G");
        }
    }

    /**
     * Takes seconds: 125 gives 02:05 and 3725 gives 01:02:05, with the hour shown only when
     * non-zero.
     */
    public static final String formatDuration(long duration) {
        int sec = (int) (duration % 60);
        int hour = (int) (duration / 60 / 60);
        int min = (int) (duration / 60 % 60);

        return hour == 0 ? String.format("%02d:%02d", min, sec) : String.format("%02d:%02d:%02d", hour, min, sec);
    }
}
