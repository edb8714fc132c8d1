/*
 * Immutable: the type is set once in the constructor, and receivers compare it to tell events
 * apart.
 */
package com.chen.apilibrary.bean;

/**
 * Event posted on the event bus; type names what happened (for example "refresh_server_url").
 */
public class MessageEvent {
    public final String type;

    public MessageEvent(String type) {
        this.type = type;
    }
}
