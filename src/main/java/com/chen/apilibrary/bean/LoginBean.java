/*
 * Plain holder of a login answer, read through one getter per field and written through matching
 * setters. Field and accessor names mirror each other exactly, including access_token with
 * getAccess_token and setAccess_token. imAppid is a String here, while the stored User keeps
 * imAppId as an int. It must therefore be parsed before an account is built from this bean.
 */
package com.chen.apilibrary.bean;

/**
 * The data of a login answer: the IM app id, account and UserSig, the HTTP token and the profile.
 */
public class LoginBean {
    private String imAppid;
    private String accid;
    /**
     * token and access_token are kept as given; this class neither picks one nor fills one from
     * the other.
     */
    private String token;
    private String access_token;
    private String avatar;
    private String nickName;
    private String appid;
    private String phonenumber;
    private String email;

    public String getImAppid() {
        return imAppid;
    }

    public void setImAppid(String imAppid) {
        this.imAppid = imAppid;
    }

    public String getAccid() {
        return accid;
    }

    public void setAccid(String accid) {
        this.accid = accid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getPhonenumber() {
        return phonenumber;
    }

    public void setPhonenumber(String phonenumber) {
        this.phonenumber = phonenumber;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
