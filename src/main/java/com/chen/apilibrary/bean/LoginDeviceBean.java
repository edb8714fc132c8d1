/*
 * Plain holder of one device record with a getter and setter per field. Nothing here splits
 * loginDeviceType or parses lastLoginTime. A reader that needs the platform splits on '#' and
 * takes the second part, e.g. "Phone#Android" gives "Android".
 */
package com.chen.apilibrary.bean;

/**
 * One login-device record: the device id, "name#Android|iOS|PC|WEB[#pad]" and the last login time
 * ("yyyy-MM-dd HH:mm:ss").
 */
public class LoginDeviceBean {
    private String deviceId;
    private String loginDeviceType;
    private String lastLoginTime;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getLoginDeviceType() {
        return loginDeviceType;
    }

    public void setLoginDeviceType(String loginDeviceType) {
        this.loginDeviceType = loginDeviceType;
    }

    public String getLastLoginTime() {
        return lastLoginTime;
    }

    public void setLastLoginTime(String lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }
}
