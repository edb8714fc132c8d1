package com.tencent.qcloud.tuikit.tuiofficialaccountplugin.minimalistui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calviro.im.Phone;
import com.tencent.qcloud.tuikit.ChatScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OfficialAccountInfoActivityTest {
    /** Official accounts: the server's notice account is found from the main menu, followed, listed, and unfollowed. */
    @Test
    public void theNoticeAccountIsFoundFollowedListedAndUnfollowed() {
        Phone phone = new Phone().boot();
        ChatScreens.newUsers(phone, "13700000301");
        phone.tap("main_title_right_icon").tap("menu_subscribe").await(SearchOfficialAccountActivity.class);
        phone.type("Channel account", "10001").tap("Go").await(OfficialAccountInfoActivity.class);
        phone.await("系统通知");
        phone.tap("cv_follow").idle(300);

        phone.back().back().tap("Channels").await(OfficialAccountListActivity.class);
        assertTrue(phone.views().contains("系统通知"));
        phone.tap("系统通知").await(OfficialAccountInfoActivity.class);
        phone.tap("cv_follow").idle(300).back().await(OfficialAccountListActivity.class);
        phone.idle(300);
        assertFalse(phone.views().contains("系统通知"));
    }
}
