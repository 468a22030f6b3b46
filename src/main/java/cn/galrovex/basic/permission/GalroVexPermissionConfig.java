/*
 * Holds one flag saying whether every requested runtime permission must be granted. It is
 * Parcelable, so it can be passed inside a Bundle or Intent.
 */
package cn.galrovex.basic.permission;

import android.os.Parcel;
import android.os.Parcelable;

//动态权限配置类
public class GalroVexPermissionConfig implements Parcelable {

    //是否需要用户手动授予定义的所有的动态权限
    private boolean forceAllPermissionsGranted;

    public GalroVexPermissionConfig() {}

    protected GalroVexPermissionConfig(Parcel in) {
        // Reads the flag back as one byte, in the order writeToParcel wrote it; any nonzero value
        // means true.
        forceAllPermissionsGranted = in.readByte() != 0;
    }

    //设置是否需要用户手动开启定义的所有动态权限
    public void setForceAllPermissionsGranted(boolean forceAllPermissionsGranted) {
        this.forceAllPermissionsGranted = forceAllPermissionsGranted;
    }

    //判断用户是否需要手动开启动态权限
    public boolean isForceAllPermissionsGranted() {
        return forceAllPermissionsGranted;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Encoded as 1 or 0 in a single byte; any new field must be written here and read in the
        // constructor in the same order.
        dest.writeByte((byte) (forceAllPermissionsGranted ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GalroVexPermissionConfig> CREATOR = new Creator<GalroVexPermissionConfig>() {
        @Override
        public GalroVexPermissionConfig createFromParcel(Parcel in) {
            return new GalroVexPermissionConfig(in);
        }

        @Override
        public GalroVexPermissionConfig[] newArray(int size) {
            return new GalroVexPermissionConfig[size];
        }
    };

}
