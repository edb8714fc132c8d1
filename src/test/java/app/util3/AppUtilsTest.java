/*
 * Checks how AppUtils seals and opens chat text with the key in AccIdCache.value, and its account
 * type rule.
 */
package app.util3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;

import app.cache.AccIdCache;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppUtilsTest {
    @After
    public void tearDown() {
        // AccIdCache.value is static, so it is reset for later tests.
        AccIdCache.value = "";
    }

    @Test
    public void chatTextIsSealedWithTheZeroPaddedKeyAndOpensAgainWhilePlainTextPassesThrough() throws Exception {
        AccIdCache.value = "k3y";
        String sealed = AppUtils.encryptText("你好, world");
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // The expected text is built independently: AES/ECB/PKCS5Padding with the UTF-8 key bytes
        // padded with zeros to 16, then Base64.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf("k3y".getBytes(StandardCharsets.UTF_8), 16), "AES"));
        assertEquals(Base64.getEncoder().encodeToString(cipher.doFinal("你好, world".getBytes(StandardCharsets.UTF_8))), sealed);
        assertEquals("你好, world", AppUtils.decryptText(sealed));
        // Text that is not a sealed message is returned as is.
        assertEquals("plain old message", AppUtils.decryptText("plain old message"));

        AccIdCache.value = "a-key-longer-than-16";
        // With a key over 16 bytes the text comes back unsealed.
        assertEquals("hi", AppUtils.encryptText("hi"));
        AccIdCache.value = "other";
        // A different key does not recover the message.
        assertNotEquals("你好, world", AppUtils.decryptText(sealed));
    }

    @Test
    public void anAccountWithAnAtSignIsAnEmailLogin() {
        // An @ makes the account type 2; anything else, null included, gives 1.
        assertEquals(2, AppUtils.getAccountType("me@example.com"));
        assertEquals(1, AppUtils.getAccountType("13800000000"));
        assertEquals(1, AppUtils.getAccountType(null));
    }
}
