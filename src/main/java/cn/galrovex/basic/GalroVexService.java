/*
 * Public entry points for the game: the two init overloads skip work once GalroVexConstants.INIT
 * is true and otherwise hand off to GalroVexHelper.checkPermission, while the event, recharge and
 * config methods forward to the EventService instance, passing null as its context. Every message
 * back to Unity goes through sendMsgToGameObj, which needs the game object and callback stored
 * during init.
 */
package cn.galrovex.basic;

import android.app.Activity;

import cn.galrovex.basic.service.EventService;
import cn.galrovex.basic.service.GalroVexAdService;
import cn.galrovex.basic.service.GalroVexEventType;
import cn.galrovex.basic.utils.JSONBuilder;
import cn.galrovex.basic.utils.LogAgent;
import cn.galrovex.basic.utils.StringUtil;
import cn.galrovex.basic.utils.VibratorUtil;

import com.unity3d.player.UnityPlayer;

import java.util.Map;

public class GalroVexService {

    public static void init(Activity activity) {
        if (GalroVexConstants.INIT) {
            LogAgent.warn("已经初始化");
            return;
        }
        // Passes null for the Unity object and callback, so the init result and any later
        // asynInitAppConfig result are never delivered to the game.
        GalroVexHelper.checkPermission(activity, null, null);
    }

    /**
     * Starts only the vibrator, with no INIT check, metadata read or event reporting.
     */
    public static void onlyInitVibrator(Activity activity) {
        VibratorUtil.initVibrator(activity.getApplicationContext());
    }

    public static void init(Activity activity, final String u3dGameObject, final String u3dCallBack) {
        if (GalroVexConstants.INIT) {
            LogAgent.warn("已经初始化");
            return;
        }
        GalroVexHelper.checkPermission(activity, u3dGameObject, u3dCallBack);
    }

    /**
     * The arguments are reordered for EventService: orderId, coinType, price, verify.
     */
    public static void onRecharge(final String price, final String coinType, final String orderId, final boolean verify) {
        EventService.getInstance(null).reportRecharge(orderId, coinType, price, verify);
    }

    public static void onEvent(final String eventId, final String eventValue) {
        // Events sent this way carry an empty string as tag.
        onEvent("", eventId, eventValue);
    }

    public static void onEventSimple(final String tag, final String eventId) {
        // Sends the event with a null value.
        onEvent(tag, eventId, null);
    }

    public static void onEventSimple(final String tag, final String eventId, final String eventValue) {
        onEvent(tag, eventId, eventValue);
    }

    /**
     * Several key/value pairs are sent as one JSON event with id "galrovex_multi". A null or empty
     * map sends nothing, and serialization errors are only logged.
     */
    public static void onEventMulti(final String tag, final Map<String, String> multi) {
        if (multi == null || multi.isEmpty()) {
            return;
        }
        try {
            onEvent(tag, GalroVexEventType.GALROVEX_MULTI_EVENT, JSONBuilder.buildJSONFromMap(multi).toString());
        } catch (Exception e) {
            LogAgent.error("multi", e.getMessage());
        }
    }

    private static void onEvent(String tag, String eventId, String eventValue) {
        EventService.getInstance(null).reportEvent(tag, eventId, eventValue);
    }

    /**
     * The ad helpers below pass their classify argument through as the tag.
     */
    private static void onAdEvent(String tag, String eventId, String eventValue) {
        EventService.getInstance(null).reportAdEvent(tag, eventId, eventValue);
    }

    public static void onAdRequest(String classify, String eventValue) {
        onAdEvent(classify, GalroVexEventType.GALROVEX_EVENT_AD_REQUEST, eventValue);
    }

    public static void onAdFinish(String classify, String eventValue) {
        onAdEvent(classify, GalroVexEventType.GALROVEX_EVENT_AD_FINISH, eventValue);
    }

    public static void onAdCancel(String classify, String eventValue) {
        onAdEvent(classify, GalroVexEventType.GALROVEX_EVENT_AD_CANCEL, eventValue);
    }

    public static String initAppConfig(Map<String, String> extra, boolean ad) {
        // Returns EventService's result directly and sends nothing to Unity; asynInitAppConfig is
        // the variant that forwards the result.
        return EventService.getInstance(null).getAppConfig(extra, ad);
    }

    public static void asynInitAppConfig(final Map<String, String> extra, final boolean ad) {
        EventService.getInstance(null).asynTask(new Runnable() {
            @Override
            public void run() {
                // Runs the same lookup through EventService.asynTask and forwards the result to
                // Unity; a null or empty result is dropped by sendMsgToGameObj.
                sendMsgToGameObj(initAppConfig(extra, ad));
            }
        });
    }


    protected static void sendMsgToGameObj(String msg) {
        // Both checks return silently, so messages produced before init stores the Unity names, or
        // after the no-argument init, are lost without any log.
        if (StringUtil.isEmpty(GalroVexConstants.u3dGameObject) || StringUtil.isEmpty(GalroVexConstants.u3dCallBack)) {
            return;
        }
        if (StringUtil.isEmpty(msg)) {
            return;
        }
        UnityPlayer.UnitySendMessage(GalroVexConstants.u3dGameObject, GalroVexConstants.u3dCallBack, msg);
    }

    public static boolean isOpenAdView() {
        return GalroVexAdService.getInstance().openAdView();
    }

    public static String getAdRule() {
        return GalroVexAdService.getInstance().getAdRule();
    }

    public static void setGamePlayerId(String playerId) {
        // Only stored here; no method in this class reads it back.
        GalroVexConstants.GAME_PID = playerId;
    }

    public static String getAppChannel() {
        return GalroVexConstants.APP_CHANNEL;
    }

    public static void startVibration(long duration) {
        VibratorUtil.start(duration);
    }

    public static void startVibration(long[] pattern, int repeat) {
        VibratorUtil.start(pattern, repeat);
    }

    public static void stopVibration() {
        VibratorUtil.stop();
    }

    /**
     * These switches only set their flag; nothing in this class turns DEBUG off or RELEASE back
     * on.
     */
    public static void onDebug() {
        GalroVexConstants.DEBUG = true;
    }

    public static void onTest() {
        GalroVexConstants.RELEASE = false;
    }
}
