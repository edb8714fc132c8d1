/*
 * Four mutable string fields of a contact card with no logic of their own; being Serializable, the
 * object can go through Java object serialization.
 */
package com.tencent.qcloud.tuikit.tuichat.bean.message;

import java.io.Serializable;

/**
 * Payload of a contact card custom message, read by CardMessageBean from the custom element's JSON.
 */
public class CardMessage implements Serializable {
    public String headUrl;
    public String name;
    public String uniqueId;
    public String userId;
}
