/*
 * Exercises the settings screen and the jobs it starts, reached as a user would. openSettings
 * opens home, selects the settings menu item and follows into SettingsActivity; helpers then click
 * preference rows by key, pick list dialog items or slide seek bars, and settle the looper.
 * Results are read from Robolectric shadows (scheduled alarms, started activities and services,
 * toasts, permission requests) and from the default SharedPreferences or the app preferences from
 * AppHelper. A hook before and after each test resets night mode and forgets open screens.
 * FailedTts is a TextToSpeech shadow applied to a single test through @Config.
 */
package bible.study.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.view.View;
import android.widget.FrameLayout;
import android.graphics.drawable.ColorDrawable;
import android.widget.ListView;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceGroup;
import androidx.preference.SeekBarPreference;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;


@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    private final Application app = AppFlow.app();

    // Screens left by earlier tests must not be recreated when the night mode changes.
    @Before
    @After
    public void forgetOldScreens() throws Exception {
        // Resetting to MODE_NIGHT_NO makes the night mode test start from day mode, so a single
        // click has to reach MODE_NIGHT_YES.
        AppFlow.forgetOpenScreens();
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    }

    /**
     * The fragment is looked up in android.R.id.content; the cast fails if anything but a
     * SettingsFragment sits there.
     */
    private SettingsFragment openSettings() {
        HomeActivity home = AppFlow.openHome();
        home.onOptionsItemSelected(new RoboMenuItem(R.id.menu_settings));
        SettingsActivity settings = AppFlow.follow(SettingsActivity.class);
        return (SettingsFragment) settings.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /**
     * A RecyclerView creates no view holders until measured, so the list is measured and laid out
     * at a fixed 1000 by 5000 px before the holder for the preference's adapter position is
     * fetched. A row placed beyond 5000 px would have no holder and cause a NullPointerException.
     */
    private static View row(SettingsFragment fragment, String key) {
        RecyclerView list = fragment.getListView();
        int position = ((PreferenceGroup.PreferencePositionCallback) list.getAdapter()).getPreferenceAdapterPosition(key);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 5000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Settling after the click lets the dialogs, alarms and activity starts queued by the
     * preference's handler run before the test reads them.
     */
    private static void click(SettingsFragment fragment, String key) {
        row(fragment, key).performClick();
        AppFlow.settle();
    }

    /**
     * Fails unless exactly one alarm is scheduled, so scheduling the daily verse twice would be
     * caught.
     */
    private ScheduledAlarm onlyAlarm() {
        List<ScheduledAlarm> alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        assertEquals(1, alarms.size());
        return alarms.get(0);
    }

    private static String receiverOf(ScheduledAlarm alarm) {
        return shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName();
    }

    private SharedPreferences shared() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    /**
     * item is the position in the list dialog. For pref_daily_verses, 1 gives weekly and 2 gives
     * never, as the first test shows.
     */
    private static void choose(SettingsFragment fragment, String key, int item) {
        click(fragment, key);
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, item, item);
        AppFlow.settle();
    }

    // Settings: from the home menu, the daily-verse list schedules a weekly alarm on the receiver and "never" cancels it.
    @Test
    public void dailyVerseListSchedulesWeeklyThenCancels() {
        SettingsFragment fragment = openSettings();
        // Position 1 gives a seven-day interval, and the frequency is stored as verFreq "week".
        choose(fragment, "pref_daily_verses", 1);
        ScheduledAlarm alarm = onlyAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY * 7, alarm.interval);
        assertEquals(RighteousnessGilead.class.getName(), receiverOf(alarm));
        assertEquals("week", shared().getString("verFreq", null));
        // Position 2 cancels, leaving no scheduled alarm at all.
        choose(fragment, "pref_daily_verses", 2);
        assertTrue(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().isEmpty());
    }

    // Settings rule: the time picker stores the chosen time and schedules the daily alarm at it.
    @Test
    public void timePickerSchedulesDailyAtChosenTime() {
        SettingsFragment fragment = openSettings();
        // The row with key btnDateFilter opens a TimePickerDialog.
        click(fragment, "btnDateFilter");
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(7, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // 7:05 is stored unpadded as "7:5", hour and minute joined by a colon.
        assertEquals("7:5", shared().getString("verTime", null));
        ScheduledAlarm alarm = onlyAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(5, at.get(Calendar.MINUTE));
        // The trigger must lie after now, so a time already past today has to move to a later day.
        assertTrue(alarm.triggerAtTime > System.currentTimeMillis());
    }

    // Settings rule: the location switch asks through EasyPermissions and resets with a toast on denial.
    @Test
    public void locationSwitchAsksAndResetsOnDenial() {
        SettingsFragment fragment = openSettings();
        click(fragment, "pref_perm_location");
        ShadowActivity.PermissionsRequest request = shadowOf(fragment.requireActivity()).getLastRequestedPermission();
        // The switch requests ACCESS_COARSE_LOCATION and nothing else.
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_COARSE_LOCATION), Arrays.asList(request.requestedPermissions));
        // The denial is fed back through the activity's onRequestPermissionsResult with the
        // recorded request code, as a system reply would arrive. The stored value and the switch
        // both go false, and a toast shows.
        fragment.requireActivity().onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(shared().getBoolean("pref_perm_location", true));
        assertFalse(((androidx.preference.TwoStatePreference) fragment.findPreference("pref_perm_location")).isChecked());
        assertEquals(app.getString(R.string.no_permission_alert), ShadowToast.getTextOfLatestToast());
    }

    // Settings rule: the overlay switch opens the system screen and resets when not granted; autostart opens the vendor screen.
    @Test
    public void overlayAndAutostartEntriesOpenTheirScreens() {
        // Registering a ResolveInfo for the third autostart intent makes the package manager
        // report that screen as present, so the autostart entry has a target to start.
        Intent huawei = AppHelper.INSTANCE.autostartIntents.get(2);
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new android.content.pm.ActivityInfo();
        info.activityInfo.packageName = huawei.getComponent().getPackageName();
        info.activityInfo.name = huawei.getComponent().getClassName();
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(huawei, info);
        SettingsFragment fragment = openSettings();
        click(fragment, "pref_perm_overlay");
        Intent overlay = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.getAction());
        // RESULT_CANCELED from the overlay screen counts as not granted: the stored switch turns
        // false and the no-permission toast shows.
        shadowOf(fragment.requireActivity()).receiveResult(overlay, android.app.Activity.RESULT_CANCELED, null);
        assertFalse(shared().getBoolean("pref_perm_overlay", true));
        assertEquals(app.getString(R.string.no_permission_alert), ShadowToast.getTextOfLatestToast());
        click(fragment, "pref_perm_autostart");
        assertEquals(huawei.getComponent(), shadowOf(app).getNextStartedActivity().getComponent());
        // Starting the vendor screen also records chinesePermission as 1 in the app preferences.
        assertEquals(1, AppHelper.INSTANCE.getPreferences(app).getInt("chinesePermission", 0));
    }

    // Settings rule: the night mode switch flips the mode and stores modType.
    @Test
    public void nightModeSwitchStoresModType() {
        SettingsFragment fragment = openSettings();
        click(fragment, "pref_night_mode");
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        // The mode is also kept as modType 2 in the app preferences.
        assertEquals(2, AppHelper.INSTANCE.getPreferences(app).getInt("modType", 0));
    }

    // Settings rule: the speech language and voice lists fill from the engine.
    @Test
    public void speechListsFillFromEngine() {
        // Only UK English is marked available and two voices are added. The assertions show that
        // the language list still holds en_US but not en_GB with value en, and that the voice list
        // keeps only the UK voice. Each voice value starts with "name;locale;" and each label
        // starts with the locale and an opening parenthesis.
        ShadowTextToSpeech.addLanguageAvailability(Locale.UK);
        ShadowTextToSpeech.addVoice(new Voice("en-gb-x-gba-local", Locale.UK, Voice.QUALITY_HIGH, Voice.LATENCY_LOW, false, null));
        ShadowTextToSpeech.addVoice(new Voice("de-de-x-deb-local", Locale.GERMANY, Voice.QUALITY_HIGH, Voice.LATENCY_LOW, false, null));
        SettingsFragment fragment = openSettings();
        // The shadow never starts an engine, so the settings' own TextToSpeech init listener is
        // called with SUCCESS to make the lists fill.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        ListPreference lang = fragment.findPreference("pref_audio_lang");
        ListPreference voices = fragment.findPreference("pref_audio_voices");
        assertTrue(lang.isEnabled());
        assertTrue(Arrays.asList(lang.getEntryValues()).contains("en_US"));
        assertFalse(Arrays.asList(lang.getEntryValues()).contains("en_GB"));
        assertEquals("en", lang.getValue());
        assertEquals(1, voices.getEntryValues().length);
        assertTrue(voices.getEntryValues()[0].toString().startsWith("en-gb-x-gba-local;en_GB;"));
        assertTrue(voices.getEntries()[0].toString().startsWith("en_GB ("));
    }

    /** Like an engine that failed to start: it answers no voice set. */
    @Implements(TextToSpeech.class)
    public static class FailedTts extends ShadowTextToSpeech {
        /**
         * getVoices answers null, as an engine that failed to start would.
         */
        @Implementation
        @Override
        protected Set<Voice> getVoices() {
            return null;
        }
    }

    // Settings rule: when the engine fails to start the voice list stays as it was.
    @Test
    @Config(shadows = FailedTts.class)
    public void failedEngineLeavesTheVoiceList() {
        SettingsFragment fragment = openSettings();
        ListPreference voices = fragment.findPreference("pref_audio_voices");
        CharSequence[] before = voices.getEntryValues();
        // ERROR from init together with null voices must leave every entry value unchanged,
        // element by element.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.ERROR);
        assertArrayEquals(before, voices.getEntryValues());
    }

    // Settings rule: the speed and pitch bars store whole tenths that the chapter's engine reads aloud at.
    @Test
    public void speechSpeedAndPitchReachTheChapterEngine() {
        SettingsFragment fragment = openSettings();
        // Bar values are tenths of the engine scale: 15 becomes rate 150 and 12 becomes pitch 120
        // in the engine's parameters.
        slide(fragment, "pref_audio_speed", 15);
        slide(fragment, "pref_audio_voice", 12);
        // Opening a chapter makes it build its own TextToSpeech, which must read the stored speed
        // and pitch on init.
        VerseActionsTest.openChapter(AppFlow.openHome(), 19, 23);
        TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(engine).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // mParams is TextToSpeech's private parameter bundle, where rate and pitch are kept; it
        // has no public getter, hence reflection.
        Bundle params = ReflectionHelpers.getField(engine, "mParams");
        assertEquals(150, params.getInt(TextToSpeech.Engine.KEY_PARAM_RATE));
        assertEquals(120, params.getInt(TextToSpeech.Engine.KEY_PARAM_PITCH));
    }

    /**
     * SeekBar progress starts at 0 while the preference may have a minimum, so progress is value
     * minus min: for example, 15 with min 5 gives progress 10. The stop-tracking callback is
     * called by hand because that is when the preference saves the value.
     */
    private static void slide(SettingsFragment fragment, String key, int value) {
        SeekBar bar = row(fragment, key).findViewById(R.id.seekbar);
        bar.setProgress(value - ((SeekBarPreference) fragment.findPreference(key)).getMin());
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    // Settings rule: the caller switch hides its two entries and Subscribe opens the subscription screen.
    @Test
    public void callerSwitchAndSubscribe() {
        SettingsFragment fragment = openSettings();
        // One click toggles pref_caller, which hides pref_perm_state and pref_perm_overlay.
        click(fragment, "pref_caller");
        assertFalse(fragment.findPreference("pref_perm_state").isVisible());
        assertFalse(fragment.findPreference("pref_perm_overlay").isVisible());
        click(fragment, "pref_subscribe");
        assertEquals(SubscriptionActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    // Toolbar: the settings switch starts the service, its Notes button opens Notes through the launcher and home.
    @Test
    public void toolbarSwitchShowsNotificationWhoseButtonsOpenScreens() {
        SettingsFragment fragment = openSettings();
        // The first click starts the toolbar service. Intents without a component are skipped
        // until the one for AnointedInheritance comes up.
        click(fragment, "pref_toolbar");
        Intent start = shadowOf(app).getNextStartedService();
        while (start != null && start.getComponent() == null) {
            start = shadowOf(app).getNextStartedService();
        }
        assertEquals(AnointedInheritance.class.getName(), start.getComponent().getClassName());
        // The service is built from that same intent; startCommand runs its start handling, which
        // posts the ongoing toolbar notification.
        Robolectric.buildService(AnointedInheritance.class, start).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification toolbar = shadowOf(manager).getAllNotifications().get(0);
        assertTrue((toolbar.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // The RemoteViews are inflated into real views so that the Notes button's click can be
        // fired; its PendingIntent starts the launcher with ExtraData "Notes".
        View buttons = toolbar.contentView.apply(app, new FrameLayout(app));
        buttons.findViewById(R.id.toolbarNotes).performClick();
        Intent launcher = shadowOf(app).getNextStartedActivity();
        assertEquals("Notes", launcher.getStringExtra("ExtraData"));
        // The launcher forwards to home, which forwards to NotesActivity, so Notes is reached
        // through both screens.
        Robolectric.buildActivity(ShemaiahFormerly.class, launcher).setup();
        AppFlow.follow(HomeActivity.class);
        assertEquals(NotesActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // A second click on the same switch stops the service.
        click(fragment, "pref_toolbar");
        assertEquals(AnointedInheritance.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    // Daily verse: home schedules the alarm; when it fires the verse notification opens its chapter, which clears it.
    @Test
    public void dailyAlarmPostsVerseThatOpensItsChapter() throws Exception {
        // Opening home alone schedules the daily alarm: by default at hour 8 with a one-day
        // interval.
        AppFlow.openHome();
        ScheduledAlarm alarm = onlyAlarm();
        assertEquals(RighteousnessGilead.class.getName(), receiverOf(alarm));
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(8, at.get(Calendar.HOUR_OF_DAY));
        // Sending the alarm's PendingIntent runs the receiver, which posts notification 3010.
        alarm.operation.send();
        AppFlow.settle();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification daily = shadowOf(manager).getNotification(3010);
        Intent open = shadowOf(daily.contentIntent).getSavedIntent();
        BibleDatabase database = new BibleDatabase(app);
        database.open();
        // Ver counts from 1 and cursor positions from 0, so verse 5 is read at position 4.
        Cursor verses = database.getVerses(open.getIntExtra("Book", 0), open.getIntExtra("Chap", 0));
        verses.moveToPosition(open.getIntExtra("Ver", 0) - 1);
        assertEquals(verses.getString(verses.getColumnIndex("texto")), daily.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        verses.close();
        // The tap opens the chapter with Daily 1, which cancels notification 3010 and records
        // lastBook and the chapter under "last" plus the book name.
        daily.contentIntent.send();
        CarcassCheereth chapter = AppFlow.follow(CarcassCheereth.class);
        assertEquals(1, chapter.getIntent().getIntExtra("Daily", 0));
        assertNull(shadowOf(manager).getNotification(3010));
        SharedPreferences prefs = AppHelper.INSTANCE.getPreferences(app);
        assertEquals(open.getIntExtra("Book", 0), prefs.getInt("lastBook", 0));
        assertEquals(String.valueOf(open.getIntExtra("Chap", 0)),
                prefs.getString("last" + open.getStringExtra("BookName"), null));
        ListView list = chapter.findViewById(android.R.id.list);
        // getView is called at position Ver, not Ver - 1, because the chapter list has one leading
        // row before verse 1, the same offset that row 16 shows for verse 16 in VerseActionsTest.
        View row = list.getAdapter().getView(open.getIntExtra("Ver", 0), null, list);
        assertEquals(chapter.getResources().getColor(R.color.colorPrimary),
                ((ColorDrawable) row.getBackground()).getColor());
    }
}
