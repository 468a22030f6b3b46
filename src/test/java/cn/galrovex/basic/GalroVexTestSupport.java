/*
 * Gives each test a running ServiceStandIn, an SDK reset to its unstarted state with both hosts
 * set to that service's URL, and manifest meta-data naming app 10001 with channel google. Tests
 * start the game with startGame and call initSdk. They read what was posted with sent(), which
 * first waits for the sending thread. resetSdk is also called inside tests to mimic a restart
 * while the database and preference files stay.
 */
package cn.galrovex.basic;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import cn.galrovex.basic.db.GalroVexDao;
import cn.galrovex.basic.service.EventService;
import cn.galrovex.basic.service.GalroVexAdService;
import cn.galrovex.basic.utils.VibratorUtil;

import com.galrovex.server.ServiceStandIn;
import com.galrovex.unitytool.LocalReceiver;
import com.galrovex.unitytool.MainActivity;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the service stand-in for each test and resets the SDK's singletons and static state, the
 * one place where that is done.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GalroVexTestSupport {

    protected static final String APP_ID = "10001";
    protected static final String SECRET = "s3cret";

    protected Application app;
    protected ServiceStandIn service;

    @Before
    public void startService() throws Exception {
        app = RuntimeEnvironment.getApplication();
        service = new ServiceStandIn(0);
        resetSdk();
        // rule-1 becomes the ad rule that ConfigTest expects back.
        service.registerApp(APP_ID, app.getPackageName(), SECRET, "rule-1");
        // The app id goes in as an Integer, the way a manifest stores a number.
        setMetaData(app, "galrovex.app-id", 10001, "galrovex.app-channel", "google", "galrovex.app-secret", SECRET);
    }

    @After
    public void stopService() throws Exception {
        // The reset runs before the service stops, so pending posts are drained while the service
        // still answers.
        resetSdk();
        service.stop();
    }

    /** Forgets what the process held, as a new start of the game would; files stay. */
    protected void resetSdk() throws Exception {
        EventService events = (EventService) setStatic(EventService.class, "instance", null);
        if (events != null) {
            // Drained before destroy, so the posts already queued finish before the instance goes
            // away.
            drain(events);
            events.destroy();
        }
        GalroVexDao dao = (GalroVexDao) setStatic(GalroVexDao.class, "instance", null);
        if (dao != null) {
            dao.destroy();
        }
        setStatic(GalroVexAdService.class, "instance", null);
        setStatic(VibratorUtil.class, "vibrator", null);
        setStatic(LocalReceiver.class, "lastId", 0);
        GalroVexConstants.INIT = false;
        GalroVexConstants.DEBUG = false;
        GalroVexConstants.APP_AD_SERVICE = false;
        GalroVexConstants.GAME_PID = "";
        GalroVexConstants.user = null;
        GalroVexConstants.u3dGameObject = null;
        GalroVexConstants.u3dCallBack = null;
        UnityPlayer.messages.clear();
        UnityPlayer.currentActivity = null;
        if (service != null) {
            GalroVexConstants.HOST = service.url();
            GalroVexConstants.EVENT_HOST = service.url();
        }
    }

    /**
     * Returns the old value so that resetSdk can shut down the instance it has just detached; the
     * field must be static, since get and set pass null.
     */
    private static Object setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        Object old = field.get(null);
        field.set(null, value);
        return old;
    }

    /** Replaces the app's manifest meta-data with the given name, value pairs. */
    public static void setMetaData(Application app, Object... pairs) {
        Bundle metaData = new Bundle();
        // Pairs must come as a name followed by a value; an Integer value goes in with putInt, and
        // any other value is cast to String.
        for (int i = 0; i < pairs.length; i += 2) {
            Object value = pairs[i + 1];
            if (value instanceof Integer) {
                metaData.putInt((String) pairs[i], (Integer) value);
            } else {
                metaData.putString((String) pairs[i], (String) value);
            }
        }
        // The whole bundle is replaced, so any key left out is gone; InitTest drops the channel
        // this way.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
    }

    protected MainActivity startGame() {
        // setup takes the activity through create, start and resume, so init gets a live activity.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** GalroVexService.init as the game calls it; the permission fragment runs on the main looper. */
    protected void initSdk(Activity activity) {
        GalroVexService.init(activity, "SdkObject", "OnSdkMessage");
        // Idling the main looper runs the fragment transaction and anything else init posted to
        // the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the SDK's single sending thread has done all it was given, then lists what came. */
    protected List<ServiceStandIn.Request> sent() throws Exception {
        drain(EventService.getInstance(null));
        return service.requests();
    }

    private static void drain(EventService events) throws InterruptedException {
        CountDownLatch latch = new CountDownLatch(1);
        // The task queued last runs after all earlier ones on the single thread, so the latch
        // opens only when they are done; waiting 10 seconds without it fails the test.
        events.asynTask(latch::countDown);
        assertTrue(latch.await(10, TimeUnit.SECONDS));
    }
}
