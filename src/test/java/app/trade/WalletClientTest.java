package app.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import app.callback.RequestContext;
import app.network.NetworkCall;
import app.network.WalletManager;
import app.push.ResultDispatcher;
import app.server.ServerConfigUtils;
import app.util2.CommonUtils;

import com.chen.apilibrary.bean.ServerUrlBean;
import com.google.gson.JsonObject;
import com.orhanobut.hawk.Hawk;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.security.KeyStore;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The wallet client against an HTTPS wallet server on loopback, driven through the app's own calls. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WalletClientTest {
    private static final HeldCertificate CERT =
            new HeldCertificate.Builder().addSubjectAlternativeName("127.0.0.1").build();
    /**
     * JVM-wide trust settings; their prior values are kept in savedTrust and put back in tearDown.
     */
    private static final String[] TRUST_PROPS =
            {"javax.net.ssl.trustStore", "javax.net.ssl.trustStoreType", "javax.net.ssl.trustStorePassword"};
    /** The server's clock runs an hour behind the device's. */
    private static final long SERVER_LAG_MS = 3600_000L;

    /**
     * JUnit makes a new test instance for each test, so each test gets its own server.
     */
    private final MockWebServer server = new MockWebServer();
    private final String[] savedTrust = new String[TRUST_PROPS.length];

    @Before
    public void setUp() throws Exception {
        // The run's JVM trusts the server's certificate, as it trusts the loopback wallet server's.
        KeyStore trust = KeyStore.getInstance("PKCS12");
        // Loading with no stream creates an empty key store to hold the one trusted certificate.
        trust.load(null, null);
        trust.setCertificateEntry("wallet", CERT.certificate());
        File file = File.createTempFile("wallet-trust", ".p12");
        file.deleteOnExit();
        try (OutputStream out = new FileOutputStream(file)) {
            trust.store(out, "test".toCharArray());
        }
        // Values in the same order as TRUST_PROPS: the store's path, its type and the password it
        // was saved with.
        String[] values = {file.getPath(), "PKCS12", "test"};
        for (int i = 0; i < TRUST_PROPS.length; i++) {
            savedTrust[i] = System.getProperty(TRUST_PROPS[i]);
            System.setProperty(TRUST_PROPS[i], values[i]);
        }
        // The second argument, false, means the server does not act as a tunnel proxy.
        server.useHttps(new HandshakeCertificates.Builder().heldCertificate(CERT).build().sslSocketFactory(), false);
        // Port 0 picks a free port on the loopback address the certificate names.
        server.start(InetAddress.getByName("127.0.0.1"), 0);

        Application app = RuntimeEnvironment.getApplication();
        Hawk.init(app).build();
        // Cleared so that routes saved by earlier tests do not carry into this one.
        Hawk.deleteAll();
        CommonUtils.fastChatContext = app;
        // app-login is the login token that the client later sends as bearer when opening a
        // session, as take checks.
        app.getSharedPreferences("fastChat", 0).edit().putString("http_token", "app-login").commit();
        selectRoute("https://127.0.0.1:" + server.getPort());
        // Cleared so that no manager from an earlier test is reused.
        WalletManager.instance = null;
    }

    @After
    public void tearDown() throws Exception {
        if (WalletManager.instance != null) {
            // Stops the manager's worker threads so none outlive the test.
            WalletManager.instance.executor.shutdownNow();
            WalletManager.instance = null;
        }
        server.shutdown();
        for (int i = 0; i < TRUST_PROPS.length; i++) {
            // System.setProperty throws on a null value, so properties that were unset are cleared
            // instead.
            if (savedTrust[i] == null) {
                System.clearProperty(TRUST_PROPS[i]);
            } else {
                System.setProperty(TRUST_PROPS[i], savedTrust[i]);
            }
        }
    }

    /** The user adds a route and picks it. */
    private static void selectRoute(String url) {
        ServerUrlBean route = new ServerUrlBean();
        route.id = "loopback";
        route.name = "loopback";
        route.url = url;
        // Both calls use id loopback, so a later selectRoute edits this same entry instead of
        // adding a second one.
        ServerConfigUtils.saveServerUrl(route);
        ServerConfigUtils.saveSelectedServerUrl(route);
    }

    private static MockResponse reply(int status, String json) {
        // The Date header is now minus one hour, in RFC 1123 form and UTC, so the server's clock
        // reads an hour behind the device's.
        String date = DateTimeFormatter.RFC_1123_DATE_TIME.withZone(ZoneOffset.UTC)
                .format(Instant.now().minusMillis(SERVER_LAG_MS));
        return new MockResponse().setResponseCode(status).setHeader("Date", date)
                .setHeader("Content-Type", "application/json").setBody(json);
    }

    /** A session that ends ten minutes from now on the server's clock (50 minutes ago on the device's). */
    private static MockResponse session(String accessToken) {
        // Expiry is now minus 3,000,000 ms, which is ten minutes after the server's Date and fifty
        // minutes before the device's time.
        String expiresAt = Instant.now().minusMillis(SERVER_LAG_MS - 600_000L).toString();
        return reply(201, "{\"accessToken\":\"" + accessToken + "\",\"walletUid\":\"w1\",\"expiresAt\":\""
                + expiresAt + "\",\"paymentPasswordSet\":false}");
    }

    /** Runs a wallet call as a screen does (worker thread, result on the main thread). */
    private static Object load(NetworkCall call) throws Exception {
        // Slots for the result, the error and a done flag, filled by the callback.
        Object[] out = new Object[3];
        WalletManager.getInstance().request(call, null, (result, error) -> {
            out[0] = result;
            out[1] = error;
            out[2] = Boolean.TRUE;
        });
        long deadline = System.currentTimeMillis() + 20000L;
        // The callback is delivered on the main thread, so the main looper is idled every 10 ms
        // until it runs or 20 seconds pass.
        while (out[2] == null && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10L);
        }
        if (out[1] != null) {
            throw (ApiException) out[1];
        }
        // A missed deadline leaves the flag null and fails here.
        assertEquals(Boolean.TRUE, out[2]);
        return out[0];
    }

    private String take(String path, String bearer) throws Exception {
        // takeRequest hands back requests in the order they arrived, blocking until the next one
        // comes.
        RecordedRequest request = server.takeRequest();
        assertEquals("/wuquan/wallet/v1" + path, request.getPath());
        assertEquals(bearer == null ? null : "Bearer " + bearer, request.getHeader("Authorization"));
        // Returns the two operation headers joined by a space, which reads null null when neither
        // was sent.
        return request.getHeader(WalletClient.HEADER_IDEMPOTENCY_KEY) + " " + request.getHeader(WalletClient.HEADER_OPERATION_AUTHORIZATION);
    }

    @Test
    public void theWalletHomeOpensOneSessionWithTheLoginTokenAndSendsItsTokenAsBearerOnTheServersClock() throws Exception {
        // Replies are served in queue order: config, the session, security, then the wallet.
        server.enqueue(reply(200, "{\"settings\":{},\"assets\":[]}"));
        server.enqueue(session("at-1"));
        server.enqueue(reply(200, "{\"paymentPasswordSet\":true,\"fundingEnabled\":true}"));
        server.enqueue(reply(200, "{\"balances\":{\"available\":\"12.50\"}}"));

        // The home's two loads: the gate (config, security), then the balances.
        assertTrue(load(new ResultDispatcher(23)) != null);
        // The security reply's paymentPasswordSet of true replaces the session reply's false.
        assertEquals(Boolean.TRUE, WalletManager.getInstance().apiClient.isPaymentPasswordSet());
        JsonObject wallet = (JsonObject) load(new ResultDispatcher(24));
        assertEquals("12.50", JsonHelper.getString(JsonHelper.getJsonObject(wallet, "balances"), "available"));

        // The config call goes without a bearer, and the session is opened with the login token.
        take("/config", null);
        take("/sessions", "app-login");
        take("/me/security", "at-1");
        // Still valid on the server's clock, so the session is reused.
        take("/me/wallet", "at-1");
        // There are four requests in all, so the wallet load opened no second session.
        assertEquals(4, server.getRequestCount());
    }

    @Test
    public void aRefusedTokenReopensTheSessionOnceAndResendsUnderTheSameKey() throws Exception {
        RequestContext api = WalletManager.getInstance().session;
        JsonObject quote = new JsonObject();
        quote.addProperty("quoteId", "q1");
        server.enqueue(session("at-1"));
        server.enqueue(reply(401, "{\"error\":{\"code\":\"UNAUTHORIZED\"}}"));
        server.enqueue(session("at-2"));
        server.enqueue(reply(201, "{\"transferId\":\"t1\"}"));

        // The first send under at-1 is refused, so a new session at-2 is opened and the same
        // request goes again.
        ApiResponse sent = api.submitOperation(quote, "TRANSFER_CREATE", "op-auth", "key-1");
        assertEquals("t1", JsonHelper.getString(sent.body, "transferId"));
        take("/sessions", "app-login");
        // Both sends carry the same idempotency key and operation authorization.
        assertEquals("key-1 op-auth", take("/transfers", "at-1"));
        take("/sessions", "app-login");
        assertEquals("key-1 op-auth", take("/transfers", "at-2"));

        // Refused again under its new session: the call gives up as logged out after one reopening.
        server.enqueue(reply(401, "{\"error\":{\"code\":\"UNAUTHORIZED\"}}"));
        server.enqueue(session("at-3"));
        // One refusal, one new session and one more refusal add three requests, for seven in
        // total.
        server.enqueue(reply(401, "{\"error\":{\"code\":\"UNAUTHORIZED\"}}"));
        try {
            api.fetchWallet();
            fail();
        } catch (ApiException e) {
            assertEquals(ApiException.AUTH, e.code);
        }
        assertEquals(7, server.getRequestCount());
    }

    @Test
    public void anErrorBodyGivesTheServersCodeAndDetailsAndABareStatusOnlyTheStatus() throws Exception {
        RequestContext api = WalletManager.getInstance().session;
        JsonObject quote = new JsonObject();
        quote.addProperty("quoteId", "q2");
        server.enqueue(session("at-1"));
        // A JSON error body with a code, a message and details, plus a request id in a header.
        server.enqueue(reply(409, "{\"error\":{\"code\":\"BUY_ORDER_IN_PROGRESS\",\"message\":\"busy\","
                + "\"details\":{\"activeOrderId\":\"o-7\"}}}").setHeader("X-Request-Id", "req-9"));
        // A non-JSON body with status 502, for the next call.
        server.enqueue(new MockResponse().setResponseCode(502).setBody("<html>bad gateway</html>"));
        try {
            api.submitOperation(quote, "C2C_ORDER_CREATE", "op-auth", "c2c-buy-q2");
            fail();
        } catch (ApiException e) {
            // What the buy sheet checks to open the unfinished order.
            assertEquals(ApiException.API, e.code);
            assertEquals(409, e.httpStatus);
            assertTrue(e.hasErrorCode("BUY_ORDER_IN_PROGRESS"));
            assertEquals("o-7", JsonHelper.getString(e.data, "activeOrderId"));
            // The server's code, its details object and the X-Request-Id header all reach the
            // exception.
            assertEquals("req-9", e.requestId);
        }
        try {
            // at-1 is still valid, so this goes straight to the wallet path and meets the 502.
            api.fetchWallet();
            fail();
        } catch (ApiException e) {
            assertEquals(ApiException.HTTP, e.code);
            assertTrue(e.isServerError());
            // Without a JSON error there is no server error code, only the HTTP status.
            assertNull(e.errorCode);
        }
    }

    @Test
    public void aPlainHttpRouteIsRefusedBeforeAnythingIsSent() throws Exception {
        MockWebServer plain = new MockWebServer();
        plain.start(InetAddress.getByName("127.0.0.1"), 0);
        try {
            // The route id is the same, so the selection now points at plain http on a second
            // server.
            selectRoute("http://127.0.0.1:" + plain.getPort());
            RequestContext api = WalletManager.getInstance().session;
            try {
                api.fetchConfig();
                fail();
            } catch (ApiException e) {
                assertEquals(ApiException.NOT_HTTPS, e.code);
            }
            // Nor is a session opened with the login token.
            try {
                api.fetchWallet();
                fail();
            } catch (ApiException e) {
                assertEquals(ApiException.NOT_HTTPS, e.code);
            }
            // The plain server never saw a request, neither for the call nor for opening a
            // session.
            assertEquals(0, plain.getRequestCount());
        } finally {
            plain.shutdown();
        }
    }
}
