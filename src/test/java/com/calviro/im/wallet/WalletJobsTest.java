/*
 * Exercises the wallet's payment password, deposit, address book, withdrawal and transfer flows
 * through the screens against the stub server. The wallet's calls finish in real time, so the
 * helpers poll with ten-second limits: said waits for a new toast, until for a condition, quiet
 * for dialogs to close, and loaded for the home's data. Fixtures are set straight on the server's
 * records, such as the payment password, credits and friends. Server commands then move deposits
 * through confirmations or drop a transfer's answer. Balances are checked per bucket (available,
 * withdrawalHeld) on the server's wallet, with compareTo so that scale does not matter.
 */
package com.calviro.im.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;

import com.calviro.im.Phone;
import com.calviro.im.SignUp;
import com.calviro.im.main.MainActivity;
import com.calviro.im.wallet.ui.WalletAddressBookActivity;
import com.calviro.im.wallet.ui.WalletDepositActivity;
import com.calviro.im.wallet.ui.WalletDetailActivity;
import com.calviro.im.wallet.ui.WalletHomeActivity;
import com.calviro.im.wallet.ui.WalletPasswordActivity;
import com.calviro.im.wallet.ui.WalletRecordsActivity;
import com.calviro.im.wallet.ui.WalletResultActivity;
import com.calviro.im.wallet.ui.WalletTransferActivity;
import com.calviro.im.wallet.ui.WalletWithdrawActivity;
import com.tencent.imsdk.v2.IMServer;

import java.math.BigDecimal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubserver.Accounts;
import stubserver.Codes;
import stubserver.Wallets;

