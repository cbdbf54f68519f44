/*
 * Receives Firebase Cloud Messaging callbacks. Each incoming data payload is copied into a
 * WorkManager Data object and handed to NotificationWorker as a one-time job, so the notification
 * is built in background work rather than inside the callback. Each refreshed registration token
 * is passed to PushRegistrar.
 */
package fi.welnevik.push;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import common.PushRegistrar;

public class MyFirebaseListenerService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage message) {

        Log.d("MyInstanceIDLS", "Message received: " + message);

        Map<String, String> messageData = message.getData();

        // Messages with an empty data map enqueue nothing.
        if (messageData.size() > 0) {

            Data.Builder messageDataBuilder = new Data.Builder();

            for (Map.Entry<String, String> entry : messageData.entrySet()) {
                messageDataBuilder.putString(entry.getKey(), entry.getValue());
            }

            // The notification itself is built and shown by NotificationWorker.
            OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(NotificationWorker.class)
                    .setInputData(messageDataBuilder.build())
                    .build();

            // No constraints are set, so the job may run as soon as WorkManager schedules it.
            WorkManager.getInstance().beginWith(workRequest).enqueue();
        }
    }

    @Override
    public void onNewToken(@NonNull String token) {
        Log.d("MyInstanceIDLS", "Refreshed token: " + token);

        PushRegistrar.updatePushToken(token);
    }

}
