package app.trade;

import java.util.TimeZone;

/** The wallet's month summaries follow China time. */
public final class TimeZones {
    public static final TimeZone GMT8 = TimeZone.getTimeZone("GMT+08:00");

    private TimeZones() {
    }
}
