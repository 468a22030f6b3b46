/*
 * Drives SDK start-up: checkPermission asks for permissions and, granted or not, hands off to
 * init, which copies manifest metadata into GalroVexConstants and reports failure to Unity when
 * the app id or channel is empty. Otherwise init marks the SDK initialized, gathers device
 * details, loads or creates the stored user with an install or start report, and sends a success
 * message. It then starts vibration and, by flag or metadata, optional update and ad modules
 * reached through reflection.
 */
package cn.galrovex.basic;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

import cn.galrovex.basic.db.GalroVexDao;
import cn.galrovex.basic.db.User;
import cn.galrovex.basic.permission.GalroVexPermissionConfig;
import cn.galrovex.basic.permission.GalroVexPermissionListener;
import cn.galrovex.basic.permission.GalroVexPermissionUtils;
import cn.galrovex.basic.service.EventService;
import cn.galrovex.basic.service.GalroVexAdService;
import cn.galrovex.basic.utils.Hold;
import cn.galrovex.basic.utils.JSONBuilder;
import cn.galrovex.basic.utils.LogAgent;
import cn.galrovex.basic.utils.GalroVexUtil;
import cn.galrovex.basic.utils.StringUtil;
import cn.galrovex.basic.utils.VibratorUtil;

import java.lang.reflect.Method;
import java.util.UUID;

public class GalroVexHelper {

    /**
     * Always returns true at once; the permission outcome comes later through the listener, and
     * both callbacks call init, so denied permissions never stop initialization.
     */
    protected static boolean checkPermission(final Activity activity, final String u3dGameObject, final String u3dCallBack) {
        GalroVexPermissionConfig config = new GalroVexPermissionConfig();
        config.setForceAllPermissionsGranted(false);
        GalroVexPermissionUtils.getInstance(activity).setGalroVexPermissionConfig(config)
                .setGalroVexPermissionListener(new GalroVexPermissionListener() {
                    @Override
                    public void requestSuccess() {
                        GalroVexHelper.init(activity, u3dGameObject, u3dCallBack);
                    }

                    @Override
                    public void requestFail(String[] grantedPermissions, String[] deniedPermissions, String[] neverAskPermissions) {
                        GalroVexHelper.init(activity, u3dGameObject, u3dCallBack);
                    }
                }).startCheckPermission();
        return true;
    }

