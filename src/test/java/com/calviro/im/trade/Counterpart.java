package com.calviro.im.trade;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import stubserver.Accounts;
import stubserver.ApiServer;
import stubserver.Wallets;

/**
 * The other side of a trade, on another phone: a user whose app calls the wallet API directly (its session opened
 * with a login token, payment password confirmations through the challenge), so that one user's screens can be
 * tested against it. Also makes the receiving QR images that a user picks from files.
 */
final class Counterpart {
    /**
     * Shared with TradeJobsTest, so the password typed on the phone's sheet and the one sent by
     * confirmed always agree.
     */
    static final String PASSWORD = "135790";
    /**
     * One client for every instance and request.
     */
    private static final OkHttpClient HTTP = new OkHttpClient();

    final Accounts.Account account;
    private final String token;

    /** The user's app on another phone (a wallet session of its own). */
    Counterpart(Accounts.Account account) throws Exception {
        this.account = account;
        // A wallet that already has a payment password keeps it; otherwise PASSWORD is set before
        // the session opens, so later confirmations send the password the stub holds.
        if (Wallets.of(account).paymentPassword == null) Wallets.of(account).paymentPassword = PASSWORD;
        // The session request carries the Accounts-issued login token as its bearer, with no
        // idempotency key; the returned access token then authorizes every other call.
        token = call("POST", "/sessions", Accounts.issueToken(account), null, null, null).getString("accessToken");
    }

    /** A new user, 57C in the wallet. */
    static Counterpart create(String phone, String nickname, String c57) throws Exception {
        Accounts.Account a = Accounts.create("88", nickname);
        // Phone and login password are set so SignIn.switchTo can later log in as this user on the
        // phone with SignUp.PASSWORD.
        a.phone = phone;
        a.password = com.calviro.im.SignUp.PASSWORD;
        // Funds arrive through a stub-server command before the session exists, e.g. "500" credits
        // 500 of 57C.
        ApiServer.get().run("wallet-credit " + phone + " 57C " + c57);
        return new Counterpart(a);
    }

    /** The identity check passed: both sides of the ID card, consent, the reviewer's approval. */
    void verify(String name) throws Exception {
        java.util.List<String> ids = new java.util.ArrayList<>();
        // Each side becomes its own multipart upload; the image is a QR PNG of the side's name,
        // and the upload ids are collected in FRONT, BACK order for the submission.
        for (String side : new String[] {"FRONT", "BACK"}) {
            RequestBody form = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("issuingCountry", "CN")
                    .addFormDataPart("documentType", "NATIONAL_ID").addFormDataPart("side", side)
                    .addFormDataPart("image", "document.jpg", RequestBody.create(null, Files.readAllBytes(qr(side).toPath())))
                    .build();
            ids.add(call("POST", "/kyc/document-uploads", token, form, null, null).getString("uploadId"));
        }
        call("POST", "/kyc/submissions", Map.of("issuingCountry", "CN", "documentType", "NATIONAL_ID",
                "documentUploadIds", ids, "consent", true));
        // Approval comes from the stub server's command, which is what lets buy pass the identity
        // check afterwards.
        ApiServer.get().run("kyc-approve " + account.phone + " " + name + " 110101199001011234");
    }

    /** An order of the amount on the ad; its id. */
    String buy(String adId, String amount) throws Exception {
        // An order is placed against a quote, never the ad directly: the quote id from the first
        // call is the only input of the second.
        String quote = call("POST", "/c2c/order-quotes", Map.of("adId", adId, "amount", amount)).getString("quoteId");
        return call("POST", "/c2c/orders", Map.of("quoteId", quote)).getString("orderId");
    }

    JSONObject order(String id) throws Exception {
        return call("GET", "/c2c/orders/" + id, null);
    }

    void markPaid(String orderId) throws Exception {
        // The current version is read just before marking, so expectedVersion matches the order as
        // it stands now.
        call("POST", "/c2c/orders/" + orderId + "/payment-marks", Map.of("expectedVersion", order(orderId).getIntValue("version")));
    }

