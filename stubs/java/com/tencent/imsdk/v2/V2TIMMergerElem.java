// Replaces the IM SDK (com.tencent.imsdk): a merged forward of several messages.
package com.tencent.imsdk.v2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class V2TIMMergerElem implements Serializable {
    String title;
    List<String> abstractList;
    ArrayList<V2TIMMessage> messages;

    public String getTitle() {
        return title;
    }

    public List<String> getAbstractList() {
        return abstractList;
    }

    /**
     * Always false in this stub; the SDK reports forwards nested too deep.
     */
    public boolean isLayersOverLimit() {
        return false;
    }

    /** Hands back the forwarded messages, oldest first. */
    public void downloadMergerMessage(V2TIMValueCallback<List<V2TIMMessage>> callback) {
        List<V2TIMMessage> list = new ArrayList<>(messages);
        IMServer.post(() -> callback.onSuccess(list));
    }
}
