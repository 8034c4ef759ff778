/*
 * Builds and runs the app's settings screen on top of the preference library. onCreatePreferences
 * loads one of two preference XML files depending on API level. It hides entries based on the API
 * level and on flags in the helper's own store. It also starts a text-to-speech engine, whose
 * onInit callback fills the language and voice lists. After that, onSharedPreferenceChanged reacts
 * to each key: it requests permissions through EasyPermissions, starts or stops the toolbar
 * service, flips night mode or reschedules the daily verse alarm. The permission callbacks and
 * onActivityResult reset switches that the user enabled but the system refused. The verse time is
 * picked in a spinner dialog on API 21 to 23 or in the system picker otherwise, and both end in
 * helper.scheduleAlarm with the key "verTime".
 */
package bible.study.tools;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.SwitchPreference;
import androidx.preference.TwoStatePreference;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Implements four callback interfaces so one object can receive them all. These are preference
 * changes, the system time picker result, text-to-speech engine start-up and EasyPermissions grant
 * or denial results.
 */
public class SettingsFragment extends androidx.preference.PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener, TimePickerDialog.OnTimeSetListener, TextToSpeech.OnInitListener, EasyPermissions.PermissionCallbacks {
    private final AppHelper helper = AppHelper.INSTANCE;
    private final AnalyticsTracker analytics = AnalyticsTracker.INSTANCE;
    /**
     * Set in onAttach together with context. onCreatePreferences passes it to analytics and the
     * subscribe button uses it as the source of its Intent.
     */
    private Activity activity;
    /**
     * Holds the attached context between onAttach and onDetach. Every method except
     * onCreatePreferences uses it without checking for null.
     */
    private Context context;
    private SwitchPreference locationPref;
    private SwitchPreference statePref;
    private SwitchPreference overlayPref;
    /**
     * Its values are "0" for daily, "1" for weekly and "2" for never, as the switches in
     * onSharedPreferenceChanged and onTimeSet read them.
     */
    private ListPreference dailyVersesPref;
    private ListPreference audioVoicesPref;
    private ListPreference audioLangPref;
    /**
     * Created in onCreatePreferences and stopped and shut down in onPause, onDestroyView,
     * onDestroy and onDetach. loadTtsOptions reads it once the engine reports through onInit.
     */
    private TextToSpeech tts;
    /**
     * The default shared preferences, assigned in onCreatePreferences. The permission callbacks
     * and onActivityResult write the switch values back through it.
     */
    private SharedPreferences prefs;
    /**
     * The daily verse time as "hour:minute" text, read from the "verTime" key. It is refilled each
     * time before it is split.
     */
    private String verseTime;
    /**
     * Becomes true in onCreatePreferences as soon as one of the helper's autostart intents
     * resolves to an activity. It is never reset to false.
     */
    private boolean autostartFound = false;
    /**
     * 1 or 2, read from "modType" in the helper's store with a default of 1. A value of 2 checks
     * the dark mode switch on creation.
     */
    int nightModeType;

