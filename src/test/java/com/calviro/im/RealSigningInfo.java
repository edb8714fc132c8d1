package com.calviro.im;

import android.content.pm.SigningInfo;

import org.robolectric.annotation.Implements;

/**
 * The framework's own SigningInfo: the signers that the package parser read from an APK signature, and those the phone
 * installed the app with (Robolectric's shadow answers only the signers set through it).
 */
@Implements(SigningInfo.class)
public class RealSigningInfo {
}
