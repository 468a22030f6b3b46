/*
 * Collects runtime permission names, a listener and an optional config through chained setters. It
 * then hands them to GalroVexPermissionFragment, which starts on the stored activity. getInstance
 * returns a new object on each call, so settings are never shared between checks.
 */
package cn.galrovex.basic.permission;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class GalroVexPermissionUtils {
    private Activity activity;
    private List<String> permissions = new ArrayList<>();
    private GalroVexPermissionListener galroVexPermissionListener;
    private GalroVexPermissionConfig galroVexPermissionConfig;

    private GalroVexPermissionUtils(Activity activity) {
        this.activity = activity;
    }

    //获取动态权限对象
    public static GalroVexPermissionUtils getInstance(Activity activity) {
        return new GalroVexPermissionUtils(activity);
    }

    //添加需要被验证是否开启的动态权限
    public GalroVexPermissionUtils addPermission(String permission) {
        // Duplicates are skipped, so each permission name appears in the request at most once, in
        // the order first added.
        if (permissions.contains(permission)) {
            return this;
        } else {
            permissions.add(permission);
        }
        return this;
    }

    //设置动态权限配置
    public GalroVexPermissionUtils setGalroVexPermissionConfig(GalroVexPermissionConfig permissionConfig) {
        this.galroVexPermissionConfig = permissionConfig;
        return this;
    }

    //设置动态权限校验后的回调
    public GalroVexPermissionUtils setGalroVexPermissionListener(GalroVexPermissionListener permissionListener) {
        this.galroVexPermissionListener = permissionListener;
        return this;
    }

    //开始验证
    public void startCheckPermission() {
        // Listener and config are passed as they stand, so either is null if its setter was never
        // called.
        GalroVexPermissionFragment.newInstance(permissions.toArray(new String[permissions.size()]), galroVexPermissionListener, galroVexPermissionConfig).start(activity);
    }
}
