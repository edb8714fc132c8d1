/*
 * Exercises the notice features through server commands sent with Phone.server: notice, notices,
 * tickets, ticket-reply, customer-service, im-send, kick, expire-sig and expire-session. The app's
 * reaction is then followed on screen. A notice command takes an account, a category, then a
 * title, a body and optional actions separated by " | ", each action being a type, a label and
 * key=value arguments. The command replies are parsed for ids and counts that later steps use.
 * Every test starts a fresh Phone, most of them through signedIn.
 */
package com.calviro.im.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calviro.im.Phone;
import com.calviro.im.SignUp;
import com.calviro.im.login.newui.NewDeviceManagementActivity;
import com.calviro.im.login.newui.NewLoginActivity;
import com.calviro.im.wallet.ui.WalletDetailActivity;
import com.calviro.im.wallet.ui.WalletIdentityActivity;
import com.calviro.im.wallet.ui.WalletTradeOrdersActivity;
import com.tencent.qcloud.tuikit.tuichat.newui.page.TUIC2CChatNewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The notice jobs from the start: the notice inbox, its chat cards, support, offline push and session events. */
@RunWith(RobolectricTestRunner.class)
public class NoticeJobsTest {

    /** A new user on the main screen, the device-bind prompt declined. */
    private static Phone signedIn(String name) {
        // SignUp.newUser leaves the new user on the main screen. The 300 ms idle gives the bind
        // prompt time to appear, and it is cancelled only if it shows.
        Phone p = new Phone().boot();
        SignUp.newUser(p, name);
        p.idle(300);
        if (p.has("tv_device_name", false)) p.tap("btn_cancel");
        return p;
    }

    @Test
    public void inboxPagesAndFiltersOpensTheDetailMarksItReadAndRunsItsActions() {
        String me = "13977000001";
        Phone p = signedIn(me);
        p.server("notice " + me + " SECURITY 异地登录提醒 | 你的账号在异地登录 | OPEN_DEVICES 查看设备 | OPEN_KYC 实名认证");
        p.server("notice " + me + " TRADE 订单已付款 | 买家已付款 | OPEN_ORDER 查看订单 orderId=o123");
        // The second space-separated word of the reply is kept as this notice's id. The next
        // notice's OPEN_NOTICE_DETAIL action points at it.
        String paid = p.server("notice " + me + " ACCOUNT 记录提醒 | 有一笔充值记录 | OPEN_RECORD 查看记录 recordType=DEPOSIT recordId=d1")
                .split(" ")[1];
        p.server("notice " + me + " ACCOUNT 相关提醒 | 见上一条通知 | OPEN_NOTICE_DETAIL 上一条 noticeId=" + paid);
        // The 18 wallet notices and the four above make 22, which is more than the first page of
        // 20. The oldest, the security notice, is therefore only on a later page.
        for (int i = 1; i <= 18; i++) p.server("notice " + me + " WALLET 充值到账" + i + " | " + i + " USDT 已到账");
        // The unread count is taken from the end of the notices reply, ", N unread". The inbox
        // header shows it as "N 条未读".
        int unread = Integer.parseInt(p.server("notices " + me).replaceAll(".*, (\\d+) unread", "$1"));

        p.tap("rl_notice_center").await(unread + " 条未读");
        // The first page holds the 20 newest; scrolling down loads the rest after the cursor.
        assertFalse(p.has("异地登录提醒", false));
        p.scroll("wallet_scroll");
        p.await("异地登录提醒");

        // The security filter hides the wallet notices. Opening a notice marks it read, which is
        // why the header later shows one fewer unread.
        p.tap("安全").await("异地登录提醒");
        assertFalse(p.has("充值到账18", false));
        p.tap("异地登录提醒").await("你的账号在异地登录");
        // Each action's screen is checked by p.name() against the activity's class name, and Back
        // returns to the detail before the next action is tapped.
        p.tap("查看设备");
        assertEquals(NewDeviceManagementActivity.class.getName(), p.name());
        p.back().tap("实名认证");
        assertEquals(WalletIdentityActivity.class.getName(), p.name());
        // The first Back leaves the detail and the second reaches the inbox, whose header must now
        // read unread - 1.
        p.back().back().await((unread - 1) + " 条未读");

        p.tap("交易").await("订单已付款");
        p.tap("订单已付款").await("买家已付款");
        p.tap("查看订单");
        assertEquals(WalletTradeOrdersActivity.class.getName(), p.name());

        // The order screen opens over its list; back returns through both, the detail, to the inbox.
        for (int i = 0; i < 4 && !p.has("账号", false); i++) p.back();
        p.tap("账号").await("相关提醒");
        p.tap("相关提醒").await("见上一条通知");
        // The 上一条 action opens the detail of the notice whose id was captured earlier. Its record
        // action then opens WalletDetailActivity with the type and id given as arguments.
        p.tap("上一条").await("有一笔充值记录");
        p.tap("查看记录");
        assertEquals(WalletDetailActivity.class.getName(), p.name());
    }

