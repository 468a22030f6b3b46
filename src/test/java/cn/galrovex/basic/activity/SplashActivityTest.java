/*
 * Drives SplashActivity through setup. It checks that the activity shows the splash layout without
 * a title bar. After a wall-clock wait, it checks that the activity starts the game by an implicit
 * action that resolves to MainActivity and then finishes itself.
 */
package cn.galrovex.basic.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import cn.galrovex.basic.R;

import com.galrovex.unitytool.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void showsTheSplashThenOpensTheGameAfterTwoSeconds() throws Exception {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Inflated on its own only to read the layout's background colour, which the content
        // view's first child must share.
        View expected = LayoutInflater.from(activity).inflate(R.layout.galrovex_splash_activity, null);
        assertEquals(((ColorDrawable) expected.getBackground()).getColor(),
                ((ColorDrawable) content.getChildAt(0).getBackground()).getColor());
        assertNull(shadowOf(activity).peekNextStartedActivity());

        Intent started = null;
        // Polls every 100 ms for at most 60 rounds, about 6 s, a margin over the two-second delay;
        // if nothing starts, started stays null and the next line fails.
        for (int i = 0; i < 60 && started == null; i++) {
            Thread.sleep(100);
            started = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals("cn.galrovex.game", started.getAction());
        assertEquals(MainActivity.class.getName(),
                activity.getPackageManager().resolveActivity(started, 0).activityInfo.name);
        assertTrue(activity.isFinishing());
    }
}
