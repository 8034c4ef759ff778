/*
 * Drives the push receiver HerodIncense directly. The push helper packs alternating key/value
 * strings into a Bundle, wraps it in a RemoteMessage and hands it to a newly created service. Each
 * test then reads what Robolectric's shadows recorded: posted notifications, scheduled alarms or
 * started activities. The token test instead opens the home screen against a local AppServer and
 * parses the JSON body of each POST it captured.
 */
package bible.study.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.PreferenceManager;

import bible.study.tools.repentedmaiden.HerodIncense;

import com.google.firebase.messaging.RemoteMessage;

import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import server.AppServer;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class PushJobsTest {

    private final Application app = AppFlow.app();
    /**
     * One NotificationManager per test instance; its shadow records each notify and cancel, which
     * the assertions query by id or by count.
     */
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    // Push: an ordinary message shows notification 875711 (title, HTML text, tap opens the link) until a verse time is set.
    @Test
    public void messageShowsNotificationUntilVerseTimeIsSet() {
        // The value under Title becomes the notification title. In the later tests the same slot
        // carries command words such as ALA or FOR.
        push("Title", "Good news", "Description", "<b>Read</b> today", "Link", "https://example.com/news");
        Notification shown = shadowOf(notifications).getNotification(875711);
        assertEquals("Good news", shown.extras.getString(Notification.EXTRA_TITLE));
        // The bold tags are gone from the shown text, so Description is parsed as HTML rather than
        // shown raw.
        assertEquals("Read today", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The tap PendingIntent's saved intent carries the Link value as its data and the title
        // again under the extra named extranptificationmsg.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals("https://example.com/news", tap.getDataString());
        assertEquals("Good news", tap.getStringExtra("extranptificationmsg"));

        // Opening home schedules the daily verse (see the daily alarm test in SettingsJobsTest).
        // From here on, a message with only a Title posts nothing.
        AppFlow.openHome();
        // Cleared so that the zero count below reflects only the next push.
        notifications.cancelAll();
        push("Title", "Later");
        assertEquals(0, shadowOf(notifications).size());
        // One more key/value pair makes the message show again, and its tap now targets
        // ShemaiahFormerly instead of a link.
        push("Title", "Later", "Extra", "1");
        tap = shadowOf(shadowOf(notifications).getNotification(875711).contentIntent).getSavedIntent();
        assertEquals(ShemaiahFormerly.class.getName(), tap.getComponent().getClassName());
    }

    // Push: with BigImg the picture is fetched with Volley first; a failed fetch still shows the notification.
    @Test
    public void bigImageIsFetchedBeforeTheNotificationShows() {
        // Nothing is expected to listen on loopback port 1, so the image fetch fails. Nothing is
        // shown at once because the notification waits for the fetch's callback.
        push("Title", "Picture", "BigImg", "http://127.0.0.1:1/picture.png");
        assertEquals(0, shadowOf(notifications).size());
        // Up to 20 settle rounds give the fetch time to fail and its callback time to post; the
        // loop stops as soon as one notification exists.
        for (int i = 0; i < 20 && shadowOf(notifications).size() == 0; i++) {
            AppFlow.settle();
        }
        // The title still matches, so the failure path builds the same notification without the
        // picture.
        assertEquals("Picture", shadowOf(notifications).getNotification(875711).extras.getString(Notification.EXTRA_TITLE));
    }

    // Push: "ALA" reschedules the daily verse alarm at the stored time and frequency.
    @Test
    public void alarmCommandReschedulesDailyVerse() {
        // ALA reads the time and frequency from the default preferences: "6:30" is hour:minute,
        // and "week" gives a seven-day interval, as checked below.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("verTime", "6:30").putString("verFreq", "week").commit();
        push("Title", "ALA");
        // Nothing else in this test schedules, so the next scheduled alarm is the one ALA just
        // set.
        ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY * 7, alarm.getIntervalMs());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(6, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
        assertEquals(RighteousnessGilead.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // ALA is silent: it reschedules but posts no notification.
        assertEquals(0, shadowOf(notifications).size());
    }

    // Push: "FOR" opens the forum, "WEB" and "URI" open the link, only while notifications are allowed.
    @Test
    public void commandsOpenLinksOnlyWhileNotificationsAreAllowed() {
        // Each started activity is taken from the application shadow's queue in start order. FOR
        // uses the forum_url string resource; WEB and URI use the Link value.
        push("Title", "FOR");
        assertEquals(app.getString(R.string.forum_url), shadowOf(app).getNextStartedActivity().getDataString());
        push("Title", "WEB", "Link", "https://example.com/web");
        assertEquals("https://example.com/web", shadowOf(app).getNextStartedActivity().getDataString());
        push("Title", "URI", "Link", "https://example.com/uri");
        assertEquals("https://example.com/uri", shadowOf(app).getNextStartedActivity().getDataString());

        // With notifications disabled, none of the three commands starts an activity or posts a
        // notification.
        shadowOf(notifications).setNotificationsEnabled(false);
        push("Title", "FOR");
        push("Title", "WEB", "Link", "https://example.com/web");
        push("Title", "URI", "Link", "https://example.com/uri");
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(0, shadowOf(notifications).size());
    }

    // Token: a launch stores the token and app version and posts them to server_url + "push/api-user/"; an update posts again.
    @Test
    public void launchRegistersTokenWithTheServer() throws Exception {
        // The server is closed by try-with-resources and captures the requests the app sends while
        // home opens.
        try (AppServer server = new AppServer()) {
            AppFlow.openHome();
            JSONObject body = posted(server);
            SharedPreferences prefs = AppHelper.INSTANCE.getPreferences(app);
            String token = prefs.getString("registration_id", "");
            // The token the app stores under registration_id must equal the one kept in the
            // firebase_iid preferences file.
            assertEquals(app.getSharedPreferences("firebase_iid", 0).getString("token", null), token);
            // appVersion is stored as 1 and sent as ver_code 1 below.
            assertEquals(1, prefs.getInt("appVersion", 0));
            assertEquals(token, body.getString("gcm_regid"));
            assertEquals("bible.study.tools", body.getString("package"));
            assertEquals(app.getString(R.string.app_name), body.getString("name"));
            assertEquals(1, body.getInt("ver_code"));
            assertEquals(prefs.getString("userId", null), body.getString("uid"));

            // Forcing appVersion back to 0 makes the next launch post the same token again;
            // afterwards the stored version is 1 once more.
            prefs.edit().putInt("appVersion", 0).commit();
            AppFlow.openHome();
            assertEquals(token, posted(server).getString("gcm_regid"));
            assertEquals(1, prefs.getInt("appVersion", 0));
        }
    }

    /**
     * Expects each captured request as "POST /push/api-user/ " followed by the JSON body. Fails
     * with "nothing was posted" when the server saw nothing, and with the request text when the
     * path differs.
     */
    private static JSONObject posted(AppServer server) throws Exception {
        String request = server.nextRequest();
        assertNotNull("nothing was posted", request);
        assertTrue(request, request.startsWith("POST /push/api-user/ "));
        return new JSONObject(request.substring("POST /push/api-user/ ".length()));
    }

    /**
     * Pairs must come in even count: a trailing key without a value throws
     * ArrayIndexOutOfBoundsException at pairs[i + 1]. Each call builds and creates a new service
     * instance, so nothing in the service object carries over between pushes.
     */
    private static void push(String... pairs) {
        Bundle data = new Bundle();
        for (int i = 0; i < pairs.length; i += 2) {
            data.putString(pairs[i], pairs[i + 1]);
        }
        Robolectric.buildService(HerodIncense.class).create().get().onMessageReceived(new RemoteMessage(data));
    }
}