    @Test
    public void aNoticeCardInTheNotificationAccountsChatOpensItsNoticeAndAction() {
        String me = "13977000002";
        Phone p = signedIn(me);
        p.server("notice " + me + " SECURITY 异地登录提醒 | 你的账号在异地登录 | OPEN_DEVICES 检查设备");

        // The notifications account's conversation is opened by its name in the chat list, and its
        // message is drawn as a card. Tapping the card's body opens NoticeActivity, while the
        // card's action button opens device management directly.
        p.tap("Chats").tap("系统通知");
        assertEquals(TUIC2CChatNewActivity.class.getName(), p.name());
        p.await("official_notice_card_title");
        p.tap("你的账号在异地登录");
        assertEquals(NoticeActivity.class.getName(), p.name());
        p.await("通知详情");
        p.back().tap("检查设备");
        p.await(NewDeviceManagementActivity.class);
    }

    @Test
    public void aSupportTicketFromANoticeGetsTheAgentsReplyAndTheCustomerServiceChatOpens() {
        String me = "13977000003";
        Phone p = signedIn(me);
        // With mode=TICKET the support action opens a ticket form. Sending it moves to the ticket
        // screen, which shows the user's message.
        p.server("notice " + me + " SECURITY 异常登录 | 检测到异常登录 | OPEN_SUPPORT 联系客服 mode=TICKET");
        p.tap("rl_notice_center").await("异常登录");
        p.tap("异常登录").await("检测到异常登录");
        p.tap("联系客服").await("客服留言");
        p.type("填写需要客服协助的问题", "不是我登录的").tap("发送").await("客服工单");
        p.await("不是我登录的");

        // The first word of the tickets reply is the ticket id. ticket-reply posts the agent's
        // answer, and that answer is checked only after the user's follow-up message appears.
        String ticket = p.server("tickets " + me).split(" ")[0];
        assertTrue(p.server("ticket-reply " + ticket + " 已为你冻结该设备").startsWith("agent replied"));
        p.tap("留言").type("填写需要客服协助的问题", "谢谢").tap("发送").await("谢谢");
        assertTrue(p.has("已为你冻结该设备", false));

        // The customer-service command is issued before the announcement. An OPEN_SUPPORT action
        // without a mode then leads to a one-to-one chat titled 官方客服, reached within 50 idles of
        // 100 ms.
        p.server("customer-service 10003");
        p.server("notice " + me + " ANNOUNCEMENT 服务升级 | 今晚维护 | OPEN_SUPPORT 在线客服");
        // Two Backs leave the ticket screens and return to the inbox, where the new announcement
        // must appear.
        p.back().back().await("服务升级");
        p.tap("服务升级").await("今晚维护");
        p.tap("在线客服");
        for (int i = 0; i < 50 && !p.name().equals(TUIC2CChatNewActivity.class.getName()); i++) p.idle(100);
        assertEquals(TUIC2CChatNewActivity.class.getName(), p.name());
        p.await("官方客服");
    }

