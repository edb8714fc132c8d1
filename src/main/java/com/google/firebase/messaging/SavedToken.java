/*
 * Holds one saved token and offers two static helpers. encode writes the three values as a JSON
 * string, and appVersionOf gives the version string to store beside a token.
 */
package com.google.firebase.messaging;

import android.content.Context;
import android.content.pm.PackageManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A messaging token as it is saved: the token, the app version it was fetched for and when.
 */
public final class SavedToken {
    public final String token;
    public final String appVersion;
    public final long timestamp;

    public SavedToken(String token, String appVersion, long timestamp) {
        this.token = token;
        this.appVersion = appVersion;
        this.timestamp = timestamp;
    }

    /** The saved form of a token, or null if it can't be written. */
    public static String encode(long timestamp, String token, String appVersion) {
        // The parameter order timestamp, token, appVersion differs from the constructor's. A null
        // token or version drops that key, since JSONObject.put with null removes the entry.
        try {
            JSONObject json = new JSONObject();
            json.put("token", token);
            json.put("appVersion", appVersion);
            json.put("timestamp", timestamp);
            return json.toString();
        } catch (JSONException e) {
            return null;
        }
    }

    /** The app's version code as a string, the version a saved token belongs to. */
    public static String appVersionOf(Context context) {
        try {
            // versionCode as a decimal string, e.g. 42 gives "42".
            return Integer.toString(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            return "0";
        }
    }
}
