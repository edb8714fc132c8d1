/*
 * Checks NoticeAccounts.trusts, which decides whether a sender account is a trusted notice account
 * given a configured set, an expected app value and the actual app value.
 */
package com.tencent.qcloud.tuikit.timcommon.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Set;

import org.junit.Test;

public class NoticeAccountsTest {
    @Test
    public void onlyConfiguredAccountsOfTheExpectedAppAreTrustedAndTheDefaultWithoutConfiguration() {
        // With no configured set, only DEFAULT_NOTICE_ACCOUNT is trusted.
        assertTrue(NoticeAccounts.trusts(null, null, "5", NoticeAccounts.DEFAULT_NOTICE_ACCOUNT));
        assertFalse(NoticeAccounts.trusts(null, null, "5", "10002"));
        Set<String> trusted = NoticeAccounts.trusted("n1", "");
        assertTrue(NoticeAccounts.trusts(trusted, "", "5", "n1"));
        // Once a set is configured, the default account is no longer trusted.
        assertFalse(NoticeAccounts.trusts(trusted, "", "5", NoticeAccounts.DEFAULT_NOTICE_ACCOUNT));
        assertTrue(NoticeAccounts.trusts(NoticeAccounts.trusted("n1", "w1"), "5", "5", "w1"));
        // A trusted account is refused when the expected app value "5" differs from the actual
        // "6", and an empty account is never trusted.
        assertFalse(NoticeAccounts.trusts(trusted, "5", "6", "n1"));
        assertFalse(NoticeAccounts.trusts(trusted, null, "5", ""));
    }
}
