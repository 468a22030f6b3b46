/*
 * Assembles org.json objects in four shapes: the common device and user fields sent with every
 * report, a copy of a string map, the action/data envelope returned by getAppConfig, and an error
 * code and message pair.
 */
package cn.galrovex.basic.utils;

import cn.galrovex.basic.GalroVexConstants;

import java.util.Map;

import org.json.JSONObject;

public class JSONBuilder {

    /**
     * Reads the shared user object for uuid, country and classify, so it throws while that user is
     * null, and the calling report is dropped. In org.json, putting a null value removes the key,
     * so unset constants are left out rather than sent as null.
     */
    public static JSONObject buildBasicParam() throws Exception {

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("sy_appId", GalroVexConstants.APP_ID);
        jsonObject.put("sy_channel", GalroVexConstants.APP_CHANNEL);
        jsonObject.put("sy_gameVersion", GalroVexConstants.APP_VERSION);
        jsonObject.put("sy_deviceId", GalroVexConstants.DEVICE_ID);
        // Brand and model are joined with no separator, so "ab" and "cd" give "abcd".
        jsonObject.put("sy_deviceName", GalroVexConstants.PHONE_BRAND + GalroVexConstants.PHONE_MODEL);
        jsonObject.put("sy_screen", GalroVexConstants.SCREEN);
        jsonObject.put("sy_provider", GalroVexConstants.PROVIDER);
        jsonObject.put("sy_sysVersion", GalroVexConstants.BUILD_VERSION);
        jsonObject.put("sy_network", GalroVexConstants.NETWORK);
        jsonObject.put("sy_uuid", GalroVexConstants.user.getUuid());
        jsonObject.put("sy_country", GalroVexConstants.user.getCountry());
        jsonObject.put("sy_platform", "android");
        jsonObject.put("sy_classify", GalroVexConstants.user.getClassify());
        jsonObject.put("sy_pid", GalroVexConstants.GAME_PID);

        return jsonObject;
    }

    public static JSONObject buildJSONFromMap(Map<String, String> map) throws Exception {

        JSONObject jsonObject = new JSONObject();

        for(Map.Entry<String,String> entry : map.entrySet()){
           jsonObject.put(entry.getKey(), entry.getValue());
        }

        return jsonObject;
    }

    /**
     * 构建带 action 和 data 的响应 JSON 字符串
     */
    public static String buildRespJson(int action, JSONObject jsonObject) {

        try {
            JSONObject json = new JSONObject();
            json.put("action", action);

            // Without data the result is just {"action":n}; action 2 with {"k":"v"} gives
            // {"action":2,"data":{"k":"v"}}.
            if (jsonObject != null) {
                json.put("data", jsonObject);
            }
            return json.toString();
        } catch (Exception e) {
            return null;
        }

    }

    /**
     * A null err_msg leaves that key out, giving only err_code; null is returned only if a put
     * fails.
     */
    public static JSONObject buildResultInfo(int err_code, String err_msg) {

        JSONObject result = new JSONObject();
        try {
            result.put("err_code", err_code);
            result.put("err_msg", err_msg);
            return result;
        } catch (Exception e) {
            LogAgent.error(e.getMessage());
        }
        return null;
    }
}
