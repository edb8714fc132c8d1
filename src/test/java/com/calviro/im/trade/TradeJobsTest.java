/*
 * Robolectric tests that drive the wallet's C2C screens on a simulated phone against the stub
 * server, with Counterpart playing the other party over the API. Each test boots a fresh Phone,
 * signs up a new user through SignIn, sets the payment password in the stub wallet store and opens
 * the wallet through the small helpers below. Checks come from three places: text awaited on
 * screen, toasts, and balances or order and appeal states read back from the stub's Wallets store
 * or through the counterpart's API. Stub-server commands stand in for backend actors such as
 * identity reviewers and appeal rulings.
 */
package com.calviro.im.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.calviro.im.Phone;
import com.calviro.im.SignUp;
import com.calviro.im.main.MainActivity;
import com.calviro.im.wallet.ui.WalletHomeActivity;
import com.calviro.im.wallet.ui.WalletIdentityActivity;
import com.calviro.im.wallet.ui.WalletPublishActivity;
import com.calviro.im.wallet.ui.WalletReceivingMethodsActivity;
import com.calviro.im.wallet.ui.WalletTradeActivity;
import com.calviro.im.wallet.ui.WalletTradeCaseActivity;
import com.calviro.im.wallet.ui.WalletTradeOrdersActivity;

import java.math.BigDecimal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubserver.Accounts;
import stubserver.Wallets;

