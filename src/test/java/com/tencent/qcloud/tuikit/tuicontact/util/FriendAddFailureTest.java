/*
 * Checks how FriendAddFailure sorts a failed friend request. A code, with spaces trimmed, picks
 * the kind even when blacklist text is present, the blacklist marker in the text counts only when
 * no code is given, and an unlisted code gives OTHER.
 */
package com.tencent.qcloud.tuikit.tuicontact.util;

import static org.junit.Assert.assertEquals;

import com.tencent.qcloud.tuikit.tuicontact.util.FriendAddFailure.Kind;

import org.junit.Test;

public class FriendAddFailureTest {
    @Test
    public void aFailedFriendRequestIsToldByItsCodeThenByTheBlacklistText() {
        assertEquals(Kind.PEER_IN_MY_BLACKLIST, FriendAddFailure.classify(" 30515 ", null));
        assertEquals(Kind.IN_PEER_BLACKLIST, FriendAddFailure.classify("30525", "Err_SNS_FriendAdd_Friend_Exist_In_Black_List"));
        assertEquals(Kind.PEER_DENIES_ALL, FriendAddFailure.classify("30516", ""));
        assertEquals(Kind.PEER_IN_MY_BLACKLIST,
                FriendAddFailure.classify(null, "result Err_SNS_FriendAdd_Friend_Exist_In_Black_List"));
        assertEquals(Kind.OTHER, FriendAddFailure.classify("30539", "pending"));
        // otherMessage falls back to GENERIC_MESSAGE for blank text and for -unknown-, and passes
        // any other text through unchanged.
        assertEquals(FriendAddFailure.GENERIC_MESSAGE, FriendAddFailure.otherMessage(" "));
        assertEquals(FriendAddFailure.GENERIC_MESSAGE, FriendAddFailure.otherMessage("-unknown-"));
        assertEquals("server busy", FriendAddFailure.otherMessage("server busy"));
    }
}
