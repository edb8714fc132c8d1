// Stand-in for the one-tap login SDK's config callback (com.netease.nis.quicklogin, obfuscated name e).
package com.netease.nis.quicklogin;

public interface e_2 {
    /** The config for a request is ready. */
    void a(c_2 config);
}
