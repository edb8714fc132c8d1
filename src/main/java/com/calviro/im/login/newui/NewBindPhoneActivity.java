/*
 * Opens the bind screen in phone mode by setting the extra to false before the parent reads it.
 */
package com.calviro.im.login.newui;

import android.os.Bundle;

public class NewBindPhoneActivity extends NewBindActivity
{
    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        getIntent().putExtra("email", false);

        super.onCreate(savedInstanceState);
    }
}
