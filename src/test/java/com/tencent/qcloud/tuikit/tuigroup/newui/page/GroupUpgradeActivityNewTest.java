/*
 * Walks a group owner through upgrading a group's level, renewing it, changing its receive option
 * and reporting it, through the Phone helper. The checks use the in-process IMServer and
 * ReportApi. Expected toasts and labels are built from the group's custom info on the server, so
 * no date is fixed in the test. expire_date is read after the upgrade and again after the renewal,
 * and higher_status is checked once.
 */
package com.tencent.qcloud.tuikit.tuigroup.newui.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calviro.im.Phone;
import com.calviro.im.SignUp;
import com.calviro.im.profile.newui.ReportChatActivity;
import com.tencent.imsdk.v2.IMServer;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.qcloud.tuikit.ChatScreens;
import com.tencent.qcloud.tuikit.tuichat.newui.page.TUIGroupChatNewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import stubserver.ReportApi;

@RunWith(RobolectricTestRunner.class)
public class GroupUpgradeActivityNewTest {
    /**
     * Upgrade, level, receive option and report: the owner opens a level for the group, renews it from the level
     * screen, turns off notifications for the group, and reports it.
     */
    @Test
    public void theOwnerUpgradesRenewsSilencesAndReportsTheGroup() {
        Phone phone = new Phone().boot();
        // ids[1] owns the group and is the account the device shows.
        String[] ids = ChatScreens.newUsers(phone, "13600000422", "13600000421");
        IMServer server = IMServer.get();
        String group = server.createGroup(ids[1], V2TIMManager.GROUP_TYPE_PUBLIC, null, "Climbers",
                Collections.singletonList(ids[0]));

        phone.idle(500).tap("Climbers").await(TUIGroupChatNewActivity.class);
        phone.tap("Options").await(GroupInfoActivityNew.class);
        phone.idle(300).tap("group_upgrade").await(GroupUpgradeActivityNew.class);
        phone.await("高级群");
        // Choosing the level, then scrolling rcList, comes before btnOk is tapped.
        phone.tap("高级群").idle(200).scroll("rcList");
        String upgraded = SignUp.toast(phone, () -> phone.tap("btnOk"));
        // The expiry is read back after the upgrade, so the toast matches whatever date the server
        // set.
        String expiry = server.groupCustomInfo(group, "expire_date");
        assertEquals("升级成功，有效期至 " + expiry, upgraded);
        // The chosen level leaves higher_status at 2.
        assertEquals("2", server.groupCustomInfo(group, "higher_status"));

        phone.back().await(GroupInfoActivityNew.class);
        phone.idle(300).tap("续费群组").await(GroupLevelDetailActivityNew.class);
        phone.idle(300);
        assertTrue(phone.views(), phone.views().contains("Expires: " + expiry));
        String renewed = SignUp.toast(phone, () -> phone.tap("Renew"));
        // Renewal must both report success and move expire_date. The level screen then shows the
        // new date.
        assertTrue(renewed, renewed.startsWith("续费成功") && !server.groupCustomInfo(group, "expire_date").equals(expiry));
        phone.idle(300);
        assertTrue(phone.views(), phone.views().contains("Expires: " + server.groupCustomInfo(group, "expire_date")));

        phone.back().await(GroupInfoActivityNew.class);
        phone.idle(300).tap("msg_rev_option/Switch").idle(300);
        // Leaving and reopening the info screen makes it read the changed option again.
        phone.back().await(TUIGroupChatNewActivity.class);
        phone.tap("Options").await(GroupInfoActivityNew.class);
        phone.idle(300);
        // The fold row shows only while the group's messages come without notification.
        assertTrue(phone.views(), phone.views().contains("fold_group_chat"));

        phone.tap("Report").await(ReportChatActivity.class);
        phone.await("诈骗");
        phone.tap("诈骗");
        assertEquals("举报成功，我们将尽快处理", SignUp.toast(phone, () -> phone.tap("btn_submit")));
        ReportApi.Report report = ReportApi.reports().get(ReportApi.reports().size() - 1);
        // Taking the newest report, the target is the group's ID rather than a user's.
        assertEquals(group, report.target);
    }
}
