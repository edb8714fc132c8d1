// Replaces the IM SDK (com.tencent.imsdk): the text of a text message.
package com.tencent.imsdk.v2;

import java.io.Serializable;

public class V2TIMTextElem implements Serializable {
    String text;

    V2TIMTextElem(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
