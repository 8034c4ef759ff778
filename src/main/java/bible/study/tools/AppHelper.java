package bible.study.tools;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.WeakHashMap;

import bible.study.tools.repentedmaiden.HerodIncense;
import pub.devrel.easypermissions.PermissionRequest;

/**
 * Process-wide helper shared by the screens: preferences, the daily alarm, sharing, ads, device
 * facts and small view utilities.
 */
public enum AppHelper {
    INSTANCE;

    private static final String PREFERENCES = "BiblePreferences";
    private static final String FIELD_SEPARATOR = "\u001F";
    private static final int RC_OVERLAY = 45;

    /**
     * Autostart settings screens of the vendors that stop background apps. Callers open the first
     * one that resolves.
     */
    public final List<Intent> autostartIntents = Arrays.asList(
            new Intent().setComponent(new ComponentName("com.miui.securitycenter",
                    "com.miui.permcenter.autostart.AutoStartManagementActivity")),
            new Intent().setComponent(new ComponentName("com.letv.android.letvsafe",
                    "com.letv.android.letvsafe.AutobootManageActivity")),
            new Intent().setComponent(new ComponentName("com.huawei.systemmanager",
                    "com.huawei.systemmanager.optimize.process.ProtectActivity")),
            new Intent().setComponent(new ComponentName("com.coloros.safecenter",
                    "com.coloros.safecenter.permission.startup.StartupAppListActivity")),
            new Intent().setComponent(new ComponentName("com.vivo.permissionmanager",
                    "com.vivo.permissionmanager.activity.BgStartUpManagerActivity")),
            new Intent().setComponent(new ComponentName("com.asus.mobilemanager",
                    "com.asus.mobilemanager.entry.FunctionActivity")));

    /**
     * Live screens that asked shouldFinish, each mapped to true once the app was marked inactive
     * while it was alive (a stale screen).
     */
    private final Map<Activity, Boolean> screens = new WeakHashMap<>();

    // Preferences

    public SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    // Daily verse

    public String getDefaultVerseTime() {
        return "8:00";
    }

    /**
     * Schedules the repeating alarm on the named receiver at the next "H:M", once a day or once a
     * week, or cancels it for "never". The time and frequency are stored in the default
     * preferences. The receiver gets n as its "Daily" extra and hands it on to the chapter screen.
     */
    public void scheduleAlarm(int id, String time, Context context, String frequency, String receiverName,
                              int n, String prefKey) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(prefKey, time)
                .putString("verFreq", frequency)
                .apply();

