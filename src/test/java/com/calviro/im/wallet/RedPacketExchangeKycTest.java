/*
 * Drives red packets, currency exchange and identity review end to end through the app's screens
 * on a Phone. Each test boots a phone and registers one or two users with numbers from newPhone.
 * It then sends server commands to credit funds, expire a packet or settle a review, and checks
 * balances straight on the stub server's wallets. The helpers depend on the screen they start
 * from: sendPacket starts from the main tabs and ends after the password is keyed, and logOut
 * first walks back to the main screen. Every helper that pays keys the password that signUp writes
 * into the wallet.
 */
package com.calviro.im.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calviro.im.Phone;
import com.calviro.im.SignUp;
import com.calviro.im.main.MainActivity;
import com.calviro.im.wallet.ui.WalletRedPacketActivity;
import com.calviro.im.wallet.ui.WalletRedPacketSendActivity;
import com.linkoo.chat.R;
import com.tencent.imsdk.v2.IMServer;
import com.tencent.imsdk.v2.V2TIMManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import stubserver.Accounts;
import stubserver.Wallets;

/** The red-packet, exchange and identity jobs through their screens against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class RedPacketExchangeKycTest {
    /**
     * The counter starts from the clock when the class loads, so the numbers differ between runs.
     * Each call to newPhone takes the next value.
     */
    private static int next = (int) (System.nanoTime() % 100000);

    private static String newPhone() {
        // The value is padded to eight digits after the prefix, giving an 11-digit number. For
        // example, 4321 becomes 13700004321.
        return "137" + String.format("%08d", next++);
    }

    private static Phone boot() {
        return new Phone().boot();
    }

    /**
     * A new user through the login screen (route, registration, login); the wallet gets a payment password, as issue
     * 15's screen sets it.
     */
    private static Wallets.Wallet signUp(Phone p, String phone) {
        SignUp.newUser(p, phone);
        dismissPrompts(p);
        // The wallet is looked up on the server by phone number. Setting paymentPassword there
        // skips the password screen, and the value must match what sendPacket and exchange key in.
        Wallets.Wallet w = Wallets.of(Accounts.find(null, phone));
        w.paymentPassword = "246810";
        return w;
    }

    private static void logIn(Phone p, String phone) {
        SignUp.login(p, phone, SignUp.PASSWORD);
        dismissPrompts(p);
    }

    private static void dismissPrompts(Phone p) {
        // The prompt may take a moment to appear. If the cancel button is not there, the tap
        // throws and the throwable is swallowed, so a login without the prompt still goes on.
        p.idle(1500);
        try {
            p.tap("btn_cancel").idle(300);
        } catch (Throwable ignored) {
            // no device-binding prompt
        }
    }

    private static void logOut(Phone p) {
        // At most five back presses are made to reach the main screen. If it is still not on top
        // after that, the taps on the Me tab below are what fail.
        for (int i = 0; i < 5 && !(p.top() instanceof MainActivity); i++) p.back().idle(500);
        p.tap("Me").idle(300).tap("logout_btn").idle(300).tap(p.top().getString(R.string.sure)).idle(1500);
    }

    /** A group of the two users, made by the service, with one message so that it is listed. */
    private static String group(Wallets.Wallet owner, Wallets.Wallet member, String name) {
        // The group is created on the service side with the owner and the one member. The member's
        // message gives the conversation an entry, so the chat list shows a row that can be tapped
        // by its name.
        String g = IMServer.get().createGroup(owner.imUserId(), "Work", null, name, Arrays.asList(member.imUserId()));
        IMServer.get().sendMessage(member.imUserId(), null, g, V2TIMManager.getMessageManager().createTextMessage("hi"));
        return g;
    }

    /** Sends a red packet from the group chat's "more" panel: form, quote, password. */
    private static void sendPacket(Phone p, String groupName, boolean equal, String amount, String count) {
        p.tap("Chats").idle(500).tap(groupName).idle(1000).tap("+").idle(300)
                .tap(p.top().getString(R.string.wallet_red_packet)).idle(1500);
        p.await(WalletRedPacketSendActivity.class);
        // The lucky packet is the form's starting type, so only an equal packet needs this tap.
        if (equal) p.tap("普通红包");
        p.tap("USDT").idle(300);
        p.type("0.00", amount).type("填写个数", count);
        // the total follows the typing: a lucky packet's amount, or an equal share times the count
        java.math.BigDecimal total = new java.math.BigDecimal(amount).multiply(new java.math.BigDecimal(equal ? count : "1"));
        assertTrue(p.views(), p.views().contains("合计 " + total.setScale(2).toPlainString()));
        p.tap("塞钱进红包").idle(1500);
        p.tap("确认并输入支付密码").idle(800);
        p.keys("246810");
        p.idle(2000);
    }

    @Test
    public void sendRedPacketInGroup() {
        Phone p = boot();
        String pa = newPhone();
        Wallets.Wallet b = signUp(p, newPhone());
        logOut(p);
        Wallets.Wallet a = signUp(p, pa);
        group(a, b, "Team" + pa);
        // The sender gets 20 USDT, so sending 5 leaves 15 available and 5 held for the packet.
        p.server("wallet-credit " + pa + " USDT 20");
        sendPacket(p, "Team" + pa, false, "5", "3");
        assertEquals("红包已发出", p.toast());
        // back in the group: the card shows, as the sender sees it
        p.await("wallet_event_panel");
        assertEquals("15.000000", Wallets.str("USDT", a.available("USDT")));
        assertEquals("5.000000", Wallets.str("USDT", a.amount("USDT", "redPacketHeld")));
        // the sender claims a share too: the records list the sent packet with its amount, which shows the claim
        p.tap("wallet_event_panel").idle(1500).tap("開").idle(2000);
        // The sender's share is whatever their available balance rose above 15 after tapping open.
        // The records detail must list that share as the single claim.
        String got = a.available("USDT").subtract(new java.math.BigDecimal("15")).stripTrailingZeros().toPlainString();
        for (int i = 0; i < 5 && !(p.top() instanceof MainActivity); i++) p.back().idle(500);
        p.tap("Me").idle(300).tap("rl_wallet").idle(2500).tap("红包记录").idle(2000);
        String views = p.views();
        // The records show only the sent packet at -5.00. The sender's own claim appears in the
        // packet's claim list, not as a separate received entry.
        assertTrue(views, views.contains("发出的红包，") && views.contains("-5.00") && !views.contains("领取的红包"));
        p.tap("发出的红包").idle(1500);
        views = p.views();
        assertTrue(views, views.contains("领取记录 · 1") && views.contains("我，" + got + " USDT"));
    }

    @Test
    public void claimRedPacketAndExpiry() {
        Phone p = boot();
        String pb = newPhone(), pa = newPhone();
        Wallets.Wallet b = signUp(p, pb);
        logOut(p);
        Wallets.Wallet a = signUp(p, pa);
        group(a, b, "Crew" + pa);
        p.server("wallet-credit " + pa + " USDT 20");
        // With 5 split in 2 lucky shares, the one claim by the member must be above zero and below
        // 5.
        sendPacket(p, "Crew" + pa, false, "5", "2");
        logOut(p);
        logIn(p, pb);
        p.tap("Chats").idle(500).tap("Crew" + pa).idle(1500);
        // The member sees the card's subtitle asking them to claim before opening it.
        assertEquals("领取红包", ((android.widget.TextView) p.await("wallet_event_subtitle")).getText().toString());
        p.tap("wallet_event_panel").idle(1500).tap("開").idle(2000);
        // The detail screen holds the packet's id, which the server's expire command needs below.
        WalletRedPacketActivity detail = p.await(WalletRedPacketActivity.class);
        p.idle(1000);
        String views = p.views();
        assertTrue(views, views.contains("已存入钱包可用余额"));
        java.math.BigDecimal got = b.available("USDT");
        assertTrue(got.signum() > 0 && got.compareTo(new java.math.BigDecimal("5")) < 0);
        assertTrue(views, views.contains("领取记录 · 1"));
        // the packet expires: the rest goes back to the sender, and the group's card follows
        p.server("expire-red-packet " + detail.redPacketId);
        // After the refund, the sender holds 20 less the member's share. For example, a claim of
        // 1.3 leaves 18.7, since 15 plus the 3.7 returned is 18.7.
        assertEquals(0, new java.math.BigDecimal("20").subtract(got).compareTo(a.available("USDT")));
        // The open detail screen only shows the expired state after a refresh.
        p.tap("刷新").idle(1500);
        views = p.views();
        assertTrue(views, views.contains("红包已过期") && views.contains("已退回"));
    }

    /** One exchange on the exchange screen: amount, quote sheet, password. */
    private static void exchange(Phone p, String amount) {
        // The amount field is found by its hint. The quote sheet must show before its confirm
        // button can be tapped, and the password keys go to the pad that opens after that.
        p.type("兑换数量", amount).idle(300).tap("兑换").idle(1500);
        p.tap("确认兑换").idle(800);
        p.keys("246810");
        p.idle(2000);
    }

    @Test
    public void exchangeBothWays() {
        Phone p = boot();
        String pa = newPhone();
        Wallets.Wallet a = signUp(p, pa);
        p.server("wallet-credit " + pa + " USDT 20");
        p.tap("Trade").idle(1500).tap("汇兑区").idle(2000);
        p.await(com.calviro.im.wallet.ui.WalletExchangeActivity.class);
        // 10 USDT in gives 71.00 of the C asset at the stub's quote. Swapping direction and paying
        // 14.6 C gives back 2.00 USDT.
        exchange(p, "10");
        assertTrue(p.toast(), p.toast().startsWith("兑换成功，到账 71.00 C"));
        p.tap("对调兑换方向").idle(1500);
        exchange(p, "14.6");
        assertTrue(p.toast(), p.toast().startsWith("兑换成功，到账 2.00 USDT"));
        // 20 - 10 + 2 leaves 12 USDT, and 71 - 14.6 leaves 56.40 in the asset named 57C. USDT is
        // formatted to six decimals and 57C to two.
        assertEquals("12.000000", Wallets.str("USDT", a.available("USDT")));
        assertEquals("56.40", Wallets.str("57C", a.available("57C")));
        p.tap("明细").idle(1500);
        String views = p.views();
        assertTrue(views, views.contains("+2.00 USDT") && views.contains("-14.60 C") && views.contains("+71.00 C"));
    }

    /** A picture file as the gallery holds one. */
    private static java.io.File picture(String name) throws Exception {
        // The image is a 320 by 200 white picture with a blue block, written as PNG to a temp
        // file. The file is removed when the JVM exits.
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(320, 200, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(java.awt.Color.WHITE);
        g.fillRect(0, 0, 320, 200);
        g.setColor(java.awt.Color.BLUE);
        g.fillRect(20, 20, 80, 100);
        g.dispose();
        java.io.File f = java.io.File.createTempFile(name, ".png");
        f.deleteOnExit();
        javax.imageio.ImageIO.write(img, "png", f);
        return f;
    }

    /** Both sides of the ID card picked from files, consent, submit. */
    private static void submitIdentity(Phone p) throws Exception {
        p.tap("身份证人像面").idle(300).pick(picture("front")).idle(2000);
        p.tap("身份证国徽面").idle(300).pick(picture("back")).idle(2000);
        // The consent box must be ticked before the submit button is tapped. The box is matched by
        // its full label text.
        p.tap("我确认提交本人的身份证，并同意平台用于第三方平台核验姓名和证件号码。").idle(300).tap("提交实名核验").idle(2000);
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void identityReviewed() throws Exception {
        Phone p = boot();
        String pa = newPhone();
        signUp(p, pa);
        p.tap("Me").idle(300).tap("rl_wallet").idle(2500);
        p.tap("实名认证").idle(2000);
        p.await(com.calviro.im.wallet.ui.WalletIdentityActivity.class);
        submitIdentity(p);
        assertTrue(p.views().contains("审核中"));
        // the reviewer rejects it with a reason; the screen shows the reason when the user comes back
        p.server("kyc-reject " + pa + " 证件照片不清晰");
        p.back().idle(1000).tap("实名认证").idle(2000);
        String views = p.views();
        assertTrue(views, views.contains("认证未通过") && views.contains("证件照片不清晰"));
        p.tap("重新认证").idle(1500);
        submitIdentity(p);
        // Approval sets the verified name and ID number. The assertion below expects the name
        // masked to its last character, and the number to its first three and last four digits.
        p.server("kyc-approve " + pa + " 张三丰 110101199001011234");
        p.back().idle(1000).tap("实名认证").idle(2000);
        views = p.views();
        assertTrue(views, views.contains("已认证") && views.contains("**丰") && views.contains("110***********1234"));
    }
}
