/*
 * Plays one game session end to end with no assertions, printing to standard out. The splash must
 * start the game activity before any SDK call is made. At the end the run waits for a task queued
 * on EventService and prints how many messages Unity and the local server received.
 */
package cn.galrovex.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import cn.galrovex.basic.GalroVexConstants;
import cn.galrovex.basic.GalroVexService;
import cn.galrovex.basic.GalroVexTestSupport;
import cn.galrovex.basic.activity.SplashActivity;
import cn.galrovex.basic.service.EventService;

import com.galrovex.server.ServiceStandIn;
import com.galrovex.unitytool.MainActivity;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The Unity game's part, under Robolectric: the host starts the service stand-in, gives the app its
 * meta-data and launches the splash screen, then calls the SDK as the game's C# would.
 * Run it with: mvn -q test -Dtest=UnityGameExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityGameExample {

    @Test
    public void play() throws Exception {
        // Port 0 lets the system pick a free port; url() reports the chosen one, and both hosts
        // point at it.
        ServiceStandIn service = new ServiceStandIn(0);
        GalroVexConstants.HOST = service.url();
        GalroVexConstants.EVENT_HOST = service.url();
        Application app = RuntimeEnvironment.getApplication();
        // The app id, package name and secret here match the meta-data set next, so the server's
        // md5 check of a signed config request can pass; the registered ad rule comes back as
        // adRule.
        service.registerApp("10001", app.getPackageName(), "s3cret", "interstitial:3");
        GalroVexTestSupport.setMetaData(app, "galrovex.app-id", 10001, "galrovex.app-channel", "google", "galrovex.app-secret", "s3cret");

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent gameIntent = null;
        // No time limit: the run waits as long as the splash takes to start the game.
        while (gameIntent == null) {
            Thread.sleep(100);
            gameIntent = shadowOf(splash).getNextStartedActivity();
        }
        System.out.println("splash -> " + gameIntent.getAction());
        MainActivity game = Robolectric.buildActivity(MainActivity.class, gameIntent).setup().get();

        GalroVexService.init(game, "GalroVexSDK", "OnSdkMessage");
        // Runs anything init posted to the main looper before the calls that follow.
        shadowOf(Looper.getMainLooper()).idle();
        GalroVexService.setGamePlayerId("player-1");
        GalroVexService.onEvent("level_start", "1");
        Map<String, String> multi = new HashMap<>();
        multi.put("level", "1");
        multi.put("score", "420");
        GalroVexService.onEventMulti("game", multi);
        GalroVexService.onAdRequest("rewarded", "shop");
        GalroVexService.onRecharge("6.00", "gem_pack", "order-1001", false);
        Map<String, String> extra = new HashMap<>();
        extra.put("music", "on");
        // Only initAppConfig's return value is printed; asynInitAppConfig's outcome is not read
        // here.
        System.out.println("initAppConfig -> " + GalroVexService.initAppConfig(extra, true));
        GalroVexService.asynInitAppConfig(extra, true);
        System.out.println("isOpenAdView -> " + GalroVexService.isOpenAdView());
        GalroVexService.startVibration(200);
        // 60 s delay, id 1, not repeating; the scheduled alarm's trigger time is printed below.
        game.ShowNotification("Daily reward", "Your reward is waiting", 60, 1, false, 0);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        System.out.println("notification alarm at " + shadowOf(alarms).peekNextScheduledAlarm().triggerAtTime);

        CountDownLatch done = new CountDownLatch(1);
        // The latch opens when the task handed to asynTask runs; await gives up after 10 s without
        // failing the run, and the counts printed below are whatever arrived by then.
        EventService.getInstance(null).asynTask(done::countDown);
        done.await(10, TimeUnit.SECONDS);
        System.out.println("Unity received " + UnityPlayer.messages.size() + " messages; the service received "
                + service.requests().size() + " requests");
        service.stop();
    }
}
