/*
 * Runs a group-info scenario across two accounts through the Phone helper. The server creates a
 * public group owned by the second account, with the first as its member. Signed in as the owner,
 * the device renames the group and posts a notice through the edit screens. It then switches to
 * the member to check both changes and leave, and back to the owner to read the chat's system
 * messages, see a count of one member and dissolve the group. The dissolution is confirmed on the
 * server.
 */
package com.tencent.qcloud.tuikit.tuigroup.newui.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.calviro.im.Phone;
import com.calviro.im.main.MainActivity;
import com.tencent.imsdk.v2.IMServer;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.qcloud.tuikit.ChatScreens;
import com.tencent.qcloud.tuikit.tuichat.newui.page.TUIGroupChatNewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import app.util3.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class GroupInfoActivityNewTest {
    /** Group info: the owner renames the group and posts a notice; the member sees both and quits; the owner dismisses it. */
    @Test
    public void theOwnerRenamesAndPostsANoticeTheMemberQuitsAndTheOwnerDismisses() {
        Phone phone = new Phone().boot();
        // ids[1] owns the group and is the account the device shows first. ids[0] is the member.
        String[] ids = ChatScreens.newUsers(phone, "13600000402", "13600000401");
        IMServer server = IMServer.get();
        String group = server.createGroup(ids[1], V2TIMManager.GROUP_TYPE_PUBLIC, null, "Book club",
                Collections.singletonList(ids[0]));
        assertEquals(0, server.sendMessage(ids[0], null, group,
                V2TIMManager.getMessageManager().createTextMessage(AppUtils.encryptText("hello all"))));

        phone.idle(500).tap("Book club").await(TUIGroupChatNewActivity.class);
        phone.tap("Options").await(GroupInfoActivityNew.class);
        phone.tap("group_detail_area").await(ModifyGroupTextActivityNew.class);
        // The name field is reached by its current text, Book club, and replaced with Readers.
        phone.type("Book club", "Readers").tap("Save").await(GroupInfoActivityNew.class);
        // idle(300) lets the info screen refresh before its fields are read.
        phone.idle(300);
        assertEquals("Readers", ((TextView) phone.find("group_name")).getText().toString());
        phone.tap("group_notice").await(GroupNoticeActivityNew.class);
        phone.type("group_notice_text", "Meet on Friday").tap("btn_save").await(GroupInfoActivityNew.class);
        phone.idle(300);
        assertEquals("Meet on Friday", ((TextView) phone.find("group_notice_content")).getText().toString());

        // The member sees the new name and notice, and quits.
        ChatScreens.switchTo(phone, "13600000402");
        // The member reaches the group by its new name, which also shows that the rename reached
        // the member's list.
        phone.idle(500).tap("Readers").await(TUIGroupChatNewActivity.class);
        phone.tap("Options").await(GroupInfoActivityNew.class);
        phone.idle(300);
        assertEquals("Readers", ((TextView) phone.find("group_name")).getText().toString());
        assertEquals("Meet on Friday", ((TextView) phone.find("group_notice_content")).getText().toString());
        phone.tap("Leave group").tap("OK").idle(300);
        // Leaving closes the info screen, so it is no longer in front.
        assertTrue(!(phone.top() instanceof GroupInfoActivityNew));

        // The owner sees one member left (the chat tells of the rename and the leaving too), and dissolves the group.
        ChatScreens.switchTo(phone, "13600000401");
        phone.idle(500).tap("Readers").await(TUIGroupChatNewActivity.class);
        String chat = phone.idle(300).views();
        // The owner's chat holds a system message for the rename and one for the leaving. The
        // leaver's name is left out of the match.
        assertTrue(chat, chat.contains("The group was renamed to Readers") && chat.contains(" left the group"));
        phone.tap("Options").await(GroupInfoActivityNew.class);
        phone.idle(300);
        // Only the owner remains, so the count shown is one.
        assertTrue(phone.views(), phone.views().contains("\"1人\""));
        phone.tap("Dissolve").tap("OK").idle(300);
        assertTrue(!(phone.top() instanceof GroupInfoActivityNew));
        // findGroup gives null once the group is gone from the server.
        assertEquals(null, server.findGroup(group));
    }
}