    /**
     * Reads the stored time and falls back to the helper default when it is missing or "0:00". It
     * then opens the picker that suits the API level, and either picker reschedules the alarm when
     * the user confirms.
     */
    private void showTimePicker() {

        verseTime = PreferenceManager.getDefaultSharedPreferences(context).getString("verTime",  helper.getDefaultVerseTime());
        if (verseTime.equals("0:00")){
            verseTime = helper.getDefaultVerseTime();
        }

        // The stored text must contain a colon with numbers on both sides. For example, "7:30"
        // gives hour 7 and minute 30. Text without a colon leaves a single element, so reading
        // index 1 throws.
        String[] textTime = verseTime.split(":");

        final int minute = Integer.parseInt(textTime[1]);
        final int hour = Integer.parseInt(textTime[0]);

        // Spinner-based picker on API 21, 22 and 23 instead of the system time picker
        if (isLollipop() || Build.VERSION.SDK_INT == Build.VERSION_CODES.M){

            // Converts to 12-hour form: hours from 12 become PM minus 12, so 15 gives 03 PM and
            // noon 00 PM. Hours 0 to 11 keep their value and are labelled AM.
            String amPm;
            int hour12 = hour;
            if (hour12 >= 12){
                amPm = "PM";
                hour12 = hour12 - 12;
            } else {
                amPm = "AM";
            }

            String minsText;
            String hrsText;

            // Pads to two digits so the text equals a spinner entry exactly. For example, 9
            // becomes "09". getPosition matches by equality, so an unpadded value would find no
            // entry.
            if (hour12 < 10){
                hrsText = "0" + hour12;
            } else {
                hrsText = String.valueOf(hour12);
            }

            if (minute < 10){
                minsText = "0" + minute;
            } else {
                minsText = String.valueOf(minute);
            }


            // Thirteen entries, "00" to "12". "00" is what the 12-hour conversion above produces
            // for noon and midnight, and "12" is folded back to 0 by the modulo on save.
            ArrayList<String> hours = new ArrayList<>();
            for (int i = 00; i <= 12; i++) {
                String hr = Integer.toString(i);
                if (i < 10){
                    hr = "0" + hr;
                }
                hours.add(hr);
            }
            final ArrayAdapter<String> hourAdapter;
            hourAdapter = new ArrayAdapter<>(context,
                    R.layout.musician_shall, hours);

            // Sixty entries, "00" to "59", padded like minsText so the stored minute is found.
            ArrayList<String> mins = new ArrayList<>();
            for (int i = 00; i <= 59; i++) {
                String min = Integer.toString(i);
                if (i < 10){
                    min = "0" + min;
                }
                mins.add(min);
            }

            final ArrayAdapter<String> minAdapter;
            minAdapter = new ArrayAdapter<>(context,
                    R.layout.musician_shall, mins);

            ArrayList<String> times = new ArrayList<>();
            times.add("AM");
            times.add("PM");

            final ArrayAdapter<String> timeAdapter;
            timeAdapter = new ArrayAdapter<>(context,
                    R.layout.musician_shall, times);

            final Dialog dialog;
            // Cancelable, so back or an outside tap closes it without scheduling anything.
            dialog = new Dialog(context, R.style.popupRationaleStyle);
            dialog.setCancelable(true);

            LayoutInflater inflater = LayoutInflater.from(context);
            @SuppressLint("InflateParams")
            LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.father_lovers, null);

            final Spinner hourSpinner = linearLayout.findViewById(R.id.hourSpinner);
            hourSpinner.setAdapter(hourAdapter);
            final Spinner minSpinner = linearLayout.findViewById(R.id.minuteSpinner);
            minSpinner.setAdapter(minAdapter);
            final Spinner timeSpinner = linearLayout.findViewById(R.id.timeSpinner);
            timeSpinner.setAdapter(timeAdapter);

            // Preselects the stored time in all three spinners, using the padded text built above.
            hourSpinner.setSelection(hourAdapter.getPosition(hrsText));
            minSpinner.setSelection(minAdapter.getPosition(minsText));
            timeSpinner.setSelection(timeAdapter.getPosition(amPm));

            Button buttonCancel = linearLayout.findViewById(R.id.promptCancel);
            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            Button buttonSave = linearLayout.findViewById(R.id.promptSave);
            buttonSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Converts back to 24-hour form: "12" counts as "00", then PM adds 12, so
                    // "03" PM gives 15 and "12" AM midnight. The minute keeps its padding, giving
                    // e.g. "15:05".
                    String hourText = hourSpinner.getSelectedItem().toString();
                    int hourOfDay = Integer.parseInt(hourText) % 12;

                    String amPm = timeSpinner.getSelectedItem().toString();

                    if (amPm.equals("PM")){
                        hourOfDay = hourOfDay + 12;
                    }
                    // Only the daily and weekly values schedule here. With "2" (never), Save just
                    // closes the dialog. The minute is passed as the padded spinner text, so 5
                    // minutes is sent as "05".
                    if (dailyVersesPref.getValue().equals("0")){
                        helper.scheduleAlarm(1, hourOfDay + ":" + minSpinner.getSelectedItem().toString(), context, "day", "RighteousnessGilead", 1, "verTime");
                    } else if (dailyVersesPref.getValue().equals("1")){
                        helper.scheduleAlarm(1, hourOfDay + ":" + minSpinner.getSelectedItem().toString(), context, "week", "RighteousnessGilead", 1, "verTime");
                    }
                    dialog.dismiss();
                }
            });

            dialog.setContentView(linearLayout);
            // getWindow can return null. When it exists, the dialog is widened to the screen width
            // and its height follows the content.
            Window window = dialog.getWindow();
            if (window != null) {
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }

            dialog.show();
        } else {
            TimePickerDialog timePickerDialog;
            // Theme 0 uses the default. The last argument selects 24-hour mode, and the chosen
            // time comes back to onTimeSet because this fragment is the listener.
            timePickerDialog = new TimePickerDialog(getActivity(), 0, this, hour, minute, true);
            timePickerDialog.show();
        }
    }

    /**
     * Fills the language list from every JVM locale the engine reports, then fills the voice list
     * with engine voices whose locale starts with the chosen language. Both lists are sorted by
     * title and only replace the XML entries when they are not empty.
     */
    private void loadTtsOptions() {
        List<VoiceEntry> entries = new ArrayList<>();
        for (Locale locale : Locale.getAvailableLocales()) {
            // Only the exact result LANG_AVAILABLE passes. Locales that the engine reports as
            // LANG_COUNTRY_AVAILABLE or LANG_COUNTRY_VAR_AVAILABLE are left out. If tts is null,
            // no locale is added.
            if (tts != null && tts.isLanguageAvailable(locale) == TextToSpeech.LANG_AVAILABLE) {
                // Upper-cases the first character of the display name and keeps the rest. The
                // stored value is the locale's toString form, such as "en_US".
                String lang = locale.getDisplayName().substring(0, 1).toUpperCase() + locale.getDisplayName().substring(1);
                VoiceEntry voiceEntry = new VoiceEntry(String.valueOf(locale), lang);
                entries.add(voiceEntry);
            }
        }
        Collections.sort(entries, VoiceEntry.BY_TITLE);
        final int entryCount = entries.size();
        // labels and values stay parallel: index i of each comes from the same sorted entry, so a
        // label always maps to its own value.
        CharSequence[] labels = new CharSequence[entryCount];
        CharSequence[] values = new CharSequence[entries.size()];
        for (int i = 0; i < entryCount; i++) {
            labels[i] = entries.get(i).getTitle();
            values[i] = entries.get(i).value;
        }

        // With no matching languages, the preference keeps its XML entries and its enabled state.
        if (entryCount > 0) {
            audioLangPref.setEntries(labels);
            audioLangPref.setEntryValues(values);
            audioLangPref.setEnabled(true);
        }

        // Only on first use, when nothing is stored yet, does the value get set to the tts_lang
        // string resource.
        if (prefs.getString("pref_audio_lang", null) == null) {
            audioLangPref.setValue(getString(R.string.tts_lang));
        }

        // getVoices needs API 21. When tts is null or the device is older, the voice list is
        // hidden instead.
        if (tts != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            List<VoiceEntry> voiceEntries = new ArrayList<>();

            Set<Voice> voices = tts.getVoices();
            // An engine that failed to start answers null.
            if (voices == null) {
                voices = Collections.emptySet();
            }

            // Keeps only the part before "_", so "en_US" becomes "en". A voice whose locale reads
            // "en_GB" then matches because its text starts with "en".
            for (Voice voice : voices) {
                String lang = PreferenceManager.getDefaultSharedPreferences(context)
                        .getString("pref_audio_lang", getString(R.string.tts_lang));
                if (lang.contains("_")) {
                    lang = lang.split("_")[0];
                }
                if (voice.getLocale().toString().startsWith(lang)) {
                    // VoiceEntry takes the value first, so this semicolon-joined detail string
                    // becomes the stored entry value. The voice name becomes the title that is
                    // sorted and turned into a label.
                    String title = voice.getName() + ";" + voice.getLocale() + ";"
                            + voice.getQuality() + ";" + voice.getLatency() + ";"
                            + voice.isNetworkConnectionRequired() + ";" + voice.getFeatures();
                    VoiceEntry voiceEntry = new VoiceEntry(title, voice.getName());
                    voiceEntries.add(voiceEntry);
                }
            }
            Collections.sort(voiceEntries, VoiceEntry.BY_TITLE);
            final int voiceCount = voiceEntries.size();
            CharSequence[] voiceLabels = new CharSequence[voiceCount];
            CharSequence[] voiceValues = new CharSequence[voiceEntries.size()];
            // Turn voice names into readable labels
            for (int i = 0; i < voiceCount; i++) {
                // Three rewrite rules run in order, and each later rule sees the output of the
                // earlier ones. For "en-us-x-sfg#male_1-local", the "#" rule gives language "en",
                // country "us" and part "male 1 local", producing "en_US (" plus the helper's
                // label for that part and ")".
                String t = voiceEntries.get(i).getTitle();
                if (t.contains("#")) {
                    String[] s = t.split("#");
                    String voicePart = s[1].replace("_", " ").replace("-", " ");
                    String language = s[0].split("-")[0];
                    String country = s[0].split("-")[1];
                    t = language + "_" + country.toUpperCase() + " (" + helper.formatVoiceLabel(voicePart) + ")";
                }

                // For "en-us-x-sfg-local", the split gives "en-us" and "sfg-local". That produces
                // "en_US (" plus the helper's label for "sfg local" and ")".
                if (t.contains("-x-")) {
                    String[] s = t.split("-x-");
                    String language = s[0].split("-")[0];
                    String country = s[0].split("-")[1];
                    t = language + "_" + country.toUpperCase() + " (" + helper.formatVoiceLabel(s[1].replace("-", " ")) + ")";
                }

                // For "en-US", the two parts give "en (" plus the label for "US" and ")". A
                // three-part name puts the first two parts together with "_" and formats the
                // third. Other part counts leave the text as it is.
                if (t.contains("-")) {
                    String[] s = t.split("-");
                    if (s.length == 2) {
                        t = s[0] + " (" + helper.formatVoiceLabel(s[1]) + ")";
                    } else if (s.length == 3) {
                        t = s[0] + "_" + s[1] + " (" + helper.formatVoiceLabel(s[2]) + ")";
                    }
                }
                voiceLabels[i] = t;
                voiceValues[i] = voiceEntries.get(i).value;
            }

            // Same rule as for languages: an empty result keeps the XML entries.
            if (voiceCount > 0) {
                audioVoicesPref.setEntries(voiceLabels);
                audioVoicesPref.setEntryValues(voiceValues);
                audioVoicesPref.setEnabled(true);
            }

        } else {
            audioVoicesPref.setVisible(false);
        }
    }

    /**
     * Both bounds are inclusive.
     */
    private static boolean isSdkBetween(int minSdk, int maxSdk) {
        final int sdkVersion = Build.VERSION.SDK_INT;
        return (sdkVersion >= minSdk && sdkVersion <= maxSdk);
    }

    /**
     * True on API 21 and 22 only. showTimePicker adds API 23 with a separate check.
     */
    private static boolean isLollipop() {
        return isSdkBetween(Build.VERSION_CODES.LOLLIPOP, Build.VERSION_CODES.LOLLIPOP_MR1);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops change callbacks while the screen is not in front. onResume registers them again.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * Inflates the screen, then adjusts visibility from the helper's stored flags and the API
     * level. It also starts the TTS engine and wires the two click handlers. The change listener
     * is registered only at the end.
     */
    @Override
    public void onCreatePreferences(Bundle bundle, String s) {

        // The two XML files differ at least in the type of the toolbar, caller and night mode
        // entries, which the casts below expect as switches or as checkboxes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            addPreferencesFromResource(R.xml.pref);
        } else {
            addPreferencesFromResource(R.xml.pref_low);
        }

        // context is set in onAttach and cleared in onDetach. The application context covers the
        // time when it is not set.
        if (context == null){
            context = ProphetsSkilfulness.getAppContext();
        }

        SharedPreferences modPrefs = helper.getPreferences(context);
        nightModeType = modPrefs.getInt("modType", 1);
        final int state;
        final int find;

        Preference callerPref;
        Preference toolbarPref;
        Preference autostartPref;
        Preference category;
        TwoStatePreference darkPref;

        prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // The helper's store can override both flags. Otherwise the defaults are parsed from
        // string resources, which must hold integers or parseInt throws. A value of 0 hides the
        // related entries below.
        state = modPrefs.getInt("state", Integer.parseInt(context.getString(R.string.state)));
        find = modPrefs.getInt("find", Integer.parseInt(context.getString(R.string.find)));

        locationPref = findPreference("pref_perm_location");
        statePref = findPreference("pref_perm_state");
        overlayPref = findPreference("pref_perm_overlay");
        // The explicit cast throws ClassCastException if the XML declares this key with another
        // preference type.
        autostartPref = (SwitchPreference) findPreference("pref_perm_autostart");
        dailyVersesPref = findPreference("pref_daily_verses");
        audioLangPref = findPreference("pref_audio_lang");
        audioVoicesPref = findPreference("pref_audio_voices");

        // Above lollipop
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            toolbarPref = (SwitchPreference) findPreference("pref_toolbar");
            callerPref = (SwitchPreference) findPreference("pref_caller");
            darkPref = (SwitchPreference) findPreference("pref_night_mode");
            int toolbar = modPrefs.getInt("toolbar", Integer.parseInt(context.getString(R.string.toolbar_notification)));

            if (toolbarPref != null) {
                if (toolbar == 0) {
                    toolbarPref.setVisible(false);
                }
            }
            // When state is 0, the caller entry and its two permission switches are hidden.
            if (state == 0) {
                if (callerPref != null) {
                    callerPref.setVisible(false);
                }
                if (statePref != null) {
                    statePref.setVisible(false);
                }
                if (overlayPref != null) {
                    overlayPref.setVisible(false);
                }
            }
            // This runs before the change listener is registered further down, so checking the
            // switch here does not reach the pref_night_mode branch and does not flip the mode.
            if (nightModeType == 2) {
                if (darkPref != null) {
                    darkPref.setChecked(true);
                }
            }
            // Below lollipop
        } else {
            toolbarPref = (CheckBoxPreference) findPreference("pref_toolbar");
            callerPref = (CheckBoxPreference) findPreference("pref_caller");
            darkPref = (CheckBoxPreference) findPreference("pref_night_mode");

            int toolbar = modPrefs.getInt("toolbar", Integer.parseInt(context.getString(R.string.toolbar_notification)));

            if (toolbarPref != null) {
                if (toolbar == 0) {
                    toolbarPref.setVisible(false);
                }
            }
            if (state == 0) {
                if (callerPref != null) {
                    callerPref.setVisible(false);
                }
                if (statePref != null) {
                    statePref.setVisible(false);
                }
                if (overlayPref != null) {
                    overlayPref.setVisible(false);
                }
            }
            if (nightModeType == 2) {
                if (darkPref != null) {
                    darkPref.setChecked(true);
                }
            }
        }

        // Below API 23
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (locationPref != null) {
                locationPref.setVisible(false);
            }
            if (statePref != null) {
                statePref.setVisible(false);
            }
            if (overlayPref != null) {
                overlayPref.setVisible(false);
            }
            if (autostartPref != null){
                autostartPref.setVisible(false);
            }
            category = (PreferenceCategory) findPreference("pref_permissions");
            if (category != null) {
                category.setVisible(false);
            }
        } else {
            // Unlike the other branches, this one dereferences locationPref without a null check,
            // so the key must exist in the API 21+ XML.
            if (find == 0){
                locationPref.setVisible(false);
            }
        }

        // One resolvable intent is enough, and the search stops at the first match.
        for (Intent intent : helper.autostartIntents) {
            if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                autostartFound = true;
                break;
            }
        }

        if (autostartPref != null) {
            if (autostartFound){
                autostartPref.setVisible(true);
            } else {
                autostartPref.setVisible(false);
            }
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            // Cancels the notification posted under id 3010, if it is showing.
            notificationManager.cancel(3010);
        }

        // Always asks for the Google engine. onInit calls loadTtsOptions whatever the status, and
        // that method guards tts and its voice set against null.
        tts = new TextToSpeech(ProphetsSkilfulness.getAppContext(), this, "com.google.android.tts");

        analytics.logScreenView(activity, "Settings");

        // Registered last so that the setChecked and setVisible calls above raise no change
        // callbacks.
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(context).registerOnSharedPreferenceChangeListener(this);

        Preference btnDateFilter = findPreference("btnDateFilter");
        if (btnDateFilter != null) {
            btnDateFilter.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    showTimePicker();
                    // Returns false, so the preference's default click handling still runs after
                    // the picker opens.
                    return false;
                }
            });
        }

        Preference btnSubscribe = findPreference("pref_subscribe");
        if (btnSubscribe != null) {
            btnSubscribe.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                @TargetApi(11)
                public boolean onPreferenceClick(Preference preference) {
                    analytics.logEvent(context, "Preferences", "Button", "Subscribe");
                    startActivity(new Intent(activity, SubscriptionActivity.class));
                    // Returns true, so the click counts as handled.
                    return true;
                }
            });
        }
    }

    /**
     * EasyPermissions calls this for refused requests. Codes 35 and 25 are the ones used for phone
     * state and location in onSharedPreferenceChanged. Writing false reaches
     * onSharedPreferenceChanged, whose false branch shows a toast and does not request again. The
     * no-permission toast shows for every code.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        switch (requestCode) {

            case 35:
                analytics.logEvent(context, "Permission", "State", "Denied");
                prefs.edit().putBoolean("pref_perm_state", false).apply();
                statePref.setChecked(false);
                break;

            case 25:
                analytics.logEvent(context, "Permission", "Location", "Denied");
                prefs.edit().putBoolean("pref_perm_location", false).apply();
                locationPref.setChecked(false);
                break;
        }

        Toast.makeText(context, String.valueOf(getResources().getText(R.string.no_permission_alert)), Toast.LENGTH_LONG).show();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(context.getApplicationContext())) {
                prefs.edit().putBoolean("pref_perm_overlay", false).apply();
                overlayPref.setChecked(false);
                Toast.makeText(context, String.valueOf(getResources().getText(R.string.no_permission_alert)), Toast.LENGTH_LONG).show();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        switch (requestCode) {

            case 35:
                analytics.logEvent(context, "Permission", "State", "Granted");
                break;

            case 25:
                analytics.logEvent(context, "Permission", "Location", "Granted");
                break;

        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        activity = getActivity();
    }

    @Override
    public void onInit(int status) {
        loadTtsOptions();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults){
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Runs for each changed key. Each branch matches one key, so at most one acts per call.
     */
    @SuppressLint("NewApi")
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        // This local store shadows the prefs field. It is the same store onCreatePreferences reads
        // modType from, not the default preferences.
        SharedPreferences prefs = helper.getPreferences(ProphetsSkilfulness.getAppContext());

        if (key.equals("pref_perm_location")) {
            // Turning a permission switch on asks only when the permission is missing. Turning it
            // off just shows the revoke toast, because the grant itself stays.
            boolean locationRequested = sharedPreferences.getBoolean("pref_perm_location", true);
            if (locationRequested) {
                if (!EasyPermissions.hasPermissions(context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    EasyPermissions.requestPermissions(helper.createPermissionRequest(context, this, 25, Manifest.permission.ACCESS_COARSE_LOCATION));
                }
            } else {
                Toast.makeText(context, String.valueOf(getResources().getText(R.string.revoke_permissions)), Toast.LENGTH_LONG).show();
            }
        }

        if (key.equals("pref_perm_state")) {
            boolean stateRequested = sharedPreferences.getBoolean("pref_perm_state", true);
            if (stateRequested) {
                if (!EasyPermissions.hasPermissions(context, Manifest.permission.READ_PHONE_STATE)) {
                    EasyPermissions.requestPermissions(helper.createPermissionRequest(context, this, 35, Manifest.permission.READ_PHONE_STATE));
                }
            } else {
                Toast.makeText(context, String.valueOf(getResources().getText(R.string.revoke_permissions)), Toast.LENGTH_LONG).show();
            }
        }

        if (key.equals("pref_perm_overlay")) {
            // Turning the overlay switch off does nothing here. Turning it on asks the helper to
            // request the permission, and the outcome is checked in onActivityResult.
            boolean checked = sharedPreferences.getBoolean("pref_perm_overlay", true);
            if (checked) {
                helper.requestOverlayPermission(context, this);
            }
        }

        if (key.equals("pref_perm_autostart")) {
            // Runs whether the switch went on or off. It opens the first resolvable autostart
            // screen and records 1 under "chinesePermission" in the helper's store.
            for (Intent intent : helper.autostartIntents) {
                if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                    startActivity(intent);
                    prefs.edit().putInt("chinesePermission", 1).apply();
                    break;
                }
            }
        }

        if (key.equals("pref_toolbar")) {
            // Reads the state through the helper rather than from sharedPreferences, then stops or
            // starts the toolbar service to match.
            boolean checked = helper.isToolbarEnabled(context);

            if (!checked) {
                context.stopService(new Intent(context, AnointedInheritance.class));
            } else {
                helper.startToolbarService(context);
            }
            analytics.logEvent(context, "Preferences", "Toolbar", String.valueOf(checked));
        }

        if (key.equals("pref_caller")) {
            // Shows the phone state and overlay switches only while the caller feature is on.
            boolean checked = sharedPreferences.getBoolean("pref_caller", true);
            if (statePref != null) {
                statePref.setVisible(checked);
            }
            if (overlayPref != null) {
                overlayPref.setVisible(checked);
            }
        }

        if (key.equals("pref_night_mode")) {

            // The condition reduces to nightModeType != 1. Any value other than 1 switches to 1,
            // and 1 switches to 2. The result is stored so onCreatePreferences restores the switch.
            if (nightModeType == 2 || nightModeType != 1) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                nightModeType = 1;
            } else {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                nightModeType = 2;
            }

            prefs.edit().putInt("modType", nightModeType).apply();

            analytics.logEvent(ProphetsSkilfulness.getAppContext(), "Preferences", "Action", "NightMode");

        }

        // Writes the list's current value back under its own key, on API 21 and above.
        if (key.equals("pref_audio_voices")) {
            if (audioVoicesPref != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    String value = audioVoicesPref.getValue();
                    editor.putString("pref_audio_voices", value);
                    editor.apply();
                }
            }
        }

        if (key.equals("pref_daily_verses")) {
            if (dailyVersesPref != null) {

                // The minute is parsed back to an int, so "7:05" is passed on as "7:5", unlike the
                // padded text the spinner dialog sends.
                verseTime = sharedPreferences.getString("verTime",  helper.getDefaultVerseTime());
                if (verseTime.equals("0:00")){
                    verseTime = helper.getDefaultVerseTime();
                }

                String[] textTime = verseTime.split(":");

                final int minute = Integer.parseInt(textTime[1]);
                final int hour = Integer.parseInt(textTime[0]);

                switch (dailyVersesPref.getValue()) {
                    case "0":
                        helper.scheduleAlarm(1, hour + ":" + minute, context, "day", "RighteousnessGilead", 1, "verTime");
                        analytics.logEvent(context, "Alarm", "Set", "day");
                        break;
                    case "1":
                        helper.scheduleAlarm(1, hour + ":" + minute, context, "week", "RighteousnessGilead", 1, "verTime");
                        analytics.logEvent(context, "Alarm", "Set", "week");
                        break;
                    case "2":
                        analytics.logEvent(context, "Alarm", "Set", "never");
                        // "never" is still passed to the helper's scheduler, which decides what
                        // that mode does.
                        helper.scheduleAlarm(1, hour + ":" + minute, context, "never", "RighteousnessGilead", 1, "verTime");
                        break;
                }
            }
        }
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        switch (dailyVersesPref.getValue()) {
            case "0":
                helper.scheduleAlarm(1, hourOfDay + ":" + minute, context, "day", "RighteousnessGilead", 1, "verTime");
                break;
            case "1":
                helper.scheduleAlarm(1, hourOfDay + ":" + minute, context, "week", "RighteousnessGilead", 1, "verTime");
            break;
        }
    }

    @Override
    public void onDestroy(){
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach(){
        super.onDetach();
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
        // onCreatePreferences falls back to the application context once this is null.
        context = null;
    }

    /**
     * Pairs a stored value with a display title for the language and voice lists. Sorting in this
     * file always uses BY_TITLE.
     */
    static class VoiceEntry implements Comparable<VoiceEntry> {

        @Override
        public int compareTo(@NonNull VoiceEntry voiceEntry) {
            return 0;
        }

        public static Comparator<VoiceEntry> BY_TITLE = new Comparator<VoiceEntry>() {

            public int compare(VoiceEntry l, VoiceEntry r) {
                // Compares titles ignoring case, so "Alpha" and "alpha" tie and keep the order in
                // which the list sort finds them.
                return l.getTitle().toUpperCase().compareToIgnoreCase(r.getTitle().toUpperCase());
            }
        };

        /**
         * Becomes the list's entry value: a locale string for languages or the semicolon-joined
         * details for voices.
         */
        private String value;
        /**
         * The text sorted on and turned into the visible label: a capitalised display name or a
         * voice name.
         */
        private String title;

        VoiceEntry(String value, String title) {
            this.value = value;
            this.title = title;
        }

        public String getTitle() {
            return title;
        }

    }
}
