// Replaces the IM SDK (com.tencent.imsdk): an official account's id, owner and custom data.
package com.tencent.imsdk.v2;

import java.io.Serializable;

public class V2TIMOfficialAccountInfo implements Serializable {
    String officialAccountID;
    String ownerUserID;
    String customData;

    public String getOfficialAccountID() {
        return officialAccountID;
    }

    public String getOwnerUserID() {
        return ownerUserID;
    }

    /** JSON text, e.g. {"buttons":[{"text":..,"type":..,"value":..}]}. */
    public String getCustomData() {
        return customData;
    }
}