        Intent intent = new Intent();
        intent.setClassName(context, context.getPackageName() + "." + receiverName);
        intent.putExtra("Daily", n);
        PendingIntent pending = PendingIntent.getBroadcast(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        if (frequency.equals("never")) {
            alarmManager.cancel(pending);
            return;
        }

        String[] parts = time.split(":");
        Calendar next = Calendar.getInstance();
        next.set(Calendar.HOUR_OF_DAY, Integer.parseInt(parts[0]));
        next.set(Calendar.MINUTE, Integer.parseInt(parts[1]));
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        if (next.getTimeInMillis() <= System.currentTimeMillis()) {
            next.add(Calendar.DAY_OF_MONTH, 1);
        }
        long interval = frequency.equals("week") ? AlarmManager.INTERVAL_DAY * 7 : AlarmManager.INTERVAL_DAY;
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, next.getTimeInMillis(), interval, pending);
    }

    /**
     * The verse of the day as [chapter count, text, book id, book name, verse number, chapter,
     * verse _id, background id]. It is picked at random once a day and kept in the preferences.
     * Empty when the Bible holds no verse.
     */
    public ArrayList<String> getDailyVerse(Context context) {
        SharedPreferences prefs = getPreferences(context);
        Calendar now = Calendar.getInstance();
        int today = now.get(Calendar.YEAR) * 1000 + now.get(Calendar.DAY_OF_YEAR);
        ArrayList<String> verse = new ArrayList<>();

        if (prefs.getInt("dailyDay", 0) == today) {
            verse.addAll(Arrays.asList(prefs.getString("dailyVerse", "").split(FIELD_SEPARATOR, -1)));
        } else {
            BibleDatabase database = new BibleDatabase(context);
            database.open();
            // [numero, libro, capitulo, book name, texto]
            ArrayList<String> random = database.getRandomVerse();
            if (random.size() > 0) {
                int book = Integer.parseInt(random.get(1));
                int chapter = Integer.parseInt(random.get(2));
                String verseId = "0";
                Cursor cursor = database.getVerses(book, chapter);
                while (cursor.moveToNext()) {
                    if (cursor.getString(cursor.getColumnIndex("numero")).equals(random.get(0))) {
                        verseId = cursor.getString(cursor.getColumnIndex("_id"));
                        break;
                    }
                }
                cursor.close();

                verse.add(String.valueOf(database.getChapterCount(book)));
                verse.add(random.get(4));
                verse.add(random.get(1));
                verse.add(random.get(3));
                verse.add(random.get(0));
                verse.add(random.get(2));
                verse.add(verseId);
                prefs.edit()
                        .putInt("dailyDay", today)
                        .putString("dailyVerse", TextUtils.join(FIELD_SEPARATOR, verse))
                        .apply();
            }
            database.close();
        }

        // The background id is not stored, since resource ids change between builds.
        if (verse.size() > 0) {
            verse.add(String.valueOf(getBackgroundId(context)));
        }
        return verse;
    }

    // Text and language

    /**
     * The language of the app's Bible text, which the book names and verses are formatted for.
     */
    public String getLanguage(Context context) {
        return context.getString(R.string.tts_lang);
    }

    /**
     * The text trimmed, with its first letter in upper case by the rules of the language.
     */
    public String formatBookName(String text, String language) {
        if (text == null || text.trim().isEmpty()) {
            return text;
        }
        String trimmed = text.trim();
        Locale locale = Locale.forLanguageTag(language.replace('_', '-'));
        return trimmed.substring(0, 1).toUpperCase(locale) + trimmed.substring(1);
    }

    // Colours the first occurrence of mark inside text.
    public CharSequence colorize(String text, String mark, int color) {
        SpannableString spannable = new SpannableString(text);
        int start = text.indexOf(mark);
        if (start >= 0) {
            spannable.setSpan(new ForegroundColorSpan(color), start, start + mark.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    /**
     * Share text for a verse. "FB" gives the reference and the quote only (the link travels with
     * the share), "WA" a bold reference for WhatsApp, any other type the plain form with the app
     * title and its store link.
     */
    public String buildShareText(Context context, String type, String bookName, String chapter, String verse,
                                 String text) {
        String reference = "\u271d " + bookName + " " + chapter + ":" + verse;
        String quote = "\"" + Html.fromHtml(text).toString().trim() + "\"";
        if (type.equals("FB")) {
            return reference + "\n\n" + quote;
        }
        if (type.equals("WA")) {
            reference = "*" + reference + "*";
        }
        return reference + "\n\n" + quote + "\n\n" + context.getString(R.string.title)
                + "\n\nhttps://play.google.com/store/apps/details?id=" + context.getPackageName();
    }

    // Digits only, e.g. "3:" gives "3".
    public String stripNonDigits(String text) {
        return text.replaceAll("\\D", "");
    }

    // Capitalises each word of a voice name part, e.g. "male 1 local" gives "Male 1 Local".
    public String formatVoiceLabel(String label) {
        StringBuilder builder = new StringBuilder();
        for (String word : label.trim().split("\\s+")) {
            if (word.isEmpty()) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append(' ');
            }
            builder.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return builder.toString();
    }

    // Views and windows

    public void showMessage(Context context, View view, String message, String length) {
        Snackbar snackbar = Snackbar.make(view, message,
                length.equals("LONG") ? Snackbar.LENGTH_LONG : Snackbar.LENGTH_SHORT);
        snackbar.getView().setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary));
        snackbar.show();
    }

    /**
     * Fades the view's background from one colour to the other. A row that is not on screen
     * (null) is skipped; the list shows its colour when it binds the row again. The last argument
     * is the caller's "Daily" flag; the fade is the same for every row.
     */
    public void animateBackground(Context context, final View view, int from, int to, int duration, int daily) {
        if (view == null) {
            return;
        }
        ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), from, to);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.setBackgroundColor((int) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    // Fades the view in.
    public void animateView(View view, int duration) {
        AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
        fadeIn.setDuration(duration);
        view.startAnimation(fadeIn);
    }

    /**
     * The row view at a list position: the one on screen when it is visible, else a view built
     * by the adapter.
     */
    public View getViewByPosition(int position, ListView listView) {
        int first = listView.getFirstVisiblePosition();
        int last = first + listView.getChildCount() - 1;
        if (position < first || position > last) {
            return listView.getAdapter().getView(position, null, listView);
        }
        return listView.getChildAt(position - first);
    }

    public int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    // A height in pixels as dp, which the verse image screen sizes its ad layouts by.
    public int computeLayoutBucket(Context context, int heightPx) {
        return Math.round(heightPx / context.getResources().getDisplayMetrics().density);
    }

    // Colours the status bar with the app's primary colour.
    public void setupWindow(Context context, Window window) {
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(context, R.color.colorPrimary));
    }

    // Colours the action bar with the app's primary colour.
    public void applyTheme(AppCompatActivity activity) {
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(activity, R.color.colorPrimary)));
        }
    }

    // Verse image

    private static final int[] BACKGROUNDS = {R.drawable.gradient_bg, R.drawable.verse_bg_green,
            R.drawable.verse_bg_maroon, R.drawable.verse_bg_brown};

    // A verse image background picked at random each time.
    public int getBackgroundId(Context context) {
        return BACKGROUNDS[new Random().nextInt(BACKGROUNDS.length)];
    }

    public Drawable createBackgroundDrawable(Context context, int backgroundId) {
        return ContextCompat.getDrawable(context, backgroundId);
    }

    // Longer verses get a smaller size, e.g. base 15 gives 27 sp for a short verse.
    public float getTextSizeFor(int baseSize, String text) {
        int length = text.length();
        if (length <= 60) {
            return baseSize + 12;
        } else if (length <= 120) {
            return baseSize + 8;
        } else if (length <= 200) {
            return baseSize + 4;
        } else if (length <= 300) {
            return baseSize + 2;
        }
        return baseSize;
    }

    public Bitmap captureView(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Writes the image and returns a content uri to share it, or null when it cannot be written.
     * With save it goes to the gallery (Pictures, or the folder inside it) with the title and
     * description; otherwise it is only written to the cache and handed out through the
     * FileProvider.
     */
    public Uri saveShareImage(Context context, Bitmap bitmap, boolean save, String title, String description,
                              String fileName, String folder, boolean jpeg) {
        String name = fileName + (jpeg ? ".jpg" : ".png");
        try {
            Uri uri;
            OutputStream out;
            if (save) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
                values.put(MediaStore.Images.Media.TITLE, title);
                values.put(MediaStore.Images.Media.DESCRIPTION, description);
                values.put(MediaStore.Images.Media.MIME_TYPE, jpeg ? "image/jpeg" : "image/png");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    values.put(MediaStore.Images.Media.RELATIVE_PATH, folder.isEmpty()
                            ? Environment.DIRECTORY_PICTURES : Environment.DIRECTORY_PICTURES + "/" + folder);
                }
                uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                if (uri == null) {
                    return null;
                }
                out = context.getContentResolver().openOutputStream(uri);
            } else {
                File dir = new File(context.getCacheDir(), "images");
                dir.mkdirs();
                File file = new File(dir, name);
                out = new FileOutputStream(file);
                uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            }
            try {
                bitmap.compress(jpeg ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
            return uri;
        } catch (IOException | SecurityException e) {
            return null;
        }
    }

    // Opening screens and links

    /**
     * Opens the chapter screen at a verse. daily is its "Daily" extra: 1 marks the verse as the
     * daily verse.
     */
    public void openVerse(Context context, String bookName, int chapter, int bookId, int verse, int chapterCount,
                          int daily) {
        context.startActivity(verseIntent(context, bookName, chapter, bookId, verse, chapterCount, daily));
    }

    /** The intent that opens the chapter screen at a verse, as openVerse starts it. */
    public Intent verseIntent(Context context, String bookName, int chapter, int bookId, int verse, int chapterCount,
                              int daily) {
        Intent intent = new Intent(context, CarcassCheereth.class);
        intent.putExtra("Book", bookId);
        intent.putExtra("Chap", chapter);
        intent.putExtra("Ver", verse);
        intent.putExtra("ChapQuant", chapterCount);
        intent.putExtra("BookName", bookName);
        intent.putExtra("Daily", daily);
        return intent;
    }

    // Opens a web or store link. Without a store app, a market link opens on the web.
    public void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            if (url.startsWith("market://")) {
                openUrl(context, "https://play.google.com/store/apps/" + url.substring("market://".length()));
            }
        }
    }

    // Opens any uri, including "intent:" uris that name an app's screen.
    public void openUri(Context context, String uri) {
        try {
            Intent intent = Intent.parseUri(uri, Intent.URI_INTENT_SCHEME);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (URISyntaxException | ActivityNotFoundException ignored) {
        }
    }

    public void rateApp(Context context) {
        openUrl(context, "market://details?id=" + context.getPackageName());
    }

    // The store ("str") and video ("vid") features are on when their link is set.
    public boolean isFeatureEnabled(Context context, String feature) {
        return !getFeatureUrl(context, feature).isEmpty();
    }

    public void openFeature(Context context, String feature) {
        openUrl(context, getFeatureUrl(context, feature));
    }

    private String getFeatureUrl(Context context, String feature) {
        switch (feature) {
            case "str":
                return context.getString(R.string.store_url);
            case "vid":
                return context.getString(R.string.video_url);
            default:
                return "";
        }
    }

    // The forum opens only when it is set, notifications are allowed and the network is up.
    public boolean canOpenForum(Context context) {
        return !context.getString(R.string.forum_url).isEmpty()
                && canShowNotifications(context)
                && isNetworkAvailable(context);
    }

    public void openForum(Context context) {
        openUrl(context, context.getString(R.string.forum_url));
    }

    public boolean canShowNotifications(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return true;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        return manager.areNotificationsEnabled();
    }

    /**
     * Asks the user to rate the app on Google Play. The answer is logged.
     */
    public void showPromotion(final AnalyticsTracker tracker, final Context context, Activity activity) {
        if (activity.isFinishing()) {
            return;
        }
        tracker.logEvent(context, "Promotion", "Show", activity.getLocalClassName());
        new androidx.appcompat.app.AlertDialog.Builder(activity, R.style.popupRationaleStyle)
                .setTitle(context.getString(R.string.title))
                .setMessage(context.getString(R.string.menu_title_rate))
                .setPositiveButton(context.getString(R.string.exit_yes), (dialog, which) -> {
                    tracker.logEvent(context, "Promotion", "Click", "Rate");
                    rateApp(context);
                })
                .setNegativeButton(context.getString(R.string.exit_no), (dialog, which) ->
                        tracker.logEvent(context, "Promotion", "Click", "Later"))
                .show();
    }

    // Permissions and services

    public PermissionRequest createPermissionRequest(Context context, Fragment fragment, int requestCode,
                                                     String permission) {
        int rationale;
        switch (permission) {
            case android.Manifest.permission.ACCESS_COARSE_LOCATION:
                rationale = R.string.location_desc;
                break;
            case android.Manifest.permission.READ_PHONE_STATE:
                rationale = R.string.phone_state_desc;
                break;
            default:
                rationale = R.string.no_permission;
                break;
        }
        return new PermissionRequest.Builder(fragment, requestCode, permission)
                .setRationale(context.getString(rationale))
                .setPositiveButtonText(context.getString(R.string.exit_yes))
                .setNegativeButtonText(context.getString(R.string.exit_no))
                .setTheme(R.style.popupRationaleStyle)
                .build();
    }

    /**
     * True when the app may already draw over other apps. Otherwise opens the system screen for
     * it; the fragment checks the result when it returns.
     */
    public boolean requestOverlayPermission(Context context, Fragment fragment) {
        // Below Android M the permission is granted at install.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context)) {
            return true;
        }
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + context.getPackageName()));
        fragment.startActivityForResult(intent, RC_OVERLAY);
        return false;
    }

    // The toolbar notification is on when this build offers it and the user switched it on.
    public boolean isToolbarEnabled(Context context) {
        int toolbar = getPreferences(context).getInt("toolbar",
                Integer.parseInt(context.getString(R.string.toolbar_notification)));
        return toolbar != 0
                && PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_toolbar", false);
    }

    public void startToolbarService(Context context) {
        context.startService(new Intent(context, AnointedInheritance.class));
    }

    // Shortcut

    // The shortcut belongs to an app version, so an update offers it again.
    public int getShortcutId(Context context) {
        return getVersionCode(context);
    }

    public boolean shouldCreateShortcut(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return context.getSystemService(ShortcutManager.class).isRequestPinShortcutSupported();
        }
        return true;
    }

    /**
     * Asks the launcher for a home screen shortcut to the app and stores its id under
     * "ShorcutInstalled".
     */
    public void createShortcut(Context context, AnalyticsTracker tracker) {
        Intent launch = new Intent(context, ShemaiahFormerly.class);
        launch.setAction(Intent.ACTION_MAIN);
        String name = context.getString(R.string.app_name);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ShortcutInfo shortcut = new ShortcutInfo.Builder(context, "home")
                    .setShortLabel(name)
                    .setIcon(Icon.createWithResource(context, R.drawable.ic_launcher))
                    .setIntent(launch)
                    .build();
            context.getSystemService(ShortcutManager.class).requestPinShortcut(shortcut, null);
        } else {
            Intent install = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
            install.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
            install.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
            install.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                    Intent.ShortcutIconResource.fromContext(context, R.drawable.ic_launcher));
            context.sendBroadcast(install);
        }

        getPreferences(context).edit().putInt("ShorcutInstalled", getShortcutId(context)).apply();
        tracker.logEvent(context, "Shortcut", "Create", name);
    }

    // App state

    /**
     * Stores whether the app is active. Marking it inactive makes every screen that is still
     * alive close when it asks shouldFinish, e.g. when it comes back after the exit ad.
     */
    public void setAppActive(Context context, boolean active) {
        getPreferences(context).edit().putBoolean("appActive", active).apply();
        if (!active) {
            for (Map.Entry<Activity, Boolean> entry : screens.entrySet()) {
                entry.setValue(true);
            }
        }
    }

    // A screen that is destroyed is forgotten; an active one counts as alive.
    public void setActivityActive(boolean active, Activity activity) {
        if (active) {
            screens.put(activity, false);
        } else {
            screens.remove(activity);
        }
    }

    /**
     * True for a screen that was alive when the app was marked inactive. A screen opened after
     * that is a new start, and the app is active again.
     */
    public boolean shouldFinish(Activity activity) {
        if (Boolean.TRUE.equals(screens.get(activity))) {
            return true;
        }
        setActivityActive(true, activity);
        if (!getPreferences(activity).getBoolean("appActive", true)) {
            setAppActive(activity, true);
        }
        return false;
    }

    /**
     * Run on a launch from the splash or the intro: registers the push token when none is stored
     * or the app was updated, and logs the launch.
     */
    public void registerLaunch(Context context, AnalyticsTracker tracker, String source) {
        SharedPreferences prefs = getPreferences(context);
        if (prefs.getString("registration_id", "").isEmpty()
                || prefs.getInt("appVersion", 0) != getAppVersion(context)) {
            HerodIncense.getInstance().register(context);
        }
        tracker.logEvent(context, "Launch", "Open", source);
    }

    // Ads

    // Ads are shown unless they were bought away or switched off.
    public boolean isAdsEnabled(Context context) {
        SharedPreferences prefs = getPreferences(context);
        return !prefs.getBoolean("isPurchased", false) && !prefs.getBoolean("noBanner", false);
    }

    /**
     * Which footer ad chain a screen starts with: 1 Facebook, 2 AdMob, 3 the web banner, by the
     * networks this build and device can use.
     */
    public int getAdSlot(Activity activity) {
        if (AdSettings.facebookEnabled && isFacebookEnabled(activity)) {
            return 1;
        }
        if (AdSettings.admobEnabled) {
            return 2;
        }
        return 3;
    }

    // 1 (AdMob native) on screens tall enough for it, else the banner.
    public int getNativeAdSource(Context context) {
        return context.getResources().getConfiguration().screenHeightDp >= 600 ? 1 : 2;
    }

    // Facebook's ads and shares need one of its apps on the device.
    public boolean isFacebookEnabled(Context context) {
        return isPackageInstalled(context, "com.facebook.katana")
                || isPackageInstalled(context, "com.facebook.orca")
                || isPackageInstalled(context, "com.facebook.android")
                || isPackageInstalled(context, "com.facebook.lite");
    }

    public boolean isInstagramEnabled(Context context) {
        return isPackageInstalled(context, "com.instagram.android");
    }

    // The app's own ad stands in when ads are on but no ad network is switched on.
    public boolean shouldShowOwnAd(Context context) {
        return isAdsEnabled(context)
                && !AdSettings.admobEnabled
                && !AdSettings.facebookEnabled
                && isNetworkAvailable(context);
    }

    // The own ad is the developer's page of apps, or the given link.
    public void showOwnAd(Context context, String url) {
        openUrl(context, url.isEmpty() ? context.getString(R.string.exit_url) : url);
    }

    /**
     * Started 7 s after the home screen opens: makes the request queue and loads the
     * interstitials of the networks that are on.
     */
    public RequestQueue startRequests(Context context) {
        RequestQueue queue = Volley.newRequestQueue(context);
        if (isAdsEnabled(context)) {
            if (AdSettings.admobEnabled) {
                AdmobInterstitial.INSTANCE.loadInterstitial(context.getString(R.string.admob_inter), context);
            }
            if (AdSettings.facebookEnabled && isFacebookEnabled(context)) {
                FacebookInterstitial.INSTANCE.loadInterstitial(context);
            }
        }
        return queue;
    }

    /**
     * Shows the loaded interstitial on exit and counts it off the stored "exits". The app is
     * marked inactive, so the home screen closes when it comes back; with nothing shown the app
     * closes at once.
     */
    public void showExitAd(int exits, Context context) {
        boolean shown = AdSettings.admobEnabled && AdmobInterstitial.INSTANCE.showInterstitial(context);
        if (!shown) {
            shown = FacebookInterstitial.INSTANCE.showAd(context);
        }
        setAppActive(context, false);
        if (shown) {
            getPreferences(context).edit().putInt("exits", exits - 1).apply();
        } else if (context instanceof Activity) {
            ((Activity) context).finishAffinity();
        }
    }

    // Analytics is off in debug builds.
    public boolean isTrackingEnabled(Context context) {
        return !isDebugBuild(context);
    }

    // Device and app facts

    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public boolean isWhatsAppInstalled(Context context) {
        return isPackageInstalled(context, "com.whatsapp");
    }

    public boolean isMuted(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0;
    }

    public String getAppName() {
        return ProphetsSkilfulness.getAppContext().getString(R.string.app_name);
    }

    // The Android version of the device.
    public String getVersionString() {
        return Build.VERSION.RELEASE;
    }

    public int getAppVersion(Context context) {
        return getVersionCode(context);
    }

    @SuppressWarnings("deprecation")
    public int getVersionCode(Context context) {
        return getPackageInfo(context).versionCode;
    }

    public String getVersionName(Context context) {
        return getPackageInfo(context).versionName;
    }

    private PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is always installed.
            throw new IllegalStateException(e);
        }
    }

    // The store that installed the app, or "" when it was installed by hand.
    @SuppressWarnings("deprecation")
    public String getInstallSource(Context context) {
        String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        return installer != null ? installer : "";
    }

    // Country of the mobile network, else of the device's locale.
    public String getCountryCode(Context context) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String country = telephony.getNetworkCountryIso();
        if (country == null || country.isEmpty()) {
            country = Locale.getDefault().getCountry();
        }
        return country.toUpperCase(Locale.US);
    }

    /**
     * 1 when the social app is on the device, else 0: 1 Facebook, 2 Twitter, 3 Instagram,
     * 4 WhatsApp, 5 Chrome.
     */
    public int getSocialLink(int network, Context context) {
        String packageName;
        switch (network) {
            case 1:
                packageName = "com.facebook.katana";
                break;
            case 2:
                packageName = "com.twitter.android";
                break;
            case 3:
                packageName = "com.instagram.android";
                break;
            case 4:
                packageName = "com.whatsapp";
                break;
            case 5:
                packageName = "com.android.chrome";
                break;
            default:
                return 0;
        }
        return isPackageInstalled(context, packageName) ? 1 : 0;
    }

    // An id made once for this install and kept in the preferences.
    public String getUserId(Context context) {
        SharedPreferences prefs = getPreferences(context);
        String userId = prefs.getString("userId", "");
        if (userId.isEmpty()) {
            userId = UUID.randomUUID().toString();
            prefs.edit().putString("userId", userId).apply();
        }
        return userId;
    }

    // The Google account the app can see, else the install's id.
    public String getAccountId(Context context) {
        Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
        return accounts.length > 0 ? accounts[0].name : getUserId(context);
    }

    public boolean isDebugBuild(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public boolean isEmulator(Context context) {
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu");
    }

    // Base64 of the purchase info.
    public String encode(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
