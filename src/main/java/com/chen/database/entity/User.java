/*
 * Public mutable fields mirror the user table column for column, and UserDao reads and writes them
 * by those names. withoutPassword builds a field-by-field copy with an empty password and leaves
 * this object unchanged. Any field added to User must also be copied there, or the copy loses it.
 */
package com.chen.database.entity;

import java.io.Serializable;

/**
 * A stored login account (table "user"): the IM app id, account and UserSig, the HTTP token, the
 * profile shown in the account lists, and what the login form needs to sign in again.
 */
public class User implements Serializable {
    /**
     * 0 until UserDao.insert writes back the generated id.
     */
    public long id;
    public int imAppId;
    public String imId;
    public String imUserSig;
    public String httpToken;
    public String icon;
    public String name;
    public String userId;
    public String serviceId;
    public String loginName;
    public String loginPassword;
    public int loginType;
    public String userPhone;
    public String userEmail;

    /**
     * A copy for the database: passwords are not stored there.
     */
    public User withoutPassword() {
        User copy = new User();
        copy.id = id;
        copy.imAppId = imAppId;
        copy.imId = imId;
        copy.imUserSig = imUserSig;
        copy.httpToken = httpToken;
        copy.icon = icon;
        copy.name = name;
        copy.userId = userId;
        copy.serviceId = serviceId;
        copy.loginName = loginName;
        copy.loginPassword = "";
        copy.loginType = loginType;
        copy.userPhone = userPhone;
        copy.userEmail = userEmail;
        return copy;
    }
}
