/*
 * Serialises login attempts: begin hands out a numbered Request only when no other request is
 * active, startLogin lets each active request start its login once, and finish clears the active
 * slot. latest survives finish, so isLatest reports whether a later begin has since superseded a
 * request. Every method that touches the shared fields is synchronized on the gate.
 */
package com.tencent.qcloud.tuicore;

import java.util.Objects;

public final class LoginSessionGate {
    private long generation;
    private Request active;
    private Request latest;

    public static final class Request {
        public final long generation;
        public final int sdkAppId;
        public final String userId;
        private boolean loginStarted;

        private Request(long generation, int sdkAppId, String userId) {
            this.generation = generation;
            this.sdkAppId = sdkAppId;
            this.userId = userId;
        }
    }

    /**
     * True when a session is registered under a different non-zero app id, or when a non-empty
     * registered identifier differs from the requested user or app id. For example registered
     * (1400, "a") against request (1400, "b") needs logout, while registered (0, "") never does.
     */
    public static boolean requiresLogout(Request loginRequest, int registeredSdkAppId, String registeredIdentifier) {
        boolean hasIdentifier = registeredIdentifier != null && !registeredIdentifier.isEmpty();
        return (registeredSdkAppId != 0 && registeredSdkAppId != loginRequest.sdkAppId)
                || (hasIdentifier && (!Objects.equals(registeredIdentifier, loginRequest.userId)
                || registeredSdkAppId != loginRequest.sdkAppId));
    }

    public synchronized Request begin(int sdkAppId, String identifier) {
        // Returns null while a request is still active, so callers must check the result before
        // use.
        if (active != null) return null;
        Request request = new Request(++generation, sdkAppId, identifier);
        latest = request;
        active = request;
        return request;
    }

    public synchronized boolean isLatest(Request request) {
        return request != null && request == latest;
    }

    public synchronized boolean isActive(Request request) {
        return request != null && request == active;
    }

    public synchronized boolean startLogin(Request request) {
        // A finished request is no longer active, so it cannot start a second time.
        if (!isActive(request) || request.loginStarted) return false;
        request.loginStarted = true;
        return true;
    }

    public synchronized boolean finish(Request request) {
        if (!isActive(request)) return false;
        active = null;
        return true;
    }
}
