package app.trade;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.format.DateTimeParseException;
import java.util.Date;
import java.util.Locale;

/** The service's times: ISO-8601 with an offset ("2024-05-01T08:00:00Z", "...+08:00"). */
public final class TimeFormat {

    private TimeFormat() {
    }

    /** Epoch millis, or -1 when the text is missing or not such a time. */
    public static long parseIsoTime(String text) {
        if (text == null || text.trim().isEmpty()) {
            return -1L;
        }
        String trimmed = text.trim();
        try {
            return OffsetDateTime.parse(trimmed).toInstant().toEpochMilli();
        } catch (DateTimeParseException e) {
            try {
                return Instant.parse(trimmed).toEpochMilli();
            } catch (DateTimeParseException ignored) {
                return -1L;
            }
        }
    }

    /** The time in the device's zone as "yyyy-MM-dd HH:mm:ss", or "" when it can't be read. */
    public static String formatTime(String isoTime) {
        long millis = parseIsoTime(isoTime);
        if (millis <= 0L) {
            return "";
        }
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
    }
}
