/*
 * Robolectric tests drive the home screen starting from the launcher activity ShemaiahFormerly.
 * They check the intents it starts, the preferences it stores, the daily alarm, the dialogs, the
 * book grid and the content provider. Most tests reach a HomeActivity either through
 * AppFlow.openHome or by building one from the intent that launcher() captures, so the launcher's
 * own routing runs first. Preferences written before a launch steer what that launch does. The
 * shared Application and the shadow queue of started activities carry results from the screens
 * back to the assertions. The ad switches in AdSettings are static, so restoreAdSwitches turns
 * both back on after every test.
 */
package bible.study.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.PreferenceManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    /**
     * Read when JUnit builds the test object, which it does once per test method, so each test
     * works on the application of its own run.
     */
    private final Application app = AppFlow.app();

    /**
     * AdSettings holds static flags that would outlive a test, so turning both back on here keeps
     * exitYesShowsExitAdWhenDue from carrying its disabled ads into later tests.
     */
    @After
    public void restoreAdSwitches() {
        AdSettings.admobEnabled = true;
        AdSettings.facebookEnabled = true;
    }

    /**
     * The app's own preference file, where numRun, lastTab, lastBook and ExtraData are kept;
     * verTime lives in the default SharedPreferences, a separate store.
     */
    private SharedPreferences prefs() {
        return AppHelper.INSTANCE.getPreferences(app);
    }

    /**
     * Builds and fully sets up the launcher, then pops the intent it started from the shadow
     * queue; a null extraData leaves the ExtraData extra off entirely. Tests feed the returned
     * intent to Robolectric.buildActivity, so HomeActivity sees the same extras the launcher
     * forwarded.
     */
    private Intent launcher(String extraData) {
        Intent intent = new Intent(app, ShemaiahFormerly.class);
        if (extraData != null) {
            intent.putExtra("ExtraData", extraData);
        }
        // setup() runs create through resume and makes the activity visible, so the launcher's
        // routing has happened before getNextStartedActivity is read.
        Robolectric.buildActivity(ShemaiahFormerly.class, intent).setup();
        return shadowOf(app).getNextStartedActivity();
    }

    private GridView grid(HomeActivity home) {
        return home.findViewById(R.id.librosList);
    }

    /**
     * Asks the adapter for a fresh row with no convertView, so the title comes from binding that
     * position rather than from a view on screen.
     */
    private String title(GridView grid, int position) {
        View row = grid.getAdapter().getView(position, null, grid);
        return ((TextView) row.findViewById(R.id.libro_name)).getText().toString();
    }

    /**
     * Feeds a down, move and up event straight into the grid's touch listener, 10 ms apart, with y
     * held at 100. Going from 400 to 50 is a leftward swipe of 350 px, and 50 to 400 is a
     * rightward one. The move lands on the midpoint, for example 225 for 400 to 50, so the gesture
     * has a path between down and up.
     */
    private void fling(GridView grid, float fromX, float toX) {
        View.OnTouchListener listener = shadowOf(grid).getOnTouchListener();
        long t = SystemClock.uptimeMillis();
        listener.onTouch(grid, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        listener.onTouch(grid, MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
        listener.onTouch(grid, MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 100, 0));
        AppFlow.settle();
    }

    /**
     * Share and feedback are wrapped in a chooser; this checks that wrapper and returns the target
     * intent kept under EXTRA_INTENT.
     */
    private Intent chosen(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /**
     * The item must be reported as handled; the started activity is then popped, so each call
     * returns only the latest start.
     */
    private Intent menu(HomeActivity home, int id) {
        assertTrue(home.onOptionsItemSelected(new RoboMenuItem(id)));
        return shadowOf(app).getNextStartedActivity();
    }

    // Start: a first run shows the intro unless the user chose never to see the permissions.
    @Test
    public void launcherOpensIntroOnFirstRunElseHomeFromSplash() {
        // On a clean preference store no neverPermissions flag is set, so the launcher routes to
        // IntroActivity.
        assertEquals(IntroActivity.class.getName(), launcher(null).getComponent().getClassName());

        // commit writes synchronously, so the next launch already reads the flag.
        prefs().edit().putBoolean("neverPermissions", true).commit();
        Intent home = launcher(null);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // Ref records the route; a home reached through the intro carries IntroActivity instead,
        // as IntroJobsTest checks.
        assertEquals("Splash", home.getStringExtra("Ref"));
    }

    // Start: launches from the splash are counted and the daily alarm is set once at verTime.
    @Test
    public void launchIsCountedAndDailyAlarmIsScheduledOnce() {
        AppFlow.openHome();
        // After one openHome, numRun reads 2 and isAlarm reads 1.
        assertEquals(2, prefs().getInt("numRun", 0));
        assertEquals(1, prefs().getInt("isAlarm", 0));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertNotNull(alarm);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        // With no verTime stored, the alarm fires at hour 8 and repeats every INTERVAL_DAY.
        assertEquals(8, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        // The alarm's PendingIntent is read back through the shadow's saved intent to check which
        // component it starts.
        assertEquals(RighteousnessGilead.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // verTime is read from the default preferences; a second openHome must leave the user's
        // 07:05 untouched.
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(app);
        settings.edit().putString("verTime", "07:05").commit();
        AppFlow.openHome();
        assertEquals("07:05", settings.getString("verTime", ""));
    }

    // Start: the listed launch counts show the promotion; other counts do not.
    @Test
    public void promotionShowsOnListedLaunchCountsOnly() {
        AppFlow.openHome();
        // The count reached by a plain openHome is not one that shows the promotion.
        assertNull(ShadowDialog.getLatestDialog());

        // Seeding numRun at 2 makes this launch the third: the count ends at 3 and the promotion
        // dialog is showing.
        prefs().edit().putInt("numRun", 2).commit();
        Robolectric.buildActivity(HomeActivity.class, launcher(null)).setup();
        assertEquals(3, prefs().getInt("numRun", 0));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    // Start: an ExtraData target handed to the launcher opens its screen once, then is cleared.
    @Test
    public void extraDataOpensItsScreenOnceAndIsCleared() {
        // Each pair maps an ExtraData value to the activity class that value must start.
        String[][] targets = {{"Favorites", KindredThousand.class.getName()},
                {"Notes", NotesActivity.class.getName()}, {"Settings", SettingsActivity.class.getName()},
                {"Random", VerseImageActivity.class.getName()}};
        // numRun 1 marks an earlier run, so these launches go to home rather than the intro.
        prefs().edit().putInt("numRun", 1).commit();
        for (String[] target : targets) {
            ActivityController<HomeActivity> home =
                    Robolectric.buildActivity(HomeActivity.class, launcher(target[0])).setup();
            assertEquals(target[1], shadowOf(app).getNextStartedActivity().getComponent().getClassName());
            // Once used, ExtraData is kept in the preferences as an empty string rather than
            // removed.
            assertEquals("", prefs().getString("ExtraData", null));
            // Pausing and resuming reruns onResume; with ExtraData emptied no second screen
            // starts, so the queue is empty.
            home.pause().resume();
            assertNull(shadowOf(app).getNextStartedActivity());
        }
    }

    // Start: the Daily target opens the verse image with the verse of the day.
    @Test
    public void dailyTargetOpensVerseImageWithDailyVerse() {
        prefs().edit().putInt("numRun", 1).commit();
        Robolectric.buildActivity(HomeActivity.class, launcher("Daily")).setup();
        Intent verse = shadowOf(app).getNextStartedActivity();
        assertEquals(VerseImageActivity.class.getName(), verse.getComponent().getClassName());
        // Positions 0 to 5 of the daily list are, in order, chapter count, text, book id, book
        // name, verse number and chapter number; numeric ones are parsed before comparing with the
        // int extras.
        ArrayList<String> daily = AppHelper.INSTANCE.getDailyVerse(app);
        assertEquals(Integer.parseInt(daily.get(0)), verse.getIntExtra("ChapQuant", 0));
        assertEquals(daily.get(1), verse.getStringExtra("v_text"));
        assertEquals(Integer.parseInt(daily.get(2)), verse.getIntExtra("b_id", 0));
        assertEquals(daily.get(3), verse.getStringExtra("b_name"));
        assertEquals(Integer.parseInt(daily.get(4)), verse.getIntExtra("v_number", 0));
        assertEquals(Integer.parseInt(daily.get(5)), verse.getIntExtra("c_number", 0));
        assertEquals("daily", verse.getStringExtra("from"));
    }

    // Browse: the tabs and swipes switch between all, old and new books; the tab is remembered.
    @Test
    public void tabsAndSwipesSwitchTheBookList() {
        HomeActivity home = AppFlow.openHome();
        GridView grid = grid(home);
        // The all tab is shown first and lists 66 books.
        assertEquals(66, grid.getCount());

        home.findViewById(R.id.oldBooks).performClick();
        AppFlow.settle();
        // The old tab holds 39 books, so its last position, 38, is Malachi.
        assertEquals(39, grid.getCount());
        assertEquals("Malachi", title(grid, 38));

        // A left swipe from old moves to new, which holds 27 books starting with Matthew, and the
        // tab is stored as newBooks.
        fling(grid, 400, 50);
        assertEquals(27, grid.getCount());
        assertEquals("Matthew", title(grid, 0));
        assertEquals("newBooks", prefs().getString("lastTab", ""));

        // The swipes wrap around: right from new goes back to old, left from new goes to all (66),
        // and right from all goes to new (27).
        fling(grid, 50, 400);
        assertEquals(39, grid.getCount());
        home.findViewById(R.id.newBooks).performClick();
        fling(grid, 400, 50);
        assertEquals(66, grid.getCount());
        fling(grid, 50, 400);
        assertEquals(27, grid.getCount());

        // A fresh home reopens on the stored lastTab, new, with 27 books.
        assertEquals(27, grid(AppFlow.openHome()).getCount());
    }

    // Browse: the last book is selected again on the tab that holds it.
    @Test
    public void lastBookIsSelectedAgain() {
        // lastBook is a one-based book id. The new tab starts at id 40, so 42 sits at position 2;
        // on the all tab it is at 41; the old tab, ids 1 to 39, does not hold it.
        prefs().edit().putInt("lastBook", 42).commit();
        assertEquals(2, checkedBookOn("newBooks"));
        assertEquals(41, checkedBookOn("allBooks"));
        assertEquals(GridView.INVALID_POSITION, checkedBookOn("oldBooks"));
    }

    /**
     * Stores the tab, opens home on it and advances the main looper by 300 ms, so a selection
     * posted with a delay up to that long has run before the checked position is read.
     */
    private int checkedBookOn(String tab) {
        prefs().edit().putString("lastTab", tab).commit();
        GridView grid = grid(AppFlow.openHome());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return grid.getCheckedItemPosition();
    }

    // Browse: each title is shown through the book name formatting.
    @Test
    public void bookTitlesAreFormatted() {
        // Writes a name padded with spaces and in lower case into book 1 directly; the grid must
        // show it trimmed and capitalised.
        BibleDatabase database = new BibleDatabase(app);
        database.open();
        database.getWritableDatabase().execSQL("UPDATE books SET nombre = ? WHERE _id = 1", new Object[]{" genesis "});
        assertEquals("Genesis", title(grid(AppFlow.openHome()), 0));
    }

    // Open a book: a tapped book lists its chapters and a tapped chapter opens the reader at it.
    @Test
    public void bookOpensItsChaptersAndChapterOpensReader() {
        HomeActivity home = AppFlow.openHome();
        GridView grid = grid(home);
        home.findViewById(R.id.newBooks).performClick();
        AppFlow.settle();
        // Position 3 on the new tab is id 43, John; clicking it stores that id as lastBook.
        View row = grid.getAdapter().getView(3, null, grid);
        grid.performItemClick(row, 3, grid.getItemIdAtPosition(3));
        assertEquals(43, prefs().getInt("lastBook", 0));

        BookActivity book = AppFlow.follow(BookActivity.class);
        assertEquals(43, book.getIntent().getIntExtra("Book", 0));
        assertEquals("John", book.getIntent().getStringExtra("BookName"));
        GridView chapters = book.findViewById(R.id.chaptersGrid);
        // The chapter grid shows one cell per chapter, 21 for John.
        assertEquals(21, chapters.getCount());

        // Chapter cells are one-based, so position 2 opens chapter 3; the reader also gets the
        // book id, chapter count and book name.
        chapters.performItemClick(chapters.getAdapter().getView(2, null, chapters), 2, chapters.getItemIdAtPosition(2));
        Intent reader = shadowOf(app).getNextStartedActivity();
        assertEquals(CarcassCheereth.class.getName(), reader.getComponent().getClassName());
        assertEquals(43, reader.getIntExtra("Book", 0));
        assertEquals(3, reader.getIntExtra("Chap", 0));
        assertEquals(21, reader.getIntExtra("ChapQuant", 0));
        assertEquals("John", reader.getStringExtra("BookName"));
    }

    // Home menu: night and day mode are stored and the screen is recreated in the new mode.
    @Test
    public void nightModeIsStoredAndScreenRecreated() throws Exception {
        AppFlow.forgetOpenScreens();
        prefs().edit().putInt("numRun", 1).commit();
        ActivityController<HomeActivity> controller =
                Robolectric.buildActivity(HomeActivity.class, launcher(null)).setup();
        HomeActivity before = controller.get();
        // From day mode the item stores modType 2 and sets MODE_NIGHT_YES, and the controller then
        // holds a new, recreated activity.
        before.onOptionsItemSelected(new RoboMenuItem(R.id.menu_night));
        AppFlow.settle();
        assertEquals(2, prefs().getInt("modType", 0));
        HomeActivity after = controller.get();
        assertTrue(before != after);
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        // The recreated menu offers the way back, so the same item is titled menu_day.
        RoboMenu menu = new RoboMenu(after);
        after.onCreateOptionsMenu(menu);
        assertEquals(after.getString(R.string.menu_day), menu.findItem(R.id.menu_night).getTitle());

        after.onOptionsItemSelected(new RoboMenuItem(R.id.menu_night));
        // Pressing it again stores modType 1.
        assertEquals(1, prefs().getInt("modType", 0));
    }

    // Home menu: each entry opens its screen, link, mail or share.
    @Test
    public void menuEntriesOpenTheirScreensAndLinks() {
        HomeActivity home = AppFlow.openHome();
        // screens and types are parallel arrays: each menu id must start the class at the same
        // index.
        int[] screens = {R.id.menu_settings, R.id.menu_notes, R.id.menu_fav, R.id.menu_high, R.id.menu_ads};
        Class<?>[] types = {SettingsActivity.class, NotesActivity.class, KindredThousand.class,
                ConfirmedTherefore.class, SubscriptionActivity.class};
        for (int i = 0; i < screens.length; i++) {
            assertEquals(types[i].getName(), menu(home, screens[i]).getComponent().getClassName());
        }

        // Link entries are checked by their data URI; rate-us points at this package's store page
        // and the others at string resources.
        assertEquals(Uri.parse("market://details?id=bible.study.tools"), menu(home, R.id.menu_rateus).getData());
        assertEquals(Uri.parse(home.getString(R.string.exit_url)), menu(home, R.id.menu_more).getData());
        assertEquals(Uri.parse(home.getString(R.string.store_url)), menu(home, R.id.menu_store).getData());
        assertEquals(Uri.parse(home.getString(R.string.video_url)), menu(home, R.id.menu_video).getData());

        // Share sends plain text ending with this package's details query; feedback is an rfc822
        // mail, and its first EMAIL recipient is checked.
        Intent share = chosen(menu(home, R.id.menu_share));
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=bible.study.tools"));
        Intent mail = chosen(menu(home, R.id.menu_feedback));
        assertEquals("message/rfc822", mail.getType());
        assertEquals("feedback@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    // Home menu: store and video show where their feature is on; the title bar shows the promotion.
    @Test
    public void menuShowsFeaturesAndTitleShowsPromotion() {
        HomeActivity home = AppFlow.openHome();
        RoboMenu menu = new RoboMenu(home);
        home.onCreateOptionsMenu(menu);
        // With the default feature settings, both the store and the video items are visible.
        assertTrue(menu.findItem(R.id.menu_store).isVisible());
        assertTrue(menu.findItem(R.id.menu_video).isVisible());

        assertNull(ShadowDialog.getLatestDialog());
        // The title view sits in the action bar's custom view; no dialog exists before the click
        // and the promotion shows after it.
        home.getSupportActionBar().getCustomView().findViewById(R.id.toolbar_title).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    // Exit dialog: no stays, more opens exit_url and closes, yes closes the app.
    @Test
    public void exitDialogNoStaysMoreOpensExitUrlYesCloses() {
        HomeActivity home = AppFlow.openHome();
        // Back opens the exit dialog; no leaves home open.
        home.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.no).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(home.isFinishing());

        home.onBackPressed();
        // more opens exit_url and finishes home.
        ShadowDialog.getLatestDialog().findViewById(R.id.more).performClick();
        assertEquals(Uri.parse(home.getString(R.string.exit_url)), shadowOf(app).getNextStartedActivity().getData());
        assertTrue(home.isFinishing());

        // A new home is opened because the first one is finishing.
        home = AppFlow.openHome();
        home.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        assertTrue(home.isFinishing());
    }

    // Exit dialog: with the exit ad due, yes shows it (here the own ad), counts it off and closes on return.
    @Test
    public void exitYesShowsExitAdWhenDue() {
        // With both ad networks off, the exit ad that is due is the app's own, which opens
        // exit_url.
        AdSettings.admobEnabled = false;
        AdSettings.facebookEnabled = false;
        prefs().edit().putInt("numRun", 1).commit();
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, launcher(null)).setup();
        home.get().onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        assertEquals(Uri.parse(app.getString(R.string.exit_url)), shadowOf(app).getNextStartedActivity().getData());
        // exits drops to 0 once the ad is shown. Home stays open until the user comes back from
        // the ad, so it finishes only at the resume after the pause.
        assertEquals(0, prefs().getInt("exits", -1));
        assertFalse(home.get().isFinishing());
        home.pause().resume();
        assertTrue(home.get().isFinishing());
    }

    // Provider: each URI answers from BibleDatabase.
    @Test
    public void providerAnswersEveryUri() {
        BibleDatabase database = new BibleDatabase(app);
        database.open();
        // Marks one favourite, one mark and one note on the same verse key, so each of the
        // favourites, notes and highlights URIs returns exactly one row.
        database.toggleFavorite("43003016");
        database.setMark("43003016", 2);
        database.setVerseNote(43003016, "love");

        assertEquals(66, count(BibleProvider.booksUri, null, null));
        assertEquals(39, count(BibleProvider.booksOldUri, null, null));
        assertEquals(27, count(BibleProvider.booksNewUri, null, null));
        // chapsUri receives the book id through the sortOrder argument, 43 giving 21 chapters;
        // versUri receives "2" as selection and "1" as sortOrder and returns 25 rows.
        assertEquals(21, count(BibleProvider.chapsUri, null, "43"));
        assertEquals(25, count(BibleProvider.versUri, "2", "1"));
        assertEquals(1, count(BibleProvider.favsUri, null, null));
        assertEquals(1, count(BibleProvider.notsUri, null, null));
        assertEquals(1, count(BibleProvider.highUri, null, null));
    }

    /**
     * Queries with no projection and no selection args, reads the row count and closes the cursor
     * before returning it.
     */
    private int count(Uri uri, String selection, String sortOrder) {
        Cursor cursor = app.getContentResolver().query(uri, null, selection, null, sortOrder);
        int n = cursor.getCount();
        cursor.close();
        return n;
    }
}
