/*
 * Follows one account through the official-account screens, starting from a search by ID in the
 * main menu. An ID that is no channel fails to load. Channel 10001 is then shown by name and ID,
 * followed, and has its Tag_1 switch flipped. Back in the Channels list, the channel shows up,
 * reopens with the switch still on, and is unfollowed, after which the list no longer shows it.
 */
package com.tencent.qcloud.tuikit.tuiofficialaccountplugin.minimalistui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Switch;

import com.calviro.im.Phone;
import com.tencent.qcloud.tuikit.ChatScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OfficialAccountInfoActivityTest {
    /**
     * Official accounts: the server's notice account is found from the main menu, shown, followed, muted, listed, and
     * unfollowed.
     */
    @Test
    public void theNoticeAccountIsFoundFollowedListedAndUnfollowed() {
        Phone phone = new Phone().boot();
        String me = ChatScreens.newUsers(phone, "13700000311")[0];
        phone.tap("main_title_right_icon").tap("menu_subscribe").await(SearchOfficialAccountActivity.class);
        // A user's ID is no channel.
        phone.type("Channel account", me).tap("Go").await(OfficialAccountInfoActivity.class);
        assertEquals("Could not load the channel", phone.idle(300).toast());
        phone.back().await(SearchOfficialAccountActivity.class);
        // The search field is reached by the text still in it, the user's own ID, and replaced.
        phone.type(me, "10001").tap("Go").await(OfficialAccountInfoActivity.class);
        phone.await("系统通知");
        assertTrue(phone.views().contains("\"Channel ID: 10001\""));
        phone.tap("cv_follow").idle(300);
        // This flips the switch in the Tag_1 row, which is checked as on after the channel is
        // reopened from the list.
        phone.tap("Tag_1/").idle(300);

        // Two backs pass the info and search screens to reach the main screen's Channels tab.
        phone.back().back().tap("Channels").await(OfficialAccountListActivity.class);
        assertTrue(phone.views().contains("系统通知"));
        phone.tap("系统通知").await(OfficialAccountInfoActivity.class);
        phone.idle(300);
        assertTrue(ChatScreens.find(phone.find("Tag_1"), Switch.class, "").isChecked());
        phone.tap("cv_follow").idle(300).back().await(OfficialAccountListActivity.class);
        phone.idle(300);
        // Unfollowing takes the channel out of the list.
        assertFalse(phone.views().contains("系统通知"));
    }
}
