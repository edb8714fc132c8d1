/*
 * Plain Serializable holder with public fields, read and written directly, so it can be passed in
 * Intent extras.
 */
package com.chen.apilibrary.bean;

import java.io.Serializable;

/**
 * A server ID (tenant code) that login, registration and password reset send, with its note.
 */
public class ServerIdBean implements Serializable {
    public String id;
    public String serverId;
    public String serverName;
}
