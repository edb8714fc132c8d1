// Stand-in for the captcha SDK's dialog (com.netease.nis.captcha, obfuscated name a); the captcha service is not
// available here and no captcha dialog is ever shown.
package com.netease.nis.captcha;

import android.view.View;

public class a_2 {
    /** Whether the dialog has been closed. */
    public boolean closed;

    /** Closes the dialog. */
    public static void a(a_2 dialog) {
        dialog.closed = true;
    }

    /** Close button tapped. */
    public static void b(a_2 dialog, View view) {
        dialog.closed = true;
    }
}
