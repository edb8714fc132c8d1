package com.tencent.qcloud.tuikit.tuichat.newui.page;

import static org.junit.Assert.assertEquals;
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
        Phone phone = new Phone().boot();
        String[] ids = ChatScreens.newUsers(phone, "13700000202", "13700000201");
        // The peer writes from their own phone.
        assertEquals(0, IMServer.get().sendMessage(ids[0], ids[1], null,
                V2TIMManager.getMessageManager().createTextMessage(AppUtils.encryptText("are you there"))));
        phone.idle(300).tap("are you there").await(TUIC2CChatNewActivity.class);

        phone.type("Message", "yes, here").tap("Send");
        phone.longPress(bubble("are you there")).tap("Quote").type("Message", "what is up").tap("Send");
        assertEquals("are you there", ((TextView) phone.await("msg_abstract_tv")).getText().toString());

        phone.longPress(bubble("yes, here"));
        phone.tap("Select");
        phone.longPress(bubble("what is up"));
        phone.tap("Select");
        phone.longPress(bubble("are you there")).tap("Forward 2 as one").await("Forward to");
        phone.tap(nameOf(phone));
        assertEquals("Forwarded", phone.toast());

        ChatScreens.switchTo(phone, "13700000202");
        phone.tap("[Chat history]").await(TUIC2CChatNewActivity.class);
        // The merged message's bubble: its title over the lines it holds.
        android.view.View merged = ChatScreens.find(phone.top().getWindow().getDecorView(), TextView.class, "Chat history of");
        while (!merged.isClickable()) merged = (android.view.View) merged.getParent();
        merged.performClick();
        phone.await(TUIForwardChatNewActivity.class);
        assertTrue(phone.views().contains("yes, here"));
        assertTrue(phone.views().contains("what is up"));
    }

    /** A message bubble's text: the message, then the space the bubble keeps for its time. */
    private static String bubble(String text) {
        return text + " \uFFFC";
    }

    /** The peer's name in the forward dialog: the one conversation listed. */
    private static String nameOf(Phone phone) {
        return shown(phone, "用户");
    }

    /** The whole text of the first view whose text holds the part. */
    private static String shown(Phone phone, String part) {
        for (String line : phone.views().split("\n")) {
            int at = line.indexOf('"');
            if (at >= 0 && line.indexOf(part, at) >= 0) return line.substring(at + 1, line.lastIndexOf('"'));
        }
        throw new AssertionError("nothing shows " + part + ":\n" + phone.views());
    }
}
