/*
 * Replaces the app's servers, which can't be had here: one HTTPS server on a loopback port that serves the app's API
 * (/wuquan/...), the wallet API ({route}/wuquan/wallet/v1) and the notice API ({origin}/notice/v1), with state in
 * memory for the process. It runs in the app's JVM beside the IM replacement (com.tencent.imsdk.v2.IMServer), with a
 * certificate made at start that the JVM is told to trust. Its modules register their paths and their `server ...`
 * commands (events that no screen of the app causes) here.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

public final class ApiServer {
    /** Answers one request. */
    public interface Handler {
        Reply handle(Call call) throws Exception;
    }

    /** Carries out one `server NAME ARGS...` line and says what it did. */
    public interface Command {
        String run(String[] args) throws Exception;
    }

    private static final class Route {
        final String method;
        final Pattern pattern;
        final List<String> names = new ArrayList<>();
        final Handler handler;

        Route(String method, String path, Handler handler) {
            this.method = method;
            this.handler = handler;
            Matcher m = Pattern.compile("\\{([A-Za-z]+)}").matcher(path);
            StringBuilder regex = new StringBuilder();
            int at = 0;
            while (m.find()) {
                regex.append(Pattern.quote(path.substring(at, m.start()))).append("([^/]+)");
                names.add(m.group(1));
                at = m.end();
            }
            regex.append(Pattern.quote(path.substring(at)));
            this.pattern = Pattern.compile(regex.toString());
        }
    }

    private static ApiServer instance;

    private final HttpsServer http;
    private final List<Route> routes = new ArrayList<>();
    private final Map<String, Command> commands = new TreeMap<>();
    private final Map<String, String> usages = new TreeMap<>();

    private ApiServer() throws Exception {
        HeldCertificate cert = new HeldCertificate.Builder()
                .addSubjectAlternativeName("127.0.0.1")
                .addSubjectAlternativeName("localhost")
                .build();
        trust(cert);
        // Idle connections stay open longer than the clients' pools keep them (5 minutes), so a pooled connection
        // is never found closed (the JDK server's default is 30 s; read once, when its config class loads).
        System.setProperty("sun.net.httpserver.idleInterval", "3600");
        // Bound to the loopback address on a port the system picks (port 0), so only this device
        // reaches it and the URL a user adds as a route differs from run to run.
        http = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // TLS from the provider that the app's side uses under Robolectric (Conscrypt) where there is one: the JDK's
        // server and that client don't finish a handshake together.
        HandshakeCertificates certificates = new HandshakeCertificates.Builder().heldCertificate(cert).build();
        javax.net.ssl.SSLContext tls;
        try {
            tls = javax.net.ssl.SSLContext.getInstance("TLS", (java.security.Provider)
                    Class.forName("org.conscrypt.Conscrypt").getMethod("newProvider").invoke(null));
        } catch (ReflectiveOperationException | LinkageError e) {
            tls = javax.net.ssl.SSLContext.getInstance("TLS");
        }
        tls.init(new javax.net.ssl.KeyManager[] {certificates.keyManager()},
                new javax.net.ssl.TrustManager[] {certificates.trustManager()}, null);
        http.setHttpsConfigurator(new HttpsConfigurator(tls));
        http.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "api-server");
            t.setDaemon(true);
            return t;
        }));
        http.createContext("/", this::serve);
        on("GET", "/", call -> Reply.text(200, "ok"));
        command("help", "", args -> String.join("\n", usages.values()));
        AppApi.register(this);
        ReportApi.register(this);
        ChatApi.register(this);
        ProfileApi.register(this);
        WalletApi.register(this);
        RedPacketApi.register(this);
        ExchangeApi.register(this);
        KycApi.register(this);
        TradeApi.register(this);
        NoticeApi.register(this);
        http.start();
    }

    /** Starts the server once for the process and prints its URL; later calls return the same server. */
    public static synchronized ApiServer start() {
        if (instance == null) {
            try {
                instance = new ApiServer();
            } catch (Exception e) {
                throw new IllegalStateException("server replacement did not start", e);
            }
            console("listening on " + instance.url());
        }
        return instance;
    }

    public static synchronized ApiServer get() {
        return start();
    }

    /** The URL a user adds as a route. */
    public String url() {
        return "https://127.0.0.1:" + http.getAddress().getPort();
    }

    /** Serves METHOD PATH; `{name}` segments are read back with Call.param. */
    public synchronized void on(String method, String path, Handler handler) {
        routes.add(new Route(method, path, handler));
    }

    /** Registers the `server NAME ...` line. */
    public synchronized void command(String name, String usage, Command command) {
        commands.put(name, command);
        usages.put(name, "server " + name + (usage.isEmpty() ? "" : " " + usage));
    }

    /** Carries out a `server ...` line (without the word server) and returns what it says. */
    public String run(String line) {
        String[] words = line.trim().split("\\s+");
        Command c;
        synchronized (this) {
            c = commands.get(words[0]);
        }
        if (c == null) {
            return "unknown; commands:\n" + String.join("\n", usages.values());
        }
        String[] args = new String[words.length - 1];
        System.arraycopy(words, 1, args, 0, args.length);
        try {
            return c.run(args);
        } catch (ArrayIndexOutOfBoundsException e) {
            return "usage: " + usages.get(words[0]);
        } catch (Exception e) {
            return "failed: " + e.getMessage();
        }
    }

    /** The server's console: where codes are "sent" and events are told. */
    public static void console(String text) {
        System.out.println("[server] " + text);
    }

    private void serve(HttpExchange exchange) {
        try (exchange) {
            String path = exchange.getRequestURI().getRawPath();
            String method = exchange.getRequestMethod();
            Reply reply = null;
            List<Route> snapshot;
            synchronized (this) {
                snapshot = new ArrayList<>(routes);
            }
            boolean pathKnown = false;
            for (Route r : snapshot) {
                Matcher m = r.pattern.matcher(path);
                if (!m.matches()) continue;
                pathKnown = true;
                if (!r.method.equals(method)) continue;
                Map<String, String> params = new TreeMap<>();
                for (int i = 0; i < r.names.size(); i++) {
                    params.put(r.names.get(i), java.net.URLDecoder.decode(m.group(i + 1), StandardCharsets.UTF_8));
                }
                Call call = new Call(exchange, params);
                try {
                    reply = r.handler.handle(call);
                } catch (Reply.Failure f) {
                    reply = f.reply;
                }
                break;
            }
            if (reply == null) {
                reply = Reply.text(pathKnown ? 405 : 404, pathKnown ? "method not allowed" : "not found");
            }
            if (reply.status == 0) return; // no answer: closing the exchange drops the connection
            reply.send(exchange);
        } catch (Exception e) {
            console("error on " + exchange.getRequestURI() + ": " + e);
            try {
                Reply.text(500, String.valueOf(e)).send(exchange);
            } catch (Exception ignored) {
            }
        }
    }

    /** The JVM property naming the last trust store that a server replacement made (with every certificate so far). */
    private static final String TRUSTED = "stubserver.trustStore";

    /**
     * The JVM trusts the certificate: a trust store holding it, named by the JSSE properties. Each Robolectric sandbox
     * loads its own copy of this class and so starts its own server, with its own certificate, while the properties
     * are the JVM's: the new store keeps the certificates of the servers started before it in this JVM (read from the
     * store that TRUSTED names), so that a test class that runs in an earlier sandbox after a later one started its
     * server still trusts its own sandbox's server.
     */
    private static void trust(HeldCertificate cert) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        String before = System.getProperty(TRUSTED);
        if (before != null && new File(before).isFile()) {
            try (InputStream in = new FileInputStream(before)) {
                store.load(in, "api-server".toCharArray());
            }
        } else {
            store.load(null, null);
        }
        store.setCertificateEntry("api-server-" + store.size(), cert.certificate());
        File file = File.createTempFile("api-server-trust", ".p12");
        file.deleteOnExit();
        try (OutputStream out = new FileOutputStream(file)) {
            store.store(out, "api-server".toCharArray());
        }
        System.setProperty(TRUSTED, file.getPath());
        System.setProperty("javax.net.ssl.trustStore", file.getPath());
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        System.setProperty("javax.net.ssl.trustStorePassword", "api-server");
    }
}
