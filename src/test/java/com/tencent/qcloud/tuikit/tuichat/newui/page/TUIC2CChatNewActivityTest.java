/*
 * Runs one-to-one chat flows end to end on a simulated Phone backed by the in-process IMServer:
 * one account receives, answers, quotes and merge-forwards messages, then ChatScreens.switchTo
 * moves the same Phone to the peer to check what arrived. The helpers at the end turn visible text
 * into the strings that Phone.tap, has and views match, so their format must follow how the Phone
 * renders views.
 */
package com.tencent.qcloud.tuikit.tuichat.newui.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.calviro.im.Phone;
import com.tencent.imsdk.v2.IMServer;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.qcloud.tuikit.ChatScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.util3.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class TUIC2CChatNewActivityTest {
    /** One-to-one chat: a message arrives, the user answers, quotes it, forwards two as one; the peer reads them all. */
    @Test
    public void aChatAnswersQuotesAndForwardsMergedMessagesThatThePeerOpens() {
        // Every test boots a fresh Phone; the accounts and messages it uses are created inside the
        // test.
        Phone phone = new Phone().boot();
        // The returned IDs follow the order of the numbers given; the message below goes from the
        // first to the second, whose side the phone shows until the switch.
        String[] ids = ChatScreens.newUsers(phone, "13700000202", "13700000201");
        // The peer writes from their own phone.
        assertEquals(0, IMServer.get().sendMessage(ids[0], ids[1], null,
                V2TIMManager.getMessageManager().createTextMessage(AppUtils.encryptText("are you there"))));
        // The idle lets the conversation list pick up the new message before it is tapped.
        phone.idle(300).tap("are you there").await(TUIC2CChatNewActivity.class);

        phone.type("Message", "yes, here").tap("Send");
        // Quoting fills the quote preview above the input, which text_quote_tv shows before
        // anything is sent.
        phone.longPress(bubble("are you there")).tap("Quote");
        assertEquals("are you there", ((TextView) phone.find("text_quote_tv")).getText().toString());
        phone.type("Message", "what is up").tap("Send");
        // After sending, the reply bubble carries the quoted text in msg_abstract_tv; await waits
        // for that view to appear.
        assertEquals("are you there", ((TextView) phone.await("msg_abstract_tv")).getText().toString());

        // Each long press followed by Select adds a message to the selection, which is why the
        // later menu reads "Forward 2 as one".
        phone.longPress(bubble("yes, here"));
        phone.tap("Select");
        phone.longPress(bubble("what is up"));
        phone.tap("Select");
        phone.longPress(bubble("are you there")).tap("Forward 2 as one").await("Forward to");
        // The forward dialog lists only one conversation, so nameOf finds it by a fragment of its
        // name.
        phone.tap(nameOf(phone));
        assertEquals("Forwarded", phone.toast());

        // The rest of the test sees the chat from the peer's account.
        ChatScreens.switchTo(phone, "13700000202");
        phone.tap("[Chat history]").await(TUIC2CChatNewActivity.class);
        // The merged message's bubble: its title over the lines it holds.
        android.view.View merged = ChatScreens.find(phone.top().getWindow().getDecorView(), TextView.class, "Chat history of");
        assertTrue(((TextView) merged).getText().toString().contains(": yes, here")); // the text shown, not as stored
        while (!merged.isClickable()) merged = (android.view.View) merged.getParent();
        merged.performClick();
        phone.await(TUIForwardChatNewActivity.class);
        assertTrue(phone.views().contains("yes, here"));
        assertTrue(phone.views().contains("what is up"));
    }

    /**
     * Older pages load as the user swipes up; the user recalls a message, forwards one, sends a friend's contact card;
     * the peer sees the recall, the forward and the card, which opens that friend's profile; the user then sees "Read".
     */
    @Test
    public void olderPagesRecallForwardOneAndACardThatThePeerOpensThenReads() {
        // Three accounts: the last owns the chat, the second is the peer, and the first only
        // appears as the contact card.
        Phone phone = new Phone().boot();
        String[] ids = ChatScreens.newUsers(phone, "13700000303", "13700000302", "13700000301");
        String card = stubserver.Accounts.find(null, "13700000303").nickname;
        String peer = stubserver.Accounts.find(null, "13700000302").nickname;
        // The two addFriend calls per pair make the first two accounts friends of the third; only
        // the second direction's result is checked.
        for (int i = 0; i < 2; i++) {
            IMServer.get().addFriend(ids[2], ids[i], "", "test");
            assertEquals(0, IMServer.get().addFriend(ids[i], ids[2], "", "test"));
        }
        // Twenty-five messages are more than the first page shows, so the oldest stay off screen
        // until the scrolls below load them.
        for (int i = 1; i <= 25; i++) {
            IMServer.get().sendMessage(ids[1], ids[2], null,
                    V2TIMManager.getMessageManager().createTextMessage(AppUtils.encryptText("old " + i)));
        }
        phone.idle(300).tap("old 25").await(TUIC2CChatNewActivity.class);
        assertFalse(phone.has(bubble("old 1"), false));
        // The newest page shows from old 6; a swipe to its top loads the page before, a second one shows it.
        phone.scroll(bubble("old 25")).idle(300).scroll(bubble("old 6")).idle(300);
        assertTrue(phone.has(bubble("old 1"), false));

        // Both messages are sent back to back; "Unread" shows while the peer has not opened them.
        phone.type("Message", "see this").tap("Send").type("Message", "oops").tap("Send");
        assertTrue(phone.has("Unread", false));
        phone.longPress(bubble("oops")).tap("Recall");
        // The recalled message is replaced by a notice in the sender's own chat.
        assertTrue(phone.has(bubble("You recalled a message"), false));
        phone.longPress(bubble("see this")).tap("Forward").await("Forward to");
        phone.tap(peer);
        assertEquals("Forwarded", phone.toast());
        // The card picker lists friends, so the first account is offered because of the
        // friendships set up above.
        phone.tap("More").tap("Contact card").await("Send a contact card");
        phone.tap(card);

        ChatScreens.switchTo(phone, "13700000302");
        String me = stubserver.Accounts.find(null, "13700000301").nickname;
        phone.tap(me).await(TUIC2CChatNewActivity.class);
        // The peer sees the recall notice with the sender's nickname and no trace of the recalled
        // text.
        assertTrue(phone.has(bubble(me + " recalled a message"), false));
        assertFalse(phone.has(bubble("oops"), false));
        String shown = phone.views(); // the forwarded copy follows the recall
        assertTrue(shown.indexOf(me + " recalled a message") < shown.lastIndexOf(bubble("see this")));
        phone.tap(card);
        // Tapping the card opens the first account's profile, carrying its ID in the chatId extra.
        assertEquals(ids[0], phone.await(com.tencent.qcloud.tuikit.tuicontact.newui.pages.FriendProfileNewUIActivity.class)
                .getIntent().getStringExtra("chatId"));
        // SignUp.toast returns the toast that the add button shows, here the text sent back for a
        // friend request.
        assertEquals("已发送申请", com.calviro.im.SignUp.toast(phone, () -> phone.tap("add_friend_send_btn")));

        ChatScreens.switchTo(phone, "13700000301");
        phone.tap(peer).await(TUIC2CChatNewActivity.class);
        // After the peer opened the chat, the sender's messages show "Read" and none remains
        // "Unread".
        assertTrue(phone.has("Read", false));
        assertFalse(phone.has("Unread", false));
    }

    /** A message bubble's text: the message, then the space the bubble keeps for its time. */
    private static String bubble(String text) {
        // U+FFFC is the Unicode object replacement character, which stands in for the non-text
        // span the bubble appends after the text.
        return text + " \uFFFC";
    }

    /** The peer's name in the forward dialog: the one conversation listed. */
    private static String nameOf(Phone phone) {
        // The listed conversation's name contains this fragment, so the first line of views() that
        // holds it gives the full name to tap.
        return shown(phone, "用户");
    }

    /** The whole text of the first view whose text holds the part. */
    private static String shown(Phone phone, String part) {
        // Each line of views() holds a view's text between its first and last double quote; for a
        // line ending in "Ann: hi" in quotes, the returned text is Ann: hi.
        for (String line : phone.views().split("\n")) {
            int at = line.indexOf('"');
            if (at >= 0 && line.indexOf(part, at) >= 0) return line.substring(at + 1, line.lastIndexOf('"'));
        }
        // The failure message carries the whole view dump, so a changed label is visible in the
        // test output.
        throw new AssertionError("nothing shows " + part + ":\n" + phone.views());
    }
}
