/*
 * Mutable static state shared by GalroVexHelper, which fills it during start-up, and
 * GalroVexService, which reads it to route messages and answer queries; no field here is final or
 * synchronized.
 */
package cn.galrovex.basic;

import cn.galrovex.basic.db.User;

/**
 * Global SDK state. Most fields start empty and are filled by GalroVexHelper.init; INIT turns true
 * once the app id and channel have been read from metadata.
 */
public class GalroVexConstants {
    public static String HOST = "https://www.service.example/api/";
    public static String EVENT_HOST = "https://www.service.example/api/";
    public static String FILE_DIR = "galrovex";
    public static boolean RELEASE = true;
    public static String APP_ID = "";
    public static String APP_CHANNEL = "";
    /**
     * When the app-version metadata is empty, init replaces this with VERSION_NAME followed
     * directly by VERSION_CODE, so "1.2.0" and "12" give "1.2.012".
     */
    public static String APP_VERSION = "";
    public static String APP_SECRET = "";
    public static boolean APP_UPDATE = false;
    public static String IRONSOURCE_APP_KEY = "";
    public static boolean DEBUG = false;
    public static boolean APP_AD_SERVICE = false;
    public static boolean INIT = false;
    public static String VERSION_CODE = "";
    public static String VERSION_NAME = "";
    public static String PHONE_BRAND = "";
    public static String PHONE_MODEL = "";
    public static String BUILD_VERSION = "";
    public static String PROVIDER = "";
    public static String COUNTRY = "";
    public static String NETWORK = "";
    public static String DEVICE_ID = "";
    public static String SCREEN = "";
    public static String PKG_NAME = "";
    public static String GAME_PID = "";
    /**
     * Null until init stores them; sendMsgToGameObj drops every message while either is null or
     * empty.
     */
    public static String u3dGameObject;
    public static String u3dCallBack;
    public static User user;

    /**
     * Action codes for JSONBuilder.buildRespJson; init reports both its success and its failure
     * under code 1.
     */
    public static int U3D_RESP_ACTION_INIT = 1;
    public static int U3D_RESP_ACTION_CONFIG = 2;
    public static int U3D_RESP_ACTION_NONET = 3;
}
