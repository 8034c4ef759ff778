/*
 * Keeps an ongoing, low-priority notification on screen whose custom view holds five buttons, each
 * opening ShemaiahFormerly with a target name. Every start command builds the notification again
 * and posts it under one fixed id, so it is replaced rather than added. The same id lets onDestroy
 * remove it.
 */
package bible.study.tools;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

/**
 * The toolbar notification. Its buttons open the launcher with an "ExtraData" target, which
 * HomeActivity.onResume opens.
 */
public class AnointedInheritance extends Service {

    private static final int NOTIFICATION_ID = 3020;
    private static final String CHANNEL_ID = "toolbar";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.notify(NOTIFICATION_ID, buildNotification(manager));
        }
        // START_STICKY asks the system to recreate the service after it is killed, which posts the
        // notification again; the intent may then be null, but this method never reads it.
        return START_STICKY;
    }

    private android.app.Notification buildNotification(NotificationManager manager) {
        // Channels exist only from Android O on; creating a channel that already exists does not
        // add a second one, so doing it on every start is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.toolbar_channel), NotificationManager.IMPORTANCE_LOW));
        }

        // One button per target, each with its own request code.
        RemoteViews toolbar = new RemoteViews(getPackageName(), R.layout.screen_toolbar);
        // PendingIntent matching ignores extras, so with one shared request code
        // FLAG_UPDATE_CURRENT would give every button the last target, "Random".
        toolbar.setOnClickPendingIntent(R.id.toolbarFavorites, openTarget("Favorites", 1));
        toolbar.setOnClickPendingIntent(R.id.toolbarNotes, openTarget("Notes", 2));
        toolbar.setOnClickPendingIntent(R.id.toolbarSettings, openTarget("Settings", 3));
        toolbar.setOnClickPendingIntent(R.id.toolbarDaily, openTarget("Daily", 4));
        toolbar.setOnClickPendingIntent(R.id.toolbarRandom, openTarget("Random", 5));

        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .setCustomContentView(toolbar)
                .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                .setOngoing(true)
                .setShowWhen(false)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .build();
    }

    private PendingIntent openTarget(String target, int requestCode) {
        Intent intent = new Intent(this, ShemaiahFormerly.class);
        intent.putExtra("ExtraData", target);
        return PendingIntent.getActivity(this, requestCode, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel(NOTIFICATION_ID);
        }
    }

    /**
     * The service is only started, never bound, so binding returns no interface.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
