/*
 * Checks how GroupInputMute combines a group-wide mute, the member's role and a personal mute end
 * time into the input's mode, with times in seconds and the remaining time in milliseconds. The
 * WQGroupMute helpers that decide permanence and the muted state of an end timestamp are checked
 * alongside.
 */
package com.tencent.qcloud.tuikit.tuichat.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tencent.qcloud.tuikit.timcommon.util.WQGroupMute;
import com.tencent.qcloud.tuikit.tuichat.util.GroupInputMute.Mode;

import org.junit.Test;

public class GroupInputMuteTest {
    @Test
    public void aPersonalMuteBindsEveryoneWhileTheGroupMuteSparesManagers() {
        GroupInputMute mute = new GroupInputMute();
        mute.setAllMuted(true);
        // With the whole group muted, role 200 stays muted while role 300 is spared.
        mute.setRole(200);
        assertEquals(Mode.ALL_MUTED, mute.evaluate(1000));
        mute.setRole(300);
        assertEquals(Mode.NONE, mute.evaluate(1000));
        // A 90-second mute from second 1000 ends at 1090: second 1089 is still muted, and the
        // remaining time at 1000 is 90 × 1000 = 90000 ms.
        mute.applyMuteDuration(90, 1000);
        assertEquals(Mode.SELF_MUTED, mute.evaluate(1089));
        assertEquals(90_000L, mute.millisUntilMuteEnds(1000));
        assertEquals(Mode.NONE, mute.evaluate(1090));
        // With no mute pending the remaining time is -1.
        assertEquals(-1L, mute.millisUntilMuteEnds(1090));
    }

    @Test
    public void aPermanentMuteNeverEndsAndZeroLiftsIt() {
        GroupInputMute mute = new GroupInputMute();
        // A permanent mute stays in force at the current clock and reports -1 because it has no
        // end.
        mute.applyMuteDuration(WQGroupMute.PERMANENT_SECONDS, 1000);
        assertEquals(Mode.SELF_MUTED, mute.evaluate(System.currentTimeMillis() / 1000));
        assertEquals(-1L, mute.millisUntilMuteEnds(1000));
        // A zero duration lifts the mute.
        mute.applyMuteDuration(0, 1000);
        assertEquals(Mode.NONE, mute.evaluate(0));
        // 4294967295 counts as a permanent duration.
        assertTrue(WQGroupMute.isPermanentDuration(4294967295L));
        // isMuted takes an end time in seconds: one 60 seconds ahead is muted and 0 is not.
        assertTrue(WQGroupMute.isMuted(System.currentTimeMillis() / 1000 + 60));
        assertFalse(WQGroupMute.isMuted(0));
    }
}
