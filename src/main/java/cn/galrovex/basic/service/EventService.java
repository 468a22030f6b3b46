/*
 * Builds analytics payloads, URL-encodes them and posts them over HTTP, either on a shared
 * single-instance thread pool or synchronously for the config call. The report methods start from
 * the common device and user fields from JSONBuilder, add event fields and hand the object to
 * send. send encodes it through getRequestBody and queues an HttpUtil.sendPost task. getAppConfig
 * combines the caller's map, the stored user classify and the server reply, writes changed user
 * fields back through the DAO and passes any ad rule to the ad service. Event, recharge and config
 * requests are dropped silently until the INIT flag is set.
 */
package cn.galrovex.basic.service;

import android.content.Context;

import cn.galrovex.basic.GalroVexConstants;
import cn.galrovex.basic.callback.HttpRespCallback;
import cn.galrovex.basic.db.GalroVexDao;
import cn.galrovex.basic.utils.HttpUtil;
import cn.galrovex.basic.utils.JSONBuilder;
import cn.galrovex.basic.utils.LogAgent;
import cn.galrovex.basic.utils.StringUtil;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class EventService {

    /**
     * Created lazily on the first getInstance call; later calls return the same object and ignore
     * their Context argument.
     */
    private static EventService instance;

    /**
     * send can replace this executor when the backlog grows too large, so code must read the field
     * each time rather than keep its own reference to the executor.
     */
    private ThreadPoolExecutor threadPoolExecutor;

    static {

        // Runs once when the class loads; outside release builds it sets both the general host and
        // the event host to a fixed address before any request URL is built.
        if (!GalroVexConstants.RELEASE) {
            GalroVexConstants.HOST = "http://192.168.199.167:9018/";
            GalroVexConstants.EVENT_HOST = "http://192.168.199.167:9018/";
        }

    }

    public static EventService getInstance(Context context) {

        if (instance == null) {
            instance = new EventService(context);
        }
        return instance;
    }

    public EventService(Context context) {
        // Core size 1, maximum 2, and a queue bounded at 65535. A ThreadPoolExecutor only starts a
        // thread beyond the core one when the queue refuses a task, so a second worker appears
        // only once 65535 tasks are waiting.
        threadPoolExecutor = new ThreadPoolExecutor(1, 2, 0, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(65535));
    }

    public void destroy() {
        if (threadPoolExecutor != null){
            // shutdown lets tasks already queued finish, but the executor refuses new ones, so
            // send calls it only right before installing a replacement pool.
            threadPoolExecutor.shutdown();
        }
    }

    public void send(final JSONObject jsonObject, final String host, final String service) {

        // Counts waiting tasks only. At 1000 or more queued reports, the old pool is shut down and
        // drains its backlog in the background, while a fresh pool with an empty queue takes the
        // new task.
        if (getOperationCount() >= 1000) {
            destroy();
            resetThreadPool();
        }

        // Plain concatenation with no separator added: a host ending in "/" plus "installed"
        // yields ".../installed".
        final String urlString = host + service;

        final byte[] thePostBytes = getRequestBody(jsonObject);
        // An encoding failure has already been logged in getRequestBody, and the report is
        // dropped.
        if (thePostBytes == null) return;

        threadPoolExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Fire-and-forget: the two-argument sendPost returns null without reading the
                // body, and its failures are only logged.
                HttpUtil.sendPost(urlString, thePostBytes);
            }
        });

    }

    /**
     * Works like the three-argument send but skips the backlog check. It delivers the response
     * text to the callback on the pool thread, and the callback gets null for a non-200 reply, an
     * empty body or any failure.
     */
    public void send(final JSONObject jsonObject, final String host, final String service, final HttpRespCallback httpRespCallback) {

        final String urlString = host + service;

        final byte[] thePostBytes = getRequestBody(jsonObject);
        if (thePostBytes == null) return;

        threadPoolExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String result = HttpUtil.sendPost(urlString, thePostBytes, true);
                if (httpRespCallback != null) {
                    httpRespCallback.handler(result);
                }
            }
        });

    }

    /**
     * Blocks the calling thread for the whole request, up to 3 s to connect plus 3 s to read.
     * Returns the URL-decoded body or null.
     */
    public String sendAndResponse(final JSONObject jsonObject, final String host, final String service) {

        final String urlString = host + service;
        final byte[] thePostBytes = getRequestBody(jsonObject);
        if (thePostBytes == null) return null;

        return HttpUtil.sendPost(urlString, thePostBytes, true);
    }

    /**
     * The JSON text is URL-encoded before being turned into bytes, so {"a":1} becomes
     * %7B%22a%22%3A1%7D.
     */
    private byte[] getRequestBody(JSONObject jsonObject) {

        try {
            String postData = URLEncoder.encode(jsonObject.toString(), "UTF-8");
            return postData.getBytes("UTF-8");
        } catch (Exception e) {
            LogAgent.error(e.getMessage());
        }
        return null;
    }

    /**
     * Only tasks waiting in the queue count; a task already running on a worker is not included.
     */
    public int getOperationCount() {
        return threadPoolExecutor.getQueue().size();
    }

    private void resetThreadPool() {
        // Unlike the constructor's pool, this queue has no capacity limit, so the pool never grows
        // past its single core worker.
        threadPoolExecutor = new ThreadPoolExecutor(1, 2, 0, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    }

    /**
     * Not gated by the INIT flag, unlike the event reports. It sends only the basic fields to the
     * "installed" service on the general host.
     */
    public void reportInstall() {

        try {
            JSONObject jsonObject = JSONBuilder.buildBasicParam();
            send(jsonObject, GalroVexConstants.HOST, "installed");
        } catch (Exception e) {
            LogAgent.error(e.getMessage());
        }

    }

    public void reportStart() {

        reportEvent("sdk", GalroVexEventType.GALROVEX_EVENT_LAUNCH, null);

    }

    /**
     * Goes to the "event" path on the event host; reportAdEvent builds the same body but sends it
     * to "event/ad".
     */
    public void reportEvent(String sy_module, String sy_event, String sy_properties) {

        reportEvent(sy_module, sy_event, sy_properties, "event");
    }

    public void reportEvent(String sy_module, String sy_event, String sy_properties, String path) {

        // Before initialisation the call is dropped silently, and nothing is kept for later.
        if (!GalroVexConstants.INIT) return;

        try {

            JSONObject jsonObject = JSONBuilder.buildBasicParam();

            jsonObject.put("sy_module", sy_module);
            jsonObject.put("sy_event", sy_event);

            // Properties are sent as one string value, not merged in as JSON; a null or empty
            // string leaves the key out.
            if (!StringUtil.isEmpty(sy_properties)) {
                jsonObject.put("sy_properties", sy_properties);
            }

            send(jsonObject, GalroVexConstants.EVENT_HOST, path);

        } catch (Exception e) {
            LogAgent.error(e.getMessage());
        }

    }

    public void reportAdEvent(String sy_module, String sy_event, String sy_properties) {

        reportEvent(sy_module, sy_event, sy_properties, "event/ad");
    }

    /**
     * Requires INIT plus a non-empty order id and non-empty properties; if any is missing, the
     * report is dropped without logging. Unlike events, it goes to the general host.
     */
    public void reportRecharge(String orderId, String sy_itemId, String sy_properties, boolean sy_subscribe) {

        if (!GalroVexConstants.INIT) return;

        if (StringUtil.isEmpty(orderId)) {
            return;
        }

        if (StringUtil.isEmpty(sy_properties)) {
            return;
        }

        try {

            JSONObject jsonObject = JSONBuilder.buildBasicParam();
            jsonObject.put("sy_module", "sdk");
            jsonObject.put("sy_event", GalroVexEventType.GALROVEX_EVENT_RECHARGE);
            jsonObject.put("sy_orderId", orderId);
            jsonObject.put("sy_subscribe", sy_subscribe);

            if (!StringUtil.isEmpty(sy_itemId)) {
                jsonObject.put("sy_itemId", sy_itemId);
            }

            if (!StringUtil.isEmpty(sy_properties)) {
                jsonObject.put("sy_properties", sy_properties);
            }

            send(jsonObject, GalroVexConstants.HOST, "recharge");

        } catch (Exception e) {
            LogAgent.error(e.getMessage());
        }

    }

    /**
     * Returns {"action": config action, "data": ...} as a string. The data is the local config
     * when the user has a classify and isConfig is false, when INIT is unset, or when the server
     * reply is empty or fails to parse. Otherwise it is the server reply with local keys filled
     * in.
     */
    public String getAppConfig(Map<String, String> config, boolean isConfig) {

        String result = null;
        try {

            // A null or empty map is replaced, so only a caller's non-empty map gets "classify"
            // written into it.
            if (null == config || config.size() == 0) {
                config = new HashMap<>();
            }

            boolean isConfigData = false; //是否读取SDK本地配置数据

            if (GalroVexConstants.user != null && !StringUtil.isEmpty(GalroVexConstants.user.getClassify())) {
                config.put("classify", GalroVexConstants.user.getClassify());
                isConfigData = true;
            }

            result = JSONBuilder.buildRespJson(GalroVexConstants.U3D_RESP_ACTION_CONFIG, JSONBuilder.buildJSONFromMap(config));

            // With a stored classify, a plain read (isConfig false) is answered locally without
            // any network call.
            if (!isConfig && isConfigData) return result;

            if (!GalroVexConstants.INIT) return result;

            JSONObject jsonObject = JSONBuilder.buildBasicParam();

            jsonObject.put("sy_ipCountry", GalroVexConstants.user.getIpCountry());

            jsonObject.put("sy_module", "sdk");
            jsonObject.put("sy_event", GalroVexEventType.GALROVEX_EVENT_CONFIG);

            if (!StringUtil.isEmpty(GalroVexConstants.APP_SECRET)) {
                // The signature is the MD5 of the package name followed directly by the secret,
                // with no separator.
                jsonObject.put("sy_sign", StringUtil.md5(GalroVexConstants.PKG_NAME + GalroVexConstants.APP_SECRET));
            }

            String temp = sendAndResponse(jsonObject, GalroVexConstants.HOST, "sdk/config");

            if (StringUtil.isEmpty(temp)) {

                // With no server data, a classify the caller supplied in config can still update
                // and persist the user.
                checkAndUpdateConfig(config);

                return result;
            }

            JSONObject response = new JSONObject(temp);

            // A false status ends the app's own process, so null is returned only if the process
            // outlives the kill call. A missing status key throws, which leaves result as the
            // local config.
            if (response.getBoolean("status") == false) {
                android.os.Process.killProcess(android.os.Process.myPid());
                return null;
            }

            // Server values win and local keys only fill gaps: server {"classify":"b"} with local
            // {"classify":"a","x":"1"} gives classify "b" plus x "1".
            for (Map.Entry<String, String> entry : config.entrySet()) {
                if (!response.has(entry.getKey())) {
                    response.put(entry.getKey(), entry.getValue());
                }
            }

            // Throws if country or classify is absent; the catch then keeps the earlier local
            // result.
            checkAndUpdateConfig(response);

            result = JSONBuilder.buildRespJson(GalroVexConstants.U3D_RESP_ACTION_CONFIG, response);

        } catch (Exception e) {
            LogAgent.error(e.getMessage());
        }
        return result;
    }

    /**
     * Compares against the stored user's classify, so that user and its classify must be non-null.
     * An empty incoming classify never overwrites it.
     */
    private void checkAndUpdateConfig(Map<String, String> config) {

        if (null == config || config.size() == 0) return;

        if (!config.containsKey("classify")) return;

        boolean update = false;

        String classify = config.get("classify");

        if (!StringUtil.isEmpty(classify) && !GalroVexConstants.user.getClassify().equals(classify)) {
            update = true;
            GalroVexConstants.user.setClassify(classify);
        }

        // The DAO write happens only when a value actually changed.
        if (update) {
            GalroVexDao.getInstance(null).updateUser();
        }
    }

    /**
     * Both keys are read with getString, which throws when either is missing. Changes to country
     * and classify are persisted by a single updateUser call. The ad rule is read only when the ad
     * service flag is on.
     */
    private void checkAndUpdateConfig(JSONObject jsonObject) throws Exception {

        boolean result = false;
        String country = jsonObject.getString("country");
        String classify = jsonObject.getString("classify");

        if (!StringUtil.isEmpty(classify) && !GalroVexConstants.user.getClassify().equals(classify)) {
            result = true;
            GalroVexConstants.user.setClassify(classify);
        }

        if (!StringUtil.isEmpty(country) && !GalroVexConstants.user.getIpCountry().equals(country)) {
            result = true;
            GalroVexConstants.user.setIpCountry(country);
        }

        if (result) {
            GalroVexDao.getInstance(null).updateUser();
        }

        if (GalroVexConstants.APP_AD_SERVICE) {
            String adRule = jsonObject.getString("adRule");
            GalroVexAdService.getInstance().updateAdRule(adRule);
        }

    }

    /**
     * Runs arbitrary work on the same pool as network reports, so it waits behind queued requests
     * and counts toward the 1000-task backlog limit.
     */
    public void asynTask(final Runnable runnable) {
        threadPoolExecutor.execute(runnable);
    }

}
