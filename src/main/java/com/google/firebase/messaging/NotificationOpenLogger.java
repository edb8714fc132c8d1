/*
 * Static helper only; the private constructor blocks instances.
 */
package com.google.firebase.messaging;

import android.content.Intent;
import android.os.Bundle;

/**
 * Logs that the user opened a notification, when the intent that started the activity came from
 * one that carries analytics data.
 */
public final class NotificationOpenLogger {
    private NotificationOpenLogger() {
    }

    public static void logOpen(Intent intent) {
        Bundle extras = intent.getExtras();
        // With no extras, a null bundle is passed on, and shouldUploadScionMetrics alone decides
        // whether anything is logged.
        Bundle analyticsData = extras != null ? extras.getBundle("gcm.n.analytics_data") : null;
        if (MessagingAnalytics.shouldUploadScionMetrics(analyticsData)) {
            MessagingAnalytics.logNotificationOpen(analyticsData);
        }
    }
}
