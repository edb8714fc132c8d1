/*
 * Runs a group chat end to end on a simulated Phone: one account creates a group with a friend
 * from the main menu and writes, then ChatScreens.switchTo moves to the member, who reads, answers
 * and mentions the creator, and finally the creator sees the mention. The nickname helper reads
 * names through V2TIMManager because the screens list people by nickname, not by ID.
 */
package com.tencent.qcloud.tuikit.tuichat.newui.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calviro.im.Phone;
import com.tencent.imsdk.v2.IMServer;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;
import com.tencent.qcloud.tuikit.ChatScreens;
import com.tencent.qcloud.tuikit.tuicontact.newui.pages.StartGroupChatNewUIActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TUIGroupChatFragmentTest {
    /**
     * Group chat: a user creates a group with a friend from the main menu and writes; the member reads, answers and
     * mentions the creator.
     */
    @Test
    public void aGroupCreatedWithAFriendCarriesMessagesBothWays() {
        // The first number becomes the member and the second the creator, whose side the phone
        // shows first.
        Phone phone = new Phone().boot();
        String[] ids = ChatScreens.newUsers(phone, "13700000402", "13700000401");
        // The two became friends earlier (the contacts test walks that path).
        IMServer.get().setAllowType(ids[0], V2TIMUserFullInfo.V2TIM_FRIEND_ALLOW_ANY);
        assertEquals(0, IMServer.get().addFriend(ids[1], ids[0], "", "search"));

        phone.tap("main_title_right_icon").tap("menu_create_group").await(StartGroupChatNewUIActivity.class);
        phone.type("Group name", "Weekend trip");
        // The idle lets the friend list in the group picker load before its row is tapped.
        phone.idle(300);
        phone.tap(nickname(ids[0])).tap("Create").await(TUIGroupChatNewActivity.class);
        // Each send is followed by an idle so that the message reaches the server before the
        // account switch.
        phone.type("Message", "who is driving").tap("Send").idle(200);

        ChatScreens.switchTo(phone, "13700000402");
        phone.tap("Weekend trip").await(TUIGroupChatNewActivity.class);
        assertTrue(phone.views().contains("who is driving"));
        // The creator's rows, the group's tip of the invitation among them, name the creator by nickname, not by ID.
        assertFalse(phone.views(), phone.views().contains("\"" + ids[1] + "\""));
        phone.type("Message", "I am").tap("Send").idle(200);
        assertTrue(phone.views().contains("I am"));
        // A long press on the creator's avatar (the first row's, the tip's) mentions them in the input; they see it.
        phone.longPress("Avatar").keys("at noon").tap("Send").idle(200);
        ChatScreens.switchTo(phone, "13700000401");
        phone.tap("Weekend trip").await(TUIGroupChatNewActivity.class);
        assertTrue(phone.views(), phone.views().contains("@" + nickname(ids[1]) + " at noon"));
    }

    /**
     * Fetches a nickname through the SDK; the one-element array lets the anonymous callback store
     * its result, and the idle runs that callback before the return.
     */
    private static String nickname(String userID) {
        String[] name = new String[1];
        com.tencent.imsdk.v2.V2TIMManager.getInstance().getUsersInfo(java.util.Collections.singletonList(userID),
                new com.tencent.imsdk.v2.V2TIMValueCallback<java.util.List<V2TIMUserFullInfo>>() {
                    @Override
                    public void onSuccess(java.util.List<V2TIMUserFullInfo> users) {
                        name[0] = users.get(0).getNickName();
                    }

                    @Override
                    public void onError(int code, String desc) {
                    }
                });
        // If the lookup fails, onError leaves name[0] unset and the method returns null.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        return name[0];
    }
}
