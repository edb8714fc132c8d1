/*
 * Checks the main screen by driving the IM SDK's server side. IMServer injects messages and a
 * group, and Phone renders the app and dumps its views as text. The helpers find a conversation
 * row from the text of its last message and read its title or avatar. Message text is passed
 * through AppUtils.encryptText before the message is created. The single test runs in order:
 * unread counts, the chat's wallpaper and read marking, a group's gathered avatar kept on disk,
 * and finally the title's subtitle through loss and return of the network.
 */
package com.calviro.im.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calviro.im.Phone;
import com.tencent.imsdk.v2.IMServer;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.qcloud.tuikit.ChatScreens;
import com.tencent.qcloud.tuikit.timcommon.telegram.WQChatWallpaperDrawable;
import com.tencent.qcloud.tuikit.tuichat.newui.page.TUIC2CChatNewActivity;
import com.tencent.qcloud.tuikit.tuichat.newui.widget.ChatView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import app.util3.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The chats tab and list count the unread messages, the platform's official account has its badge, a group shows
     * its members' avatars gathered, a chat shows over the style's wallpaper under its day's pill, and the title's
     * second line follows the network and the IM connection: offline, connecting, connected, updating, connected.
     */
    @Test
    public void theMainScreenCountsUnreadAndFollowsTheConnection() {
        Phone phone = new Phone().boot();
        // Both messages below go to ids[1], and the expected counts of 2 and then 1 assume that
        // the screen shows that user's list.
        String[] ids = ChatScreens.newUsers(phone, "13600000701", "13600000702");
        IMServer server = IMServer.get();
        assertEquals(0, server.sendMessage(ids[0], ids[1], null, text("see you at six")));
        assertEquals(0, server.sendMessage("10000", ids[1], null, text("welcome aboard")));
        phone.idle(500);
        String views = phone.views();
        // One message from each sender gives 2 in the tab's unread_view and the text "Unread 2"
        // elsewhere in the dump.
        assertTrue(views, views.matches("(?s).*unread_view \\S+ \"2\".*") && views.contains("\"Unread 2\""));
        // Index 2 of the relative compound drawables is the end drawable. Only the row whose last
        // message came from sender "10000" carries one.
        assertNotNull(title(phone, "welcome aboard").getCompoundDrawablesRelative()[2]);
        assertNull(title(phone, "see you at six").getCompoundDrawablesRelative()[2]);

        // Reading a chat, drawn over the chat style's wallpaper with the day's pill, takes its messages off the tab's count.
        phone.tap("see you at six").await(TUIC2CChatNewActivity.class);
        // The ChatView is found by walking the chat activity's decor view, since the test has no
        // direct reference to it.
        assertTrue(chatView(phone.top().getWindow().getDecorView()).getBackground() instanceof WQChatWallpaperDrawable);
        assertTrue(phone.views().contains("\"Today\""));
        phone.back().await(MainActivity.class);
        // After the friend's chat is read and left, only the other message stays unread, so the
        // count falls from 2 to 1.
        assertTrue(phone.idle(300).views().matches("(?s).*unread_view \\S+ \"1\".*"));

        // A group without an avatar shows its members' avatars gathered into one, kept on disk.
        String group = server.createGroup(ids[0], V2TIMManager.GROUP_TYPE_WORK, null, "Six", java.util.Arrays.asList(ids[1]));
        assertEquals(0, server.sendMessage(ids[0], null, group, text("group hello")));
        // The gathered avatar is built asynchronously, so this polls at most 20 times with 100 ms
        // idles and has an empty loop body. The assertion after it reports a miss.
        for (int i = 0; i < 20 && !gathered(phone.idle(100), "group hello"); i++) ;
        assertTrue(gathered(phone, "group hello"));
        assertTrue(phone.views().matches("(?s).*unread_view \\S+ \"2\".*"));
        // the image and its key
        String[] kept = new File(phone.top().getCacheDir(), "group_avatars").list();
        // Exactly two files may be cached, and together their names must contain "group_avatar_"
        // followed by the group id and an underscore.
        assertTrue(java.util.Arrays.toString(kept), kept.length == 2 && String.join(" ", kept).contains("group_avatar_" + group + "_"));

        // While connected there is no subtitle view. Losing the network shows the waiting text,
        // and regaining it shows connecting. After 1200 ms the subtitle is gone, after another
        // 1000 ms it shows updating, and after 1000 ms more it is gone again with the title
        // reading Chats.
        assertFalse(phone.views().contains("main_title_subtitle "));
        assertTrue(phone.network(false).views().contains("\"Waiting for network…\""));
        assertTrue(phone.network(true).views().contains("\"Connecting…\""));
        assertFalse(phone.idle(1200).views().contains("main_title_subtitle "));
        assertTrue(phone.idle(1000).views().contains("\"Updating…\""));
        assertFalse(phone.idle(1000).views().contains("main_title_subtitle "));
        assertTrue(phone.views().contains("\"Chats\""));
    }

    private static com.tencent.imsdk.v2.V2TIMMessage text(String text) {
        return V2TIMManager.getMessageManager().createTextMessage(AppUtils.encryptText(text));
    }

    private static ChatView chatView(android.view.View view) {
        // A depth-first search: it descends only into a ViewGroup that is not itself a ChatView,
        // and returns the first ChatView in child order, or null if none is found.
        for (int i = 0; view instanceof ViewGroup && !(view instanceof ChatView) && i < ((ViewGroup) view).getChildCount(); i++) {
            ChatView found = chatView(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return view instanceof ChatView ? (ChatView) view : null;
    }

    /** Whether the avatar of the row with this last message is a gathered one (144 px square). */
    private static boolean gathered(Phone phone, String lastMessage) {
        // Assumes a row layout where the last-message view's grandparent is the row and the row's
        // child 1 is the avatar ImageView.
        android.graphics.drawable.Drawable d = ((ImageView) ((ViewGroup) phone.find(lastMessage).getParent().getParent()).getChildAt(1)).getDrawable();
        return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 144;
    }

    /** The name above a conversation row's last message. */
    private static TextView title(Phone phone, String lastMessage) {
        // The title is taken as the first child of the last-message view's parent, the same layout
        // that gathered relies on.
        return (TextView) ((ViewGroup) phone.find(lastMessage).getParent()).getChildAt(0);
    }
}
