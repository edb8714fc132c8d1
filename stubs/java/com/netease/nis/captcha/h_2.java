// Stand-in for the captcha SDK's web view (com.netease.nis.captcha, obfuscated name h); it loads nothing.
package com.netease.nis.captcha;

public class h_2 {
    /** The last script the page was asked to run. */
    public String lastScript;

    /** Runs a script in the captcha page. */
    public static void f(h_2 view, String script) {
        view.lastScript = script;
    }
}
