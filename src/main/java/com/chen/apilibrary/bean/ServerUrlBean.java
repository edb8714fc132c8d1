/*
 * Plain Serializable holder with public, mutable fields read and written directly; delay starts at
 * 0, the unknown value.
 */
package com.chen.apilibrary.bean;

import java.io.Serializable;

/**
 * One API route: its id, display name and base URL, whether it belongs to the default list, and
 * the last measured delay in milliseconds (0 unknown, negative unreachable).
 */
public class ServerUrlBean implements Serializable {
    public String id;
    public String name;
    public String url;
    public boolean isDefault;
    public long delay;
}
