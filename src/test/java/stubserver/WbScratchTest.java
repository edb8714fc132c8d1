package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tencent.imsdk.v2.IMServer;
import okhttp3.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WbScratchTest {
    OkHttpClient http = new OkHttpClient();
    String base;
    String[] call(String m, String path, String tok, Object body, String... headers) throws Exception {
        Request.Builder b = new Request.Builder().url(base + "/wuquan/wallet/v1" + path);
        if (tok != null) b.header("Authorization", "Bearer " + tok);
        for (int i = 0; i < headers.length; i += 2) b.header(headers[i], headers[i + 1]);
        RequestBody rb = body == null ? null : RequestBody.create(JSON.toJSONString(body), MediaType.get("application/json"));
        if (m.equals("POST") && rb == null) rb = RequestBody.create("{}", MediaType.get("application/json"));
        b.method(m, rb);
        try (Response r = http.newCall(b.build()).execute()) {
            String s = r.code() + " " + r.body().string();
            System.out.println(m + " " + path + " -> " + s);
            return new String[]{String.valueOf(r.code()), s.substring(4)};
        }
    }
    String session(Accounts.Account a) throws Exception {
        String t = Accounts.issueToken(a);
        Request r = new Request.Builder().url(base + "/wuquan/wallet/v1/sessions").header("Authorization", "Bearer " + t).post(RequestBody.create("{}", MediaType.get("application/json"))).build();
        try (Response x = http.newCall(r).execute()) { return JSON.parseObject(x.body().string()).getString("accessToken"); }
    }
    String pay(String tok, String action, String quoteId, String pw, String path) throws Exception {
        String key = "k" + System.nanoTime();
        JSONObject ch = JSON.parseObject(call("POST", "/operation-authorization-challenges", tok, JSON.parseObject("{\"action\":\"" + action + "\",\"quoteId\":\"" + quoteId + "\",\"targetIdempotencyKey\":\"" + key + "\"}"))[1]);
        JSONObject au = JSON.parseObject(call("POST", "/operation-authorizations", tok, JSON.parseObject("{\"challengeId\":\"" + ch.getString("challengeId") + "\",\"paymentPassword\":\"" + pw + "\"}"))[1]);
        return call("POST", path, tok, JSON.parseObject("{\"quoteId\":\"" + quoteId + "\"}"), "Idempotency-Key", key, "X-Operation-Authorization", au.getString("authorizationToken"))[1];
    }
    @Test public void flow() throws Exception {
        base = ApiServer.start().url();
        Accounts.Account a = Accounts.create("88", "Alice"), b = Accounts.create("88", "Bob"), c = Accounts.create("88", "Carol");
        a.phone = "13911110001";
        String g = IMServer.get().createGroup(a.accid, "Work", null, "G", Arrays.asList(b.accid, c.accid));
        System.out.println("group " + g);
        Wallets.of(a).paymentPassword = "123456"; Wallets.of(b).paymentPassword = "123456";
        ApiServer.get().run("wallet-credit " + a.accid + " USDT 100");
        String ta = session(a), tb = session(b), tc = session(c);
        JSONObject q = JSON.parseObject(call("POST", "/red-packet-quotes", ta, JSON.parseObject("{\"asset\":\"USDT\",\"groupRef\":{\"sourceSystemId\":\"88\",\"groupId\":\"" + g + "\"},\"totalAmount\":\"10\",\"mode\":\"RANDOM\",\"count\":3}"))[1]);
        JSONObject rp = JSON.parseObject(pay(ta, "RED_PACKET_CREATE", q.getString("quoteId"), "123456", "/red-packets"));
        String id = rp.getString("redPacketId");
        ShadowLooper.idleMainLooper();
        call("GET", "/red-packets/" + id, tb, null);
        call("GET", "/red-packets/" + id + "/claims", tb, null);
        call("POST", "/red-packets/" + id + "/claims", tb, null, "Idempotency-Key", "c1");
        call("POST", "/red-packets/" + id + "/claims", tb, null, "Idempotency-Key", "c1");
        call("POST", "/red-packets/" + id + "/claims", tb, null, "Idempotency-Key", "c2");
        call("POST", "/red-packets/" + id + "/claims", tc, null, "Idempotency-Key", "c3");
        call("POST", "/red-packets/" + id + "/claims", ta, null, "Idempotency-Key", "c4");
        call("GET", "/red-packets/" + id + "/claims", tb, null);
        call("POST", "/red-packets/status-lookups", tb, JSON.parseObject("{\"ids\":[\"" + id + "\",\"zz\"]}"));
        System.out.println(ApiServer.get().run("expire-red-packet " + id));
        call("GET", "/me/wallet", ta, null);
        call("GET", "/me/red-packets", ta, null);
        call("GET", "/me/red-packets", tb, null);
        // equal + expiry
        q = JSON.parseObject(call("POST", "/red-packet-quotes", ta, JSON.parseObject("{\"asset\":\"USDT\",\"groupRef\":{\"sourceSystemId\":\"88\",\"groupId\":\"" + g + "\"},\"totalAmount\":\"9\",\"mode\":\"EQUAL\",\"count\":3}"))[1]);
        id = JSON.parseObject(pay(ta, "RED_PACKET_CREATE", q.getString("quoteId"), "123456", "/red-packets")).getString("redPacketId");
        call("POST", "/red-packets/" + id + "/claims", tb, null, "Idempotency-Key", "c5");
        System.out.println(ApiServer.get().run("expire-red-packet " + id));
        call("GET", "/red-packets/" + id, tb, null);
        call("POST", "/red-packets/" + id + "/claims", tc, null, "Idempotency-Key", "c6");
        call("GET", "/me/wallet", ta, null);
        // exchange
        call("GET", "/exchange/rates?from=USDT&to=57C", ta, null);
        q = JSON.parseObject(call("POST", "/exchange-quotes", ta, JSON.parseObject("{\"fromAsset\":\"USDT\",\"toAsset\":\"57C\",\"fromAmount\":\"10.5\"}"))[1]);
        String ex = pay(ta, "EXCHANGE_CREATE", q.getString("quoteId"), "123456", "/exchanges");
        call("POST", "/exchange-quotes", ta, JSON.parseObject("{\"fromAsset\":\"57C\",\"toAsset\":\"USDT\",\"fromAmount\":\"5\"}"));
        q = JSON.parseObject(call("POST", "/exchange-quotes", ta, JSON.parseObject("{\"fromAsset\":\"57C\",\"toAsset\":\"USDT\",\"fromAmount\":\"20\"}"))[1]);
        pay(ta, "EXCHANGE_CREATE", q.getString("quoteId"), "123456", "/exchanges");
        call("GET", "/me/exchanges?page=1&pageSize=20", ta, null);
        call("GET", "/me/exchanges/" + JSON.parseObject(ex).getString("id"), ta, null);
        call("GET", "/me/wallet", ta, null);
        // kyc
        call("GET", "/me/kyc", ta, null);
        String[] ups = new String[2];
        for (int i = 0; i < 2; i++) {
            RequestBody mp = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("issuingCountry", "CN").addFormDataPart("documentType", "NATIONAL_ID").addFormDataPart("side", i == 0 ? "FRONT" : "BACK")
                .addFormDataPart("image", "document.jpg", RequestBody.create(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3, 4, 5, 6, 7}, MediaType.get("image/jpeg"))).build();
            try (Response r = http.newCall(new Request.Builder().url(base + "/wuquan/wallet/v1/kyc/document-uploads").header("Authorization", "Bearer " + ta).post(mp).build()).execute()) {
                String s = r.body().string(); System.out.println("upload " + r.code() + " " + s); ups[i] = JSON.parseObject(s).getString("uploadId");
            }
        }
        call("POST", "/kyc/submissions", ta, JSON.parseObject("{\"issuingCountry\":\"CN\",\"documentType\":\"NATIONAL_ID\",\"documentUploadIds\":[\"" + ups[0] + "\",\"" + ups[1] + "\"],\"consent\":true}"), "Idempotency-Key", "kk");
        System.out.println(ApiServer.get().run("kyc-reject " + a.accid + " 照片 模糊"));
        call("GET", "/me/kyc", ta, null);
        ShadowLooper.idleMainLooper();
    }
}