/** The C2C trade jobs through their screens: receiving methods, a sell ad, the market, orders, appeals. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TradeJobsTest {
    /**
     * The same value Counterpart confirms with, so password sheets on the phone and API
     * confirmations never diverge.
     */
    private static final String PASSWORD = Counterpart.PASSWORD;

    /** A new user signed in on the phone with a payment password, at the wallet's home. */
    private static Accounts.Account wallet(Phone p, String mobile) {
        Accounts.Account a = SignIn.newUser(p, mobile);
        // Set directly in the stub store so the user skips the password-setup screens; the
        // "wallet-expire" command then runs before the wallet is opened.
        Wallets.of(a).paymentPassword = PASSWORD;
        p.server("wallet-expire " + mobile);
        tap(p, "rl_wallet");
        p.await(WalletHomeActivity.class);
        return a;
    }

    /** Taps the view once it shows. */
    private static Phone tap(Phone p, String text) {
        // Waiting first avoids tapping a view the screen has not drawn yet; the Phone is returned
        // so calls can chain.
        p.await(text);
        return p.tap(text);
    }

    /** Idles until the toast shows. */
    private static void toast(Phone p, String text) {
        // Polls up to 100 times with 100 ms idles, about 10 s, then asserts, so a missing toast
        // fails showing the expected and actual text.
        for (int i = 0; i < 100 && !text.equals(p.toast()); i++) p.idle(100);
        assertEquals(text, p.toast());
    }

    private static void password(Phone p) {
        p.await("请输入六位支付密码");
        // The 1500 ms idle gives the confirmation request and the screen change after it time to
        // finish before the next step.
        p.keys(PASSWORD).idle(1500);
    }

    /** Fills the bank card form and saves it with the password ("确定" to add, "替换" to replace). */
    private static void saveBankCard(Phone p, String number, String button) {
        p.type("请输入开户姓名", "张三").type("请输入银行卡号", number).type("必填", "招商银行").tap(button);
        password(p);

        // The toast is asserted only after the password, because saving happens once the sheet
        // confirms.
        toast(p, "收款方式已保存");
    }

    private static BigDecimal c57(Accounts.Account a, String bucket) {
        // Reads one bucket of the stub wallet's 57C balance; the tests use "available" and
        // "tradeHeld".
        return Wallets.of(a).amount(Wallets.C57, bucket);
    }

    @Test
    public void receivingMethodsAreAddedReplacedRevealedAndDeleted() throws Exception {
        Phone p = new Phone().boot();
        wallet(p, "13917000001");
        tap(p, "收款方式").await(WalletReceivingMethodsActivity.class);
        p.await("添加收款方式");
        tap(p, "添加收款方式");
        saveBankCard(p, "6222020200001234", "确定");
        // The saved card shows masked: last four digits and the holder's name with its first
        // character hidden.
        p.await("招商银行 **** 1234 · *三");

        // Alipay from a file: no name on the identity, so the server asks for the payee's name.
        tap(p, "添加收款方式").await("请上传支付宝收款码");
        tap(p, "上传收款码").pick(Counterpart.qr("https://qr.alipay.com/fkx18882"));
        p.await("收款码已识别");
        // Without a real name on the user's identity, the server asks for the payee's name before
        // saving.
        tap(p, "确定").await("请输入实际收款人姓名");
        p.type("请输入实际收款人姓名", "张三").tap("确定");
        password(p);
        p.await("支付宝");

        // WeChat: an Alipay code is refused, the WeChat one taken.
        tap(p, "添加收款方式").await("请上传微信收款码");
        tap(p, "上传收款码").pick(Counterpart.qr("https://qr.alipay.com/fkx18882"));
        // An Alipay code picked for WeChat is refused; "确定" below dismisses the refusal before the
        // correct code is picked.
        p.await("这不是微信收款码");
        tap(p, "确定");
        tap(p, "上传收款码").pick(Counterpart.qr("wxp://f2f0QxWmzz"));
        p.await("收款码已识别");
        tap(p, "确定").await("请输入实际收款人姓名");
        p.type("请输入实际收款人姓名", "张三").tap("确定");
        password(p);
        p.await("微信");

        // Replace the card, reveal the new number with the password, delete it.
        tap(p, "替换").await("替换收款方式");
        saveBankCard(p, "6222020200005678", "替换");
        p.await("招商银行 **** 5678 · *三");
        tap(p, "查看完整资料");
        password(p);
        p.await("6222020200005678");
        tap(p, "完成");
        tap(p, "删除").await("删除银行卡？");
        tap(p, "删除");
        toast(p, "收款方式已删除");
        p.idle(1000);
        // The idle after the toast lets the list reload, so the check sees the list without the
        // deleted card.
        assertTrue(!p.views().contains("**** 5678"));
    }

    @Test
    public void aSellAdIsPublishedWithThePasswordAndTakenDown() throws Exception {
        Phone p = new Phone().boot();
        Accounts.Account seller = wallet(p, "13917000011");
        // Funds arrive only after the wallet is open; 500 is the base for the balance assertions
        // below.
        p.server("wallet-credit 13917000011 57C 500");
        tap(p, "收款方式").await(WalletReceivingMethodsActivity.class);
        p.await("添加收款方式");
        tap(p, "添加收款方式");
        saveBankCard(p, "6222020200001111", "确定");
        p.back().await(WalletHomeActivity.class);

        tap(p, "交易").await(WalletTradeActivity.class);
        tap(p, "出售C").await("发布卖单");
        tap(p, "发布卖单").await(WalletPublishActivity.class);
        p.await("最低 100.00 C");
        // A total of 300 with a minimum of 50: the hints show the floors the form enforces.
        p.type("最低 100.00 C", "300").type("最低 10.00 C", "50").tap("确认出售");
        password(p);
        p.await(WalletTradeActivity.class);
        p.await("展示中");
        // Publishing moves the ad's total into tradeHeld: 500 − 300 leaves 200 available.
        assertEquals(new BigDecimal("300.00"), c57(seller, "tradeHeld"));
        assertEquals(new BigDecimal("200.00"), c57(seller, "available"));

        tap(p, "下架").await("下架这张卖单？");
        tap(p, "下架");
        toast(p, "已下架，未售出的 C 已退回");
        // Taking the ad down with nothing sold returns all 300, restoring 500 available.
        assertEquals(new BigDecimal("500.00"), c57(seller, "available"));
        p.await("发布卖单");
    }

    @Test
    public void aBuyerFiltersTheMarketPassesTheIdentityCheckAndOrders() throws Exception {
        Counterpart seller = Counterpart.create("13917000021", "商户甲", "500");
        String ad = seller.sellAd("WECHAT", "wxp://f2f0Seller21", "300", "50").getString("adId");
        Phone p = new Phone().boot();
        wallet(p, "13917000022");
        tap(p, "交易").await(WalletTradeActivity.class);
        // The counterpart's 300 ad with minimum 50 is listed as a 50–300 range.
        p.await("可售 50.00 – 300.00 C");
        // The ad takes WeChat, so filtering by Alipay empties the market until the filter is
        // cleared.
        tap(p, "收款方式 ▾").tap("支付宝").await("没有符合条件的卖单\n换个筛选条件试试");
        tap(p, "清除筛选").await("可售 50.00 – 300.00 C");

        tap(p, "购买").await("购买 57C 需要先完成钱包实名认证");
        tap(p, "去实名").await(WalletIdentityActivity.class);
        tap(p, "身份证人像面").pick(Counterpart.qr("front")).await("已上传，可重新选择");
        tap(p, "身份证国徽面").pick(Counterpart.qr("back")).idle(2000);
        tap(p, "我确认提交本人的身份证，并同意平台用于第三方平台核验姓名和证件号码。").tap("提交实名核验").await("审核中");
        // The review is approved through the stub command while the screen shows it in review.
        p.server("kyc-approve 13917000022 李四 110101199001011234");
        p.back().await(WalletTradeActivity.class);

        tap(p, "购买").await("50.00 起");
        p.type("50.00 起", "100").tap("下一步").await("确认订单");
        tap(p, "确认下单").await(WalletTradeOrdersActivity.class);
        p.await("待付款");
        JSONObject mine = seller.call("GET", "/me/c2c/ads", null).getJSONArray("items").getJSONObject(0);
        assertEquals(ad, mine.getString("adId"));
        // The 100 ordered from the phone is locked on the seller's ad, confirming the order
        // reached that ad.
        assertEquals("100.00", mine.getString("lockedAmount"));
    }

    @Test
    public void theBuyerPaysOrCancelsWithinTheDeadlineAndTheSellerReleases() throws Exception {
        Counterpart seller = Counterpart.create("13917000031", "商户乙", "500");
        String ad = seller.sellAd("WECHAT", "wxp://f2f0Seller31", "300", "50").getString("adId");
        Phone p = new Phone().boot();
        Accounts.Account buyer = wallet(p, "13917000032");
        Counterpart buyerApp = new Counterpart(buyer);
        // The buyer's identity check and orders go through its own API session while the phone
        // stays signed in as the same user.
        buyerApp.verify("李四");
        String first = buyerApp.buy(ad, "60");

        tap(p, "我的订单").await(WalletTradeOrdersActivity.class);
        p.await("待付款");
        tap(p, "待付款").await("卖家收款信息");
        p.await("王五");
        p.await("请用本人实名账户付款，付款时不要备注「C」「币」等字样。");
        // The views must show a quoted countdown whose minutes run 00–14, e.g. "14:59" matches and
        // "15:00" does not.
        assertTrue(p.views().matches("(?s).*\"(1[0-4]|0\\d):\\d\\d\".*"));
        tap(p, "收款码").await("到微信扫码付款");
        p.back();
        tap(p, "取消订单").await("取消这个订单？");
        tap(p, "取消订单").await("订单已取消");
        p.back().back();

        String second = buyerApp.buy(ad, "100");
        tap(p, "我的订单").await("待付款");
        tap(p, "待付款").await("我已付款");
        tap(p, "我已付款").await("确认已向对方账户转账 ¥100.00？");
        tap(p, "我已付款");
        toast(p, "已通知卖家放币");
        p.await("等待卖家放币");
        assertEquals("PAID", seller.order(second).getString("status"));
        // The first order of 60 was cancelled on screen; the second, 100, is marked paid.
        assertEquals("CANCELLED", seller.order(first).getString("status"));

        // The same phone now signs in as the seller to release.
        SignIn.switchTo(p, seller.account);
        tap(p, "rl_wallet").await(WalletHomeActivity.class);
        p.await("我的订单");
        tap(p, "我的订单").await("待确认收款");
        tap(p, "待确认收款").await("确认收款并放币");
        p.await("*四");
        tap(p, "确认收款并放币");
        password(p);

        toast(p, "已放币 100.00 C");
        assertEquals(new BigDecimal("100.00"), c57(buyer, "available"));
        // The ad held 300; the cancelled 60 goes back to held, and releasing 100 to the buyer
        // leaves 200 held.
        assertEquals(new BigDecimal("200.00"), c57(seller.account, "tradeHeld"));
    }

    @Test
    public void theSellerAppealsWithEvidenceWithdrawsAndARulingShows() throws Exception {
        Phone p = new Phone().boot();
        Accounts.Account seller = wallet(p, "13917000041");
        p.server("wallet-credit 13917000041 57C 500");
        String ad = new Counterpart(seller).sellAd("ALIPAY", "https://qr.alipay.com/fkxSeller41", "300", "50").getString("adId");
        // The buyer needs no funds: it pays outside the wallet and only marks the order paid
        // through the API.
        Counterpart buyer = Counterpart.create("13917000042", "买家丙", "0");
        buyer.verify("赵六");
        String order = buyer.buy(ad, "80");
        buyer.markPaid(order);

        tap(p, "我的订单").await("待确认收款");
        tap(p, "待确认收款").await("申诉");
        tap(p, "申诉").await(WalletTradeCaseActivity.class);
        p.await("未收到付款");
        tap(p, "未收到付款").type("请写明经过，例如付款时间、金额和账户（必填）", "收款账户没有这笔入账");
        tap(p, "添加图片").pick(Counterpart.qr("statement"));
        p.idle(1500).tap("提交申诉");
        toast(p, "已提交申诉");
        p.await(WalletTradeOrdersActivity.class);
        p.await("申诉中");
        // The appeal's id is read from the order as the buyer sees it, then checked as WITHDRAWN
        // after the on-screen withdrawal.
        String caseId = buyer.order(order).getString("appealId");

        tap(p, "申诉案件").await("处理中");
        p.await("未收到付款");
        tap(p, "撤销申诉").await("撤销申诉？");
        tap(p, "撤销申诉");
        toast(p, "申诉已撤销");
        assertEquals("WITHDRAWN", buyer.call("GET", "/c2c/appeals/" + caseId, null).getString("status"));

        p.back().await(WalletTradeOrdersActivity.class);
        tap(p, "申诉").await("未收到付款");
        tap(p, "未收到付款").type("请写明经过，例如付款时间、金额和账户（必填）", "仍未到账").tap("提交申诉");
        toast(p, "已提交申诉");
        String second = buyer.order(order).getString("appealId");
        // The stub ruling for the seller reports the order cancelled; the phone then shows the
        // ruling and the cancellation notice.
        assertTrue(p.server("c2c-rule " + second + " SELLER_WINS").contains("cancelled"));
        tap(p, "申诉案件").await("支持卖家");
        p.back().await("客服已处理申诉，订单已取消");
        // Cancellation returns the 80 locked by the order, so the full 300 is held on the ad
        // again.
        assertEquals(new BigDecimal("300.00"), c57(seller, "tradeHeld"));
    }

    /** Signing in and switching users through the screens (SignUp's register and login). */
    static final class SignIn {
        static Accounts.Account newUser(Phone p, String mobile) {
            SignUp.newUser(p, mobile);
            closeDevicePrompt(p);
            // Tapping "Me" leaves the main screen on the tab that holds "rl_wallet".
            p.tap("Me");
            // The account is looked up by mobile after sign-up, so tests get the stub record the
            // screens created.
            return Accounts.find(null, mobile);
        }

        static void switchTo(Phone p, Accounts.Account a) {
            while (!(p.top() instanceof MainActivity)) p.back();
            // Logout asks for confirmation; the button is found by the app's "sure" string
            // resource.
            p.tap("Me").tap("logout_btn").tap(p.top().getString(com.linkoo.chat.R.string.sure));
            SignUp.login(p, a.phone, SignUp.PASSWORD);
            closeDevicePrompt(p);
            p.tap("Me");
        }

        /** The main screen's device-binding prompt, declined. */
        static void closeDevicePrompt(Phone p) {
            // The short idle gives the prompt time to appear; when it does not show, nothing is
            // tapped.
            p.idle(500);
            if (p.has("btn_cancel", false)) p.tap("btn_cancel");
        }
    }
}
