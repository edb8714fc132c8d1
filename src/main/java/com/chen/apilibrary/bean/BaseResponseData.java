/*
 * Plain holder of the four envelope fields; each setter stores its value as given. Nothing here
 * checks the code, so the success rule is applied by whoever reads getCode. data is typed Object,
 * so its shape depends on the call that produced it.
 */
package com.chen.apilibrary.bean;

/**
 * The server's envelope: {code, msg, data, resetToken}. A missing code or "200" means success.
 */
public class BaseResponseData {
    private String code;
    private String msg;
    private Object data;
    private String resetToken;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public String getResetToken() {
        return resetToken;
    }

    public void setResetToken(String resetToken) {
        this.resetToken = resetToken;
    }
}
