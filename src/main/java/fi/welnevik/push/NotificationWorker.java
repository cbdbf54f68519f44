/*
 * Turns one push payload into a system notification on a background worker thread. doWork reads
 * the input data enqueued by the messaging service and passes it to showNotification.
 * showNotification skips payloads of type general and builds a MainActivity intent carrying the
 * payload's ids and an optional path target. It then optionally downloads an image from media-url,
 * fills the collapsed and expanded custom layouts, makes sure the notification channel exists on
 * Android 8 and later, and posts the notification. The work always reports success, including when
 * no image loads or nothing is shown.
 */
package fi.welnevik.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import fi.welnevik.R;
import fi.welnevik.activities.MainActivity;
import fi.welnevik.domain.Target;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.parceler.Parcels;

public class NotificationWorker extends Worker {

    private final WorkerParameters workerParameters;

    public NotificationWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);

        workerParameters = params;
    }

    /**
     * The remainder always fits in an int, so the cast is exact. The value serves as both the
     * notification id and the PendingIntent request code, so later notifications do not replace
     * earlier ones or reuse their pending intents.
     */
    private static int generateNotificationId() {
        // Keep the time inside the integer range.
        return (int) (System.nanoTime() % 2147483647L);
    }

    private void showNotification(Data data) {

        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        if (notificationManager != null) {

            String type = data.getString("type");

            // A type of general, in any letter case, produces no notification; a missing or empty
            // type is handled like any other.
            if (!TextUtils.isEmpty(type) && type.equalsIgnoreCase("general")) {
                return;
            }

            String title = data.getString("title");
            String message = data.getString("message");

            // A missing title or message becomes an empty string, so the builder and both custom
            // layouts get the same non-null text.
            if (title == null) {
                title = "";
            }

            if (message == null) {
                message = "";
            }

            String id = data.getString("id");
            String categoryId = data.getString("category_id");
            String asset_id = data.getString("asset_id");
            String pushClipId = data.getString("push_clip_id");
            String published = data.getString("published");
            String path = data.getString("path");

            Intent notificationIntent = new Intent(getApplicationContext(), MainActivity.class);
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            Target target = null;

            // A Target is created only for a non-empty path; otherwise null is wrapped into the
            // target extra.
            if (!TextUtils.isEmpty(path)) {
                target = new Target();
                target.path = path;
            }

            notificationIntent.putExtra("id", id);
            notificationIntent.putExtra("target", Parcels.wrap(target));
            notificationIntent.putExtra("asset_id", asset_id);
            notificationIntent.putExtra("category_id", categoryId);
            notificationIntent.putExtra("push_clip_id", pushClipId);
            notificationIntent.putExtra("published", published);

            int notificationId = generateNotificationId();

            // FLAG_IMMUTABLE exists only from API 23, so older versions pass no mutability flag;
            // FLAG_ONE_SHOT lets the intent be sent only once.
            int pendingIntentFlags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0;

            PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), notificationId, notificationIntent, pendingIntentFlags | PendingIntent.FLAG_ONE_SHOT);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), "katsomo")
                    .setSmallIcon(R.drawable.icon_notification_icon)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setAutoCancel(true)
                    .setContentIntent(contentIntent);

            builder.setColor(ContextCompat.getColor(getApplicationContext(), R.color.push_notification_accent_color));

            Bitmap bitmap = null;

            String mediaUrl = data.getString("media-url");

            // The image is fetched synchronously on the worker thread. A malformed URL or a
            // network error is caught as IOException, and undecodable data makes decodeStream
            // return null; both leave bitmap null and fall back to the text-only layout.
            if (!TextUtils.isEmpty(mediaUrl)) {

                try (InputStream inputStream = new URL(mediaUrl).openConnection().getInputStream()) {

                    bitmap = BitmapFactory.decodeStream(inputStream);

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            boolean haveImage = bitmap != null;

            final RemoteViews expandedView;

            if (haveImage) {
                expandedView = new RemoteViews(getApplicationContext().getPackageName(), R.layout.notification_expanded_image);
                expandedView.setImageViewBitmap(R.id.notification_image, bitmap);

            } else {
                expandedView = new RemoteViews(getApplicationContext().getPackageName(), R.layout.notification_expanded_text);
            }

            expandedView.setTextViewText(R.id.notification_title, title);
            expandedView.setTextViewText(R.id.notification_body, message);

            final RemoteViews collapsedView = new RemoteViews(getApplicationContext().getPackageName(), R.layout.notification_collapsed);

            collapsedView.setTextViewText(R.id.notification_title, title);
            collapsedView.setTextViewText(R.id.notification_body, message);

            if (haveImage) {
                collapsedView.setImageViewBitmap(R.id.notification_image, bitmap);
            }

            builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                    .setCustomContentView(collapsedView)
                    .setCustomBigContentView(expandedView);

            // On Android 8 and later a notification without a registered channel is not shown, so
            // the channel is created before notify; creating it again with the same id and values
            // has no effect.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel("katsomo", getApplicationContext().getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);

                notificationManager.createNotificationChannel(notificationChannel);
            }

            notificationManager.notify(notificationId, builder.build());
        }
    }

    @NonNull
    @Override
    public Result doWork() {

        Data data = workerParameters.getInputData();

        showNotification(data);

        return Result.success();
    }
}
