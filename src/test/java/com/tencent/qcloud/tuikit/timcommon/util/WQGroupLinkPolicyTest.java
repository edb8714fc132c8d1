/*
 * Checks that WQGroupLinkPolicy keeps a group's link permission separately for each signed-in
 * account, and how it reads raw permission values. signIn and tearDown drive TUILogin against the
 * in-process IMServer, and the main looper is idled after each so that the asynchronous login or
 * logout has finished before the policy is read.
 */
package com.tencent.qcloud.tuikit.timcommon.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.tencent.qcloud.tuicore.TUILogin;
import com.tencent.qcloud.tuikit.timcommon.util.WQGroupLinkPolicy.State;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WQGroupLinkPolicyTest {
    /**
     * Logs out first so the following login switches accounts cleanly; the user signature comes
     * from IMServer.genUserSig with a 3600-second lifetime.
     */
    private static void signIn(String user) {
        TUILogin.logout(null);
        TUILogin.login(RuntimeEnvironment.getApplication(), 1400000001, user, com.tencent.imsdk.v2.IMServer.get().genUserSig(user, 3600), null);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Signs out after each test so that no account's stored state carries into the next test.
     */
    @After
    public void tearDown() {
        TUILogin.logout(null);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aGroupsLinkPermissionIsKeptPerAccountAndOnlyKnownValuesCount() {
        signIn("alice");
        assertEquals(State.UNKNOWN, WQGroupLinkPolicy.get("g1"));
        WQGroupLinkPolicy.store("g1", false);
        assertEquals(State.DENIED, WQGroupLinkPolicy.get("g1"));
        // Bob has no stored value for g1, so Alice's DENIED is not visible to him, and his ALLOWED
        // does not overwrite hers.
        signIn("bob");
        assertEquals(State.UNKNOWN, WQGroupLinkPolicy.get("g1"));
        WQGroupLinkPolicy.store("g1", true);
        signIn("alice");
        assertEquals(State.DENIED, WQGroupLinkPolicy.get("g1"));

        // String values are trimmed, 2 reads as DENIED, and a Double 1.0 is UNKNOWN because only
        // the integer and string forms count.
        assertEquals(State.ALLOWED, WQGroupLinkPolicy.fromValue(" 1 "));
        assertEquals(State.DENIED, WQGroupLinkPolicy.fromValue(2));
        assertEquals(State.UNKNOWN, WQGroupLinkPolicy.fromValue(1.0));
        // A blank first argument makes lookupAppId fall back to the second.
        assertEquals("g1", WQGroupLinkPolicy.lookupAppId("  ", "g1"));
    }
}