    JSONObject call(String method, String path, Object body) throws Exception {
        // Every call gets a fresh random idempotency key, so two identical calls count as two
        // separate operations.
        return call(method, path, token, body, UUID.randomUUID().toString(), null);
    }

    /** A call confirmed with the payment password, as the app's password sheet does. */
    JSONObject confirmed(String action, String path, String quoteId) throws Exception {
        // The key is made first because the challenge names it as targetIdempotencyKey and the
        // final request must carry that same key along with the authorization token.
        String key = UUID.randomUUID().toString();
        JSONObject challenge = call("POST", "/operation-authorization-challenges",
                Map.of("action", action, "quoteId", quoteId, "targetIdempotencyKey", key));
        String auth = call("POST", "/operation-authorizations",
                Map.of("challengeId", challenge.getString("challengeId"), "paymentPassword", PASSWORD))
                .getString("authorizationToken");
        return call("POST", path, token, Map.of("quoteId", quoteId), key, auth);
    }

    /** A receiving method of the type, its QR code uploaded, and a sell ad on it. */
    JSONObject sellAd(String type, String qrText, String total, String min) throws Exception {
        // Runs the whole chain: QR upload, draft, password-confirmed save, ad quote,
        // password-confirmed ad creation; each step consumes the id returned by the one before.
        RequestBody image = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("type", type)
                .addFormDataPart("file", "image", RequestBody.create(null, Files.readAllBytes(qr(qrText).toPath()))).build();
        String upload = call("POST", "/receiving-methods/qr-uploads", token, image, null, null).getString("uploadId");
        JSONObject draft = call("POST", "/receiving-method-drafts",
                Map.of("type", type, "currency", "CNY", "holderName", "王五", "qrUploadId", upload));
        String method = confirmed("RECEIVING_METHOD_SAVE", "/receiving-methods", draft.getString("quoteId")).getString("id");
        JSONObject quote = call("POST", "/c2c/ad-quotes", Map.of("totalAmount", total, "minAmount", min, "receivingMethodId", method));
        return confirmed("C2C_AD_CREATE", "/c2c/ads", quote.getString("quoteId"));
    }

    private static JSONObject call(String method, String path, String token, Object body, String key, String auth)
            throws Exception {
        Request.Builder b = new Request.Builder().url(ApiServer.get().url() + "/wuquan/wallet/v1" + path)
                .header("Authorization", "Bearer " + token);
        if (key != null) b.header("Idempotency-Key", key);
        if (auth != null) b.header("X-Operation-Authorization", auth);
        // A prebuilt RequestBody (multipart) goes through unchanged; a GET with no body sends
        // none; any other null body becomes "{}", since OkHttp rejects a POST without a body.
        RequestBody rb = body instanceof RequestBody ? (RequestBody) body : body == null && method.equals("GET") ? null
                : RequestBody.create(MediaType.parse("application/json"), body == null ? "{}" : JSON.toJSONString(body));
        // try-with-resources closes the response on both the success and the failure path.
        try (Response r = HTTP.newCall(b.method(method, rb).build()).execute()) {
            String text = r.body().string();
            if (!r.isSuccessful()) throw new IllegalStateException(method + " " + path + ": " + r.code() + " " + text);
            return JSON.parseObject(text);
        }
    }

    /** A PNG file holding a QR code of the text, as a receiving code saved from a payment app. */
    static File qr(String text) throws Exception {
        // A 360×360 QR matrix, copied pixel by pixel below: set modules black, the rest white.
        com.google.zxing.common.BitMatrix m = new com.google.zxing.qrcode.QRCodeWriter()
                .encode(text, com.google.zxing.BarcodeFormat.QR_CODE, 360, 360);
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(360, 360, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 360; x++) {
            for (int y = 0; y < 360; y++) img.setRGB(x, y, m.get(x, y) ? 0 : 0xffffff);
        }
        File f = File.createTempFile("receiving-qr", ".png");
        // The PNG lives in a temp file removed when the JVM exits, so each call leaves a distinct
        // file for the picker.
        f.deleteOnExit();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        Files.write(f.toPath(), out.toByteArray());
        return f;
    }
}
