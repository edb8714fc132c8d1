/*
 * Opens the bind screen in email mode by setting the extra to true before the parent reads it.
 */
package com.calviro.im.login.newui;

import android.os.Bundle;

public class NewBindEmailActivity extends NewBindActivity
{
    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        getIntent().putExtra("email", true);

        super.onCreate(savedInstanceState);
    }
}