/** The wallet jobs (payment password, deposit, withdrawal, transfer) through the wallet screens against the server replacement. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WalletJobsTest {
    private static final String PAY = "135790";
    /** A TRON address outside the platform. */
    private static final String ADDRESS = "TYZYnmgEdPUV7WrVscEzta5wB1kSzrkcef";
    private static final String OTHER = "TNFc21JCMWepj2a2SQTUa3r88CyVvmtKw9";

    /** A new user at the wallet's home. */
    private static Wallets.Wallet home(Phone p, String mobile) {
        Wallets.Wallet w = signedIn(p, mobile);
        p.tap("Me").tap("rl_wallet");
        loaded(p);
        return w;
    }

    /** Waits until the wallet's home has loaded its gate and balances. */
    private static void loaded(Phone p) {
        WalletHomeActivity home = p.await(WalletHomeActivity.class);
        long end = System.currentTimeMillis() + 10_000L;
        while ((home.snapshot == null || home.walletJson == null) && System.currentTimeMillis() < end) p.idle(50);
    }

    /** Does the action and returns the toast it brings, waiting up to ten seconds. */
    private static String said(Phone p, Runnable action) {
        // Counting the toasts shown so far lets a repeat of the same text still count as new. If
        // none comes within ten seconds, the latest older toast is returned and the caller's
        // assertion fails on it.
        int before = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().size();
        action.run();
        long end = System.currentTimeMillis() + 10_000L;
        while (org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().size() == before
                && System.currentTimeMillis() < end) {
            p.idle(50);
        }
        return p.toast();
    }

    /** Waits up to ten seconds (the wallet's calls take real time) until the condition holds. */
    private static boolean until(Phone p, java.util.function.BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000L;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) p.idle(50);
        // The condition is checked once more at the end, so a result that turns true on the last
        // idle still counts.
        return done.getAsBoolean();
    }

    /** Waits until no dialog (the loading one) covers the screen. */
    private static void quiet(Phone p) {
        // A single window means no dialog is showing. On timeout it returns quietly.
        until(p, () -> p.windows().size() == 1);
    }

    /** Taps the text once it shows (the wallet screens fill in after their calls). */
    private static void tap(Phone p, String text) {
        p.await(text);
        p.tap(text);
    }

    private static Wallets.Wallet signedIn(Phone p, String mobile) {
        SignUp.newUser(p, mobile);
        p.idle(500);
        // has is called with false here, which the code uses wherever the element may be absent,
        // so a login without the device prompt goes on.
        if (p.has("btn_cancel", false)) p.tap("btn_cancel"); // the new-device prompt
        return Wallets.of(Accounts.find(null, mobile));
    }

    /** A new user with a payment password and USDT, at the wallet's home. */
    private static Wallets.Wallet funded(Phone p, String mobile, String usdt) {
        Wallets.Wallet w = signedIn(p, mobile);
        w.paymentPassword = PAY;
        p.server("wallet-credit " + mobile + " USDT " + usdt);
        p.tap("Me").tap("rl_wallet");
        loaded(p);
        return w;
    }

    /** Taps 获取验证码 and returns the new code that the server printed for the phone number. */
    private static String code(Phone p, String mobile) {
        // The code shown before the tap is remembered, and polling every 100 ms waits for one that
        // differs. If the server reissues the same value, this times out and throws with the last
        // toast.
        String before = Codes.last(mobile);
        p.await("获取验证码");
        p.tap("获取验证码");
        long end = System.currentTimeMillis() + 10_000L;
        while (System.currentTimeMillis() < end) {
            String code = Codes.last(mobile);
            if (code != null && !code.equals(before)) {
                quiet(p);
                return code;
            }
            p.idle(100);
        }
        throw new IllegalStateException("no code: " + p.toast());
    }

    private static void password(Phone p) {
        p.await("请输入六位支付密码");
        p.keys(PAY).idle(1500);
    }

    private static void assertUsdt(double usdt, Wallets.Wallet w, String bucket) {
        // BigDecimal.valueOf goes through the double's decimal string, so 25.5 compares equal to
        // 25.500000 held on the server.
        org.junit.Assert.assertEquals(0, BigDecimal.valueOf(usdt).compareTo(w.amount(Wallets.USDT, bucket)));
    }

    @Test
    public void theGateAsksForAPaymentPasswordWhichIsSetWithACodeChangedAndReset() {
        Phone p = new Phone().boot();
        String mobile = "13915000001";
        Wallets.Wallet w = home(p, mobile);
        p.await("尚未设置支付密码，设置后才能转账、发红包和提现");
        tap(p, "提现");
        tap(p, "去设置");
        p.await(WalletPasswordActivity.class);
        String code = code(p, mobile);
        p.type("6 位验证码", code).type("6 位数字", PAY).type("再次输入", PAY);
        assertEquals("支付密码已设置", said(p, () -> p.tap("确定")));
        assertTrue(until(p, () -> !p.has("尚未设置支付密码，设置后才能转账、发红包和提现", false)));
        assertEquals(PAY, w.paymentPassword);

        // Change: a wrong current password is refused and counted; the right one changes it.
        tap(p, "支付密码");
        tap(p, "修改支付密码");
        quiet(p);
        // Type's first argument names the field by its hint or the text it now shows.
        p.type("原支付密码", "000000").type("6 位数字", "246802").type("再次输入", "246802").tap("确定");
        assertTrue(until(p, () -> p.views().contains("支付密码不正确，请核对后重试")));
        // Each refused current password is counted on the server.
        assertEquals(1, w.wrongTries);
        // button1 is the dialog's positive button. It closes the error so the current-password
        // field can be retyped.
        p.tap("button1").type("原支付密码", PAY);
        assertEquals("支付密码已修改", said(p, () -> p.tap("确定")));
        assertEquals("246802", w.paymentPassword);

        // Reset with a new code; a wrong code is refused first.
        tap(p, "忘记支付密码");
        p.await(WalletPasswordActivity.class);
        String reset = code(p, mobile);
        // The wrong code is picked to always differ from the real one: 222222 when the real one is
        // 111111, and 111111 otherwise.
        p.type("6 位验证码", reset.equals("111111") ? "222222" : "111111").type("6 位数字", PAY).type("再次输入", PAY)
                .tap("确定");
        assertTrue(until(p, () -> p.views().contains("验证码错误或已失效")));
        p.tap("button1").type("6 位验证码", reset);
        assertEquals("支付密码已重设", said(p, () -> p.tap("确定")));
        assertEquals(PAY, w.paymentPassword);
        // A successful reset clears the count of wrong tries.
        assertEquals(0, w.wrongTries);
    }

    @Test
    public void aDepositIsPendingUntilItsConfirmationsThenCreditedAndShown() {
        Phone p = new Phone().boot();
        String mobile = "13915000002";
        Wallets.Wallet w = home(p, mobile);
        tap(p, "充值");
        p.await(WalletDepositActivity.class);
        p.await("我的充值地址");
        p.tap("复制完整地址");
        // The address is read back from the clipboard the copy button filled, then checked against
        // what the screen shows in full.
        String address = String.valueOf(((ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());
        assertTrue(p.has(address, false));

        String said = p.server("deposit " + address + " 25.5");
        // The deposit command answers with text whose second word is the deposit's id.
        String id = said.split("\\s+")[1];
        p.idle(12500);
        p.await("确认中 · 已检测到 1 笔转入，等待链上确认");
        assertEquals(0, w.available(Wallets.USDT).signum());
        // After 5 confirmations, the server reports PENDING 5/19. A confirm with no count
        // completes it.
        assertTrue(p.server("confirm " + id + " 5").contains("PENDING 5/19"));
        assertTrue(p.server("confirm " + id).contains("CREDITED_AVAILABLE"));
        p.idle(12500);
        p.await("25.50 USDT · 已入账");
        assertUsdt(25.5, w, "available");
        // Below the minimum: confirmed but not credited.
        String small = p.server("deposit " + mobile + " 0.5").split("\\s+")[1];
        assertTrue(p.server("confirm " + small).contains("BELOW_MINIMUM"));
        assertUsdt(25.5, w, "available");
    }

    @Test
    public void anAddressFromTheBookIsWithdrawnToUnderReviewAndTheWithdrawalCancelled() {
        Phone p = new Phone().boot();
        String mobile = "13915000003";
        Wallets.Wallet w = funded(p, mobile, "100");
        tap(p, "提现");
        p.await(WalletWithdrawActivity.class);
        tap(p, "地址簿");
        p.await(WalletAddressBookActivity.class);
        tap(p, "添加地址");
        // The 34-character address with its last character replaced by X is rejected. The confirm
        // button stays disabled while the error shows.
        p.type("请输入 USDT 地址", ADDRESS.substring(0, 33) + "X").type("请输入别名", "friend");
        p.await("请输入正确的 TRON 主网地址");
        assertFalse(p.find("确定").isEnabled());
        p.type(ADDRESS.substring(0, 33) + "X", ADDRESS);
        assertEquals("已添加到地址簿", said(p, () -> p.tap("确定")));
        tap(p, "编辑");
        until(p, () -> p.views().contains("删除地址"));
        quiet(p);
        // The alias field is found by its current value, friend, and renamed. The list row then
        // reads alias, network, address.
        p.type("friend", "exchange").tap("确定");
        assertTrue(until(p, () -> p.views().contains("exchange，TRC20，" + ADDRESS)));
        // A second address, deleted again.
        p.tap("添加");
        p.type("请输入 USDT 地址", OTHER).type("请输入别名", "cold").tap("确定");
        tap(p, "编辑cold");
        until(p, () -> p.views().contains("删除地址"));
        quiet(p);
        p.tap("删除地址").tap("button1");
        assertTrue(until(p, () -> p.views().contains("exchange，TRC20，") && !p.views().contains("cold，TRC20，")));
        p.tap(ADDRESS);
        p.await(WalletWithdrawActivity.class);
        assertTrue(p.has(ADDRESS, true));

        // More than the balance is refused at the quote.
        p.type("0.00", "500").tap("获取报价");
        assertTrue(until(p, () -> p.views().contains("可用余额不足")));
        p.tap("button1").type("500", "20").tap("获取报价");
        tap(p, "确认并输入支付密码");
        password(p);
        p.await(WalletResultActivity.class);
        p.await("提现已提交");
        // Withdrawing 20 from 100 leaves 79 available and holds 21. The hold is one more than the
        // amount typed.
        assertUsdt(79, w, "available");
        assertUsdt(21, w, "withdrawalHeld");

        tap(p, "查看详情");
        p.await(WalletDetailActivity.class);
        tap(p, "撤销提现");
        p.tap("button1");
        p.await("已取消");
        // Cancelling releases the whole hold, so the balance returns to 100 and nothing stays
        // held.
        assertUsdt(100, w, "available");
        assertEquals(0, w.amount(Wallets.USDT, "withdrawalHeld").signum());
    }

    @Test
    public void aTransferToAFriendFromTheChatPaysThemAndItsCardOpensTheDetail() {
        Phone p = new Phone().boot();
        // The friend, made on the service's side (this phone registers one user).
        Accounts.Account bob = Accounts.create("88", "Bob");
        bob.phone = "13915000005";
        String mobile = "13915000004";
        Wallets.Wallet w = funded(p, mobile, "50");
        // Friendship is added in both directions so that each side lists the other.
        IMServer.get().addFriend(w.imUserId(), bob.accid, "", "");
        IMServer.get().addFriend(bob.accid, w.imUserId(), "", "");
        while (!(p.top() instanceof MainActivity)) p.back();
        // The main screen's wallet calls: /config's C2C settings give it the trade tab.
        assertTrue(until(p, () -> p.has("Trade", false)));
        p.tap("Contacts").tap(bob.nickname).tap("btn_send_message");
        p.tap("+").tap("Transfer");
        p.await(WalletTransferActivity.class);
        p.await(bob.nickname);
        p.tap("USDT").type("0.00", "12.5").type("选填，最多 140 字", "lunch").tap("下一步");
        p.await("转账给 " + bob.nickname);
        // The answer to the transfer is lost on the way: the app learns it through the idempotency lookup.
        p.server("wallet-lose-answer");
        tap(p, "确认并输入支付密码");
        password(p);
        // The long idle gives the app time to notice the missing answer and look the transfer up
        // by its idempotency key.
        p.idle(8000);
        p.await(WalletResultActivity.class);
        p.await("转账成功");
        // 50 - 12.5 leaves 37.5 for the sender, and Bob's wallet receives exactly 12.5.
        assertUsdt(37.5, w, "available");
        assertUsdt(12.5, Wallets.of(bob), "available");

        p.tap("完成");
        // The transfer's card in the chat opens its detail, which carries the note typed on the
        // form.
        p.tap("wallet_event_panel");
        p.await(WalletDetailActivity.class);
        assertTrue(until(p, () -> p.has("lunch", false)));

        // The records: the transfer in the ledger and the month's expense.
        while (!(p.top() instanceof MainActivity)) p.back();
        p.tap("Me").tap("rl_wallet");
        loaded(p);
        tap(p, "账单记录");
        p.await(WalletRecordsActivity.class);
        // The month's income is the 50 credited, and the expense is the 12.50 transfer.
        p.await("本月收入 +50.00 USDT · 支出 12.50 USDT");
        tap(p, "转账");
        p.await(WalletDetailActivity.class);
        p.await("37.50 USDT");
    }
}
