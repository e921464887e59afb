// Stand-in for Firebase Cloud Messaging's message, read from the extras of the Intent that
// delivers it: "from", "gcm.notification.title", "gcm.notification.body", the rest as data.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private static final String NOTIFICATION_PREFIX = "gcm.notification.";
    private final Bundle extras;

    public RemoteMessage(Bundle extras) {
        this.extras = extras;
    }

    public String getFrom() {
        return extras.getString("from");
    }

    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : extras.keySet()) {
            // Only "from" and notification keys are dropped here; Firebase also drops keys such as
            // collapse_key and those starting with google. or gcm.
            if (!key.equals("from") && !key.startsWith(NOTIFICATION_PREFIX)) {
                data.put(key, String.valueOf(extras.get(key)));
            }
        }
        return data;
    }

    public Notification getNotification() {
        String title = extras.getString(NOTIFICATION_PREFIX + "title");
        String body = extras.getString(NOTIFICATION_PREFIX + "body");
        return title == null && body == null ? null : new Notification(title, body);
    }

    public static class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
