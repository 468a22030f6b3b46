/*
 * A plain holder of seven text fields with getters and setters and no checks, so any field may be
 * null. GalroVexDao.saveUser and updateUser write it, and queryUser returns it as the right side
 * of a Hold. HelpersTest shows that a query for an app with no row of its own returns a User with
 * the requested app id and the stored uuid and ipCountry, and with country left null.
 */
package cn.galrovex.basic.db;

/**
 * The user record kept in the sy_user table.
 */
public class User {

    private String appId;
    private String uuid;
    private String country;
    private String ipCountry;
    private String classify;
    private String name;
    private String param;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getIpCountry() {
        return ipCountry;
    }

    public void setIpCountry(String ipCountry) {
        this.ipCountry = ipCountry;
    }

    public String getClassify() {
        return classify;
    }

    public void setClassify(String classify) {
        this.classify = classify;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }
}
