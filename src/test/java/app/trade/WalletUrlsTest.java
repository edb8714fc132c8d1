/*
 * Checks how WalletUrls builds wallet URLs and origins from a configured server address.
 */
package app.trade;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class WalletUrlsTest {
    @Test
    public void walletPathsSitUnderOneWuquanBaseWhateverTheConfiguredForm() {
        // Spaces and trailing slashes are dropped, a base already ending in /wuquan is not
        // doubled, and the path's leading slash is optional.
        assertEquals("https://h.example/wuquan/wallet/v1/me/wallet",
                WalletUrls.walletUrl(" https://h.example// ", "/me/wallet"));
        assertEquals("https://h.example/wuquan/wallet/v1/config",
                WalletUrls.walletUrl("https://h.example/wuquan/", "config"));
        assertEquals("/wuquan", WalletUrls.walletBase(null));
        // The origin keeps the scheme, host and port and drops the path, query and fragment.
        assertEquals("https://h.example:8443", WalletUrls.origin("https://h.example:8443/wuquan?x=1"));
        assertEquals("https://h.example", WalletUrls.origin("https://h.example#top"));
    }
}
