/*
 * Turns push message fields into actions or system notifications. handleMessage is the entry
 * point: it stores the preferences and notification manager in fields, then treats the title as a
 * command. "ALA" reschedules the verse alarm, "FOR" opens the forum, and "WEB" and "URI" open the
 * link directly. Any other title goes to fetchImageAndShow, which first downloads an optional big
 * image with Volley and then calls showNotification with the bitmap or null. showNotification
 * reads the fields that handleMessage set, possibly later from a Volley callback, so it depends on
 * handleMessage having run first.
 */
package bible.study.tools.repentedmaiden;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spanned;
import android.widget.ImageView;

import bible.study.tools.R;
import bible.study.tools.ShemaiahFormerly;
import bible.study.tools.AnalyticsTracker;
import bible.study.tools.AppHelper;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;

public enum NotificationHelper {
    INSTANCE;

    private final AppHelper appHelper = AppHelper.INSTANCE;
    private final AnalyticsTracker analyticsTracker = AnalyticsTracker.INSTANCE;

    /**
     * Static and overwritten by every handleMessage call, so a delayed image callback posts
     * through whichever manager was stored most recently.
     */
    private static NotificationManager notificationManager;
    /**
     * Set at the start of each handleMessage call and read by showNotification for the stored
     * verse time.
     */
    private SharedPreferences prefs;

    private void showNotification(Context context, String link, String title, String description, String extra, Bitmap bimg) {
        Intent intent;
        int icon = R.drawable.ic_launcher;

        // On Lollipop and later, the comments icon serves as both the small icon and the decoded
        // large bitmap.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            icon = R.drawable.ic_comments;

        // A null or empty link opens the app's ShemaiahFormerly screen; any other link becomes a
        // view intent for that URI.
        if (link != null && !link.equals("")) {
            Uri webPage = Uri.parse(link);
            intent = new Intent(Intent.ACTION_VIEW, webPage);
        } else {
            intent = new Intent().setClass(context, ShemaiahFormerly.class);
        }

        intent.putExtra("extranptificationmsg", title);
        // Request code 0 with FLAG_UPDATE_CURRENT means matching intents (same action, data and
        // target) share one PendingIntent, and the latest title replaces the earlier extra.
        PendingIntent pending = PendingIntent.getActivity(
                context,
                0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), icon);

        // The description is treated as HTML, and the styled result fills both the collapsed text
        // and the expanded big-text view.
        Spanned descriptionBody = Html.fromHtml(description);
        Notification.Builder notificationBuilder = new Notification.Builder(context)
                .setContentIntent(pending)
                .setSmallIcon(icon)
                .setLargeIcon(bitmap)
                .setAutoCancel(true)
                .setSound(notificationSound)
                .setPriority(Notification.PRIORITY_MAX)
                .setContentTitle(title)
                .setStyle(new Notification.BigTextStyle().bigText(descriptionBody))
                .setContentText(descriptionBody);

        // A downloaded picture replaces the big-text style, so the expanded view shows the image
        // instead of the full description.
        if (bimg != null) {
            notificationBuilder.setStyle(new Notification.BigPictureStyle().bigPicture(bimg));
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // The channel id comes from the sender_id string and its name is the package name;
            // creating a channel with an existing id again is allowed by Android.
            String id = context.getResources().getString(R.string.sender_id);
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel(id, context.getPackageName(), importance);

            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
            notificationBuilder.setChannelId(id);
        }

        // "9:99" is the default used when no verse time is stored. For example, with verTime
        // "7:30" and an empty extra, nothing is posted.
        String verTime = prefs.getString("verTime", "9:99");

        // Only shown when extra data is present or no verse time has been configured
        if ((extra != null && !extra.equals("")) || verTime.equals("9:99")) {
            // The fixed id 875711 makes each new notification replace the one already showing.
            notificationManager.notify(875711, notificationBuilder.build());
        }
    }

    private void fetchImageAndShow(final Context context, final String link, final String title, final String description, final String extra, String bigImgUrl) {

        // bigImgUrl must be non-null here; the HerodIncense path passes "" when the key is absent.
        if (!bigImgUrl.equals("")) {

            // A maximum width and height of 0 tell Volley to decode the image at full size;
            // RGB_565 stores each pixel in two bytes without alpha.
            Request<Bitmap> request = new ImageRequest(bigImgUrl,
                    new Response.Listener<Bitmap>() {
                        @Override
                        public void onResponse(Bitmap bitmap) {
                            showNotification(context, link, title, description, extra, bitmap);
                        }
                    }, 0, 0, ImageView.ScaleType.CENTER, Bitmap.Config.RGB_565,
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A failed download still posts the notification, with text only.
                            showNotification(context, link, title, description, extra, null);
                        }
                    });

            request.setTag(this);
            // Each message builds its own new request queue for this single request.
            com.android.volley.toolbox.Volley.newRequestQueue(context).add(request);

        } else {
            showNotification(context, link, title, description, extra, null);
        }
    }

    public void handleMessage(Context context, String title, String description, String link, String extra, String bigImgUrl) {

        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // A null title or description drops the message without logging anything.
        if (title != null && description != null) {

            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // The title doubles as a command code for special messages
            switch (title) {
                case "ALA": //alarm
                    // The fallback verse time here comes from appHelper, while showNotification
                    // falls back to "9:99" for the same key.
                    String verTime = prefs.getString("verTime", appHelper.getDefaultVerseTime());
                    String verFreq = prefs.getString("verFreq", "day");
                    appHelper.scheduleAlarm(1, verTime, context, verFreq, "RighteousnessGilead", 1, "verTime");
                    break;
                case "FOR":
                    if (appHelper.canOpenForum(context))
                        appHelper.openForum(context);
                    break;
                case "WEB":
                    if (appHelper.canShowNotifications(context)) {
                        analyticsTracker.logEvent(context, "Notification", "Received", title + " : " + link);
                        // NEW_TASK is needed because the context may not be an activity; no
                        // notification is shown, and the browser opens at once.
                        Uri webPage = Uri.parse(link);
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, webPage);
                        browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(browserIntent);
                    }
                    break;
                case "URI":
                    if (appHelper.canShowNotifications(context)) {
                        analyticsTracker.logEvent(context, "Notification", "Received", title + " : " + link);
                        appHelper.openUri(context, link);
                    }
                    break;
                default:
                    // Only the title is logged here, while the WEB and URI branches also append
                    // the link.
                    analyticsTracker.logEvent(context, "Notification", "Received", title);
                    fetchImageAndShow(context, link, title, description, extra, bigImgUrl);
                    break;
            }
        }
    }
}
