/*
 * On message 1, asks GoogleApiAvailability whether Play services are usable. For result codes 1,
 * 2, 3 and 9 it posts the library's error notification, with a resolution PendingIntent when one
 * exists.
 */
package app.dialog;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import app.handler.BaseHandler;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GoogleApiAvailabilityLight;

import java.util.concurrent.atomic.AtomicBoolean;

public final class PlayServicesErrorHandler extends BaseHandler {
    public final GoogleApiAvailability host;
    public final Context appContext;

    public PlayServicesErrorHandler(GoogleApiAvailability checkHelper, Context context) {
        // Uses the calling thread's Looper, or the main Looper when the thread has none.
        super((Looper.myLooper() == null ? Looper.getMainLooper() : Looper.myLooper()), 1);
        this.host = checkHelper;
        // Keeps the application context rather than the one passed in, so the handler does not
        // hold a shorter-lived context.
        this.appContext = context.getApplicationContext();
    }

    @Override
    public final void handleMessage(Message message) {
        int what = message.what;
        // Any other what value is logged and ignored.
        if (what != 1) {
            Log.w("GoogleApiAvailability", new StringBuilder(50).append("Don't know how to handle this message: ").append(what).toString());
            return;
        }
        GoogleApiAvailability helper = host;
        Context context = appContext;
        int isGooglePlayServicesAvailable = helper.isGooglePlayServicesAvailable(context, GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE);
        AtomicBoolean atomicBoolean = AppFlags.initialized;
        if (isGooglePlayServicesAvailable == 1 || isGooglePlayServicesAvailable == 2 || isGooglePlayServicesAvailable == 3 || isGooglePlayServicesAvailable == 9) {
            Intent errorResolutionIntent = helper.getErrorResolutionIntent(context, isGooglePlayServicesAvailable, "n");
            // With no resolution intent the ConnectionResult gets a null PendingIntent. Otherwise
            // the intent is wrapped with request code 0, FLAG_UPDATE_CURRENT and FLAG_IMMUTABLE.
            helper.showErrorNotification(context, new ConnectionResult(isGooglePlayServicesAvailable, errorResolutionIntent == null ? null : PendingIntent.getActivity(context, 0, errorResolutionIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE)));
        }
    }
}
