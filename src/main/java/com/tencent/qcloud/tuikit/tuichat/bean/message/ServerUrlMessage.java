/*
 * Three mutable string fields, a server's name, address and type, with no logic of their own,
 * Serializable for Java object serialization.
 */
package com.tencent.qcloud.tuikit.tuichat.bean.message;

import java.io.Serializable;

/**
 * Payload of a server line custom message, read by ServerUrlMessageBean from the custom element's
 * JSON.
 */
public class ServerUrlMessage implements Serializable {
    public String serverName;
    public String serverUrl;
    public String type;
}
