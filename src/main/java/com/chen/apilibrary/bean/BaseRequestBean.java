/*
 * Parameters go into one HashMap, so a repeated key keeps only its last value and insertion order
 * is not kept. getBody returns that same map, not a copy.
 */
package com.chen.apilibrary.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * Request parameters, collected one by one and sent as the JSON body (or the query map of a GET).
 */
public class BaseRequestBean {
    private final Map<String, Object> body = new HashMap<>();

    public BaseRequestBean addParams(String key, Object value) {
        body.put(key, value);
        return this;
    }

    public Map<String, Object> getBody() {
        return body;
    }
}
