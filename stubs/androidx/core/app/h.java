// Stand-in for AndroidX NotificationCompat (short name h): its builder e hands on to
// android.app.Notification.Builder.
package androidx.core.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

public class h {

    public static class e {
        private final Notification.Builder builder;

        public e(Context context, String channelId) {
            builder = new Notification.Builder(context, channelId);
        }

        public e a(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        public e b(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        public e a(int smallIcon) {
            builder.setSmallIcon(smallIcon);
            return this;
        }

        public e a(Bitmap largeIcon) {
            builder.setLargeIcon(largeIcon);
            return this;
        }

        public e b(boolean autoCancel) {
            builder.setAutoCancel(autoCancel);
            return this;
        }

        public e a(Uri sound) {
            builder.setSound(sound);
            return this;
        }

        public e a(PendingIntent contentIntent) {
            builder.setContentIntent(contentIntent);
            return this;
        }

        public Notification b() {
            return builder.build();
        }
    }
}
