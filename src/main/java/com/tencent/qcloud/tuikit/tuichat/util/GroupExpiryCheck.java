package com.tencent.qcloud.tuikit.tuichat.util;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

/**
 * Evaluates group expiry times and tracks which expiry lookup is current.
 */
public final class GroupExpiryCheck {

    public enum Status {
        NOT_LIMITED,
        ACTIVE,
        EXPIRED,
        UNKNOWN
    }

    /**
     * A lookup advances SDK, then BUSINESS, then SDK_RECHECK; each step requires the one before.
     */
    public enum Stage {
        SDK,
        BUSINESS,
        SDK_RECHECK
    }

    /** Describe only the recognized local data shape; ids and time values stay out of it. */
    public static String describeFormat(String raw) {
        if (raw == null) {
            return "MISSING";
        }
        String trimmed = raw.trim();
        if (trimmed.isEmpty()) {
            return "EMPTY";
        }
        if ("null".equalsIgnoreCase(trimmed)) {
            return "NULL_LITERAL";
        }
        if (trimmed.matches("[0-9]{4}-[0-9]{2}-[0-9]{2} [0-9]{2}:[0-9]{2}:[0-9]{2}")) {
            // Matching only after trimming means surrounding whitespace, which evaluate() reports
            // as UNKNOWN.
            return trimmed.equals(raw) ? "EXPECTED_DATE_TIME" : "PADDED_DATE_TIME";
        }
        if (trimmed.matches("[0-9]{4}-[0-9]{2}-[0-9]{2}T.+")) {
            return "ISO_DATE_TIME";
        }
        if (trimmed.matches("-?[0-9]+")) {
            return "NUMERIC";
        }
        return "UNSUPPORTED";
    }

    public static final class Result {
        public final Status status;
        /** Time has passed the effective group deadline plus one week. */
        public final boolean expiredOverWeek;
        /** Time has passed the effective group deadline plus one day. */
        public final boolean expiredOverDay;

        /**
         * Results built here carry no over-week or over-day flag.
         */
        public Result(Status status) {
            this(status, false);
        }

        /** @param expiredOverWeek whether the effective deadline plus one week has passed
         *  @param expiredOverDay  whether the effective deadline plus one day has passed
         */
        private Result(Status status, boolean expiredOverWeek, boolean expiredOverDay) {
            this.status = status;
            this.expiredOverWeek = expiredOverWeek;
            this.expiredOverDay = expiredOverDay;
        }

        private Result(Status status, boolean expiredOverWeek) {
            this(status, expiredOverWeek, false);
        }
    }

    /** One expiry lookup for a group entry, with the stage it has reached. */
    public static final class Request {
        public final String groupId;
        private final int sdkAppId;
        private final String account;
        private Stage stage = Stage.SDK;

        private Request(int sdkAppId, String account, String groupId) {
            this.sdkAppId = sdkAppId;
            this.account = account;
            this.groupId = groupId;
        }

        public boolean matches(int appId, String currentAccount, String currentGroupId) {
            return sdkAppId == appId
                    && Objects.equals(account, currentAccount)
                    && Objects.equals(groupId, currentGroupId);
        }
    }

    /**
     * active is the lookup in flight; latest is the last one begun and stays set after finish(),
     * so isLatest can still accept its result.
     */
    private Request active;
    private Request latest;

    /** Returns null when a lookup for the same entry is already active. */
    public Request begin(int sdkAppId, String account, String groupId) {
        // A different entry replaces both fields, so callbacks of the older lookup fail isCurrent
        // and isLatest.
        if (active != null && active.matches(sdkAppId, account, groupId)) {
            return null;
        }
        Request request = new Request(sdkAppId, account, groupId);
        active = request;
        latest = request;
        return request;
    }

    public boolean isCurrent(Request request, int sdkAppId, String account, String groupId) {
        return active == request && request != null && request.matches(sdkAppId, account, groupId);
    }

    public boolean isLatest(Request request, int sdkAppId, String account, String groupId) {
        return latest == request && request != null && request.matches(sdkAppId, account, groupId);
    }

    /**
     * Only the active lookup at its SDK stage may advance; a stale or already advanced request is
     * refused.
     */
    public boolean beginBusinessLookup(Request request) {
        if (!isSdkLookupCurrent(request, false)) {
            return false;
        }
        request.stage = Stage.BUSINESS;
        return true;
    }

    public boolean beginSdkRecheck(Request request) {
        if (!isBusinessLookupCurrent(request)) {
            return false;
        }
        request.stage = Stage.SDK_RECHECK;
        return true;
    }

    public boolean isSdkLookupCurrent(Request request, boolean recheck) {
        return request != null && active == request
                && request.stage == (recheck ? Stage.SDK_RECHECK : Stage.SDK);
    }

    public boolean isBusinessLookupCurrent(Request request) {
        return request != null && active == request && request.stage == Stage.BUSINESS;
    }

    /** Ends the lookup only if it is still the active one. */
    public boolean finish(Request request) {
        // A superseded request cannot clear the lookup that replaced it.
        if (request == null || active != request) {
            return false;
        }
        active = null;
        return true;
    }

    /**
     * Clearing latest too means no earlier lookup's result is accepted afterwards.
     */
    public void cancel() {
        active = null;
        latest = null;
    }

    /**
     * Evaluates the deadline carried by group profile data.
     *
     * @param expireDineSeconds group expiry time formatted as {@code yyyy-MM-dd HH:mm:ss}
     * @param currentTime       current wall-clock time as epoch-millis
     */
    public static Result evaluate(String expireDineSeconds, long currentTime) {
        // A missing or whitespace-only deadline means the group has no time limit.
        if (expireDineSeconds == null || expireDineSeconds.trim().isEmpty()) {
            return new Result(Status.NOT_LIMITED);
        }
        // The regex rejects padding and other shapes; strict parsing below then rejects impossible
        // values such as a month of 13.
        if (!expireDineSeconds.matches("[0-9]{4}-[0-9]{2}-[0-9]{2} [0-9]{2}:[0-9]{2}:[0-9]{2}")) {
            return new Result(Status.UNKNOWN);
        }
        // A fresh formatter per call avoids sharing SimpleDateFormat, which is not thread-safe.
        // The text is read in the device's default time zone.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        formatter.setLenient(false);
        ParsePosition position = new ParsePosition(0);
        Date parsed = formatter.parse(expireDineSeconds, position);
        // The parse must consume the whole string, or the value is UNKNOWN.
        if (parsed == null || position.getIndex() != expireDineSeconds.length()) {
            return new Result(Status.UNKNOWN);
        }
        long expiryMillis = parsed.getTime();
        // 604800000 ms is 7 × 86400000 ms, one week. Comparisons are strict, so a deadline exactly
        // one week or one day past does not set the flag.
        boolean overWeek = expiryMillis < currentTime - 604800000L;
        boolean overDay = expiryMillis < currentTime - 86400000L;
        // A deadline equal to now still counts as ACTIVE.
        return new Result(expiryMillis < currentTime ? Status.EXPIRED : Status.ACTIVE,
                overWeek, overDay);
    }

    public static Result evaluateConfirmed(String expireDineSeconds, long currentTime) {
        Result result = evaluate(expireDineSeconds, currentTime);
        // Here a missing or empty deadline gives UNKNOWN instead of NOT_LIMITED; other results
        // pass through.
        return result.status == Status.NOT_LIMITED ? new Result(Status.UNKNOWN) : result;
    }

}
