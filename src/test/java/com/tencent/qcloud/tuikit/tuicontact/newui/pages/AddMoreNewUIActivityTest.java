/*
 * Runs the contacts page flows on a simulated Phone: the group list with its all and created-by-me
 * tabs, joining a group found by its custom group_appid after the owner agrees, and a friend
 * search whose second, empty result hides the first. Groups and accounts are created directly on
 * the in-process IMServer, and ChatScreens.switchTo moves the Phone between accounts.
 */
package com.tencent.qcloud.tuikit.tuicontact.newui.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calviro.im.Phone;
import com.calviro.im.SignUp;
import com.tencent.imsdk.v2.IMServer;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.qcloud.tuikit.ChatScreens;
import com.tencent.qcloud.tuikit.tuichat.newui.page.TUIGroupChatNewActivity;
import com.tencent.qcloud.tuikit.tuigroup.newui.page.GroupInfoActivityNew;
import com.tencent.qcloud.tuikit.tuigroup.newui.page.ManageGroupActivityNew;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AddMoreNewUIActivityTest {
    /** Groups: the list shows all groups or those the user owns; a user joins one by its ID once the owner accepts. */
    @Test
    public void theGroupListAndJoiningByIdWithTheOwnersApproval() {
        Phone phone = new Phone().boot();
        // The first number is the joiner and the second the owner, whose side the phone shows
        // first.
        String[] ids = ChatScreens.newUsers(phone, "13711100212", "13711100211");
        IMServer server = IMServer.get();
        String chess = server.createGroup(ids[1], V2TIMManager.GROUP_TYPE_PUBLIC, null, "Chess club", null);
        // The search below finds the group by this group_appid value, not by its group ID.
        server.setGroupCustomInfo(chess, "group_appid", "900211".getBytes(StandardCharsets.UTF_8));
        // The joiner creates Go club with the owner as a member, so the owner lists two groups but
        // created only Chess club.
        server.createGroup(ids[0], V2TIMManager.GROUP_TYPE_PUBLIC, null, "Go club", Collections.singletonList(ids[1]));

        phone.tap("Contacts").tap("Groups").await(GroupListNewUIActivity.class);
        phone.await("All (2)");
        assertTrue(phone.has("Go club", false));
        phone.tap("Created by me (1)").idle(300);
        assertTrue(phone.has("Chess club", false));
        assertFalse(phone.has("Go club", false));
        phone.back();

        ChatScreens.switchTo(phone, "13711100212");
        phone.tap("main_title_right_icon").tap("menu_add_group").await(AddMoreNewUIActivity.class);
        phone.type("search_edit", "900211").tap("search_button").await("Chess club");
        phone.tap("btn_add").await(FriendProfileNewUIActivity.class);
        // The request toast shows, but the joiner is not a member until the owner agrees.
        assertEquals("Done", SignUp.toast(phone, () -> phone.tap("add_friend_send_btn")));
        assertFalse(server.isGroupMember(chess, ids[0]));

        ChatScreens.switchTo(phone, "13711100211");
        phone.tap("Contacts").tap("Groups").await(GroupListNewUIActivity.class);
        phone.idle(300).tap("Chess club").await(TUIGroupChatNewActivity.class);
        phone.tap("Options").await(GroupInfoActivityNew.class);
        // The management page lists the joiner, whose profile carries the agree button for the
        // request.
        phone.tap("group_manage").await(ManageGroupActivityNew.class);
        phone.idle(300).tap(stubserver.Accounts.find(null, "13711100212").nickname).await(FriendProfileNewUIActivity.class);
        assertEquals("已同意入群申请", SignUp.toast(phone, () -> phone.tap("agree_button")));
        // Agreeing makes the joiner a member on the server.
        assertTrue(server.isGroupMember(chess, ids[0]));
    }

    /** Adding a friend: a second search that finds no one takes away the user that the first search showed. */
    @Test
    public void aSearchThatFindsNoOneHidesTheUserFoundBefore() {
        Phone phone = new Phone().boot();
        String[] ids = ChatScreens.newUsers(phone, "13711100231", "13711100232");
        phone.tap("main_title_right_icon").tap("menu_add_friend").await(AddMoreNewUIActivity.class);
        // The first search shows the found user's add button.
        phone.type("search_edit", ids[0]).tap("search_button").await("btn_add");
        // A number with no account brings a toast and, after the idle, the earlier result's add
        // button is gone.
        assertEquals("用户不存在", SignUp.toast(phone, () -> phone.type("search_edit", "13799999999").tap("search_button")));
        phone.idle(300);
        assertFalse(phone.has("btn_add", false));
    }
}