    /**
     * Needs a non-null activity; the application context taken from it feeds every metadata,
     * device and database lookup below.
     */
    protected static void init(Activity activity, String u3dGameObject, String u3dCallBack) {
        Context context = activity.getApplicationContext();
        GalroVexConstants.APP_ID = GalroVexUtil.getMetaDataFromApplication(context, "galrovex.app-id");
        GalroVexConstants.APP_CHANNEL = GalroVexUtil.getMetaDataFromApplication(context, "galrovex.app-channel");
        GalroVexConstants.APP_SECRET = GalroVexUtil.getMetaDataFromApplication(context, "galrovex.app-secret");
        GalroVexConstants.APP_VERSION = GalroVexUtil.getMetaDataFromApplication(context, "galrovex.app-version");
        GalroVexConstants.APP_UPDATE = GalroVexUtil.getMetaDataBoolFromApplication(context, "galrovex.app-update");
        GalroVexConstants.IRONSOURCE_APP_KEY = GalroVexUtil.getMetaDataFromApplication(context, "ironSource.app-key");
        // Must be set before the sendMsgToGameObj calls below; otherwise the init result message
        // is silently dropped.
        GalroVexConstants.u3dGameObject = u3dGameObject;
        GalroVexConstants.u3dCallBack = u3dCallBack;
        // This check runs before INIT is set, so a failed start leaves INIT false and a later
        // GalroVexService.init call repeats the whole permission and init sequence.
        if (StringUtil.isEmpty(GalroVexConstants.APP_ID) || StringUtil.isEmpty(GalroVexConstants.APP_CHANNEL)) {
            LogAgent.warn("应用参数为空");
            GalroVexService.sendMsgToGameObj(JSONBuilder.buildRespJson(GalroVexConstants.U3D_RESP_ACTION_INIT, JSONBuilder.buildResultInfo(1, "galrovex_sdk配置参数为空或缺少")));
            return;
        }
        GalroVexConstants.INIT = true;
        //dbt渠道读取实际渠道
        if ("dbt".equals(GalroVexConstants.APP_CHANNEL)) {
            // The channel has already passed the check as "dbt", so the override can only replace
            // it with a non-empty DBT_CHANNEL value; an empty one keeps "dbt".
            String dbtChannel = GalroVexUtil.getMetaDataFromApplication(context, "DBT_CHANNEL");
            if (!StringUtil.isEmpty(dbtChannel)) {
                GalroVexConstants.APP_CHANNEL = dbtChannel;
            }
        }
        GalroVexConstants.DEVICE_ID = GalroVexUtil.getDeviceId(context);
        GalroVexConstants.PHONE_BRAND = GalroVexUtil.getPhoneBrand();
        GalroVexConstants.PHONE_MODEL = GalroVexUtil.getPhoneModel();
        GalroVexConstants.BUILD_VERSION = GalroVexUtil.getBuildVersion();
        // Width and height joined by an asterisk, for example 1080 and 2340 give "1080*2340".
        GalroVexConstants.SCREEN = GalroVexUtil.getWidth(context) + "*" + GalroVexUtil.getHeight(context);
        GalroVexConstants.PROVIDER = GalroVexUtil.getProvider(context);
        GalroVexConstants.VERSION_NAME = GalroVexUtil.getVersionName(context);
        GalroVexConstants.VERSION_CODE = GalroVexUtil.getVersionCode(context);
        GalroVexConstants.COUNTRY = GalroVexUtil.getCountry(context);
        GalroVexConstants.NETWORK = GalroVexUtil.getNetwork(context);
        GalroVexConstants.PKG_NAME = GalroVexUtil.getAppName(context);
        // Runs after VERSION_NAME and VERSION_CODE are read above; moving it earlier would
        // concatenate their empty defaults.
        if (StringUtil.isEmpty(GalroVexConstants.APP_VERSION)) {
            GalroVexConstants.APP_VERSION = GalroVexConstants.VERSION_NAME + GalroVexConstants.VERSION_CODE;
        }
        //处理用户
        GalroVexDao galroVexDao = GalroVexDao.getInstance(context);
        Hold<Integer, User> hold = galroVexDao.queryUser(GalroVexConstants.APP_ID);
        // The left value is a status code. 0 means a new user gets a fresh UUID and an install
        // report. 1 reuses the stored user and reports a start. 2 updates the stored user, keeping
        // its uuid and ipCountry, and reports an install. Any other value leaves
        // GalroVexConstants.user unset.
        if (hold.getLeft() == 0) {
            // Besides the UUID, only the app id and device country carry values; the other text
            // fields are saved as empty strings.
            User user = new User();
            user.setAppId(GalroVexConstants.APP_ID);
            user.setUuid(UUID.randomUUID().toString());
            user.setCountry(GalroVexConstants.COUNTRY);
            user.setIpCountry("");
            user.setClassify("");
            user.setName("");
            user.setParam("");
            galroVexDao.saveUser(user);
            GalroVexConstants.user = user;
            EventService.getInstance(context).reportInstall();
        } else if (hold.getLeft() == 1) {
            GalroVexConstants.user = hold.getRight();
            EventService.getInstance(context).reportStart();
        } else if (hold.getLeft() == 2) {
            // Changes the returned object in place, then saves it; classify, name and param are
            // cleared even if the stored record had values.
            User user = hold.getRight();
            user.setAppId(GalroVexConstants.APP_ID);
            user.setCountry(GalroVexConstants.COUNTRY);
            user.setClassify("");
            user.setName("");
            user.setParam("");
            galroVexDao.saveUser(user);
            GalroVexConstants.user = user;
            EventService.getInstance(context).reportInstall();
        }
        // Sent whatever the user status code was, including values outside 0 to 2 that leave the
        // user unset.
        GalroVexService.sendMsgToGameObj(JSONBuilder.buildRespJson(GalroVexConstants.U3D_RESP_ACTION_INIT, JSONBuilder.buildResultInfo(0, "galrovex_sdk初始化成功")));
        //振动初始化
        VibratorUtil.initVibrator(context);
        //升级服务
        if (GalroVexConstants.APP_UPDATE) {
            checkApkUpdate(activity);
        }
        // APP_AD_SERVICE is not read from metadata here, so the ad service starts only if the flag
        // was set to true before init ran.
        if (GalroVexConstants.APP_AD_SERVICE) {
            GalroVexAdService.getInstance().init(context);
        }
        //ironSource
        if (!StringUtil.isEmpty(GalroVexConstants.IRONSOURCE_APP_KEY)) {
            // Runs only when the ironSource.app-key metadata is present and non-empty; the key is
            // passed on to the module's init.
            initThirdAdService(activity);
        }
        LogAgent.info("初始化成功");
    }

    //检测更新
    private static void checkApkUpdate(Activity activity) {
        try {
            // The update class is looked up by name, so a build without it throws
            // ClassNotFoundException, which is caught and printed while init continues; the target
            // init is called on a fresh instance from the no-argument constructor.
            Class<?> clazz = Class.forName("cn.galrovex.update.GalroVexUpdateService");
            Method method = clazz.getDeclaredMethod("init", Activity.class);
            method.setAccessible(true);
            method.invoke(clazz.newInstance(), activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //初始化第三方广告服务
    private static void initThirdAdService(Activity activity) {
        try {
            Class<?> clazz = Class.forName("cn.galrovex.ad.GalroVexThirdAdService");
            // Same reflective pattern as checkApkUpdate, but the target init takes the activity
            // and the ironSource key as a String.
            Method method = clazz.getDeclaredMethod("init", Activity.class, String.class);
            method.setAccessible(true);
            method.invoke(clazz.newInstance(), activity, GalroVexConstants.IRONSOURCE_APP_KEY);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //申请权限
    protected static boolean applyPermission(Activity activity) {
        // Tests only the write permission but requests read and write together with request code
        // 1; returns false when a request was issued, since the answer arrives later through the
        // activity's permission callback, and true when write is already granted.
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            return false;
        }
        return true;
    }

    //兼容dbt权限申请
    private static void checkDbtSdk(Activity activity) {
        try {
            // Class.forName throws when the DBT SDK class is absent, so that case ends in the
            // catch block and only prints the exception.
            Class clazz = Class.forName("com.dbtsdk.common.DBTSDKConfigure");
            if (clazz == null) {
                return;
            }
            Method method = clazz.getDeclaredMethod("requestPermissions", Activity.class);
            method.setAccessible(true);
            method.invoke(clazz.newInstance(), activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
