/*
 * Handles incoming Firebase Cloud Messaging traffic. onMessageReceived logs each message, and when
 * a message carries a notification payload it shows a system notification that opens AppActivity.
 * onNewToken saves each refreshed registration token to private SharedPreferences. Notification
 * messages reach onMessageReceived only while the app is in the foreground, because otherwise the
 * system displays them itself.
 */
package app.google;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.soltevo.instadrum.R;

import org.cocos2dx.javascript.AppActivity;

public class MyFirebaseMessageService extends FirebaseMessagingService {
    /**
     * Kept for the process, not per service instance, so a recreated service does not reuse the
     * id of a notification still shown.
     */
    private static int requestCode = 0;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        Log.w("onMessageReceived","From: " + remoteMessage.getFrom());
        Log.w("onMessageReceived","Message data payload: " + remoteMessage.getData());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.e("onMessageReceived","Message data payload: " + remoteMessage.getData());
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            // Only the notification object is checked for null, so the title and body can each
            // still be null if the sender left them out.
            String title = remoteMessage.getNotification().getTitle();
            String messBody= remoteMessage.getNotification().getBody();

            Log.e("onMessageReceived","收到通知 Message Notification Body: " + title);
            Log.e("onMessageReceived","收到通知 Message Notification Body: " + messBody);

            sendNotification(title, messBody);
        }
    }

    private void sendNotification(String aTitle, String messageBody) {
        // The counter is incremented before use, so the first notification gets 1; the same number
        // serves as both the PendingIntent request code and the notification id, so each message
        // shows separately instead of replacing the one before.
        requestCode += 1;

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Intent intent = new Intent(this,AppActivity.class);
        // FLAG_ONE_SHOT lets this PendingIntent be sent only once.
        PendingIntent pending = PendingIntent.getActivity(this, requestCode/* Request code */,
                intent, PendingIntent.FLAG_ONE_SHOT);

        // The channel id must match the channel created below, because on Android 8.0 and later a
        // notification posted to a channel that does not exist is not shown.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "TestChannel")
                .setContentTitle(aTitle)
                .setContentText(messageBody)
                .setSmallIcon(R.drawable.ic_instadrum)
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher))
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pending);

        NotificationManager noti =
                (NotificationManager)getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26, and creating a channel with an id that
        // already exists leaves that channel unchanged, so repeating this for each notification
        // changes nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String id = "TestChannel";
            String chanelName = "TestChannelName";
            NotificationChannel channel =
                    new NotificationChannel(id, chanelName, NotificationManager.IMPORTANCE_HIGH);
            noti.createNotificationChannel(channel);
        }
        noti.notify(requestCode /* ID of notification */,builder.build());
    }

    /**
     * Called when a new FCM registration token is generated; stores it in SharedPreferences.
     */
    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        Log.e("onNewToken", "refreshed token");

        SharedPreferences prefToken = getSharedPreferences("fcmToken", Context.MODE_PRIVATE);
        SharedPreferences.Editor tokenEdit = prefToken.edit();

        // The token is stored in the file "fcmToken" under the key "token" and overwrites any
        // earlier token; apply writes to disk asynchronously, so the call returns before the write
        // finishes.
        tokenEdit.putString("token", s);
        tokenEdit.apply();
    }
}
