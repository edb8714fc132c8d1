// Replaces the IM SDK (com.tencent.imsdk): the payload of a custom message.
package com.tencent.imsdk.v2;

import java.io.Serializable;

public class V2TIMCustomElem implements Serializable {
    byte[] data;
    String description;
    byte[] extension;

    V2TIMCustomElem(byte[] data, String description, byte[] extension) {
        this.data = data;
        this.description = description;
        this.extension = extension;
    }

    public byte[] getData() {
        return data;
    }

    public String getDescription() {
        return description;
    }

    /** Free bytes beside the data; the code puts its schema tag here. */
    public byte[] getExtension() {
        return extension;
    }
}
