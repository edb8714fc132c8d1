/*
 * Plain data holder for eleven String fields describing a user's login, search and device settings
 * plus several identifiers. Each field is exposed through a matching getter and setter, with no
 * validation and no defaults, so every field stays null until it is set.
 */
package com.calviro.im.bean;

public class UserSettingInfo {
    /**
     * The flag-like settings are held as Strings rather than booleans, so whatever value a caller
     * sets is kept exactly as given, without parsing.
     */
    private String codeLogin;
    private String phoneSearch;
    private String cardSearch;
    private String qrSearch;
    private String appSearch;
    private String deviceStatus;
    private String accid;
    private String phonenumber;
    private String email;
    private String appid;
    private String userId;

    public String getCodeLogin() {
        return this.codeLogin;
    }

    /**
     * The setters overwrite the value without any checks, so null or empty strings are accepted
     * and returned unchanged by the getters.
     */
    public void setCodeLogin(String codeLogin) {
        this.codeLogin = codeLogin;
    }

    public String getPhoneSearch() {
        return this.phoneSearch;
    }

    public void setPhoneSearch(String phoneSearch) {
        this.phoneSearch = phoneSearch;
    }

    public String getCardSearch() {
        return this.cardSearch;
    }

    public void setCardSearch(String cardSearch) {
        this.cardSearch = cardSearch;
    }

    public String getQrSearch() {
        return this.qrSearch;
    }

    public void setQrSearch(String qrSearch) {
        this.qrSearch = qrSearch;
    }

    public String getAppSearch() {
        return this.appSearch;
    }

    public void setAppSearch(String appSearch) {
        this.appSearch = appSearch;
    }

    public String getDeviceStatus() {
        return this.deviceStatus;
    }

    public void setDeviceStatus(String deviceStatus) {
        this.deviceStatus = deviceStatus;
    }

    public String getAccid() {
        return this.accid;
    }

    public void setAccid(String accid) {
        this.accid = accid;
    }

    public String getPhonenumber() {
        return this.phonenumber;
    }

    public void setPhonenumber(String phonenumber) {
        this.phonenumber = phonenumber;
    }

    public String getEmail() {
        return this.email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAppid() {
        return this.appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getUserId() {
        return this.userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

}
