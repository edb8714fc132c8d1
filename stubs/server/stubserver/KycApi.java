/*
 * Part of the server replacement (ApiServer): the wallet API's identity check (KYC) under {route}/wuquan/wallet/v1,
 * as WalletIdentityActivity calls it: GET /me/kyc, the two sides of a mainland ID card uploaded as multipart images
 * that stay usable for 30 minutes, and the submission with consent, which waits for a reviewer. No text is read from
 * the images here: the reviewer's `server kyc-approve ACCOUNT NAME IDNUMBER` gives the name and number that the check
 * found, `server kyc-reject ACCOUNT REASON...` the reason the app shows.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

public final class KycApi {
    static final String BASE = WalletApi.BASE;
    static final long UPLOAD_MS = 30 * 60_000L;
    static final int MAX_IMAGE = 10 * 1024 * 1024;

    /** One wallet's identity check. */
    static final class Kyc {
        String status = "NONE";
        String rejectReason;
        String realName;
        String idNumber;
        String submissionId;
        long submittedAt;
        long reviewedAt;
    }

    private static final Map<String, Kyc> BY_WALLET = new HashMap<>();
    /** uploadId -> {walletUid, side, expiresAt}. */
    private static final Map<String, Object[]> UPLOADS = new HashMap<>();

    private KycApi() {
    }

    static void register(ApiServer s) {
        s.on("GET", BASE + "/me/kyc", call -> {
            Wallets.Wallet w = Wallets.caller(call);
            synchronized (Wallets.class) {
                return Wallets.ok(json(of(w)));
            }
        });
        s.on("POST", BASE + "/kyc/document-uploads", KycApi::upload);
        s.on("POST", BASE + "/kyc/submissions", Wallets.idempotent("KYC_SUBMIT", KycApi::submit));
        s.command("kyc-approve", "ACCOUNT NAME IDNUMBER", args -> {
            Wallets.Wallet w = Wallets.named(args[0]);
            String name = args[1], number = args[2];
            synchronized (Wallets.class) {
                Kyc k = of(w);
                if (!"PENDING".equals(k.status)) return w.displayName() + "'s identity is " + k.status + ", not PENDING";
                k.status = "VERIFIED";
                k.realName = name;
                k.idNumber = number;
                k.rejectReason = null;
                k.reviewedAt = System.currentTimeMillis();
            }
            notice(w, "实名认证已通过", "你的钱包实名认证已通过。");
            return "identity of " + w.displayName() + " verified";
        });
        s.command("kyc-reject", "ACCOUNT REASON...", args -> {
            Wallets.Wallet w = Wallets.named(args[0]);
            StringBuilder reason = new StringBuilder();
            for (int i = 1; i < args.length; i++) reason.append(i > 1 ? " " : "").append(args[i]);
            if (reason.length() == 0) throw new ArrayIndexOutOfBoundsException();
            synchronized (Wallets.class) {
                Kyc k = of(w);
                if (!"PENDING".equals(k.status)) return w.displayName() + "'s identity is " + k.status + ", not PENDING";
                k.status = "REJECTED";
                k.rejectReason = reason.toString();
                k.reviewedAt = System.currentTimeMillis();
            }
            notice(w, "实名认证未通过", reason.toString());
            return "identity of " + w.displayName() + " rejected: " + reason;
        });
    }

    /** The wallet's identity status as GET /me/kyc answers it: NONE, PENDING, VERIFIED or REJECTED. */
    public static String status(Wallets.Wallet w) {
        synchronized (Wallets.class) {
            return of(w).status;
        }
    }

    /** The verified real name, or null. */
    public static String realName(Wallets.Wallet w) {
        synchronized (Wallets.class) {
            Kyc k = of(w);
            return "VERIFIED".equals(k.status) ? k.realName : null;
        }
    }

    private static Kyc of(Wallets.Wallet w) {
        return BY_WALLET.computeIfAbsent(w.walletUid, k -> new Kyc());
    }

    private static JSONObject json(Kyc k) {
        JSONObject o = new JSONObject(true);
        o.put("status", k.status);
        o.put("rejectReason", k.rejectReason);
        o.put("verificationMode", "ID_CARD_OCR_TWO_FACTOR");
        o.put("requiresFace", false);
        JSONArray countries = new JSONArray();
        countries.add("CN");
        o.put("supportedIssuingCountries", countries);
        JSONArray types = new JSONArray();
        types.add("NATIONAL_ID");
        o.put("supportedDocumentTypes", types);
        o.put("submissionId", k.submissionId);
        o.put("submittedAt", k.submittedAt > 0 ? Wallets.iso(k.submittedAt) : null);
        o.put("reviewedAt", k.reviewedAt > 0 ? Wallets.iso(k.reviewedAt) : null);
        if ("VERIFIED".equals(k.status)) {
            o.put("maskedName", mask(k.realName, 0, 1));
            o.put("maskedIdNumber", mask(k.idNumber, 3, 4));
        }
        return o;
    }

    /** Keeps the first {@code head} and the last {@code tail} characters, stars in between. */
    static String mask(String s, int head, int tail) {
        if (s == null || s.isEmpty()) return null;
        int[] cps = s.codePoints().toArray();
        if (cps.length <= head + tail) tail = Math.max(0, cps.length - head - 1);
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < cps.length; i++) {
            b.appendCodePoint(i < head || i >= cps.length - tail ? cps[i] : '*');
        }
        return b.toString();
    }

    private static void open(Kyc k) {
        if ("PENDING".equals(k.status)) throw Wallets.fail(409, "KYC_IN_REVIEW", "实名资料审核中，请等待审核结果");
        if ("VERIFIED".equals(k.status)) throw Wallets.fail(409, "KYC_ALREADY_VERIFIED", "钱包已完成实名认证");
    }

    private static Reply upload(Call call) {
        Wallets.Wallet w = Wallets.caller(call);
        Map<String, Call.Part> parts = call.parts();
        String country = text(parts, "issuingCountry"), type = text(parts, "documentType"), side = text(parts, "side");
        if (!"CN".equals(country) || !"NATIONAL_ID".equals(type) || !"FRONT".equals(side) && !"BACK".equals(side)) {
            throw Wallets.fail(422, "INVALID_REQUEST", "issuingCountry CN, documentType NATIONAL_ID, side FRONT|BACK");
        }
        Call.Part image = parts.get("image");
        if (image == null || image.data.length < 8 || image.data.length > MAX_IMAGE || !isImage(image.data)) {
            throw Wallets.fail(422, "INVALID_IMAGE", "a JPEG or PNG image up to 10 MiB is required");
        }
        JSONObject o = new JSONObject(true);
        synchronized (Wallets.class) {
            open(of(w));
            String id = Wallets.id("kup");
            long expires = System.currentTimeMillis() + UPLOAD_MS;
            UPLOADS.put(id, new Object[] {w.walletUid, side, expires});
            o.put("uploadId", id);
            o.put("side", side);
            o.put("expiresAt", Wallets.iso(expires));
        }
        return Wallets.created(o);
    }

    private static String text(Map<String, Call.Part> parts, String name) {
        Call.Part p = parts.get(name);
        return p == null ? null : p.text().trim();
    }

    private static boolean isImage(byte[] d) {
        boolean jpeg = (d[0] & 0xFF) == 0xFF && (d[1] & 0xFF) == 0xD8;
        boolean png = (d[0] & 0xFF) == 0x89 && d[1] == 'P' && d[2] == 'N' && d[3] == 'G';
        return jpeg || png;
    }

    private static Reply submit(Call call, Wallets.Wallet w) {
        JSONObject body = call.json();
        if (!"CN".equals(body.getString("issuingCountry")) || !"NATIONAL_ID".equals(body.getString("documentType"))) {
            throw Wallets.fail(422, "INVALID_REQUEST", "issuingCountry CN and documentType NATIONAL_ID");
        }
        if (!Boolean.TRUE.equals(body.getBoolean("consent"))) {
            throw Wallets.fail(422, "INVALID_REQUEST", "consent is required");
        }
        JSONArray ids = body.getJSONArray("documentUploadIds");
        synchronized (Wallets.class) {
            Kyc k = of(w);
            open(k);
            boolean front = false, back = false;
            for (int i = 0; ids != null && i < ids.size(); i++) {
                Object[] u = UPLOADS.get(ids.getString(i));
                if (u == null || !w.walletUid.equals(u[0]) || (Long) u[2] < System.currentTimeMillis()) {
                    throw Wallets.fail(404, "NOT_FOUND", "upload not found or expired");
                }
                front |= "FRONT".equals(u[1]);
                back |= "BACK".equals(u[1]);
            }
            if (ids == null || ids.size() != 2 || !front || !back) {
                throw Wallets.fail(422, "INVALID_REQUEST", "one FRONT and one BACK upload are required");
            }
            for (int i = 0; i < ids.size(); i++) UPLOADS.remove(ids.getString(i));
            k.status = "PENDING";
            k.rejectReason = null;
            k.submissionId = Wallets.id("kyc");
            k.submittedAt = System.currentTimeMillis();
            k.reviewedAt = 0;
            String who = w.account.phone != null ? w.account.phone : w.account.email != null ? w.account.email : w.account.accid;
            ApiServer.console("identity submission " + k.submissionId + " of " + who + " awaits review: server kyc-approve "
                    + who + " NAME IDNUMBER | server kyc-reject " + who + " REASON");
            return Wallets.created(json(k));
        }
    }

    /** Tells the user of a decision: a notice with the identity screen's action. */
    private static void notice(Wallets.Wallet w, String title, String body) {
        NoticeApi.add(w.account, "ACCOUNT", title, body, NoticeApi.action("OPEN_KYC", "查看实名认证"));
    }
}
