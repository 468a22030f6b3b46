/*
 * Receives a permission check's result: success, or three arrays grouping the permissions not
 * granted.
 */
package cn.galrovex.basic.permission;

public interface GalroVexPermissionListener {
    /**
     * 指定包含敏感权限时的回调方法
     */
    void requestFail(String[] needRequestPermissionList, String[] refusePermissionList, String[] refuseForeverPermissionList);

    /**
     * 敏感权限已经选择全部开启
     */
    void requestSuccess();
}
