/*
 * Checks the config answers of GalroVexService.initAppConfig and asynInitAppConfig after an init.
 * The answer is JSON with action 2 whose data merges the service's config with the caller's extra
 * map; the returned class is stored on the user, and the ad rule is kept in preferences.
 */
package cn.galrovex.basic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Process;

import cn.galrovex.basic.db.GalroVexDao;
import cn.galrovex.basic.db.User;

import com.galrovex.server.ServiceStandIn;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowProcess;

public class ConfigTest extends GalroVexTestSupport {

    private final Map<String, String> extra = new HashMap<>();

    /**
     * Fails unless the answer's action is 2, then returns only its data object.
     */
    private JSONObject configData(String answer) throws Exception {
        JSONObject json = new JSONObject(answer);
        assertEquals(2, json.getInt("action"));
        return json.getJSONObject("data");
    }

    /**
     * getInstance(null) relies on init having already built the DAO, so it is called only after
     * initSdk.
     */
    private User storedUser() {
        return GalroVexDao.getInstance(null).queryUser(APP_ID).getRight();
    }

    @Test
    public void configMergesTheServiceAnswerWithExtraAndStoresTheClass() throws Exception {
        initSdk(startGame());
        // Registers the class the service will return for this device's uuid.
        service.registerClassify(GalroVexConstants.user.getUuid(), "vip");
        extra.put("level", "3");

        JSONObject data = configData(GalroVexService.initAppConfig(extra, true));

        assertTrue(data.getBoolean("status"));
        assertEquals("vip", data.getString("classify"));
        assertEquals("3", data.getString("level"));
        assertEquals("US", data.getString("country"));
        ServiceStandIn.Request request = sent().stream().filter(r -> r.path.equals("sdk/config")).findFirst().get();
        assertEquals("galrovex_config", request.json.getString("sy_event"));
        assertEquals("vip", storedUser().getClassify());
        assertEquals("US", storedUser().getIpCountry());

        // With a class stored and ad false, the stored class answers without asking the service.
        data = configData(GalroVexService.initAppConfig(extra, false));
        assertEquals("vip", data.getString("classify"));
        assertFalse(data.has("status"));
        // There are two posts so far, installed from init and sdk/config from the first call, so
        // the second call posted nothing.
        assertEquals(2, sent().size());
    }

    @Test
    public void serviceDownAnswersExtraAlone() throws Exception {
        initSdk(startGame());
        service.stop();
        extra.put("level", "3");

        JSONObject data = configData(GalroVexService.initAppConfig(extra, true));

        // The data holds only the extra entries, with no status, class or country.
        assertEquals("{\"level\":\"3\"}", data.toString());
    }

    @Test
    public void refusedSignatureKillsTheProcess() throws Exception {
        // Registering the app again with another secret makes the service refuse the app's
        // signature.
        service.registerApp(APP_ID, app.getPackageName(), "another secret", "");
        initSdk(startGame());

        assertNull(GalroVexService.initAppConfig(extra, true));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void asyncConfigGoesToUnity() throws Exception {
        initSdk(startGame());

        GalroVexService.asynInitAppConfig(extra, true);

        // Called only to wait for the sending thread, so that the async answer has reached
        // UnityPlayer.
        sent();
        // The first message comes from init; the second is the config answer, whose third element
        // is the JSON.
        assertEquals(2, UnityPlayer.messages.size());
        assertTrue(configData(UnityPlayer.messages.get(1)[2]).getBoolean("status"));
    }

    @Test
    public void adRuleFromTheConfigIsKeptAndGatesAds() throws Exception {
        GalroVexConstants.APP_AD_SERVICE = true;
        initSdk(startGame());
        GalroVexService.initAppConfig(extra, true);
        // rule-1 is the ad rule that the base class gave to registerApp.
        assertEquals("rule-1", app.getSharedPreferences("ad_data", Context.MODE_PRIVATE).getString("ad_rule", ""));
        assertEquals("rule-1", GalroVexService.getAdRule());

        // A fresh start that never asks for config must read the rule back from the preferences
        // that were kept.
        resetSdk();
        GalroVexConstants.APP_AD_SERVICE = true;
        initSdk(startGame());

        assertEquals("rule-1", GalroVexService.getAdRule());
        assertTrue(GalroVexService.isOpenAdView());
        assertEquals(0, app.getSharedPreferences("ad_data", Context.MODE_PRIVATE).getInt("ad_curr_count", -1));
    }
}
