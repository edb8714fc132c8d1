// Replaces the IM SDK (com.tencent.imsdk): a sticker message's index and data.
package com.tencent.imsdk.v2;

import java.io.Serializable;

public class V2TIMFaceElem implements Serializable {
    int index;
    byte[] data;

    V2TIMFaceElem(int index, byte[] data) {
        this.index = index;
        this.data = data;
    }

    public int getIndex() {
        return index;
    }

    public byte[] getData() {
        return data;
    }
}
