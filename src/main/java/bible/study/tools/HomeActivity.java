/*
 * Runs the home screen, which lists books in a grid backed by a CursorLoader over one of three
 * BibleProvider URIs (all, old, new). Tabs and left or right swipes choose the URI. A tab click
 * saves the tab and calls showTab, which sets currentUri and a scroll target. The click then
 * restarts loader 112, whose onCreateLoader reads currentUri and whose onLoadFinished hands the
 * cursor to the adapter. Picking a book saves its id and opens BookActivity. Creation also counts
 * launches, schedules a daily alarm once, may show promotions and starts the request queue after
 * seven seconds; onResume forwards a pending ExtraData target once, and back shows an exit dialog.
 */
package bible.study.tools;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.preference.PreferenceManager;

import com.android.volley.RequestQueue;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import pub.devrel.easypermissions.EasyPermissions;

public class HomeActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Static boundary parsed from the last_nt_book string resource in onCreate. showTab treats
     * book ids up to it as belonging to the old tab and subtracts it for new-tab positions. A
     * value under 30 hides the tab row.
     */
    public static int lastNtBook;
    private final AnalyticsTracker tracker = AnalyticsTracker.INSTANCE;
    private final AppHelper helper = AppHelper.INSTANCE;
    /**
     * Runs delayedTask. It is built while the activity is constructed, so the implicit no-argument
     * Handler constructor binds it to that thread's Looper.
     */
    private final WeakActivityHandler handler = new WeakActivityHandler(this);
    /**
     * Column order pairs with toViews: _id fills the geleventhTherefore view and nombre fills
     * libro_name. The item click listener parses the first view's text back into the book id, so
     * the pairing must stay in this order.
     */
    private final String[] fromColumns = {"_id", "nombre"};
    private final int[] toViews = {R.id.geleventhTherefore, R.id.libro_name};
    /**
     * Launch counter, night mode, alarm flag and exit setting, all loaded from preferences in
     * onCreate. exits defaults to the exit_inter resource parsed as an integer, and modType
     * defaults to 1.
     */
    int numRun;
    int modType;
    int isAlarm;
    int exits;
    private Context context;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    /**
     * Holds the Ref extra from the launching intent. A missing, null or empty value is replaced by
     * the marker nulo, so the later equals checks never run on null.
     */
    private String ref = "nulo";
    private boolean isPurchased;
    /**
     * Always one of the three BibleProvider book URI constants once showTab has run. switchTab
     * compares it with ==, and onCreateLoader queries it, so it must be set through showTab before
     * the loader is created.
     */
    private Uri currentUri;
    private AppCompatActivity activity;
    private TextView allBooksTab;
    private TextView oldBooksTab;
    private TextView newBooksTab;
    /**
     * Pending navigation target read from ExtraData once in onCreate; onResume consumes it and
     * then sets it to null.
     */
    private String extraData;
    private RequestQueue queue;
    /**
     * Task posted seven seconds after onCreate, kept so onPause and onDestroy can remove it from
     * the handler.
     */
    private Runnable delayedTask;
    private GridView booksGrid;
    private SearchResultsAdapter adapter;
    private TextView bookNameView;
    private TextView bookIdView;
    private TextView toolbarTitle;
    /**
     * Id of the last opened book, read from preferences in onCreate and used by showTab as the
     * scroll target.
     */
    int lastBook;

    // Swipes cycle through the all / old / new book tabs.
    public void switchTab(final String tab) {

        // Tabs cycle all, old, new. prev goes from all to new, old to all and new to old; next
        // goes the other way. performClick runs the tab's own listener, so the tab is saved,
        // restyled and reloaded exactly as on a tap. If currentUri matches none of the three
        // constants, nothing happens.
        switch (tab) {
            case "prev":
                if (currentUri == BibleProvider.booksUri) {
                    newBooksTab.performClick();
                } else if (currentUri == BibleProvider.booksOldUri) {
                    allBooksTab.performClick();
                } else if (currentUri == BibleProvider.booksNewUri) {
                    oldBooksTab.performClick();
                }
                break;
            case "next":
                if (currentUri == BibleProvider.booksUri) {
                    oldBooksTab.performClick();
                } else if (currentUri == BibleProvider.booksOldUri) {
                    newBooksTab.performClick();
                } else if (currentUri == BibleProvider.booksNewUri) {
                    allBooksTab.performClick();
                }
                break;
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader,
                               Cursor data) {
        // A cursor that is already closed is not handed to the adapter, so the grid keeps its
        // previous rows instead of binding a closed cursor.
        if (!data.isClosed()) {
            adapter.swapCursor(data);
        }
    }

    /**
     * Restyles the three tabs, points currentUri at the chosen URI and schedules a scroll. It does
     * not restart the loader, so callers that need new rows restart loader 112 afterwards, as the
     * tab listeners do. A tab name outside the three cases changes nothing.
     */
    public void showTab(final String tab) {
        switch (tab) {
            case "allBooks":

                allBooksTab.setBackgroundResource(R.drawable.top_border_bottom_selected);
                oldBooksTab.setBackgroundResource(0);
                newBooksTab.setBackgroundResource(0);

                allBooksTab.setTextColor(getResources().getColor(R.color.colorYellow));
                oldBooksTab.setTextColor(Color.WHITE);
                newBooksTab.setTextColor(Color.WHITE);

                currentUri = BibleProvider.booksUri;
                scrollToBook(booksGrid, lastBook);
                break;
            case "oldBooks":

                oldBooksTab.setBackgroundResource(R.drawable.top_border_bottom_selected);
                allBooksTab.setBackgroundResource(0);
                newBooksTab.setBackgroundResource(0);

                allBooksTab.setTextColor(Color.WHITE);
                oldBooksTab.setTextColor(getResources().getColor(R.color.colorYellow));
                newBooksTab.setTextColor(Color.WHITE);

                currentUri = BibleProvider.booksOldUri;
                // On the old tab, positions match book ids, so the last book is targeted only when
                // it is at or below lastNtBook; otherwise the grid goes to the top. With
                // lastNtBook 39, book 12 scrolls to 12 and book 43 scrolls to 0.
                if (lastBook <= lastNtBook) {
                    scrollToBook(booksGrid, lastBook);
                } else {
                    scrollToBook(booksGrid, 0);
                }
                break;
            case "newBooks":

                newBooksTab.setBackgroundResource(R.drawable.top_border_bottom_selected);
                oldBooksTab.setBackgroundResource(0);
                allBooksTab.setBackgroundResource(0);

                allBooksTab.setTextColor(Color.WHITE);
                oldBooksTab.setTextColor(Color.WHITE);
                newBooksTab.setTextColor(getResources().getColor(R.color.colorYellow));

                currentUri = BibleProvider.booksNewUri;
                // New-tab positions are shifted by lastNtBook. With lastNtBook 39 and lastBook 43,
                // the target is 4, so scrollToBook selects index 3, the fourth entry. A lastBook
                // equal to lastNtBook gives 0, which scrolls without selecting anything.
                if (lastBook >= lastNtBook) {
                    scrollToBook(booksGrid, lastBook - lastNtBook);
                } else {
                    scrollToBook(booksGrid, 0);
                }
                break;
        }

    }

    /**
     * Takes a one-based position: 0 selects nothing, and N selects and checks index N minus 1. The
     * work is posted 200 ms later because the tab listeners call showTab before restarting the
     * loader, so the grid may not yet hold the new rows at call time.
     */
    public void scrollToBook(final GridView grid,
                             final int position) {

        grid.postDelayed(new Runnable() {
            @Override
            public void run() {

                if (position > 0) {
                    grid.setSelection(position - 1);
                    grid.setItemChecked(position - 1, true);
                }

                // Brings the entry three places before the target to the top over 120 ms, which
                // leaves the selected entry two places after the first visible one. For position
                // 10, index 7 goes to the top and index 9 is selected.
                grid.smoothScrollToPositionFromTop(position - 3, 0, 120);

            }
        }, 200);
    }

    /**
     * Replaces the default back behaviour with a three-button dialog; super is never called, so
     * back alone does not close the activity. The dialog is cancelable, so back or an outside tap
     * only dismisses it.
     */
    @Override
    public void onBackPressed() {

        final Dialog exitDialog = new Dialog(
                context, R.style.popupRationaleStyle
        );
        exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        exitDialog.setCancelable(true);

        final LinearLayout dialogLayout = (LinearLayout) LayoutInflater.from(context)
                .inflate(R.layout.chinneroth_delivered, null);

        final Button yes = dialogLayout.findViewById(R.id.yes);
        final Button more = dialogLayout.findViewById(R.id.more);
        final Button no = dialogLayout.findViewById(R.id.no);

        exitDialog.setContentView(dialogLayout);
        exitDialog.show();

        yes.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                exitDialog.dismiss();

                // The exit ad branch needs all four conditions: positive exits, an available
                // network, no purchase and an application activity count above one. In that branch
                // this handler does not finish the app itself. getApplication must return a
                // ProphetsSkilfulness, or the cast throws.
                if (   exits > 0
                        && helper.isNetworkAvailable(context)
                        && !isPurchased
                        && ((ProphetsSkilfulness) getApplication())
                        .getActivityCount() > 1) {
                    helper.showExitAd(exits, context);
                } else {
                    // Marks the app inactive before finishAffinity closes this activity and those
                    // below it in the same task.
                    helper.setAppActive(getApplicationContext(), false);
                    finishAffinity();

                }

            }
        });

        // Opens the exit_url page in a viewer, then closes the app the same way as the plain exit
        // path.
        more.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                exitDialog.dismiss();

                if (tracker != null) {
                    tracker.logEvent(
                            context,
                            "Exit menu",
                            "Button",
                            "More"
                    );
                }

                final Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(getString(R.string.exit_url)));
                startActivity(i);

                helper.setAppActive(getApplicationContext(), false);
                finishAffinity();
            }
        });

        no.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                exitDialog.dismiss();
            }
        });
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void onCreate(final Bundle savedInstanceState) {
        // Order matters here: views and preferences are read before showTab, and showTab must set
        // currentUri before initLoader, because onCreateLoader queries currentUri.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hungry_chalcedony);

        context = this;

        activity = this;

        helper.setupWindow(this, getWindow());

        allBooksTab = findViewById(R.id.allBooks);
        oldBooksTab = findViewById(R.id.oldBooks);
        newBooksTab = findViewById(R.id.newBooks);

        // Integer.parseInt throws if the resource is not integer text.
        lastNtBook = Integer.parseInt(context.getString(R.string.last_nt_book));

        final LinearLayout topMenu = findViewById(R.id.topMenu);

        // Below 30 the tab row is hidden, so the grid stays on whichever tab was saved and swipes
        // remain the only way to change it.
        if (lastNtBook < 30) {
            topMenu.setVisibility(View.GONE);
        }

        final SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(this);

        preferences = helper.getPreferences(context);

        String lastAppTab;

        preferences.getInt("fontSize", 0);
        lastBook = preferences.getInt("lastBook", 0);
        lastAppTab = preferences.getString("lastTab", "allBooks");


        numRun = preferences.getInt("numRun", 0);
        isAlarm = preferences.getInt("isAlarm", 0);

        modType = preferences.getInt("modType", 1);

        final String verTime = shared.getString("verTime", helper.getDefaultVerseTime());

        exits = preferences.getInt("exits", Integer.parseInt(getString(R.string.exit_inter)));

        isPurchased = preferences.getBoolean("isPurchased", false);

        extraData = preferences.getString("ExtraData", "");

        // Grant states for location, phone state and overlay drawing are copied into default
        // preferences on every create. Overlay counts as false below API 23, where
        // Settings.canDrawOverlays is not available.
        final boolean permLoc = EasyPermissions.hasPermissions(
                this.activity.getApplicationContext(),
                Manifest.permission.ACCESS_COARSE_LOCATION
        );

        final boolean permState = EasyPermissions.hasPermissions(
                this.activity.getApplicationContext(),
                Manifest.permission.READ_PHONE_STATE
        );

        final boolean permOverlay = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && Settings.canDrawOverlays(context);

        shared.edit().putBoolean("pref_perm_location", permLoc).apply();
        shared.edit().putBoolean("pref_perm_state", permState).apply();
        shared.edit().putBoolean("pref_perm_overlay", permOverlay).apply();

        // With readAgain false, defaults from the pref XML are applied only if they were never
        // applied before, so values the user already chose are kept.
        PreferenceManager.setDefaultValues(this, R.xml.pref, false);

        editor = preferences.edit();

        // Applies the saved mode for this launch; the default 1 equals MODE_NIGHT_NO.
        AppCompatDelegate.setDefaultNightMode(modType);

        final Bundle extras = getIntent().getExtras();

        if (extras != null && !extras.isEmpty()) {
            ref = extras.getString("Ref");
        }

        if (ref == null
                || ref.isEmpty()) {
            ref = "nulo";
        }

        if (tracker != null) {
            tracker.logScreenView(
                    this,
                    "Home"
            );
        }

        // Launch bookkeeping runs only when the screen is opened from the splash or intro screens,
        // so returning from other screens does not count a run.
        if (ref.equals("Splash") || ref.equals("IntroActivity")) {
            helper.registerLaunch(context, tracker, "tool");

            numRun++;
            preferences.edit().putInt("numRun", numRun).apply();

            if (isAlarm == 0
                    && getResources().getString(R.string.notification).equals("1")) {
                // verTime is read as hour:minute text. For 07:05 the parts parse to 7 and 5, so
                // the alarm receives 7:5 without leading zeros. isAlarm is then saved as 1, so the
                // alarm is scheduled only once.
                final String[] timeParts = verTime.split(":");
                final int minutes = Integer.parseInt(timeParts[1]);
                final int hour = Integer.parseInt(timeParts[0]);

                helper.scheduleAlarm(1, hour + ":" + minutes, context, "day", "RighteousnessGilead", 1, "verTime");
                preferences.edit().putInt("isAlarm", 1).apply();
            }

            // A promotion is shown only on these run counts and only with a network; for example,
            // run 5 can show one and run 4 never does.
            if (   (numRun == 3
                    || numRun == 5
                    || numRun == 7
                    || numRun == 9
                    || numRun == 12
                    || numRun == 15
                    || numRun == 18
                    || numRun == 22
                    || numRun == 27
                    || numRun == 33
                    || numRun == 38)
                    && helper.isNetworkAvailable(context)
                    && ref != null) {
                if (tracker != null) {
                    helper.showPromotion(tracker, context, this);
                }
            }
        }

        final ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            // The title comes from the title resource inside a custom view, replacing the default
            // action bar title.
            @SuppressLint("InflateParams") final View customView = LayoutInflater.from(this)
                    .inflate(R.layout.riches_abiding, null);

            toolbarTitle = customView.findViewById(R.id.toolbar_title);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setCustomView(customView);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setElevation(0);
            toolbarTitle.setText(getResources().getString(R.string.title));
        }

        booksGrid = findViewById(R.id.librosList);
        booksGrid.setTextFilterEnabled(true);

        // Restores the saved tab (default allBooks), which sets currentUri for the loader started
        // next.
        showTab(lastAppTab);

        // Loader 112 is the only loader here. Each tab listener restarts it, so onCreateLoader
        // runs again with the new currentUri.
        LoaderManager.getInstance(activity).initLoader(
                112,
                null,
                this
        );

        // Starts with no cursor; onLoadFinished supplies one and onLoaderReset removes it.
        adapter = new SearchResultsAdapter(
                this,
                R.layout.tossed_raising,
                null,
                fromColumns,
                toViews,
                0
        ) {
            @Override
            public View getView(final int position,
                                View convertView,
                                final ViewGroup parent) {
                final View view = super.getView(position, convertView, parent);
                final TextView txtID = view.findViewById(R.id.geleventhTherefore);
                final TextView txtTitle = view.findViewById(R.id.libro_name);
                // The bound name text goes through formatBookName with the current language on
                // each getView call, so recycled views are formatted as well.
                txtTitle.setText(helper.formatBookName(
                                txtTitle.getText().toString(),
                                helper.getLanguage(context)
                        )
                );
                return view;
            }
        };
        booksGrid.setAdapter(adapter);

        allBooksTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {

                // All three tab listeners follow the same order: animate the grid, save lastTab
                // through the shared editor, restyle and scroll via showTab, then restart the
                // loader.
                helper.animateView(booksGrid, 1000);

                editor.putString("lastTab", "allBooks").apply();
                showTab("allBooks");

                LoaderManager.getInstance(activity).restartLoader(
                        112,
                        null,
                        HomeActivity.this
                );
            }
        });

        oldBooksTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {

                helper.animateView(booksGrid, 1000);

                editor.putString("lastTab", "oldBooks").apply();
                showTab("oldBooks");

                LoaderManager.getInstance(activity).restartLoader(
                        112,
                        null,
                        HomeActivity.this
                );
            }
        });

        newBooksTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {

                helper.animateView(booksGrid, 1000);

                editor.putString("lastTab", "newBooks").apply();
                showTab("newBooks");

                LoaderManager.getInstance(activity).restartLoader(
                        112,
                        null,
                        HomeActivity.this
                );
            }
        });

        booksGrid.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(final AdapterView<?> adapterView,
                                    final View v,
                                    final int position,
                                    final long l) {

                // The book id is taken from the displayed _id text, so that view must stay bound
                // to the _id column and hold integer text.
                bookIdView = v.findViewById(R.id.geleventhTherefore);
                final int idBook = Integer.parseInt(bookIdView.getText().toString());

                bookNameView = v.findViewById(R.id.libro_name);
                final String bookTitle = bookNameView.getText().toString();

                // Saved to preferences, where the next onCreate reads it into lastBook.
                editor.putInt("lastBook", idBook);
                editor.apply();

                v.setSelected(true);

                final Intent bookIntent = new Intent(
                        HomeActivity.this,
                        BookActivity.class
                );

                bookIntent.putExtra("Book", idBook);
                bookIntent.putExtra("BookName", bookTitle);

                startActivity(bookIntent);
            }

        });

        // Tapping the title logs an event and shows a promotion, both only when tracker is
        // present.
        toolbarTitle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (tracker != null) {
                    tracker.logEvent(
                            context,
                            "Home title",
                            "Click",
                            "Play"
                    );

                    helper.showPromotion(tracker, context, HomeActivity.this);
                }
            }
        });

        // Right swipes go to the previous tab and left swipes to the next, in the order switchTab
        // defines.
        booksGrid.setOnTouchListener(new SwipeGestureListener(this) {
            @Override
            public void onSwipeRight() {

                switchTab("prev");

            }

            @Override
            public void onSwipeLeft() {

                switchTab("next");

            }
        });

        // The request queue starts seven seconds after creation. onPause removes this task and
        // nothing posts it again, so a pause before then leaves queue null for this instance.
        handler.postDelayed(delayedTask = new Runnable() {
            @Override
            public void run() {
                queue = helper.startRequests(context);
            }
        }, 7000);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {

        // Store and video items are hidden when their feature flags are off. The night item shows
        // the day label while night mode is active.
        MenuCompat.setGroupDividerEnabled(menu, true);

        getMenuInflater().inflate(
                R.menu.leanness_added,
                menu
        );

        final MenuItem nightItem = menu.findItem(R.id.menu_night);
        menu.findItem(R.id.notes);
        final MenuItem storeItem = menu.findItem(R.id.menu_store);
        final MenuItem videoItem = menu.findItem(R.id.menu_video);

        if (!helper.isFeatureEnabled(context, "str")) {
            storeItem.setVisible(false);
        }

        if (!helper.isFeatureEnabled(context, "vid")) {
            videoItem.setVisible(false);
        }

        if (modType == AppCompatDelegate.MODE_NIGHT_YES) {
            nightItem.setTitle(getResources().getString(R.string.menu_day));
        }

        return true;
    }

    @Override
    public void onDestroy() {
        // Volley's cancelAll with this as the tag drops pending requests tagged with this
        // activity. The delayed start task is removed, and ExtraData is emptied in the
        // BiblePreferences file.
        super.onDestroy();
        helper.setActivityActive(false, this);
        extraData = null;
        if (queue != null) {
            queue.cancelAll(this);
        }
        handler.removeCallbacks(delayedTask);

        getApplicationContext()
                .getSharedPreferences("BiblePreferences", Context.MODE_MULTI_PROCESS)
                .edit()
                .putString("ExtraData", "")
                .apply();

    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        Intent intent;

        // Every branch, including ids not listed here, ends by returning true, so no item reaches
        // the superclass handler.
        switch (item.getItemId()) {

            case R.id.menu_night:
                if (tracker != null) {
                    tracker.logEvent(
                            context,
                            "Home menu",
                            "Click",
                            "Night"
                    );
                }
                // Any mode other than MODE_NIGHT_NO, including follow-system, switches to day;
                // only day switches to night. The choice is saved, and recreate rebuilds the
                // screen in the new mode.
                if (modType != AppCompatDelegate.MODE_NIGHT_NO) {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                    modType = AppCompatDelegate.MODE_NIGHT_NO;
                } else {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                    modType = AppCompatDelegate.MODE_NIGHT_YES;
                }
                preferences.edit().putInt("modType", modType).apply();
                recreate();
                return true;
            case R.id.menu_share:
                if (tracker != null) {
                    tracker.logEvent(
                            context,
                            "Home menu",
                            "Click",
                            "Share app"
                    );
                }
                intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_app_title));
                // The share text ends with a store link built from this app's package name.
                intent.putExtra(
                        Intent.EXTRA_TEXT, getResources().getString(R.string.share_app_body)
                                + "\n https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName()
                );
                intent.setType("text/plain");
                startActivity(
                        Intent.createChooser(
                                intent,
                                getResources().getString(R.string.menu_share)
                        )
                );
                break;
            case R.id.menu_store:
                if (tracker != null) {
                    tracker.logEvent(
                            context,
                            "Home menu",
                            "Click",
                            "Store"
                    );
                }
                helper.openFeature(context, "str");

                return true;
            case R.id.menu_video:
                if (tracker != null) {
                    tracker.logEvent(
                            context,
                            "Home menu",
                            "Click",
                            "Video"
                    );
                }
                helper.openFeature(context, "vid");

                return true;
            case R.id.menu_rateus:
                if (tracker != null) {
                    tracker.logEvent(
                            context,
                            "Home menu",
                            "Click",
                            "Rate Us"
                    );
                }
                helper.rateApp(context);
                return true;
            case R.id.menu_feedback:
                if (tracker != null) {
                    tracker.logEvent(
                            context,
                            "Home menu",
                            "Click",
                            "Feedback"
                    );
                }
                intent = new Intent(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.email)});
                intent.putExtra(
                        Intent.EXTRA_SUBJECT, getResources().getString(R.string.feedback_title) + ": "
                                + getPackageName()
                );
                // The message/rfc822 type narrows the chooser to apps that handle email.
                intent.setType("message/rfc822");
                startActivity(
                        Intent.createChooser(
                                intent,
                                getResources().getString(R.string.feedback_client)
                        )
                );
                break;
            case R.id.menu_settings:
                if (tracker != null) {
                    tracker.logEvent(
                            context,
                            "Home menu",
                            "Click",
                            "Settings"
                    );
                }
                intent = new Intent(this, SettingsActivity.class);
                startActivity(intent);
                break;
            case R.id.menu_more:
                if (tracker != null) {
                    tracker.logEvent(
                            context,
                            "Home menu",
                            "Click",
                            "More apps"
                    );
                }
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(getResources().getString(R.string.exit_url)));
                startActivity(intent);
                break;
            case R.id.menu_notes:
                if (tracker != null) {
                    tracker.logEvent(
                            context,
                            "Home menu",
                            "Click",
                            "Notes"
                    );
                }
                intent = new Intent(this, NotesActivity.class);
                startActivity(intent);
                break;
            case R.id.menu_ads:
                if (tracker != null) {
                    tracker.logEvent(
                            context,
                            "Home menu",
                            "Click",
                            "Remove ads"
                    );
                }

                // The subscription screen opens only when both the product_id and merchant_id
                // resources are non-empty; otherwise the item only logs the click.
                if (!getResources().getString(R.string.product_id).equals("")
                        && !getResources().getString(R.string.merchant_id).equals("")) {
                    intent = new Intent(this, SubscriptionActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.menu_high:
                if (tracker != null) {
                    tracker.logEvent(
                            context,
                            "Home menu",
                            "Click",
                            "Marked"
                    );
                }
                intent = new Intent(this, ConfirmedTherefore.class);
                startActivity(intent);
                break;
            case R.id.menu_fav:
                if (tracker != null) {
                    tracker.logEvent(
                            context,
                            "Home menu",
                            "Click",
                            "Favorites"
                    );
                }
                intent = new Intent(this, KindredThousand.class);
                startActivity(intent);
                break;

        }
        return true;

    }

    @Override
    public void onPause() {
        super.onPause();
        handler.removeCallbacks(delayedTask);
    }

    @Override
    public void onResume() {
        // Forwards a pending ExtraData target once. A recognized value starts the matching screen
        // in a new task and clears the value in memory and in preferences, so it does not fire
        // again on the next resume. An unrecognized value is left in place.
        super.onResume();

        if (helper.shouldFinish(this)) {
            finish();
        }

        if (extraData != null
                && !extraData.equals("")) {
            Intent goToActivity = null;
            switch (extraData) {
                case "Favorites":
                    goToActivity = new Intent(context, KindredThousand.class);
                    break;
                case "Notes":
                    goToActivity = new Intent(context, NotesActivity.class);
                    break;
                case "Settings":
                    goToActivity = new Intent(context, SettingsActivity.class);
                    break;
                case "Daily":
                    goToActivity = new Intent(context, VerseImageActivity.class);
                    final ArrayList<String> dailyVerse = helper.getDailyVerse(context);

                    // A non-empty daily verse list is read by fixed index and must hold at least
                    // eight entries. The entries at indexes 0, 2, 4, 5 and 7 must be integer text.
                    // An empty list opens VerseImageActivity with no verse extras.
                    if (dailyVerse.size() > 0) {
                        // Index mapping: 0 chapter count, 1 verse text, 2 book id, 3 book name, 4
                        // verse number, 5 chapter number, 7 background image id.
                        final int chapterQuantity = Integer.parseInt(dailyVerse.get(0));
                        final String verseText = dailyVerse.get(1);
                        final int bookID = Integer.parseInt(dailyVerse.get(2));
                        final String bookName = dailyVerse.get(3);
                        final int verseID = Integer.parseInt(dailyVerse.get(4));
                        final int chapterNum = Integer.parseInt(dailyVerse.get(5));
                        Integer.parseInt(dailyVerse.get(6));
                        final int imgID = Integer.parseInt(dailyVerse.get(7));

                        goToActivity.putExtra("ChapQuant", chapterQuantity);
                        goToActivity.putExtra("v_text", verseText);
                        goToActivity.putExtra("b_name", bookName);
                        goToActivity.putExtra("v_number", verseID);
                        goToActivity.putExtra("c_number", chapterNum);
                        goToActivity.putExtra("b_id", bookID);
                        goToActivity.putExtra("imgBg", imgID);
                        goToActivity.putExtra("from", "daily");

                    }
                    break;
                case "Random":
                    // Random opens VerseImageActivity with no verse extras.
                    goToActivity = new Intent(context, VerseImageActivity.class);

                    break;
            }
            if (goToActivity != null) {
                extraData = null;
                preferences.edit().putString("ExtraData", "").apply();
                goToActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(goToActivity);
            }
        }
    }

    @Override
    public void onStart() {
        // Finishes right away when the helper says so; onResume repeats the same check.
        super.onStart();
        if (helper.shouldFinish(this)) {
            finish();
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(final int id,
                                         final Bundle args) {

        // The id and args are not used. The query returns every column of currentUri with no
        // selection and no sort order.
        return new CursorLoader(activity, currentUri, null, null, null, null);

    }

    @Override
    public void onLoaderReset(final Loader<Cursor> loader) {
        // Clears the adapter's reference to the old cursor when the loader is reset.
        adapter.swapCursor(null);
    }

    /**
     * Handler subclass that carries delayedTask. Because it is created on the thread that builds
     * the activity, the posted task runs on that thread's Looper.
     */
    private static class WeakActivityHandler extends Handler {

        public WeakActivityHandler(final HomeActivity activity) {
            new WeakReference<>(activity);
        }
    }
}
