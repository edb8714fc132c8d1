/*
 * Works out which chat SDKAppID is active, and stores each user's profile in a private
 * SharedPreferences file, one JSON entry per SDKAppID and user id. getSdkAppId prefers the value
 * set on VerificationCodeSender for this run and falls back to the one saved through Hawk. save
 * writes under sdkAppId_userId, and getProfile reads with getCurrentKey's text as the prefix. So a
 * profile saved under 1400 for user u1 is found as "1400_u1" only while 1400 is the active id.
 */
package app.profile;

import android.content.Context;
import android.content.SharedPreferences;

import app.verify.VerificationCodeSender;

import com.google.firebase.messaging.q_2;
import com.orhanobut.hawk.Hawk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The chat SDKAppID the session runs under, and the key that the cached profile of a user is kept
 * under for it.
 */
public final class ProfileCache {
    private ProfileCache() {
    }

    /** The SDKAppID saved at the last login (0 when none was saved). */
    public static int getDefaultSdkAppId() {
        Object saved = Hawk.get("KEY_TENCENT_APP_ID");
        // A missing value, or a value of another type, gives 0, which getSdkAppId treats as no id.
        return saved instanceof Number ? ((Number) saved).intValue() : 0;
    }

    /** The SDKAppID set for this run, else the one saved at the last login. */
    public static int getSdkAppId() {
        int sdkAppId = VerificationCodeSender.sdkAppId;
        // Only a positive run value wins; 0 or a negative value falls back to the saved id.
        return sdkAppId > 0 ? sdkAppId : getDefaultSdkAppId();
    }

    /** Profiles are cached per SDKAppID, so a switch of app id never shows another app's profile. */
    public static String getCurrentKey() {
        return String.valueOf(getSdkAppId());
    }

    private static SharedPreferences profiles(Context context) {
        return context.getSharedPreferences("profile_cache", Context.MODE_PRIVATE);
    }

    /**
     * The profile saved for the user under the given SDKAppID key: user id, face URL, nickname and
     * signature in a..d; null when none was saved.
     */
    public static q_2 getProfile(String key, String userId, Context context) {
        if (context == null || userId == null) {
            return null;
        }
        String saved = profiles(context).getString(key + "_" + userId, null);
        if (saved == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(saved);
            // optString with a null default leaves a field null when it was not stored; a
            // malformed entry returns null through the catch.
            return new q_2(userId, json.optString("faceUrl", null), json.optString("nickName", null),
                    json.optString("signature", null));
        } catch (JSONException e) {
            return null;
        }
    }

    /** Saves the profile (user id, face URL, nickname, signature in a..d) under the SDKAppID. */
    public static void save(Context context, int sdkAppId, q_2 profile) {
        // A profile without a user id in field a is not saved, since that id is part of the key.
        if (context == null || profile == null || profile.a == null) {
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("faceUrl", profile.b);
            json.put("nickName", profile.c);
            json.put("signature", profile.d);
        } catch (JSONException e) {
            return;
        }
        // apply writes in the background, so the call returns before the entry reaches the file.
        profiles(context).edit().putString(sdkAppId + "_" + profile.a, json.toString()).apply();
    }
}
