/*
 * Drives a contacts flow through the Phone helper under Robolectric. One account finds the other
 * by ID and sends a friend request, and the other accepts it under New friends. The accepting
 * account then searches its contacts, opens the friend's profile, files a report and starts a
 * chat. ChatScreens.switchTo moves the device between accounts by the same strings that created
 * them. Each tap is followed by an await on the expected screen or text, so the next step runs
 * only after the screen has changed.
 */
package com.tencent.qcloud.tuikit.tuicontact.newui.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.calviro.im.Phone;
import com.calviro.im.SignUp;
import com.calviro.im.profile.newui.ReportChatActivity;
import com.tencent.qcloud.tuikit.ChatScreens;
import com.tencent.qcloud.tuikit.tuichat.newui.page.TUIC2CChatNewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stubserver.ReportApi;

@RunWith(RobolectricTestRunner.class)
public class TUIContactNewUIFragmentTest {
    /** Contacts: add a friend by ID, the other user accepts in New friends, then finds, reports and messages them. */
    @Test
    public void aFriendAddedByIdAcceptsAndIsFoundReportedAndMessaged() {
        Phone phone = new Phone().boot();
        // The report checks below rely on ids[0] belonging to the first string and ids[1] to the
        // second.
        String[] ids = ChatScreens.newUsers(phone, "13700000101", "13700000102");

        ChatScreens.switchTo(phone, "13700000102");
        phone.tap("main_title_right_icon").tap("menu_add_friend").await(AddMoreNewUIActivity.class);
        // The search must bring up the add button before it is tapped.
        phone.type("search_edit", ids[0]).tap("search_button").await("btn_add");
        phone.tap("btn_add").await(FriendProfileNewUIActivity.class);
        assertEquals("已发送申请", SignUp.toast(phone, () -> phone.tap("add_friend_send_btn")));

        ChatScreens.switchTo(phone, "13700000101");
        phone.tap("New friends").await(NewFriendNewUIActivity.class);
        phone.tap("agree").back();
        // idle(500) gives the search time to narrow the list before its first row is clicked.
        phone.tap("Contacts").type("contact_friend_search_input", "用户").idle(500);
        // The search leaves the one match as the list's only row.
        ((ViewGroup) phone.find("contact_member_list")).getChildAt(0).performClick();
        phone.await(FriendProfileNewUIActivity.class);

        phone.tap("friend_report_button").await(ReportChatActivity.class);
        phone.await("诈骗");
        phone.tap("诈骗").type("et_supplement", "asks for money");
        assertEquals("举报成功，我们将尽快处理", SignUp.toast(phone, () -> phone.tap("btn_submit")));
        List<ReportApi.Report> reports = ReportApi.reports();
        // Taking the last entry reads the report just filed, even when the list holds earlier
        // ones.
        ReportApi.Report report = reports.get(reports.size() - 1);
        // The second account is the target because the report is filed from its profile, and the
        // first account, signed in at the time, is the reporter.
        assertEquals(ids[1], report.target);
        assertEquals("诈骗", report.reason);
        assertEquals(ids[0], report.reporter.accid);

        phone.await(FriendProfileNewUIActivity.class);
        phone.tap("btn_send_message").await(TUIC2CChatNewActivity.class);
        assertTrue(phone.views().contains("Hi"));
    }
}
