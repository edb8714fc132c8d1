/*
 * Tests the main conversation list against the in-process IMServer. The first test seeds accounts,
 * a one-to-one message and a group message directly on the server, then logs in, builds
 * MainActivity and checks the row order, the row texts, the unread badge and the chat that a row
 * tap starts. The second test drives a signed-up Phone through pinning, archiving, unarchiving and
 * deleting chats, then clears a friend's history from their profile. The private helpers walk the
 * view tree: find returns the first view of a type, row counts only avatar-bearing children, and
 * text and shows read TextViews.
 */
package com.tencent.qcloud.tuikit.tuiconversation.newui.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calviro.im.Phone;
import com.calviro.im.main.MainActivity;
import com.tencent.qcloud.tuikit.ChatScreens;
import com.tencent.imsdk.v2.IMServer;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.qcloud.tuicore.TUILogin;
import com.tencent.qcloud.tuicore.interfaces.TUICallback;
import com.tencent.qcloud.tuikit.tuichat.newui.page.TUIC2CChatNewActivity;
import com.tencent.qcloud.tuikit.tuiconversation.newui.widget.ConversationIconView;
import com.tencent.qcloud.tuikit.tuiconversation.newui.widget.ConversationListLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.util3.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class TUIConversationNewUIFragmentTest {
    @Test
    public void theMainScreenListsTheUsersConversationsAndATapOpensTheChat() {
        Application app = RuntimeEnvironment.getApplication();
        // A phone starts the app's kit provider with the process; Robolectric starts it on first use.
        app.getContentResolver().acquireContentProviderClient("com.linkoo.chat.TIMAppService").close();
        IMServer server = IMServer.get();
        server.importAccount("list_carol", "Carol", null);
        server.importAccount("list_dave", "Dave", null);
        server.importAccount("list_erin", "Erin", null);
        // sendMessage returns 0 on success. The body goes in through AppUtils.encryptText, yet the
        // list is expected to show the plain text.
        assertEquals(0, server.sendMessage("list_dave", "list_carol", null,
                V2TIMManager.getMessageManager().createTextMessage(AppUtils.encryptText("hi carol"))));
        // Erin owns the group and Carol is its only listed member, so the group reaches Carol's
        // list.
        String group = server.createGroup("list_erin", V2TIMManager.GROUP_TYPE_WORK, null, "Erin's group",
                Collections.singletonList("list_carol"));
        assertEquals(0, server.sendMessage("list_erin", null, group,
                V2TIMManager.getMessageManager().createTextMessage(AppUtils.encryptText("hello group"))));

        // A one-element array lets the anonymous callback set a flag that the test reads after
        // login.
        boolean[] done = new boolean[1];
        TUILogin.login(app, 1400000001, "list_carol", com.tencent.imsdk.v2.IMServer.get().genUserSig("list_carol", 3600), new TUICallback() {
            @Override
            public void onSuccess() {
                done[0] = true;
            }

            @Override
            public void onError(int code, String message) {
                // A login error fails the test from inside the callback.
                throw new AssertionError(code + " " + message);
            }
        });
        // The test relies on login finishing through queued main-looper work, which this call runs
        // before done[0] is checked.
        ShadowLooper.idleMainLooper();
        assertTrue(done[0]);

        // setup() takes the activity through create, start and resume, so the list is attached and
        // starts loading.
        org.robolectric.android.controller.ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = screen.get();
        // Advancing the main looper 500 ms lets the list fill. The group row is expected first
        // because its message is the later of the two.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        View list = find(main.getWindow().getDecorView(), ConversationListLayout.class);
        // Text 0 of a row is the chat's name and text 1 is its last message.
        assertEquals("Erin's group", text(row(list, 0), 0));
        assertEquals("hello group", text(row(list, 0), 1));
        assertEquals("Dave", text(row(list, 1), 0));
        assertEquals("hi carol", text(row(list, 1), 1));
        // The badge totals Carol's unread messages: one in each of the two chats, which makes 2.
        assertTrue(shows(main.getWindow().getDecorView(), "Unread 2"));

        row(list, 1).performClick();
        // Under Robolectric the click only records the start intent, and getNextStartedActivity
        // reads it without launching the chat screen.
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(TUIC2CChatNewActivity.class.getName(), open.getComponent().getClassName());
        // The chatId extra carries the peer's account ID, so the tap opens the chat with Dave.
        assertEquals("list_dave", open.getStringExtra("chatId"));
        // the screen ends with this test's app, so its list no longer hears the IM server (nor gathers later tests' avatars)
        screen.pause().stop().destroy();
    }

    /** Swipe actions: pin a chat, archive one into the folded list and back, delete one; opening a chat reads it. */
    @Test
    public void aUserPinsArchivesRestoresAndDeletesChats() {
        Phone phone = new Phone().boot();
        // The device ends up on the last account, ids[2], which receives both messages below.
        String[] ids = ChatScreens.newUsers(phone, "13600000301", "13600000302", "13600000303");
        IMServer server = IMServer.get();
        assertEquals(0, server.sendMessage(ids[0], ids[2], null,
                V2TIMManager.getMessageManager().createTextMessage(AppUtils.encryptText("first note"))));
        assertEquals(0, server.sendMessage(ids[1], ids[2], null,
                V2TIMManager.getMessageManager().createTextMessage(AppUtils.encryptText("second note"))));
        phone.idle(500);
        // The newer message leads the list until a pin changes the order.
        assertEquals("second note", text(row(listOf(phone), 0), 1));

        phone.tap("first note/Pin").idle(500);
        // Pinning lifts the older chat above the newer one.
        assertEquals("first note", text(row(listOf(phone), 0), 1));

        phone.tap("first note/Archive").idle(500);
        // Archiving adds an Archived chats entry and takes the chat off the main list.
        assertTrue(phone.views().contains("\"Archived chats\""));
        assertTrue(!phone.views().contains("\"first note\""));
        phone.tap("Archived chats").await(TUIFoldedConversationNewUiActivity.class);
        phone.idle(500).tap("first note/Unarchive").idle(500);
        // Unarchiving empties the folded list. The chat shows again on the main screen only after
        // going back.
        assertTrue(!phone.views().contains("\"first note\""));
        phone.back().await(MainActivity.class);
        phone.idle(500);
        assertTrue(phone.views().contains("\"first note\""));
        // With nothing archived, the Archived chats entry goes away.
        assertTrue(!phone.views().contains("\"Archived chats\""));

        // The second Delete tap confirms the dialog.
        phone.tap("second note/Delete").tap("Delete").idle(500);
        assertTrue(!phone.views().contains("\"second note\""));
        // Deleting the second chat leaves the badge counting only the first chat's unread message,
        // which is cleared once that chat is opened.
        assertTrue(phone.views().contains("Unread 1"));
        phone.tap("first note").await(TUIC2CChatNewActivity.class);
        phone.back().await(MainActivity.class);
        phone.idle(500);
        assertTrue(!phone.views().contains("Unread 1"));

        // Clear history from the friend's profile: the chat stays listed, its messages go.
        server.setAllowType(ids[2], com.tencent.imsdk.v2.V2TIMUserFullInfo.V2TIM_FRIEND_ALLOW_ANY);
        // ids[2] accepts any request, so the request from ids[0] makes them friends without an
        // approval step, and ids[0] then appears in the device's contacts.
        assertEquals(0, server.addFriend(ids[0], ids[2], "", "test"));
        // Row 0 is still the pinned first-note chat with ids[0], so its name is the friend to
        // search for.
        String name = text(row(listOf(phone), 0), 0);
        phone.tap("Contacts").type("contact_friend_search_input", name).idle(500);
        ((ViewGroup) phone.find("contact_member_list")).getChildAt(0).performClick();
        phone.await(com.tencent.qcloud.tuikit.tuicontact.newui.pages.FriendProfileNewUIActivity.class);
        // Clearing asks for confirmation. idle(300) lets it finish before going back.
        phone.tap("Clear chat history").tap("OK").idle(300).back().await(MainActivity.class);
        phone.tap("Chats").idle(500);
        assertEquals(name, text(row(listOf(phone), 0), 0));
        assertTrue(phone.views(), !phone.views().contains("\"first note\""));
    }

    /**
     * Reads the conversation list from whichever activity is in front, since the front screen
     * changes during the test.
     */
    private static View listOf(Phone phone) {
        return find(phone.top().getWindow().getDecorView(), ConversationListLayout.class);
    }

    /** The conversation rows of the list, in order, past its header. */
    private static View row(View list, int index) {
        ViewGroup rows = (ViewGroup) list;
        for (int i = 0; i < rows.getChildCount(); i++) {
            // index counts down once per avatar-bearing child and the row is returned when it
            // reaches zero. For example, with a header at child 0 and index 1, child 1 takes index
            // to 0 and child 2 is returned.
            if (find(rows.getChildAt(i), ConversationIconView.class) != null && index-- == 0) return rows.getChildAt(i);
        }
        throw new AssertionError("no row " + index);
    }

    /** The n-th visible text beside a row's avatar. */
    private static String text(View row, int n) {
        List<String> texts = new ArrayList<>();
        // Texts are gathered from the avatar's parent, depth-first in child order, so text 0 is
        // the first visible text in that container.
        collect((View) find(row, ConversationIconView.class).getParent(), texts);
        return texts.get(n);
    }

    private static void collect(View view, List<String> texts) {
        // A view that isn't visible drops its whole subtree from the walk.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    private static boolean shows(View view, String text) {
        // Unlike collect, shows ignores visibility and needs the whole text to match exactly.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // The view itself is tested before its children, and the search returns null only when
        // nothing in the subtree matches.
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
