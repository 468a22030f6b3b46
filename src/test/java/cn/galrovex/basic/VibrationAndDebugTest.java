/*
 * Checks two SDK entry points under Robolectric: that vibration calls reach the system vibrator's
 * shadow, and that HTTP logging under the "GalroVex" tag starts only after onDebug.
 */
package cn.galrovex.basic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowVibrator;

public class VibrationAndDebugTest extends GalroVexTestSupport {

    @Test
    public void vibrationReachesTheSystemVibrator() {
        GalroVexService.onlyInitVibrator(startGame());
        ShadowVibrator vibrator = shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE));

        GalroVexService.startVibration(300);
        // The shadow keeps the last one-shot duration, so a 300 ms call reads back as 300.
        assertEquals(300, vibrator.getMilliseconds());

        GalroVexService.startVibration(new long[]{0, 100, 50, 100}, 1);
        assertArrayEquals(new long[]{0, 100, 50, 100}, vibrator.getPattern());
        // Repeat 1 means the pattern repeats from index 1, per Android's Vibrator contract, and
        // the shadow keeps that index as given.
        assertEquals(1, vibrator.getRepeat());

        GalroVexService.stopVibration();
        assertTrue(vibrator.isCancelled());
    }

    @Test
    public void infoLinesAreLoggedOnlyAfterOnDebug() throws Exception {
        initSdk(startGame());
        sent();
        // Before onDebug, a send leaves no log line under the tag at all.
        assertTrue(ShadowLog.getLogsForTag("GalroVex").isEmpty());

        GalroVexService.onDebug();
        GalroVexService.onEvent("tap", "left");
        sent();

        assertTrue(ShadowLog.getLogsForTag("GalroVex").stream().anyMatch(item -> item.msg.startsWith("httpPost url")));
    }
}
