/*
 * OkHttp callback that turns a route-source response into a list of URL strings, and in every path
 * it passes a list, possibly empty, to the callback cast as DnsResultConsumer. The allowLarge flag
 * picks one of two formats. When the flag is true, a body of up to 64 KiB is decoded as UTF-8 and
 * parsed as DNS TXT URLs. When it is false, only HTTPS responses are accepted, the limit is 1 MiB,
 * decoding is strict UTF-8 with a GBK fallback, and the text is parsed as named-URL JSON.
 */
package app.connection;

import android.util.Log;

import app.route.DnsResultConsumer;
import app.route.RouteManager;
import app.route.ServerUrlUtils;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public final class ResponseCallback implements Callback {
    public final Object callback;
    public final boolean allowLarge;

    public ResponseCallback(Object callback, boolean allowLarge) {
        this.callback = callback;
        this.allowLarge = allowLarge;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        ((DnsResultConsumer) callback).accept(new ArrayList());
    }

    @Override
    public void onResponse(Call call, Response response) {
        ArrayList<String> urls = new ArrayList<>();
        boolean decoded = this.allowLarge;

        // Try-with-resources closes the response once the peeked body has been handled, including
        // when parsing throws.
        try (Response ignored = response) {
            int maxBytes;
            // With the flag true the cap is 65536 bytes (64 KiB); with it false the cap is 1048576
            // bytes (1 MiB).
            if (decoded) {
                maxBytes = 65536;
            } else {
                maxBytes = 1048576;
            }
            if (response.code() == 200) {
                // A non-200 response, or a plain-HTTP response in the false case, leaves urls
                // empty.
                if (decoded || response.request().url().isHttps()) {
                    // Peeking one byte past the cap detects oversize bodies: with a cap of 65536,
                    // a 70000-byte body returns 65537 bytes, fails the length check and is
                    // dropped.
                    byte[] body = response.peekBody(maxBytes + 1L).bytes();
                    if (body.length <= maxBytes) {
                        String content;
                        if (decoded) {
                            content = new String(body, StandardCharsets.UTF_8);
                        } else {
                            try {
                                CharsetDecoder decoder = StandardCharsets.UTF_8.newDecoder();
                                CodingErrorAction reportMode = CodingErrorAction.REPORT;
                                // REPORT makes malformed or unmappable bytes throw
                                // CharacterCodingException instead of being replaced silently,
                                // which is what triggers the GBK retry below.
                                CharsetDecoder configured = decoder.onMalformedInput(reportMode).onUnmappableCharacter(reportMode);
                                CharBuffer decoded2 = configured.decode(ByteBuffer.wrap(body));
                                content = decoded2.toString();
                            } catch (CharacterCodingException e) {
                                // GBK decoding is only attempted when the body is not valid UTF-8.
                                content = new String(body, Charset.forName("GBK"));
                            }
                        }
                        if (decoded) {
                            urls = ServerUrlUtils.parseDnsTxtUrls(content);
                        } else {
                            urls = ServerUrlUtils.parseNamedUrlsJson(content);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Pattern pattern = RouteManager.IP_PATTERN;
            String failure = "route source failed: " + e.getClass().getSimpleName();
            Log.d("p", failure);
        }

        ((DnsResultConsumer) callback).accept(urls);
    }
}
