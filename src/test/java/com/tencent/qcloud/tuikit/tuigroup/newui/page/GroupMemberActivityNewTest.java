/*
 * Exercises group membership and management across three accounts through the Phone helper. The
 * server makes the owner, ids[2], a friend of both other accounts and creates a public group with
 * ids[0] as its member. The owner then adds and removes the friend, adds and removes popular
 * accounts, grants and takes back the administrator role around a mute-all, and mutes the member
 * alone. After the key owner steps, the device switches to the member to check the chat's system
 * messages and whether Send is offered.
 */
package com.tencent.qcloud.tuikit.tuigroup.newui.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calviro.im.Phone;
import com.calviro.im.SignUp;
import com.tencent.imsdk.v2.IMServer;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;
import com.tencent.qcloud.tuikit.ChatScreens;
import com.tencent.qcloud.tuikit.tuichat.newui.page.TUIGroupChatNewActivity;
import com.tencent.qcloud.tuikit.tuicontact.newui.pages.FriendProfileNewUIActivity;
import com.tencent.qcloud.tuikit.tuicontact.newui.pages.StartGroupMemberSelectNewUIActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class GroupMemberActivityNewTest {
    /**
     * Members and management: the owner adds a friend and removes them, adds popular accounts and removes them, makes
     * the member an administrator, mutes everyone (the administrator still speaks) and takes the role back, then mutes
     * the member alone; the member sees each change in the chat and can't speak while muted.
     */
    @Test
    public void theOwnerManagesMembersAdministratorsAndMutes() {
        Phone phone = new Phone().boot();
        // The last string is the owner and the account the device starts on. ids[0] is the member
        // and ids[1] is the friend added later.
        String[] ids = ChatScreens.newUsers(phone, "13600000412", "13600000413", "13600000411");
        IMServer server = IMServer.get();
        for (int i = 0; i < 2; i++) {
            // Each other account accepts any request, so addFriend makes it the owner's friend
            // without approval.
            server.setAllowType(ids[i], V2TIMUserFullInfo.V2TIM_FRIEND_ALLOW_ANY);
            assertEquals(0, server.addFriend(ids[2], ids[i], "", "search"));
        }
        server.createGroup(ids[2], V2TIMManager.GROUP_TYPE_PUBLIC, null, "Hikers", Collections.singletonList(ids[0]));
        // Nicknames are looked up by the same strings, because the screens show names and are
        // tapped by them.
        String member = stubserver.Accounts.find(null, "13600000412").nickname;
        String friend = stubserver.Accounts.find(null, "13600000413").nickname;

        phone.idle(500).tap("Hikers").await(TUIGroupChatNewActivity.class);
        phone.tap("Options").await(GroupInfoActivityNew.class);
        phone.idle(300).tap("group_member_bar").await(GroupMemberActivityNew.class);
        phone.idle(300).tap("Add").await(StartGroupMemberSelectNewUIActivity.class);
        // Picking the friend by nickname and confirming joins them to the group.
        phone.idle(300).tap(friend).tap("Confirm").await(GroupMemberActivityNew.class);
        phone.idle(300).tap(friend).await(FriendProfileNewUIActivity.class);
        // Removal is done from the friend's profile and confirmed in a dialog.
        phone.idle(300).tap("remove_group_btn").tap("OK").await(GroupMemberActivityNew.class);
        phone.idle(300);
        assertFalse(phone.views(), phone.views().contains(friend));
        phone.back().await(GroupInfoActivityNew.class);

        // Three popular accounts join the group, and leave again.
        phone.tap("group_manage").await(ManageGroupActivityNew.class);
        phone.tap("Add popular accounts").type("Number of popular accounts", "3");
        assertEquals("人气号共 3 个", SignUp.toast(phone, () -> phone.tap("OK")));
        phone.back().await(GroupInfoActivityNew.class);
        // Owner, member and three popular accounts make five.
        assertTrue(phone.idle(300).views(), phone.views().contains("\"5人\""));
        phone.tap("group_manage").await(ManageGroupActivityNew.class);
        // One tap removes them all, and the toast reports the same count of three.
        assertEquals("已移除 3 个人气号", SignUp.toast(phone, () -> phone.tap("Remove popular accounts")));

        phone.idle(300).tap("Add administrator").await(GroupMemberActivityNew.class);
        // Choosing the member in the picker makes them an administrator, and management then lists
        // them.
        phone.idle(300).tap(member).await(ManageGroupActivityNew.class);
        phone.idle(300);
        assertTrue(phone.views(), phone.views().contains(member));
        // Muting everyone while the member is an administrator checks that the role still allows
        // sending.
        phone.tap("Mute all members").idle(300);

        // With everyone muted, the administrator may still speak.
        ChatScreens.switchTo(phone, "13600000412");
        phone.idle(500).tap("Hikers").await(TUIGroupChatNewActivity.class);
        String admin = phone.idle(300).views();
        // The administrator gets the Send button and none of the mute-all banner text that is
        // checked for below.
        assertTrue(admin, admin.contains("\"Send\"") && !admin.contains("全员禁言中，仅群主和管理员可以发言"));
        ChatScreens.switchTo(phone, "13600000411");
        phone.idle(500).tap("Hikers").await(TUIGroupChatNewActivity.class);
        phone.tap("Options").await(GroupInfoActivityNew.class);
        phone.idle(300).tap("group_manage").await(ManageGroupActivityNew.class);
        // Tapping the administrator in management and confirming takes the role away.
        phone.idle(300).tap(member).tap("OK").idle(300);
        assertFalse(phone.views(), phone.views().contains(member));

        ChatScreens.switchTo(phone, "13600000412");
        phone.idle(500).tap("Hikers").await(TUIGroupChatNewActivity.class);
        phone.idle(300);
        String chat = phone.views();
        // Without the role, the member gets the mute-all banner and no Send button. The chat also
        // holds a system message for each role change and for the mute.
        assertTrue(chat, chat.contains("全员禁言中，仅群主和管理员可以发言"));
        assertTrue(chat, chat.contains(member + " became an administrator"));
        assertTrue(chat, chat.contains(member + " is no longer an administrator"));
        assertTrue(chat, chat.contains("All members were muted"));
        assertFalse(chat, chat.contains("\"Send\""));

        ChatScreens.switchTo(phone, "13600000411");
        phone.idle(500).tap("Hikers").await(TUIGroupChatNewActivity.class);
        phone.tap("Options").await(GroupInfoActivityNew.class);
        phone.idle(300).tap("group_manage").await(ManageGroupActivityNew.class);
        // Tapping Mute all members again lifts the mute for everyone, so the next check is for the
        // member's own mute.
        phone.idle(300).tap("Mute all members").back().await(GroupInfoActivityNew.class);
        phone.tap("group_member_bar").await(GroupMemberActivityNew.class);
        phone.idle(300).tap(member).await(FriendProfileNewUIActivity.class);
        // The single mute is set from the member's profile and confirmed.
        phone.idle(300).tap("mute_group_btn").tap("OK").idle(300);

        ChatScreens.switchTo(phone, "13600000412");
        phone.idle(500).tap("Hikers").await(TUIGroupChatNewActivity.class);
        phone.idle(300);
        chat = phone.views();
        // The member now sees the personal mute notice and a system message naming them.
        assertTrue(chat, chat.contains("你已被禁言，暂时不能发言"));
        assertTrue(chat, chat.contains(member + " was muted"));
    }
}
