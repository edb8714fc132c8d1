// Replaces the IM SDK (com.tencent.imsdk): the push title and text sent with a message.
package com.tencent.imsdk.v2;

import java.io.Serializable;

public class V2TIMOfflinePushInfo implements Serializable {
    String title;
    String desc;
    byte[] ext;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public byte[] getExt() {
        return ext;
    }

    public void setExt(byte[] ext) {
        this.ext = ext;
    }
}
