/*
 * Forwards vibrate and cancel calls to the one static Vibrator that initVibrator stored; a later
 * initVibrator replaces it.
 */
package cn.galrovex.basic.utils;

import android.content.Context;
import android.os.Vibrator;

/**
 * The system Vibrator, kept by initVibrator; each call does nothing before it.
 */
public class VibratorUtil {

    private static Vibrator vibrator;

    public static void initVibrator(Context context) {
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    public static void start(long duration) {
        if (vibrator != null) {
            vibrator.vibrate(duration);
        }
    }

    /**
     * pattern alternates off and on durations in milliseconds, and repeat is the index to loop
     * from, with -1 for a single run.
     */
    public static void start(long[] pattern, int repeat) {
        if (vibrator != null) {
            vibrator.vibrate(pattern, repeat);
        }
    }

    public static void stop() {
        if (vibrator != null) {
            vibrator.cancel();
        }
    }
}
