/*
 * Tests GroupExpiryCheck in two parts: the static parsers that turn a deadline text and the
 * current time into a status with late flags, and an instance that tracks one lookup at a time
 * through its stages. A Request from begin has to pass the business lookup before the SDK recheck,
 * and any newer begin, or cancel, makes older requests unable to act.
 */
package com.tencent.qcloud.tuikit.tuichat.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tencent.qcloud.tuikit.tuichat.util.GroupExpiryCheck.Result;
import com.tencent.qcloud.tuikit.tuichat.util.GroupExpiryCheck.Status;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.junit.Test;

public class GroupExpiryCheckTest {
    /**
     * One day in milliseconds.
     */
    private static final long DAY = 86_400_000L;

    /**
     * Parses the deadline in the JVM's default time zone with US locale.
     */
    private static long at(String text) throws Exception {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(text).getTime();
    }

    @Test
    public void aDeadlineIsActiveUntilItPassesThenFlagsADayAndAWeekLate() throws Exception {
        String deadline = "2026-03-01 12:00:00";
        long due = at(deadline);
        // At the deadline itself the status is still ACTIVE.
        assertEquals(Status.ACTIVE, GroupExpiryCheck.evaluate(deadline, due).status);
        // Exactly one day late is EXPIRED but not yet over a day; one millisecond more sets
        // expiredOverDay, and seven days plus one millisecond sets expiredOverWeek.
        Result late = GroupExpiryCheck.evaluate(deadline, due + DAY);
        assertEquals(Status.EXPIRED, late.status);
        assertFalse(late.expiredOverDay);
        Result dayLate = GroupExpiryCheck.evaluate(deadline, due + DAY + 1);
        assertTrue(dayLate.expiredOverDay);
        assertFalse(dayLate.expiredOverWeek);
        assertTrue(GroupExpiryCheck.evaluate(deadline, due + 7 * DAY + 1).expiredOverWeek);
    }

    @Test
    public void noDeadlineIsUnlimitedUntilConfirmedAndOddShapesAreUnknown() {
        // A blank deadline means no limit, while evaluateConfirmed with null gives UNKNOWN.
        assertEquals(Status.NOT_LIMITED, GroupExpiryCheck.evaluate(" ", 0).status);
        assertEquals(Status.UNKNOWN, GroupExpiryCheck.evaluateConfirmed(null, 0).status);
        // A leading space and month 13 both make the deadline UNKNOWN instead of being trimmed or
        // rolled over.
        assertEquals(Status.UNKNOWN, GroupExpiryCheck.evaluate(" 2026-03-01 12:00:00", 0).status);
        assertEquals(Status.UNKNOWN, GroupExpiryCheck.evaluate("2026-13-01 12:00:00", 0).status);
        // describeFormat names the shape of the text, a trailing space giving PADDED_DATE_TIME and
        // bare digits NUMERIC.
        assertEquals("PADDED_DATE_TIME", GroupExpiryCheck.describeFormat("2026-03-01 12:00:00 "));
        assertEquals("NUMERIC", GroupExpiryCheck.describeFormat("1767225600"));
    }

    @Test
    public void aLookupAdvancesInOrderAndAStaleOneCannotActOrEndTheNewOne() {
        GroupExpiryCheck check = new GroupExpiryCheck();
        GroupExpiryCheck.Request first = check.begin(1, "me", "g1");
        // A second begin for the same account and group while the first is pending returns null.
        assertNull(check.begin(1, "me", "g1"));
        // The SDK recheck is refused until the business lookup has begun, and the business lookup
        // can begin only once.
        assertFalse(check.beginSdkRecheck(first));
        assertTrue(check.beginBusinessLookup(first));
        assertFalse(check.beginBusinessLookup(first));
        assertTrue(check.beginSdkRecheck(first));
        assertTrue(check.isSdkLookupCurrent(first, true));

        // Beginning g2 makes the g1 request stale: it is no longer current and cannot finish.
        GroupExpiryCheck.Request second = check.begin(1, "me", "g2");
        assertFalse(check.isCurrent(first, 1, "me", "g1"));
        assertFalse(check.finish(first));
        assertTrue(check.isCurrent(second, 1, "me", "g2"));
        // isLatest compares the account too, so another user ID fails even for the newest request.
        assertFalse(check.isLatest(second, 1, "other", "g2"));
        assertTrue(check.finish(second));
        // A finished request stays the latest until cancel clears it.
        assertTrue(check.isLatest(second, 1, "me", "g2"));
        check.cancel();
        assertFalse(check.isLatest(second, 1, "me", "g2"));
    }
}
