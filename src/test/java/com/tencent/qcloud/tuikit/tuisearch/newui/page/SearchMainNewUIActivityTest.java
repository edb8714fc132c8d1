package com.tencent.qcloud.tuikit.tuisearch.newui.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calviro.im.Phone;
import com.tencent.imsdk.v2.IMServer;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;
import com.tencent.qcloud.tuikit.ChatScreens;
import com.tencent.qcloud.tuikit.tuichat.newui.page.TUIC2CChatNewActivity;
import com.tencent.qcloud.tuikit.tuicontact.newui.pages.AddMoreNewUIActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.util3.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class SearchMainNewUIActivityTest {
    /** The main screen: its tabs, the friend-request badge and the "+" menu; the title bar's search finds a message. */
    @Test
    public void theMainScreenBadgesARequestAndItsSearchFindsAMessage() {
        Phone phone = new Phone().boot();
        String[] ids = ChatScreens.newUsers(phone, "13700000502", "13700000503", "13700000501");
        IMServer.get().setAllowType(ids[0], V2TIMUserFullInfo.V2TIM_FRIEND_ALLOW_ANY);
        assertEquals(0, IMServer.get().addFriend(ids[2], ids[0], "", "search"));
        // From the other users' phones: a message, and a friend request.
        assertEquals(0, IMServer.get().sendMessage(ids[0], ids[2], null,
                V2TIMManager.getMessageManager().createTextMessage(AppUtils.encryptText("lunch at noon?"))));
        IMServer.get().addFriend(ids[1], ids[2], "", "search");
        phone.idle(500);
        String views = phone.views();
        assertTrue(views.contains("\"Chats\"") && views.contains("\"Contacts\"") && views.contains("\"Me\""));
        assertTrue(views.contains("lunch at noon?"));
        assertTrue(views.contains("\"New friends\"") && views.contains("\"1\""));

        phone.tap("main_title_right_icon");
        assertTrue(phone.has("Add friend", false) && phone.has("Create group", false) && phone.has("Find channels", false));
        phone.tap("Join group").await(AddMoreNewUIActivity.class);
        phone.back().await(com.calviro.im.main.MainActivity.class);

        phone.tap("main_title_search").await(SearchMainNewUIActivity.class);
        phone.type("Search contacts, groups and messages", "noon").idle(200);
        String row = null;
        for (String line : phone.views().split("\n")) {
            if (line.contains("[Message] ")) row = line.substring(line.indexOf('"') + 1, line.lastIndexOf('"'));
        }
        assertTrue(row != null && row.endsWith(": lunch at noon?"));
        phone.tap(row).await(TUIC2CChatNewActivity.class);
    }
}
