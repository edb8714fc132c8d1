/*
 * Two end-to-end tests boot the app on a simulated phone and seed an in-memory IM server with
 * users, friendships, groups and messages. They then drive the main screen and the search pages by
 * tapping and typing, and check the text of the rendered views. The first test covers the main
 * screen's tabs, the friend-request badge, the "+" menu, and a message search that opens the
 * one-to-one chat. The second covers the two search entry points and the "more" lists. It also
 * checks that opening an older message hit shows the chat at that message rather than at its
 * newest one.
 */
package com.tencent.qcloud.tuikit.tuisearch.newui.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calviro.im.Phone;
import com.tencent.imsdk.v2.IMServer;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;
import com.tencent.qcloud.tuikit.ChatScreens;
import com.tencent.qcloud.tuikit.tuichat.newui.page.TUIC2CChatNewActivity;
import com.tencent.qcloud.tuikit.tuichat.newui.page.TUIGroupChatNewActivity;
import com.tencent.qcloud.tuikit.tuicontact.newui.pages.AddMoreNewUIActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.util3.AppUtils;

/**
 * Robolectric runs the activities on the JVM, so every step here is a call on the test's phone
 * object rather than a device gesture.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchMainNewUIActivityTest {
    /** The main screen: its tabs, the friend-request badge and the "+" menu; the conversation list's search finds a message. */
    @Test
    public void theMainScreenBadgesARequestAndItsSearchFindsAMessage() {
        // Each test boots its own phone, so no server or screen state carries over between the
        // tests.
        Phone phone = new Phone().boot();
        // The test treats the last id as this phone's user: the message and the friend request
        // below both go to ids[2].
        String[] ids = ChatScreens.newUsers(phone, "13700000502", "13700000503", "13700000501");
        // With ids[0] accepting anyone, the add on the next line is expected to return 0 at once,
        // so the two users are friends before the message arrives.
        IMServer.get().setAllowType(ids[0], V2TIMUserFullInfo.V2TIM_FRIEND_ALLOW_ANY);
        assertEquals(0, IMServer.get().addFriend(ids[2], ids[0], "", "search"));
        // From the other users' phones: a message, and a friend request.
        assertEquals(0, IMServer.get().sendMessage(ids[0], ids[2], null,
                V2TIMManager.getMessageManager().createTextMessage(AppUtils.encryptText("lunch at noon?"))));
        // This result is not asserted; this request is what the "New friends" row counts as "1"
        // below.
        IMServer.get().addFriend(ids[1], ids[2], "", "search");
        // Idling lets the pushed message and request reach the screens before the views are read.
        phone.idle(500);
        String views = phone.views();
        // The quotes around each label match a view's whole text, not a substring of some longer
        // text.
        assertTrue(views.contains("\"Chats\"") && views.contains("\"Contacts\"") && views.contains("\"Me\""));
        assertTrue(views.contains("lunch at noon?"));
        assertTrue(views.contains("\"New friends\"") && views.contains("\"1\""));

        phone.tap("main_title_right_icon");
        assertTrue(phone.has("Add friend", false) && phone.has("Create group", false) && phone.has("Find channels", false));
        // await waits for the named activity to be on top, so the next step acts on the right
        // screen.
        phone.tap("Join group").await(AddMoreNewUIActivity.class);
        phone.back().await(com.calviro.im.main.MainActivity.class);

        phone.tap("Search").await(SearchMainNewUIActivity.class);
        // The hint of this search field mentions messages, unlike the title bar's field used in
        // the other test.
        phone.type("Search contacts, groups and messages", "noon").idle(200);
        // The sender's name in the hit row is not known here, so the row is found by its
        // "[Message] " prefix and cut from between the first and last quote; when several rows
        // match, the last one wins.
        String row = null;
        for (String line : phone.views().split("\n")) {
            if (line.contains("[Message] ")) row = line.substring(line.indexOf('"') + 1, line.lastIndexOf('"'));
        }
        // row stays null when no message hit is shown.
        assertTrue(row != null && row.endsWith(": lunch at noon?"));
        phone.tap(row).await(TUIC2CChatNewActivity.class);
    }

    /** The "more" lists: every contact, group and chat that a keyword finds, a chat's messages, one opening its chat at it. */
    @Test
    public void theMoreListsShowEveryHitAndAMessageOpensItsChatAtIt() {
        Phone phone = new Phone().boot();
        // The single phone number becomes the user logged in on this phone.
        String me = ChatScreens.newUsers(phone, "13700000504")[0];
        IMServer im = IMServer.get();
        // Each pass adds one contact "Kiwi i", accepted at once because of the allow-any setting,
        // and one group "Kiwi club i" owned by me. The contact also sends me "kiwi pie i", giving
        // four contact hits, four group hits and one kiwi message in each of four chats.
        for (int i = 1; i <= 4; i++) {
            im.importAccount("kiwi50" + i, "Kiwi " + i, null);
            im.setAllowType("kiwi50" + i, V2TIMUserFullInfo.V2TIM_FRIEND_ALLOW_ANY);
            assertEquals(0, im.addFriend(me, "kiwi50" + i, "", "search"));
            im.createGroup(me, V2TIMManager.GROUP_TYPE_WORK, null, "Kiwi club " + i, null);
            send("kiwi50" + i, me, "kiwi pie " + i);
        }
        // Kiwi 1 then sends 24 fillers and finally "more kiwi". That chat holds two hits, and
        // "kiwi pie 1" sits 25 messages back from the newest.
        for (int i = 0; i < 25; i++) send("kiwi501", me, i == 24 ? "more kiwi" : "filler " + i);
        phone.idle(500);

        // The title bar's search: contacts and groups only, three of each and a "more" row.
        phone.tap("main_title_search").await(SearchMainNewUIActivity.class);
        // This field's hint covers contacts and groups only, so no "[Message]" row may appear.
        phone.type("Search contacts and groups", "kiwi").idle(300);
        String views = phone.views();
        assertTrue(views.contains("More contacts (4)") && views.contains("More groups (4)") && !views.contains("[Message]"));
        phone.tap("More contacts (4)").await(SearchMoreListNewUIActivity.class);
        views = phone.views();
        for (int i = 1; i <= 4; i++) assertTrue(views.contains("\"Kiwi " + i + "\""));
        phone.tap("Back").await(SearchMainNewUIActivity.class);
        phone.tap("More groups (4)").await(SearchMoreListNewUIActivity.class);
        phone.tap("[Group] Kiwi club 4").await(TUIGroupChatNewActivity.class);
        // Three backs close the group chat, the "more" list and the search page, in that order.
        phone.back().back().back().await(com.calviro.im.main.MainActivity.class);

        // The conversation list's search: messages too, by chat.
        phone.tap("Search").await(SearchMainNewUIActivity.class);
        phone.type("Search contacts, groups and messages", "kiwi").idle(300);
        // "More messages (4)" counts chats, not messages: the four contacts' chats each hold at
        // least one hit, while the groups hold none.
        phone.scroll("More contacts (4)").tap("More messages (4)").await(SearchMoreListNewUIActivity.class);
        // "2 messages" is Kiwi 1's pair: "kiwi pie 1" and "more kiwi".
        phone.tap("[Message] Kiwi 1: 2 messages").await(SearchMoreMsgListNewUIActivity.class);
        assertTrue(phone.views().contains("[Message] Kiwi 1: more kiwi"));
        phone.tap("[Message] Kiwi 1: kiwi pie 1").await(TUIC2CChatNewActivity.class);
        phone.idle(500);
        assertTrue(phone.views().contains("kiwi pie 1"));
        // "more kiwi" is the newest message, so its absence shows the chat opened at the older hit
        // "kiwi pie 1" and not at the bottom.
        assertFalse(phone.views().contains("more kiwi"));
    }

    /**
     * Sends the text through AppUtils.encryptText, while the tests look for the plain words on
     * screen, so the app shows each message decoded. Every send must return 0.
     */
    private static void send(String from, String to, String text) {
        assertEquals(0, IMServer.get().sendMessage(from, to, null,
                V2TIMManager.getMessageManager().createTextMessage(AppUtils.encryptText(text))));
    }
}
