// Replaces the IM SDK (com.tencent.imsdk): its build constants.
package com.tencent.imsdk;

public final class BuildConfig {
    public static final String FLAVOR = "";

    private BuildConfig() {
    }
}
