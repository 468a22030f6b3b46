/*
 * Checks which posts the GalroVexService event methods produce after an init, and with what
 * fields. Custom events go to the path event, ad events go to event/ad, and recharges go to
 * recharge. The custom events carry the app id, the platform android and the id given to
 * setGamePlayerId.
 */
package cn.galrovex.basic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galrovex.server.ServiceStandIn;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;

public class EventsTest extends GalroVexTestSupport {

    /** The requests after init's own report. */
    private List<ServiceStandIn.Request> sentAfterInit() throws Exception {
        // Init's installed report comes first, so it is checked and then cut off.
        List<ServiceStandIn.Request> sent = sent();
        assertEquals("installed", sent.get(0).path);
        return sent.subList(1, sent.size());
    }

    @Test
    public void customEventsArePostedWithTheBasicParams() throws Exception {
        initSdk(startGame());
        GalroVexService.setGamePlayerId("player-7");
        // LinkedHashMap keeps insertion order, so the JSON text in sy_properties can be compared
        // as a string.
        Map<String, String> multi = new LinkedHashMap<>();
        multi.put("level", "3");

        GalroVexService.onEvent("tap", "left");
        GalroVexService.onEventSimple("ui", "open");
        GalroVexService.onEventSimple("ui", "close", "menu");
        GalroVexService.onEventMulti("game", multi);
        // An empty map posts nothing, so five calls make four requests.
        GalroVexService.onEventMulti("game", Collections.<String, String>emptyMap());

        List<ServiceStandIn.Request> sent = sentAfterInit();
        assertEquals(4, sent.size());
        // Each row holds module, event and properties: onEvent leaves the module as "", the
        // two-argument onEventSimple sends no properties, and onEventMulti sends its map as JSON
        // under the event galrovex_multi.
        String[][] expected = {{"", "tap", "left"}, {"ui", "open", null}, {"ui", "close", "menu"}, {"game", "galrovex_multi", "{\"level\":\"3\"}"}};
        for (int i = 0; i < expected.length; i++) {
            JSONObject json = sent.get(i).json;
            assertEquals("event", sent.get(i).path);
            assertEquals(expected[i][0], json.getString("sy_module"));
            assertEquals(expected[i][1], json.getString("sy_event"));
            // optString with a null fallback turns a missing key into null, which matches the
            // expected null.
            assertEquals(expected[i][2], json.optString("sy_properties", null));
            assertEquals(APP_ID, json.getString("sy_appId"));
            assertEquals("android", json.getString("sy_platform"));
            assertEquals("player-7", json.getString("sy_pid"));
        }
    }

    @Test
    public void nothingIsPostedBeforeInit() throws Exception {
        // Without initSdk, none of these calls may reach the service.
        GalroVexService.onEvent("tap", "left");
        GalroVexService.onAdRequest("video", "x");
        GalroVexService.onRecharge("6.00", "coins", "order-1", false);

        assertTrue(sent().isEmpty());
    }

    @Test
    public void adEventsArePostedToEventAd() throws Exception {
        initSdk(startGame());

        GalroVexService.onAdRequest("video", "a");
        GalroVexService.onAdFinish("video", "b");
        // A null detail leaves sy_properties out, which is checked after the loop.
        GalroVexService.onAdCancel("banner", null);

        List<ServiceStandIn.Request> sent = sentAfterInit();
        String[][] expected = {{"video", "galrovex_ad_request"}, {"video", "galrovex_ad_finish"}, {"banner", "galrovex_ad_cancel"}};
        assertEquals(3, sent.size());
        for (int i = 0; i < expected.length; i++) {
            assertEquals("event/ad", sent.get(i).path);
            assertEquals(expected[i][0], sent.get(i).json.getString("sy_module"));
            assertEquals(expected[i][1], sent.get(i).json.getString("sy_event"));
        }
        assertFalse(sent.get(2).json.has("sy_properties"));
    }

    @Test
    public void rechargeSendsOrderIdItemAndPrice() throws Exception {
        initSdk(startGame());

        GalroVexService.onRecharge("6.00", "coins", "order-1", true);
        // An empty price or an empty order id posts nothing, so only the first call is sent.
        GalroVexService.onRecharge("", "coins", "order-2", false);
        GalroVexService.onRecharge("6.00", "coins", "", false);

        List<ServiceStandIn.Request> sent = sentAfterInit();
        assertEquals(1, sent.size());
        JSONObject json = sent.get(0).json;
        assertEquals("recharge", sent.get(0).path);
        assertEquals("galrovex_recharge", json.getString("sy_event"));
        assertEquals("order-1", json.getString("sy_orderId"));
        assertEquals("coins", json.getString("sy_itemId"));
        // The price travels in sy_properties, and the subscribe flag goes as a boolean in
        // sy_subscribe.
        assertEquals("6.00", json.getString("sy_properties"));
        assertTrue(json.getBoolean("sy_subscribe"));
    }
}