    @Test
    public void aMessageToTheAppInTheBackgroundGivesANotificationWhoseTapOpensTheChatOrTheNotice() {
        String friend = "13977000014", me = "13977000004";
        Phone p = new Phone().boot();
        SignUp.register(p, friend, SignUp.PASSWORD);
        SignUp.register(p, me, SignUp.PASSWORD);
        SignUp.login(p, me, SignUp.PASSWORD);

        // home puts the app in the background and im-send delivers a message from the friend.
        // Within 300 ms the notification list must contain it. Tapping the first notification
        // opens that chat, whose first message body begins with the sent text.
        p.home();
        p.server("im-send " + friend + " " + me + " 晚上一起吃饭吗");
        p.idle(300);
        assertTrue(p.notifications(), p.notifications().contains("晚上一起吃饭吗"));
        p.notification(0);
        assertEquals(TUIC2CChatNewActivity.class.getName(), p.name());
        assertTrue(((android.widget.TextView) p.await("msg_body_tv")).getText().toString().startsWith("晚上一起吃饭吗"));

        // The second round is the same, except that a notice's notification opens NoticeActivity
        // showing its body.
        p.home();
        p.server("notice " + me + " SECURITY 密码已修改 | 你的登录密码已修改");
        p.idle(300);
        assertTrue(p.notifications(), p.notifications().contains("密码已修改"));
        p.notification(0);
        assertEquals(NoticeActivity.class.getName(), p.name());
        p.await("你的登录密码已修改");
    }

    @Test
    public void aNotificationTappedAfterTheSessionEndedOpensItsChatOnceLoggedInAgain() {
        String friend = "13977000016", me = "13977000006";
        Phone p = new Phone().boot();
        SignUp.register(p, friend, SignUp.PASSWORD);
        SignUp.register(p, me, SignUp.PASSWORD);
        SignUp.login(p, me, SignUp.PASSWORD);
        p.home();
        p.server("im-send " + friend + " " + me + " 明天见");
        p.idle(300);
        assertTrue(p.notifications(), p.notifications().contains("明天见"));
        // kick ends the session after the notification was posted. Tapping it then leads to login,
        // and once the user logs in again the app opens the chat the notification was for.
        p.server("kick " + me);
        p.idle(300);
        p.notification(0);
        p.await(NewLoginActivity.class);
        // The login tab and the password sub-tab are chosen explicitly before the account and
        // password are typed.
        p.tap("tab_login").tap("sub_tab_pwd").type("et_login_account", me).type("et_login_pwd", SignUp.PASSWORD)
                .tap("btn_login_submit");
        p.await(TUIC2CChatNewActivity.class);
        assertTrue(((android.widget.TextView) p.await("msg_body_tv")).getText().toString().startsWith("明天见"));
    }

    @Test
    public void loggedInElsewhereAnExpiredSignatureAndTheServers401ReturnToTheLoginScreen() {
        String me = "13977000005";
        Phone p = signedIn(me);
        // kick and expire-sig each raise their own toast, captured around the server call, and
        // each returns the app to login before the next login.
        assertEquals("Your account logged in on another device.", SignUp.toast(p, () -> p.server("kick " + me)));
        p.await(NewLoginActivity.class);

        SignUp.login(p, me, SignUp.PASSWORD);
        assertEquals("Your login has expired. Please log in again.", SignUp.toast(p, () -> p.server("expire-sig " + me)));
        p.await(NewLoginActivity.class);

        SignUp.login(p, me, SignUp.PASSWORD);
        p.idle(300);
        if (p.has("tv_device_name", false)) p.tap("btn_cancel");
        // expire-session invalidates the server session without any visible change. Opening
        // privacy settings makes the app call the server, and that call returns it to login with a
        // toast in either language.
        p.server("expire-session " + me);
        p.tap("rl_privacy");
        p.await(NewLoginActivity.class);
        assertTrue(p.toast(), p.toast().contains("登录已失效") || p.toast().contains("expired"));
    }
}
