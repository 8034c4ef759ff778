/*
 * Posts the daily-verse notification when the alarm broadcast arrives. It fetches a six-field
 * verse list from AppHelper, builds an intent that opens that verse, wraps it in a PendingIntent
 * and shows it on a channel it creates on Android 8 and later. Every delivery reuses the same
 * notification id, so a newer verse replaces the one already shown instead of stacking.
 */
package bible.study.tools;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import java.util.ArrayList;

/**
 * The daily-verse alarm receiver (AppHelper.scheduleAlarm names it). It posts notification 3010
 * with a verse; tapping it opens that verse, and CarcassCheereth cancels 3010 for Daily 1.
 */
public class RighteousnessGilead extends BroadcastReceiver {

    private static final int NOTIFICATION_ID = 3010;
    private static final String CHANNEL_ID = "daily_verse";

    @Override
    public void onReceive(Context context, Intent intent) {
        // 0 chapter count, 1 text, 2 book id, 3 book name, 4 verse number, 5 chapter number.
        ArrayList<String> verse = AppHelper.INSTANCE.getDailyVerse(context);
        // A null or short list ends the receiver without posting anything, and the size check
        // keeps the six get calls below in range.
        if (verse == null || verse.size() < 6) {
            return;
        }
        // The numeric fields go through Integer.parseInt, so a non-numeric entry throws
        // NumberFormatException and the receiver fails before anything is posted.
        int chapterCount = Integer.parseInt(verse.get(0));
        String text = verse.get(1);
        int bookId = Integer.parseInt(verse.get(2));
        String bookName = verse.get(3);
        int verseNumber = Integer.parseInt(verse.get(4));
        int chapterNumber = Integer.parseInt(verse.get(5));

        Intent open = AppHelper.INSTANCE.verseIntent(context, bookName, chapterNumber, bookId, verseNumber,
                chapterCount, 1);
        // Using the notification id as the request code together with FLAG_UPDATE_CURRENT makes a
        // later alarm overwrite the extras of the existing PendingIntent, so a tap opens the
        // newest verse. FLAG_IMMUTABLE is required on Android 12 and later.
        PendingIntent pending = PendingIntent.getActivity(context, NOTIFICATION_ID, open,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        // Channels exist only from API 26. Creating a channel whose id already exists does not add
        // a second one, so repeating this on every alarm is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.daily_channel), NotificationManager.IMPORTANCE_DEFAULT));
        }

        // For example, book name "Psalms" with chapter 23 and verse 1 gives the title "Psalms
        // 23:1".
        String title = bookName + " " + chapterNumber + ":" + verseNumber;
        // BigTextStyle lets a long verse expand past the single collapsed line, and auto-cancel
        // removes the notification once it is tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(title)
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setContentIntent(pending)
                .setAutoCancel(true);

        manager.notify(NOTIFICATION_ID, builder.build());
    }
}
