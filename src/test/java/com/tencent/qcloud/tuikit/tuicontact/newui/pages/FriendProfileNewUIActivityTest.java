/*
 * Runs the contacts flows on a simulated Phone: three accounts send requests to one user, who
 * refuses one and accepts two, remarks one friend, blacklists and later unblocks them and deletes
 * the other. The blocked friend's attempts to add and to message are then checked from their side,
 * and the server history shows their message never arrived. The helpers add, open and nick wrap
 * the navigation and name lookups the test repeats.
 */
package com.tencent.qcloud.tuikit.tuicontact.newui.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calviro.im.Phone;
import com.calviro.im.SignUp;
import com.tencent.imsdk.v2.IMServer;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tuikit.ChatScreens;
import com.tencent.qcloud.tuikit.tuichat.newui.page.TUIC2CChatNewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FriendProfileNewUIActivityTest {
    /**
     * Contacts: of three requests one is refused and two accepted (in the list, on the profile); a remark shows in the
     * list and the chat; the remarked friend is blacklisted, can then neither add nor message, and is unblocked; the
     * other friend is deleted.
     */
    @Test
    public void requestsRefusedAndAcceptedThenRemarkBlacklistAndDelete() {
        Phone phone = new Phone().boot();
        // Created first, this account receives all three requests.
        String me = ChatScreens.newUsers(phone, "13711100201")[0];
        String[] ids = new String[3];
        for (int i = 0; i < 3; i++) {
            // Each new account becomes the phone's user and sends its request at once; back
            // returns to the main screen for the next one.
            ids[i] = ChatScreens.newUsers(phone, "1371110020" + (i + 2))[0];
            assertEquals("已发送申请", add(phone, me));
            phone.back();
        }
        String bob = nick("13711100202");

        ChatScreens.switchTo(phone, "13711100201");
        phone.tap("Contacts").tap("New friends").await(NewFriendNewUIActivity.class);
        // By the asserts below, the list shows the newest request first: the third account is
        // refused, the second accepted in the list, and the first is left for its profile.
        phone.tap("reject").tap("agree").idle(300);
        assertEquals(bob, ((android.widget.TextView) phone.find("name")).getText().toString());
        phone.tap("name").await(FriendProfileNewUIActivity.class);
        assertEquals("已接受申请", SignUp.toast(phone, () -> phone.tap("agree_button")));
        phone.back();
        assertFalse(IMServer.get().isFriend(me, ids[2]));
        assertTrue(IMServer.get().isFriend(me, ids[1]) && IMServer.get().isFriend(me, ids[0]));

        // The remark replaces the nickname in the contact list and in the chat title.
        open(phone, bob).tap("remark").await(FriendEditRemarkNewUIActivity.class);
        phone.type("Remark", "Bob").tap("Save").await(FriendProfileNewUIActivity.class);
        phone.await("Bob");
        phone.back();
        open(phone, "Bob").tap("btn_send_message").await(TUIC2CChatNewActivity.class);
        assertTrue(phone.views().contains("\"Bob\""));
        phone.back();
        // The switch asks for confirmation, and the toast shows once it is given.
        open(phone, "Bob").tap("blackList/Switch").tap("加入黑名单");
        assertEquals("已加入黑名单", phone.toast());
        // The search is cleared so the blocked users entry shows again in the contacts tab.
        phone.back().tap("contact_friend_search_clear").tap("Blocked users").await(BlackListNewUIActivity.class);
        phone.await(bob);
        phone.back();
        // Deleting the second account's friendship returns to the main screen.
        open(phone, nick("13711100203")).tap("btn_delete").tap("OK").await(com.calviro.im.main.MainActivity.class);
        assertFalse(IMServer.get().isFriend(me, ids[1]));

        ChatScreens.switchTo(phone, "13711100202");
        add(phone, me);
        // The blocked friend's add attempt brings this message instead of a request.
        phone.await("你已被对方拉黑，无法添加对方为好友。");
        // Three backs return from the profile and search pages to the main screen.
        phone.back().back().back();
        phone.tap("Chats").tap(nick("13711100201")).await(TUIC2CChatNewActivity.class);
        phone.type("Message", "still there?").tap("Send").idle(300);

        ChatScreens.switchTo(phone, "13711100201");
        // Only the greeting that the accepting side sent is in the chat: the blocked friend's message never came.
        List<V2TIMMessage> history = new ArrayList<>();
        // Reads the server history directly so the test does not depend on the chat screen; the
        // idle below runs the callback before the size is checked.
        V2TIMManager.getMessageManager().getC2CHistoryMessageList(ids[0], 20, null, new V2TIMValueCallback<List<V2TIMMessage>>() {
            @Override
            public void onSuccess(List<V2TIMMessage> messages) {
                history.addAll(messages);
            }

            @Override
            public void onError(int code, String desc) {
                // Throwing here turns a failed lookup into a test failure when the callback runs.
                throw new AssertionError(desc);
            }
        });
        phone.idle(300);
        assertEquals(1, history.size());
        assertEquals(me, history.get(0).getSender());
        phone.tap("Contacts").tap("Blocked users").await(BlackListNewUIActivity.class);
        // Removing the user from the blacklist drops them from the blocked users list.
        phone.tap("remove_btn").idle(300);
        assertFalse(phone.has(bob, false));
    }

    /** From the main screen: adds the user by ID up to the profile's add button; returns the toast it brings. */
    private static String add(Phone phone, String id) {
        // Assumes the main screen is showing; the returned toast is whatever the add button
        // brings, which the callers compare.
        phone.tap("main_title_right_icon").tap("menu_add_friend").await(AddMoreNewUIActivity.class);
        phone.type("search_edit", id).tap("search_button").await("btn_add");
        phone.tap("btn_add").await(FriendProfileNewUIActivity.class);
        return SignUp.toast(phone, () -> phone.tap("add_friend_send_btn"));
    }

    /** On the contacts tab: searches the name and opens the one row left. */
    private static Phone open(Phone phone, String name) {
        // The half-second idle lets the search filter the list before the row is tapped.
        phone.type("contact_friend_search_input", name).idle(500);
        phone.tap("contact_member_list/" + name).await(FriendProfileNewUIActivity.class);
        return phone;
    }

    private static String nick(String phoneNumber) {
        // Reads the nickname stored by the stub server for a phone number.
        return stubserver.Accounts.find(null, phoneNumber).nickname;
    }
}
