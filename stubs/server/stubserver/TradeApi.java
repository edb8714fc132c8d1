/*
 * Part of the server replacement (ApiServer): the wallet service's C2C trade in 57C, under {route}/wuquan/wallet/v1.
 * Receiving methods (drafts, QR uploads read with ZXing, saves and detail reveals authorized by the payment password,
 * deletion with versions), sell ads (quotes, creation with the amount held, the market with its filters, closures),
 * orders (quotes, creation by idempotency key, payment marks, cancellations, release quotes and releases, the payment
 * deadline and the appeal wait from /config's c57 settings, the payee's QR image) and GET /me/c57/summary. Appeals
 * and payment disputes are in TradeCases. Money moves through Wallets (tradeHeld, ledger entries).
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public final class TradeApi {
    static final String C57 = Wallets.C57;
    static final String[] METHOD_TYPES = {"BANK_CARD", "ALIPAY", "WECHAT"};
    static final long UPLOAD_MS = 10 * 60_000L;
    static final BigDecimal PRICE_CNY = new BigDecimal("1.00");

    /** A saved receiving method. */
    static final class Method {
        String id;
        Wallets.Wallet owner;
        String type;
        String holderName;
        String accountNumber;
        String bankName;
        String branchName;
        byte[] qrImage;
        String qrContentType;
        int version = 1;
        boolean deleted;
        long createdAt = System.currentTimeMillis();
    }

    /** An uploaded image: a receiving QR code or a piece of evidence. */
    static final class Upload {
        String id;
        Wallets.Wallet owner;
        String type;
        String orderId;
        byte[] data;
        String contentType;
        long expiresAt;
    }

    /** A sell ad; its amounts always add up: total = remaining + locked + sold + returned. */
    static final class Ad {
        String id;
        Wallets.Wallet seller;
        Method method;
        BigDecimal total, minAmount, remaining, locked, sold, returned;
        /** null while open, else CLOSING, CLOSED or COMPLETED. */
        String closeState;
        /** METHOD_REPLACED or METHOD_REMOVED once its receiving method went away. */
        String methodGone;
        String activeOrderId;
        int version = 1;
        long createdAt = System.currentTimeMillis();

        String status() {
            if (closeState != null) return closeState;
            return activeOrderId != null || methodGone != null ? "HIDDEN" : "ACTIVE";
        }
    }

    /** An order on an ad; the payee's details are taken when it is made. */
    static final class Order {
        String id;
        Ad ad;
        Wallets.Wallet buyer, seller;
        BigDecimal amount;
        String methodType, holderName, accountNumber, bankName, branchName;
        byte[] qrImage;
        String qrContentType;
        String status = "PENDING_PAYMENT";
        String cancelReason;
        long createdAt = System.currentTimeMillis();
        long deadlineAt, cutoffAt, paidAt, appealAvailableAt, finishedAt;
        int version = 1;
        /** The open or last appeal, and the payment dispute (TradeCases). */
        TradeCases.Case appeal, dispute;
    }

    static final Map<String, Method> METHODS = new LinkedHashMap<>();
    static final Map<String, Upload> UPLOADS = new LinkedHashMap<>();
    static final Map<String, Ad> ADS = new LinkedHashMap<>();
    static final Map<String, Order> ORDERS = new LinkedHashMap<>();
    /** quoteId -> the receiving-method draft it confirms. */
    static final Map<String, JSONObject> DRAFTS = new LinkedHashMap<>();

    private TradeApi() {
    }

    static void register(ApiServer s) {
        String p = WalletApi.BASE;
        s.on("GET", p + "/me/c57/summary", c -> Wallets.ok(summary(Wallets.caller(c))));
        s.on("GET", p + "/me/receiving-methods", TradeApi::listMethods);
        s.on("POST", p + "/receiving-methods/qr-uploads", TradeApi::qrUpload);
        s.on("POST", p + "/receiving-method-drafts", TradeApi::draft);
        s.on("POST", p + "/receiving-methods", Wallets.idempotent("RECEIVING_METHOD_SAVE", TradeApi::saveMethod));
        s.on("POST", p + "/me/receiving-methods/{id}/detail-quotes", TradeApi::detailQuote);
        s.on("POST", p + "/me/receiving-methods/{id}/detail-reveals", Wallets.idempotent("RECEIVING_METHOD_VIEW", TradeApi::reveal));
        s.on("DELETE", p + "/me/receiving-methods/{id}", TradeApi::deleteMethod);
        s.on("POST", p + "/c2c/ad-quotes", TradeApi::adQuote);
        s.on("POST", p + "/c2c/ads", Wallets.idempotent("C2C_AD_CREATE", TradeApi::createAd));
        s.on("GET", p + "/c2c/ads", TradeApi::market);
        s.on("GET", p + "/c2c/ads/{id}", TradeApi::adDetail);
        s.on("GET", p + "/me/c2c/ads", TradeApi::myAds);
        s.on("POST", p + "/c2c/ads/{id}/closures", Wallets.idempotent("C2C_AD_CLOSE", TradeApi::closeAd));
        s.on("POST", p + "/c2c/order-quotes", TradeApi::orderQuote);
        s.on("POST", p + "/c2c/orders", Wallets.idempotent("C2C_ORDER_CREATE", TradeApi::createOrder));
        s.on("GET", p + "/me/c2c/orders", TradeApi::myOrders);
        s.on("GET", p + "/c2c/orders/{id}", c -> {
            Wallets.Wallet w = Wallets.caller(c);
            synchronized (TradeApi.class) {
                return Wallets.ok(orderJson(orderOf(w, c.param("id")), w, true));
            }
        });
        s.on("GET", p + "/c2c/orders/{id}/payee-qr", TradeApi::payeeQr);
        s.on("POST", p + "/c2c/orders/{id}/payment-marks", Wallets.idempotent("C2C_ORDER_MARK_PAID", TradeApi::markPaid));
        s.on("POST", p + "/c2c/orders/{id}/cancellations", Wallets.idempotent("C2C_ORDER_CANCEL", TradeApi::cancelOrder));
        s.on("POST", p + "/c2c/orders/{id}/release-quotes", TradeApi::releaseQuote);
        s.on("POST", p + "/c2c/orders/{id}/releases", Wallets.idempotent("C2C_ORDER_RELEASE", TradeApi::release));
        TradeCases.register(s, p);
    }

    // ---- summary ----

    static JSONObject summary(Wallets.Wallet w) {
        synchronized (TradeApi.class) {
            sweep();
            int pending = 0;
            String activeBuy = "";
            for (Order o : ORDERS.values()) {
                if (!isOpen(o) || o.buyer != w && o.seller != w) continue;
                pending++;
                if (o.buyer == w) activeBuy = o.id;
            }
            int methods = 0;
            boolean eligibleMethod = false;
            for (Method m : METHODS.values()) {
                if (m.owner == w && !m.deleted) {
                    methods++;
                    eligibleMethod = true;
                }
            }
            String kyc = kycStatus(w);
            JSONArray actions = new JSONArray();
            if ("VERIFIED".equals(kyc)) actions.add("BUY");
            if (eligibleMethod && openAdOf(w) == null) actions.add("SELL");
            actions.add("ADD_RECEIVING_METHOD");
            JSONObject o = new JSONObject(true);
            o.put("pendingOrderCount", pending);
            o.put("receivingMethodCount", methods);
            o.put("kycStatus", kyc);
            o.put("availableActions", actions);
            o.put("canBrowseMarket", true);
            o.put("activeBuyOrderId", activeBuy);
            o.put("supportedMethods", new JSONArray(java.util.Arrays.asList((Object[]) METHOD_TYPES)));
            o.put("receivingMarketRequired", false);
            o.put("bankVerificationMode", "BANK_CARD_2_META");
            o.put("bankDocumentNumberRequired", false);
            o.put("qrHolderNameRequired", false);
            return o;
        }
    }

    /** The identity state that the KYC module keeps: NONE, PENDING, VERIFIED or REJECTED. */
    static String kycStatus(Wallets.Wallet w) {
        return KycApi.status(w);
    }

    /** The verified real name, or null. */
    static String realName(Wallets.Wallet w) {
        return KycApi.realName(w);
    }

    // ---- receiving methods ----

    static JSONObject methodJson(Method m) {
        JSONObject o = new JSONObject(true);
        o.put("id", m.id);
        o.put("type", m.type);
        o.put("currency", "CNY");
        o.put("holderNameMasked", mask(m.holderName));
        if ("BANK_CARD".equals(m.type)) {
            o.put("accountMasked", maskAccount(m.accountNumber));
            o.put("bankName", m.bankName);
        }
        boolean inUse = false;
        for (Ad ad : ADS.values()) {
            if (ad.method == m && ad.closeState == null) inUse = true;
        }
        o.put("inUse", inUse);
        o.put("eligible", true);
        o.put("version", m.version);
        o.put("createdAt", Wallets.iso(m.createdAt));
        return o;
    }

    static Reply listMethods(Call c) {
        Wallets.Wallet w = Wallets.caller(c);
        synchronized (TradeApi.class) {
            List<JSONObject> items = new ArrayList<>();
            for (String type : METHOD_TYPES) {
                for (Method m : METHODS.values()) {
                    if (m.owner == w && !m.deleted && m.type.equals(type)) items.add(methodJson(m));
                }
            }
            JSONObject o = new JSONObject(true);
            o.put("items", new JSONArray(new ArrayList<>(items)));
            o.put("total", items.size());
            return Wallets.ok(o);
        }
    }

    /** The uploaded file: the part with a file name (the app names it "file"). */
    static Call.Part filePart(Call c) {
        for (Call.Part part : c.parts().values()) {
            if (part.fileName != null) return part;
        }
        throw Wallets.fail(422, "INVALID_REQUEST", "image file is required");
    }

    static BufferedImage image(byte[] data) {
        BufferedImage img = null;
        try {
            img = ImageIO.read(new ByteArrayInputStream(data));
        } catch (Exception ignored) {
        }
        if (img == null) throw Wallets.fail(422, "INVALID_IMAGE", "图片无法读取，请换一张");
        return img;
    }

    static String contentType(byte[] data) {
        return data.length > 3 && (data[0] & 0xff) == 0x89 && data[1] == 'P' ? "image/png" : "image/jpeg";
    }

    /** The text of the one QR code in the image, or null. */
    static String readQr(BufferedImage img) {
        int w = img.getWidth(), h = img.getHeight();
        int[] pixels = img.getRGB(0, 0, w, h, null, 0, w);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))),
                    hints).getText();
        } catch (Exception e) {
            return null;
        }
    }

    /** Whether a receiving code's text belongs to the method type: WeChat Pay's wxp:// or Alipay's qr.alipay.com. */
    static boolean qrMatches(String type, String text) {
        String t = text.trim().toLowerCase(java.util.Locale.ROOT);
        if ("WECHAT".equals(type)) return t.startsWith("wxp://") || t.startsWith("https://wx.tenpay.com/");
        return t.startsWith("https://qr.alipay.com/") || t.startsWith("alipays://");
    }

    static Reply qrUpload(Call c) {
        Wallets.Wallet w = Wallets.caller(c);
        Call.Part typePart = c.parts().get("type");
        String type = typePart == null ? null : typePart.text();
        if (!"WECHAT".equals(type) && !"ALIPAY".equals(type)) {
            throw Wallets.fail(422, "INVALID_REQUEST", "type must be WECHAT or ALIPAY");
        }
        byte[] data = filePart(c).data;
        if (data.length > 8 * 1024 * 1024) throw Wallets.fail(413, "INVALID_IMAGE", "图片过大");
        String text = readQr(image(data));
        if (text == null) throw Wallets.fail(422, "QR_UNRECOGNIZED", "没有识别到收款码，请上传收款码原图");
        if (!qrMatches(type, text)) {
            throw Wallets.fail(422, "QR_TYPE_MISMATCH", "这不是" + ("WECHAT".equals(type) ? "微信" : "支付宝") + "收款码");
        }
        synchronized (TradeApi.class) {
            Upload u = new Upload();
            u.id = Wallets.id("qru");
            u.owner = w;
            u.type = type;
            u.data = data;
            u.contentType = contentType(data);
            u.expiresAt = System.currentTimeMillis() + UPLOAD_MS;
            UPLOADS.put(u.id, u);
            JSONObject o = new JSONObject(true);
            o.put("uploadId", u.id);
            o.put("type", type);
            o.put("expiresAt", Wallets.iso(u.expiresAt));
            return Wallets.created(o);
        }
    }

    static Method methodOf(Wallets.Wallet w, String id) {
        Method m = id == null ? null : METHODS.get(id);
        if (m == null || m.owner != w || m.deleted) throw Wallets.fail(404, "NOT_FOUND", "no such receiving method");
        return m;
    }

    static Reply draft(Call c) {
        Wallets.Wallet w = Wallets.caller(c);
        JSONObject body = c.json();
        String type = Wallets.need(c, "type");
        if (!java.util.Arrays.asList(METHOD_TYPES).contains(type)) {
            throw Wallets.fail(422, "INVALID_REQUEST", "unsupported receiving method type");
        }
        if (!"CNY".equals(body.getString("currency"))) throw Wallets.fail(422, "INVALID_REQUEST", "currency must be CNY");
        JSONObject draft = new JSONObject(true);
        draft.put("type", type);
        synchronized (TradeApi.class) {
            String holder = body.getString("holderName") == null ? "" : body.getString("holderName").trim();
            if ("BANK_CARD".equals(type)) {
                String account = body.getString("accountNumber") == null ? "" : body.getString("accountNumber").replace(" ", "");
                String bank = body.getString("bankName") == null ? "" : body.getString("bankName").trim();
                if (holder.isEmpty()) throw Wallets.fail(422, "HOLDER_NAME_REQUIRED", "请填写持卡人姓名");
                if (!account.matches("[0-9]{12,19}")) throw Wallets.fail(422, "INVALID_REQUEST", "银行卡号不正确");
                if (bank.isEmpty()) throw Wallets.fail(422, "INVALID_REQUEST", "请填写开户银行");
                draft.put("holderName", holder);
                draft.put("accountNumber", account);
                draft.put("bankName", bank);
                String branch = body.getString("branchName");
                if (branch != null && !branch.trim().isEmpty()) draft.put("branchName", branch.trim());
            } else {
                String uploadId = body.getString("qrUploadId");
                if (uploadId == null || uploadId.isEmpty()) throw Wallets.fail(422, "QR_REQUIRED", "请上传收款码");
                Upload u = UPLOADS.get(uploadId);
                if (u == null || u.owner != w || u.orderId != null || u.expiresAt < System.currentTimeMillis()) {
                    throw Wallets.fail(404, "NOT_FOUND", "收款码已过期，请重新上传");
                }
                if (!type.equals(u.type)) throw Wallets.fail(422, "QR_TYPE_MISMATCH", "收款码与所选方式不符");
                draft.put("qrUploadId", uploadId);
                // The payee's name comes from the form, else from the wallet's verified identity.
                if (holder.isEmpty() && realName(w) != null) holder = realName(w);
                if (holder.isEmpty()) throw Wallets.fail(422, "HOLDER_NAME_REQUIRED", "请填写实际收款人姓名");
                draft.put("holderName", holder);
            }
            String replacesId = body.getString("replacesId");
            Method existing = null;
            for (Method m : METHODS.values()) {
                if (m.owner == w && !m.deleted && m.type.equals(type)) existing = m;
            }
            if (replacesId != null) {
                Method old = methodOf(w, replacesId);
                if (!old.type.equals(type) || body.getInteger("expectedVersion") == null
                        || old.version != body.getIntValue("expectedVersion")) {
                    throw Wallets.fail(409, "VERSION_CONFLICT", "收款方式已更新，请刷新");
                }
                draft.put("replacesId", replacesId);
                draft.put("expectedVersion", old.version);
            } else if (existing != null) {
                throw Wallets.fail(409, "VERSION_CONFLICT", "已有这种收款方式，请刷新后替换");
            }
            JSONObject fields = new JSONObject(true);
            fields.put("type", type);
            if ("BANK_CARD".equals(type)) fields.put("accountMasked", maskAccount(draft.getString("accountNumber")));
            fields.put("holderNameMasked", mask(draft.getString("holderName")));
            if (replacesId != null) fields.put("replacesId", replacesId);
            fields.put("snapshotDigest", digest(draft.toJSONString()));
            JSONObject quote = Wallets.quote(w, "RECEIVING_METHOD_SAVE", fields, Wallets.QUOTE_MS);
            DRAFTS.put(quote.getString("quoteId"), draft);
            return Wallets.created(quote);
        }
    }

    static Reply saveMethod(Call c, Wallets.Wallet w) {
        String quoteId = Wallets.need(c, "quoteId");
        synchronized (TradeApi.class) {
            JSONObject q = Wallets.quoteOf(w, "RECEIVING_METHOD_SAVE", quoteId);
            Wallets.authorize(c, w, "RECEIVING_METHOD_SAVE", quoteId);
            JSONObject d = DRAFTS.get(quoteId);
            String type = d.getString("type");
            Method old = null;
            if (d.getString("replacesId") != null) {
                old = METHODS.get(d.getString("replacesId"));
                if (old == null || old.deleted || old.version != d.getIntValue("expectedVersion")) {
                    throw Wallets.fail(409, "VERSION_CONFLICT", "收款方式已更新，请刷新");
                }
            } else {
                for (Method m : METHODS.values()) {
                    if (m.owner == w && !m.deleted && m.type.equals(type)) {
                        throw Wallets.fail(409, "VERSION_CONFLICT", "已有这种收款方式，请刷新后替换");
                    }
                }
            }
            Method m = new Method();
            m.id = Wallets.id("rm");
            m.owner = w;
            m.type = type;
            m.holderName = d.getString("holderName");
            m.accountNumber = d.getString("accountNumber");
            m.bankName = d.getString("bankName");
            m.branchName = d.getString("branchName");
            if (d.getString("qrUploadId") != null) {
                Upload u = UPLOADS.remove(d.getString("qrUploadId"));
                if (u == null) throw Wallets.fail(404, "NOT_FOUND", "收款码已过期，请重新上传");
                m.qrImage = u.data;
                m.qrContentType = u.contentType;
            }
            if (old != null) retire(old, "METHOD_REPLACED");
            METHODS.put(m.id, m);
            Wallets.useQuote(q);
            DRAFTS.remove(quoteId);
            ApiServer.console("receiving method " + m.id + " (" + type + ") saved for " + w.displayName());
            return Wallets.created(methodJson(m));
        }
    }

    /** The method is gone; a sell ad that uses it stops taking orders. */
    static void retire(Method m, String reason) {
        m.deleted = true;
        m.version++;
        for (Ad ad : ADS.values()) {
            if (ad.method == m && ad.closeState == null) {
                ad.methodGone = reason;
                ad.version++;
            }
        }
    }

    static Reply detailQuote(Call c) {
        Wallets.Wallet w = Wallets.caller(c);
        synchronized (TradeApi.class) {
            Method m = methodOf(w, c.param("id"));
            JSONObject fields = new JSONObject(true);
            fields.put("methodId", m.id);
            fields.put("methodType", m.type);
            fields.put("version", m.version);
            return Wallets.created(Wallets.quote(w, "RECEIVING_METHOD_VIEW", fields, Wallets.QUOTE_MS));
        }
    }

    static Reply reveal(Call c, Wallets.Wallet w) {
        String quoteId = Wallets.need(c, "quoteId");
        synchronized (TradeApi.class) {
            JSONObject q = Wallets.quoteOf(w, "RECEIVING_METHOD_VIEW", quoteId);
            Method m = METHODS.get(q.getString("methodId"));
            if (m == null || m.owner != w || !m.id.equals(c.param("id"))) throw Wallets.fail(404, "NOT_FOUND", "no such receiving method");
            if (m.deleted || m.version != q.getIntValue("version")) {
                throw Wallets.fail(409, "VERSION_CONFLICT", "收款方式已更新");
            }
            Wallets.authorize(c, w, "RECEIVING_METHOD_VIEW", quoteId);
            Wallets.useQuote(q);
            JSONObject o = new JSONObject(true);
            o.put("methodId", m.id);
            o.put("type", m.type);
            o.put("holderName", m.holderName);
            if ("BANK_CARD".equals(m.type)) {
                o.put("accountNumber", m.accountNumber);
                o.put("bankName", m.bankName);
                o.put("branchName", m.branchName);
            } else {
                JSONObject qr = new JSONObject(true);
                qr.put("contentType", m.qrContentType);
                qr.put("base64", Base64.getEncoder().encodeToString(m.qrImage));
                o.put("qrImage", qr);
            }
            return Wallets.ok(o);
        }
    }

    static Reply deleteMethod(Call c) {
        Wallets.Wallet w = Wallets.caller(c);
        synchronized (TradeApi.class) {
            Method m = methodOf(w, c.param("id"));
            Integer expected = c.json().getInteger("expectedVersion");
            if (expected == null || expected != m.version) throw Wallets.fail(409, "VERSION_CONFLICT", "收款方式已更新，请刷新");
            retire(m, "METHOD_REMOVED");
            ApiServer.console("receiving method " + m.id + " deleted by " + w.displayName());
            JSONObject o = new JSONObject(true);
            o.put("id", m.id);
            o.put("deleted", true);
            return Wallets.ok(o);
        }
    }

    // ---- ads ----

    static BigDecimal setting(String name) {
        return new BigDecimal(Wallets.C57_SETTINGS.getString(name));
    }

    static Ad openAdOf(Wallets.Wallet w) {
        for (Ad ad : ADS.values()) {
            if (ad.seller == w && (ad.closeState == null || "CLOSING".equals(ad.closeState))) return ad;
        }
        return null;
    }

    static Reply adQuote(Call c) {
        Wallets.Wallet w = Wallets.caller(c);
        BigDecimal total = Wallets.amount(C57, Wallets.need(c, "totalAmount"));
        BigDecimal min = Wallets.amount(C57, Wallets.need(c, "minAmount"));
        synchronized (TradeApi.class) {
            Method m = methodOf(w, Wallets.need(c, "receivingMethodId"));
            checkAd(w, total, min, m);
            JSONObject fields = new JSONObject(true);
            fields.put("asset", C57);
            fields.put("totalAmount", Wallets.str(C57, total));
            fields.put("minAmount", Wallets.str(C57, min));
            fields.put("receivingMethodId", m.id);
            fields.put("methodType", m.type);
            fields.put("priceCny", PRICE_CNY.toPlainString());
            fields.put("snapshotDigest", digest(w.walletUid + "|" + total + "|" + min + "|" + m.id + "|" + m.version));
            return Wallets.created(Wallets.quote(w, "C2C_AD_CREATE", fields, Wallets.QUOTE_MS));
        }
    }

    static void checkAd(Wallets.Wallet w, BigDecimal total, BigDecimal min, Method m) {
        if (total.compareTo(setting("adMinAmount")) < 0) {
            throw Wallets.fail(422, "INVALID_AMOUNT", "出售数量最低 " + Wallets.C57_SETTINGS.getString("adMinAmount") + " C");
        }
        if (min.compareTo(setting("orderMinAmount")) < 0 || min.compareTo(total) > 0) {
            throw Wallets.fail(422, "INVALID_AMOUNT", "每笔起购量不正确");
        }
        if (openAdOf(w) != null) throw Wallets.fail(409, "NOT_ELIGIBLE", "每人同时只能有一张卖单");
        if (w.available(C57).compareTo(total) < 0) throw Wallets.fail(409, "INSUFFICIENT_FUNDS", "available balance too low");
    }

    static Reply createAd(Call c, Wallets.Wallet w) {
        String quoteId = Wallets.need(c, "quoteId");
        synchronized (TradeApi.class) {
            JSONObject q = Wallets.quoteOf(w, "C2C_AD_CREATE", quoteId);
            Wallets.authorize(c, w, "C2C_AD_CREATE", quoteId);
            Method m = METHODS.get(q.getString("receivingMethodId"));
            if (m == null || m.deleted) throw Wallets.fail(409, "VERSION_CONFLICT", "收款方式已更新，请重新确认");
            BigDecimal total = new BigDecimal(q.getString("totalAmount"));
            BigDecimal min = new BigDecimal(q.getString("minAmount"));
            checkAd(w, total, min, m);
            Ad ad = new Ad();
            ad.id = Wallets.id("ad");
            ad.seller = w;
            ad.method = m;
            ad.total = total;
            ad.minAmount = min;
            ad.remaining = total;
            ad.locked = ad.sold = ad.returned = Wallets.zero(C57);
            Wallets.hold(w, C57, "tradeHeld", total, "C2C_AD_HOLD", ad.id, "发布卖单");
            ADS.put(ad.id, ad);
            Wallets.useQuote(q);
            ApiServer.console("sell ad " + ad.id + " of " + total + " C published by " + w.displayName());
            return Wallets.created(myAdJson(ad));
        }
    }

    static JSONObject marketJson(Ad ad) {
        JSONObject o = new JSONObject(true);
        o.put("adId", ad.id);
        o.put("asset", C57);
        o.put("minAmount", Wallets.str(C57, ad.minAmount.min(ad.remaining)));
        o.put("maxAmount", Wallets.str(C57, ad.remaining));
        o.put("remainingAmount", Wallets.str(C57, ad.remaining));
        o.put("methodType", ad.method.type);
        o.put("priceCny", PRICE_CNY.toPlainString());
        int done = 0, cancelled = 0;
        for (Order or : ORDERS.values()) {
            if (or.seller != ad.seller) continue;
            if ("COMPLETED".equals(or.status)) done++;
            else if ("CANCELLED".equals(or.status) && !"BUYER_CANCELLED".equals(or.cancelReason)) cancelled++;
        }
        o.put("completedOrderCount", done);
        if (done + cancelled > 0) {
            o.put("completionRate", new BigDecimal(done * 100).divide(new BigDecimal(done + cancelled), 2,
                    java.math.RoundingMode.HALF_UP).toPlainString());
        }
        o.put("version", ad.version);
        o.put("createdAt", Wallets.iso(ad.createdAt));
        return o;
    }

    static JSONObject myAdJson(Ad ad) {
        JSONObject o = new JSONObject(true);
        o.put("adId", ad.id);
        o.put("asset", C57);
        o.put("status", ad.status());
        o.put("visibilityReason", ad.closeState != null ? null : ad.activeOrderId != null ? "ACTIVE_ORDER" : ad.methodGone);
        o.put("totalAmount", Wallets.str(C57, ad.total));
        o.put("remainingAmount", Wallets.str(C57, ad.remaining));
        o.put("lockedAmount", Wallets.str(C57, ad.locked));
        o.put("soldAmount", Wallets.str(C57, ad.sold));
        o.put("returnedAmount", Wallets.str(C57, ad.returned));
        o.put("minAmount", Wallets.str(C57, ad.minAmount));
        o.put("methodType", ad.method.type);
        o.put("receivingMethodId", ad.method.id);
        o.put("activeOrderId", ad.activeOrderId);
        o.put("version", ad.version);
        o.put("createdAt", Wallets.iso(ad.createdAt));
        return o;
    }

    static Reply market(Call c) {
        Wallets.Wallet w = Wallets.caller(c);
        String amountText = c.query("amount");
        BigDecimal amount = amountText == null || amountText.isEmpty() ? null : Wallets.amount(C57, amountText);
        String methodType = c.query("methodType");
        synchronized (TradeApi.class) {
            sweep();
            List<JSONObject> items = new ArrayList<>();
            List<Ad> ads = new ArrayList<>(ADS.values());
            Collections.reverse(ads);
            for (Ad ad : ads) {
                if (ad.seller == w || !"ACTIVE".equals(ad.status()) || ad.remaining.signum() <= 0) continue;
                if (methodType != null && !methodType.isEmpty() && !methodType.equals(ad.method.type)) continue;
                if (amount != null && (amount.compareTo(ad.minAmount.min(ad.remaining)) < 0
                        || amount.compareTo(ad.remaining) > 0)) continue;
                items.add(marketJson(ad));
            }
            return Wallets.page(c, items);
        }
    }

    static Reply adDetail(Call c) {
        Wallets.Wallet w = Wallets.caller(c);
        synchronized (TradeApi.class) {
            sweep();
            Ad ad = ADS.get(c.param("id"));
            if (ad == null) throw Wallets.fail(404, "NOT_FOUND", "no such ad");
            if (ad.seller == w) return Wallets.ok(myAdJson(ad));
            if (!"ACTIVE".equals(ad.status())) throw Wallets.fail(409, "AD_UNAVAILABLE", "这笔卖单已不可购买");
            return Wallets.ok(marketJson(ad));
        }
    }

    static Reply myAds(Call c) {
        Wallets.Wallet w = Wallets.caller(c);
        synchronized (TradeApi.class) {
            sweep();
            List<JSONObject> items = new ArrayList<>();
            List<Ad> ads = new ArrayList<>(ADS.values());
            Collections.reverse(ads);
            for (Ad ad : ads) {
                if (ad.seller == w) items.add(myAdJson(ad));
            }
            return Wallets.page(c, items);
        }
    }

    static Reply closeAd(Call c, Wallets.Wallet w) {
        synchronized (TradeApi.class) {
            Ad ad = ADS.get(c.param("id"));
            if (ad == null || ad.seller != w) throw Wallets.fail(404, "NOT_FOUND", "no such ad");
            Integer expected = c.json().getInteger("expectedVersion");
            if (expected == null || expected != ad.version || ad.closeState != null) {
                throw Wallets.fail(409, "VERSION_CONFLICT", "卖单状态已变化");
            }
            returnRemaining(ad);
            ad.closeState = ad.locked.signum() > 0 ? "CLOSING" : "CLOSED";
            ad.version++;
            ApiServer.console("sell ad " + ad.id + " " + ad.closeState.toLowerCase() + " by " + w.displayName());
            return Wallets.ok(myAdJson(ad));
        }
    }

    /** The unsold, unordered part of the ad goes back to the seller's available balance. */
    static void returnRemaining(Ad ad) {
        if (ad.remaining.signum() > 0) {
            Wallets.release(ad.seller, C57, "tradeHeld", ad.remaining, "C2C_AD_RETURN", ad.id, "卖单退回");
            ad.returned = ad.returned.add(ad.remaining);
            ad.remaining = Wallets.zero(C57);
        }
    }

    /** An order on the ad ended: the ad takes orders again, finishes, or (closing) returns the rest. */
    static void settleAd(Ad ad, Order o) {
        if (o.id.equals(ad.activeOrderId)) ad.activeOrderId = null;
        if ("CLOSING".equals(ad.closeState)) {
            returnRemaining(ad);
            if (ad.locked.signum() == 0) ad.closeState = "CLOSED";
        } else if (ad.closeState == null && ad.locked.signum() == 0) {
            if (ad.remaining.signum() == 0) {
                ad.closeState = "COMPLETED";
            } else if (ad.remaining.compareTo(ad.minAmount) < 0 && ad.remaining.compareTo(setting("orderMinAmount")) < 0) {
                returnRemaining(ad);
                ad.closeState = "CLOSED";
            }
        }
        ad.version++;
    }

    // ---- orders ----

    static boolean isOpen(Order o) {
        return "PENDING_PAYMENT".equals(o.status) || "PAID".equals(o.status);
    }

    /** Orders not paid by their deadline are cancelled (unless an appeal holds them). */
    static void sweep() {
        long now = System.currentTimeMillis();
        for (Order o : ORDERS.values()) {
            if ("PENDING_PAYMENT".equals(o.status) && now >= o.deadlineAt && !TradeCases.isOpen(o.appeal)) {
                cancel(o, "PAYMENT_TIMEOUT");
            }
        }
    }

    /** Ends an open order without a sale: its amount goes back to the ad. */
    static void cancel(Order o, String reason) {
        o.status = "CANCELLED";
        o.cancelReason = reason;
        o.finishedAt = System.currentTimeMillis();
        o.version++;
        Ad ad = o.ad;
        ad.locked = ad.locked.subtract(o.amount);
        if (ad.closeState == null) {
            ad.remaining = ad.remaining.add(o.amount);
        } else {
            Wallets.release(ad.seller, C57, "tradeHeld", o.amount, "C2C_ORDER_CANCEL", o.id, "订单取消退回");
            ad.returned = ad.returned.add(o.amount);
        }
        settleAd(ad, o);
        ApiServer.console("order " + o.id + " cancelled (" + reason + ")");
        String why = "PAYMENT_TIMEOUT".equals(reason) ? "超时未付款，订单已自动取消。" : "订单已取消。";
        notice(o.seller, "订单已取消", why, o);
        if (!"BUYER_CANCELLED".equals(reason)) notice(o.buyer, "订单已取消", why, o);
    }

    /** Ends an open order with the sale: the seller's held C goes to the buyer. */
    static void complete(Order o) {
        o.status = "COMPLETED";
        o.finishedAt = System.currentTimeMillis();
        o.version++;
        Ad ad = o.ad;
        synchronized (Wallets.class) {
            Wallets.spendHeld(o.seller, C57, "tradeHeld", o.amount, "C2C_SELL", o.id, "出售 57C");
            Wallets.credit(o.buyer, C57, o.amount, "C2C_BUY", o.id, "购买 57C");
        }
        ad.locked = ad.locked.subtract(o.amount);
        ad.sold = ad.sold.add(o.amount);
        settleAd(ad, o);
        ApiServer.console("order " + o.id + " completed: " + o.amount + " C to " + o.buyer.displayName());
        notice(o.buyer, "卖家已放币", Wallets.str(C57, o.amount) + " C 已到账。", o);
    }

    /** A trade notice with the order's action, from the notification account. */
    static void notice(Wallets.Wallet to, String title, String body, Order o) {
        NoticeApi.add(to.account, "TRADE", title, body, NoticeApi.action("OPEN_ORDER", "查看订单", "orderId", o.id));
    }

    static Order orderOf(Wallets.Wallet w, String id) {
        sweep();
        Order o = id == null ? null : ORDERS.get(id);
        if (o == null || o.buyer != w && o.seller != w) throw Wallets.fail(404, "NOT_FOUND", "no such order");
        return o;
    }

    static JSONArray actions(Order o, Wallets.Wallet w, long now) {
        JSONArray a = new JSONArray();
        boolean buyer = o.buyer == w;
        if (TradeCases.isOpen(o.appeal)) {
            a.add("VIEW_APPEAL");
            a.add("ADD_EVIDENCE");
            if (o.appeal.openedBy == w) a.add("WITHDRAW_APPEAL");
            return a;
        }
        if ("PENDING_PAYMENT".equals(o.status) && buyer) {
            if (now < o.deadlineAt) a.add("MARK_PAID");
            a.add("CANCEL");
        } else if ("PAID".equals(o.status)) {
            if (!buyer) a.add("RELEASE");
            if (!buyer || now >= o.appealAvailableAt) a.add("APPEAL");
        } else if ("CANCELLED".equals(o.status) && buyer && o.dispute == null) {
            a.add("OPEN_PAYMENT_DISPUTE");
        }
        if (o.appeal != null && !a.contains("VIEW_APPEAL") && !"PENDING_PAYMENT".equals(o.status)) a.add("VIEW_APPEAL");
        return a;
    }

    static JSONObject orderJson(Order o, Wallets.Wallet w, boolean detail) {
        long now = System.currentTimeMillis();
        boolean buyer = o.buyer == w;
        JSONObject j = new JSONObject(true);
        j.put("orderId", o.id);
        j.put("adId", o.ad.id);
        j.put("asset", C57);
        j.put("role", buyer ? "BUYER" : "SELLER");
        j.put("status", o.status);
        j.put("appealStatus", o.appeal == null ? null : o.appeal.status);
        j.put("amount", Wallets.str(C57, o.amount));
        j.put("cnyAmount", o.amount.multiply(PRICE_CNY).setScale(2).toPlainString());
        j.put("methodType", o.methodType);
        j.put("createdAt", Wallets.iso(o.createdAt));
        j.put("paymentDeadlineAt", Wallets.iso(o.deadlineAt));
        j.put("version", o.version);
        if (!detail) return j;
        j.put("appealId", o.appeal == null ? null : o.appeal.id);
        j.put("paymentDisputeId", o.dispute == null ? null : o.dispute.id);
        j.put("paymentInitiationCutoffAt", Wallets.iso(o.cutoffAt));
        j.put("buyerAppealAvailableAt", o.appealAvailableAt > 0 ? Wallets.iso(o.appealAvailableAt) : null);
        j.put("paidAt", o.paidAt > 0 ? Wallets.iso(o.paidAt) : null);
        j.put("serverTime", Wallets.iso(now));
        j.put("cancelReason", o.cancelReason);
        boolean payable = isOpen(o);
        JSONObject payee = new JSONObject(true);
        payee.put("holderNameMasked", mask(o.holderName));
        if ("BANK_CARD".equals(o.methodType)) {
            payee.put("accountMasked", maskAccount(o.accountNumber));
            payee.put("bankName", o.bankName);
        }
        if (buyer && payable) {
            payee.put("holderName", o.holderName);
            if ("BANK_CARD".equals(o.methodType)) {
                payee.put("accountNumber", o.accountNumber);
                payee.put("branchName", o.branchName);
            }
            if (o.qrImage != null) j.put("payeeQrPath", "/c2c/orders/" + o.id + "/payee-qr");
        }
        j.put("payee", payee);
        String buyerName = mask(realName(o.buyer));
        JSONObject counterpart = new JSONObject(true);
        counterpart.put("maskedRealName", buyer ? mask(realName(o.seller)) : buyerName);
        j.put("counterpart", counterpart);
        if (!buyer) j.put("buyerMaskedRealName", buyerName);
        j.put("availableActions", actions(o, w, now));
        return j;
    }

    static Reply orderQuote(Call c) {
        Wallets.Wallet w = Wallets.caller(c);
        String adId = Wallets.need(c, "adId");
        BigDecimal amount = Wallets.amount(C57, Wallets.need(c, "amount"));
        synchronized (TradeApi.class) {
            sweep();
            Ad ad = checkOrder(w, ADS.get(adId), amount);
            JSONObject fields = new JSONObject(true);
            fields.put("asset", C57);
            fields.put("adId", ad.id);
            fields.put("amount", Wallets.str(C57, amount));
            fields.put("cnyAmount", amount.multiply(PRICE_CNY).setScale(2).toPlainString());
            fields.put("priceCny", PRICE_CNY.toPlainString());
            fields.put("methodType", ad.method.type);
            JSONObject method = new JSONObject(true);
            method.put("type", ad.method.type);
            if ("BANK_CARD".equals(ad.method.type)) method.put("accountMasked", maskAccount(ad.method.accountNumber));
            method.put("holderNameMasked", mask(ad.method.holderName));
            fields.put("receivingMethod", method);
            fields.put("adVersion", ad.version);
            fields.put("snapshotDigest", digest(ad.id + "|" + ad.version + "|" + amount + "|" + w.walletUid));
            return Wallets.created(Wallets.quote(w, "C2C_ORDER_CREATE", fields, Wallets.QUOTE_MS));
        }
    }

    /** The buyer may buy this amount on the ad: identity, one open buy at a time, the ad's limits. */
    static Ad checkOrder(Wallets.Wallet w, Ad ad, BigDecimal amount) {
        if (!"VERIFIED".equals(kycStatus(w))) throw Wallets.fail(403, "C2C_KYC_REQUIRED", "购买 57C 需要先完成钱包实名认证");
        for (Order o : ORDERS.values()) {
            if (o.buyer == w && isOpen(o)) {
                JSONObject details = new JSONObject();
                details.put("activeOrderId", o.id);
                throw Wallets.fail(409, "BUY_ORDER_IN_PROGRESS", "你有一笔购买订单还没完成", details);
            }
        }
        if (ad == null) throw Wallets.fail(404, "NOT_FOUND", "no such ad");
        if (ad.seller == w || !"ACTIVE".equals(ad.status())) throw Wallets.fail(409, "AD_UNAVAILABLE", "这笔卖单已不可购买");
        if (amount.compareTo(ad.minAmount.min(ad.remaining)) < 0 || amount.compareTo(ad.remaining) > 0) {
            throw Wallets.fail(422, "INVALID_AMOUNT", "购买数量超出卖单限额");
        }
        return ad;
    }

    static Reply createOrder(Call c, Wallets.Wallet w) {
        String quoteId = Wallets.need(c, "quoteId");
        synchronized (TradeApi.class) {
            sweep();
            JSONObject q = Wallets.quoteOf(w, "C2C_ORDER_CREATE", quoteId);
            BigDecimal amount = new BigDecimal(q.getString("amount"));
            Ad ad = checkOrder(w, ADS.get(q.getString("adId")), amount);
            if (ad.version != q.getIntValue("adVersion")) throw Wallets.fail(409, "VERSION_CONFLICT", "卖单有更新，请重新确认");
            Order o = new Order();
            o.id = Wallets.id("ord");
            o.ad = ad;
            o.buyer = w;
            o.seller = ad.seller;
            o.amount = amount;
            Method m = ad.method;
            o.methodType = m.type;
            o.holderName = m.holderName;
            o.accountNumber = m.accountNumber;
            o.bankName = m.bankName;
            o.branchName = m.branchName;
            o.qrImage = m.qrImage;
            o.qrContentType = m.qrContentType;
            long timeout = Wallets.C57_SETTINGS.getLongValue("paymentTimeoutMinutes") * 60_000L;
            int warnPercent = Wallets.C57_SETTINGS.getIntValue("paymentWarningRemainingPercent");
            o.deadlineAt = o.createdAt + timeout;
            o.cutoffAt = o.createdAt + timeout * (100 - warnPercent) / 100;
            ad.remaining = ad.remaining.subtract(amount);
            ad.locked = ad.locked.add(amount);
            ad.activeOrderId = o.id;
            ad.version++;
            ORDERS.put(o.id, o);
            Wallets.useQuote(q);
            ApiServer.console("order " + o.id + ": " + w.displayName() + " buys " + amount + " C from "
                    + o.seller.displayName() + ", pay by " + Wallets.iso(o.deadlineAt));
            notice(o.seller, "有新的购买订单", "买家下单购买 " + Wallets.str(C57, amount) + " C，等待买家付款。", o);
            return Wallets.created(orderJson(o, w, true));
        }
    }

    static Reply myOrders(Call c) {
        Wallets.Wallet w = Wallets.caller(c);
        String role = c.query("role"), status = c.query("status");
        synchronized (TradeApi.class) {
            sweep();
            List<JSONObject> items = new ArrayList<>();
            List<Order> all = new ArrayList<>(ORDERS.values());
            Collections.reverse(all);
            for (Order o : all) {
                if (o.buyer != w && o.seller != w) continue;
                if (role != null && !role.isEmpty() && !role.equals(o.buyer == w ? "BUYER" : "SELLER")) continue;
                if (status != null && !status.isEmpty() && !status.equals(o.status)) continue;
                items.add(orderJson(o, w, false));
            }
            return Wallets.page(c, items);
        }
    }

    /** Checks the order's version as the request expects it; 409 VERSION_CONFLICT. */
    static void expect(Call c, int version) {
        Integer expected = c.json().getInteger("expectedVersion");
        if (expected == null || expected != version) throw Wallets.fail(409, "VERSION_CONFLICT", "订单状态已变化，请刷新");
    }

    static Reply markPaid(Call c, Wallets.Wallet w) {
        synchronized (TradeApi.class) {
            Order o = orderOf(w, c.param("id"));
            expect(c, o.version);
            if (o.buyer != w || !"PENDING_PAYMENT".equals(o.status) || TradeCases.isOpen(o.appeal)) {
                throw Wallets.fail(409, "VERSION_CONFLICT", "订单状态已变化，请刷新");
            }
            o.status = "PAID";
            o.paidAt = System.currentTimeMillis();
            o.appealAvailableAt = o.paidAt + Wallets.C57_SETTINGS.getLongValue("buyerAppealWaitMinutes") * 60_000L;
            o.version++;
            ApiServer.console("order " + o.id + " marked paid by " + w.displayName());
            notice(o.seller, "买家已付款", "请登录收款账户，确认收到 ¥" + o.amount.multiply(PRICE_CNY).setScale(2).toPlainString()
                    + " 后再放币。", o);
            return Wallets.ok(orderJson(o, w, true));
        }
    }

    static Reply cancelOrder(Call c, Wallets.Wallet w) {
        synchronized (TradeApi.class) {
            Order o = orderOf(w, c.param("id"));
            expect(c, o.version);
            if (o.buyer != w || !"PENDING_PAYMENT".equals(o.status) || TradeCases.isOpen(o.appeal)) {
                throw Wallets.fail(409, "VERSION_CONFLICT", "订单状态已变化，请刷新");
            }
            cancel(o, "BUYER_CANCELLED");
            return Wallets.ok(orderJson(o, w, true));
        }
    }

    static Reply releaseQuote(Call c) {
        Wallets.Wallet w = Wallets.caller(c);
        synchronized (TradeApi.class) {
            Order o = orderOf(w, c.param("id"));
            if (o.seller != w || !"PAID".equals(o.status) || TradeCases.isOpen(o.appeal)) {
                throw Wallets.fail(409, "VERSION_CONFLICT", "订单状态已变化，请刷新");
            }
            JSONObject fields = new JSONObject(true);
            fields.put("asset", C57);
            fields.put("orderId", o.id);
            fields.put("amount", Wallets.str(C57, o.amount));
            fields.put("orderVersion", o.version);
            fields.put("snapshotDigest", digest(o.id + "|" + o.version + "|" + o.amount));
            return Wallets.created(Wallets.quote(w, "C2C_ORDER_RELEASE", fields, Wallets.QUOTE_MS));
        }
    }

    static Reply release(Call c, Wallets.Wallet w) {
        String quoteId = Wallets.need(c, "quoteId");
        synchronized (TradeApi.class) {
            JSONObject q = Wallets.quoteOf(w, "C2C_ORDER_RELEASE", quoteId);
            Order o = orderOf(w, c.param("id"));
            if (!o.id.equals(q.getString("orderId"))) throw Wallets.fail(409, "QUOTE_MISMATCH", "quote is for another order");
            Wallets.authorize(c, w, "C2C_ORDER_RELEASE", quoteId);
            if (o.seller != w || !"PAID".equals(o.status) || TradeCases.isOpen(o.appeal)
                    || o.version != q.getIntValue("orderVersion")) {
                throw Wallets.fail(409, "VERSION_CONFLICT", "订单状态已变化，请刷新");
            }
            complete(o);
            Wallets.useQuote(q);
            return Wallets.ok(orderJson(o, w, true));
        }
    }

    static Reply payeeQr(Call c) {
        Wallets.Wallet w = Wallets.caller(c);
        synchronized (TradeApi.class) {
            Order o = orderOf(w, c.param("id"));
            if (o.buyer != w || !isOpen(o) || o.qrImage == null) throw Wallets.fail(404, "NOT_FOUND", "收款码暂不可用");
            return new Reply(200, o.qrContentType, o.qrImage).header("Cache-Control", "no-store");
        }
    }

    // ---- helpers ----

    /** A name with all but its last character starred: 张三 -> *三. */
    static String mask(String name) {
        if (name == null || name.isEmpty()) return null;
        int last = name.offsetByCodePoints(name.length(), -1);
        return "*".repeat(name.codePointCount(0, last)) + name.substring(last);
    }

    /** A card number with its last four digits: **** 1234. */
    static String maskAccount(String number) {
        return number == null ? null : "**** " + number.substring(Math.max(0, number.length() - 4));
    }

    static String digest(String text) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 16; i++) {
                sb.append(String.format("%02x", d[i]));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
