/*
 * Checks what can be done to a verse from a chapter and from the favourites, highlights and notes
 * lists: marking, favouriting, copying, sharing, writing notes and opening it as an image.
 * openChapter and openList walk the real screens from home. tap clicks a list row by item id, menu
 * opens a row's ver_menu dialog and picks an item by id, and sheet clicks a button in the latest
 * dialog. settle runs AppFlow.settle, then advances the main looper 400 ms. Results are read
 * straight from the verses table through column, or from the clipboard and the next started
 * activity.
 */
package bible.study.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class VerseActionsTest {

    /**
     * Book 43 times 1,000,000 plus chapter 3 times 1000 plus verse 16 gives 43003016, the _id of
     * John 3:16 in the verses table.
     */
    static final long JOHN_3_16 = 43003016;
    /**
     * Each pair is a colour sheet button id and the colour resource it must store; the mark column
     * keeps the resolved colour int as text.
     */
    static final int[][] COLOURS = {
            {R.id.yellow, R.color.meveningsWhich}, {R.id.gray, R.color.vsepulcherCommandments},
            {R.id.blue, R.color.yapproachWeeping}, {R.id.green, R.color.arighteousnessIsrael},
            {R.id.skyblue, R.color.mgethsemanePrincipal}, {R.id.marineblue, R.color.zwillworshipObedient},
            {R.id.pink, R.color.ebeholdingUnclean}, {R.id.orange, R.color.oalsoDestroy},
            {R.id.violet, R.color.echroniclesMoreover}, {R.id.brown, R.color.fbegottenFifty}};

    @Test // a row tap opens the colour sheet, each colour marks the verse, a tap on a marked row clears it
    public void rowTapHighlightsInEachColourAndClearsAMarkedRow() {
        CarcassCheereth chapter = openChapter(AppFlow.openHome(), 43, 3);
        ListView list = chapter.findViewById(android.R.id.list);
        for (int[] colour : COLOURS) {
            int color = chapter.getColor(colour[1]);
            // Each round marks with one colour, then taps again to clear, so every colour starts
            // from an unmarked row.
            tap(list, JOHN_3_16);
            Dialog sheet = ShadowDialog.getLatestDialog();
            assertTrue(sheet instanceof BottomSheetDialog && sheet.isShowing());
            sheet(colour[0]);
            assertFalse(sheet.isShowing());
            assertEquals(String.valueOf(color), column("mark", JOHN_3_16));
            // Row 16 is verse 16 because the chapter list has one leading row.
            assertEquals(color, background(rowAt(list, 16)));
            tap(list, JOHN_3_16);
            // A cleared mark is stored as "0", and the row returns to colorWhite.
            assertEquals("0", column("mark", JOHN_3_16));
            assertEquals(chapter.getColor(R.color.colorWhite), background(rowAt(list, 16)));
        }
    }

    @Test // the menu and the sheet favourite and unfavourite; the menu marks and clears; WhatsApp only when installed
    public void verseMenuFavouritesMarksAndOffersWhatsAppOnlyWhenInstalled() {
        CarcassCheereth chapter = openChapter(AppFlow.openHome(), 43, 3);
        ListView list = chapter.findViewById(android.R.id.list);
        BibleDatabase db = database();
        // menu with true picks the item; with false it only returns the item, for its title, and
        // dismisses the dialog.
        menu(rowAt(list, 16), R.id.fav, true);
        assertTrue(db.isFavorite("43003016"));
        // Once the verse is a favourite, the same item's title reads fav_del.
        assertEquals(chapter.getString(R.string.fav_del), menu(rowAt(list, 16), R.id.fav, false).getTitle().toString());
        tap(list, JOHN_3_16);
        sheet(R.id.btn_favorites);
        assertFalse(db.isFavorite("43003016"));

        menu(rowAt(list, 16), R.id.mark, true);
        sheet(R.id.green);
        assertEquals(String.valueOf(chapter.getColor(R.color.arighteousnessIsrael)), column("mark", JOHN_3_16));
        // On a marked verse the mark item's title is mark_del, and picking it clears the mark to
        // "0" without a sheet.
        assertEquals(chapter.getString(R.string.mark_del), menu(rowAt(list, 16), R.id.mark, true).getTitle().toString());
        assertEquals("0", column("mark", JOHN_3_16));

        // Without the package installed the whats item is absent, so menu returns null.
        assertNull(menu(rowAt(list, 16), R.id.whats, false));
        shadowOf(chapter.getPackageManager()).installPackage(packageInfo("com.whatsapp"));
        menu(rowAt(list, 16), R.id.whats, true);
        Intent whats = started();
        assertEquals("com.whatsapp", whats.getPackage());
        // The WhatsApp text opens with the reference between asterisks, preceded by a cross sign.
        assertTrue(whats.getStringExtra(Intent.EXTRA_TEXT).startsWith("*\u271d John 3:16*"));
    }

    @Test // copy and share from the menu and the sheet; Facebook share opens the SDK's share screen
    public void verseMenuAndSheetCopyShareAndShareOnFacebook() {
        CarcassCheereth chapter = openChapter(AppFlow.openHome(), 43, 3);
        ListView list = chapter.findViewById(android.R.id.list);
        menu(rowAt(list, 16), R.id.copy, true);
        // Copy from the menu includes a reference header and the quoted text, while copy from the
        // sheet holds the verse text alone.
        assertTrue(clipboard().startsWith("\u271d John 3:16\n\n\"For God so loved"));
        tap(list, JOHN_3_16);
        sheet(R.id.btn_copy);
        assertTrue(clipboard().startsWith("For God so loved"));

        menu(rowAt(list, 16), R.id.share, true);
        // Sharing goes through a chooser; shared() checks the action and unwraps the inner intent.
        assertTrue(shared(started()).getStringExtra(Intent.EXTRA_TEXT).startsWith("\u271d John 3:16"));
        tap(list, JOHN_3_16);
        sheet(R.id.btn_share);
        assertTrue(shared(started()).getStringExtra(Intent.EXTRA_TEXT).contains("For God so loved"));

        shadowOf(AppFlow.app()).grantPermissions(android.Manifest.permission.INTERNET);
        // Both the menu item and the row's share_fb button must start
        // com.facebook.FacebookActivity.
        menu(rowAt(list, 16), R.id.face, true);
        assertEquals("com.facebook.FacebookActivity", started().getComponent().getClassName());
        rowAt(list, 16).findViewById(R.id.share_fb).performClick();
        assertEquals("com.facebook.FacebookActivity", started().getComponent().getClassName());
    }

    @Test // share as image from the menu and the sheet passes the tapped verse and its number, shown or hidden
    public void shareAsImagePassesTheTappedVerse() {
        HomeActivity home = AppFlow.openHome();
        CarcassCheereth chapter = openChapter(home, 43, 3);
        // The second pass runs after the numbers toggle has flipped whether verse numbers are
        // shown and the chapter has been reopened; the same verse data must come through either
        // way.
        for (int pass = 0; pass < 2; pass++) {
            ListView list = chapter.findViewById(android.R.id.list);
            menu(rowAt(list, 16), R.id.share_as_img, true);
            Intent fromMenu = started();
            tap(list, JOHN_3_16);
            sheet(R.id.btn_img);
            // The intent from the menu and the one from the sheet must carry identical extras.
            for (Intent image : new Intent[]{fromMenu, started()}) {
                assertEquals(VerseImageActivity.class.getName(), image.getComponent().getClassName());
                assertTrue(image.getStringExtra("v_text").startsWith("For God so loved"));
                assertEquals("John", image.getStringExtra("b_name"));
                assertEquals(16, image.getIntExtra("v_number", 0));
                assertEquals(3, image.getIntExtra("c_number", 0));
                assertEquals(43, image.getIntExtra("b_id", 0));
            }
            chapter.findViewById(R.id.numbers).performClick();
            chapter = openChapter(home, 43, 3);
        }
    }

    @Test // NoteDialog writes, edits and clears a verse's note with its date; NotesActivity lists it
    public void noteDialogWritesEditsAndClearsTheNote() {
        HomeActivity home = AppFlow.openHome();
        CarcassCheereth chapter = openChapter(home, 43, 3);
        menu(rowAt(chapter.findViewById(android.R.id.list), 16), R.id.note, true);
        saveNote("Love", DialogInterface.BUTTON_POSITIVE);
        assertEquals("Love", column("notas", JOHN_3_16));
        // Saving also stamps a non-empty date.
        assertFalse(column("date", JOHN_3_16).isEmpty());

        NotesActivity notes = openList(home, R.id.menu_notes, NotesActivity.class);
        // Position 1 is the first note, behind the list's leading row at position 0.
        View row = rowAt(notes.findViewById(R.id.versiculosList), 1);
        assertEquals("Love", ((TextView) row.findViewById(R.id.ver_nota)).getText().toString());
        menu(row, R.id.note, true);
        saveNote("Grace", DialogInterface.BUTTON_POSITIVE);
        assertEquals("Grace", column("notas", JOHN_3_16));
        menu(rowAt(notes.findViewById(R.id.versiculosList), 1), R.id.note, true);
        // null leaves the input as it is; the neutral button clears, so both notas and date become
        // empty strings.
        saveNote(null, DialogInterface.BUTTON_NEUTRAL);
        assertEquals("", column("notas", JOHN_3_16));
        assertEquals("", column("date", JOHN_3_16));
    }

    @Test // an empty list shows its message
    public void emptyListsShowTheirMessage() {
        HomeActivity home = AppFlow.openHome();
        // Each list with nothing stored shows its own empty message in a snackbar.
        assertEquals(home.getString(R.string.favorites_empty), snackbar(openList(home, R.id.menu_fav, KindredThousand.class)));
        assertEquals(home.getString(R.string.highlighted_empty), snackbar(openList(home, R.id.menu_high, ConfirmedTherefore.class)));
        assertEquals(home.getString(R.string.notes_empty), snackbar(openList(home, R.id.menu_notes, NotesActivity.class)));
    }

    @Test // the lists show what the chapter stored and a row tap opens that verse
    public void listsShowWhatTheChapterStoredAndOpenTheVerse() {
        HomeActivity home = AppFlow.openHome();
        CarcassCheereth chapter = openChapter(home, 43, 3);
        ListView list = chapter.findViewById(android.R.id.list);
        menu(rowAt(list, 16), R.id.fav, true);
        tap(list, JOHN_3_16);
        sheet(R.id.yellow);
        menu(rowAt(list, 16), R.id.note, true);
        saveNote("Love", DialogInterface.BUTTON_POSITIVE);
        int[] menus = {R.id.menu_fav, R.id.menu_high, R.id.menu_notes};
        // menus and screens are matched by index: favourites, highlights, notes.
        Class<?>[] screens = {KindredThousand.class, ConfirmedTherefore.class, NotesActivity.class};
        for (int i = 0; i < menus.length; i++) {
            Activity screen = openList(home, menus[i], screens[i].asSubclass(Activity.class));
            ListView verses = screen.findViewById(R.id.versiculosList);
            // Two rows: the leading row plus the one verse stored by the chapter.
            assertEquals(2, verses.getCount());
            assertEquals(JOHN_3_16, verses.getItemIdAtPosition(1));
            rowAt(verses, 1).performClick();
            // A row tap starts the chapter with Book, Chap, Ver and BookName for that verse.
            Intent open = started();
            assertEquals(CarcassCheereth.class.getName(), open.getComponent().getClassName());
            assertEquals(43, open.getIntExtra("Book", 0));
            assertEquals(3, open.getIntExtra("Chap", 0));
            assertEquals(16, open.getIntExtra("Ver", 0));
            assertEquals("John", open.getStringExtra("BookName"));
        }
    }

    @Test // each list row's menu shares, notes, favourites and marks the verse
    public void listRowMenusActOnTheVerse() {
        HomeActivity home = AppFlow.openHome();
        BibleDatabase db = database();
        // Seeded straight in the database so John 3:16 is in favourites and notes; WhatsApp is
        // installed so the whats item exists for shareAndNote.
        db.toggleFavorite("43003016");
        db.setVerseNote(43003016, "Love");
        shadowOf(home.getPackageManager()).installPackage(packageInfo("com.whatsapp"));
        String violet = String.valueOf(home.getColor(R.color.echroniclesMoreover));

        NotesActivity notes = openList(home, R.id.menu_notes, NotesActivity.class);
        shareAndNote(notes);
        // The favourite toggles on each pick: off here in notes, back on in highlights, then off
        // again in favourites.
        menu(firstRow(notes), R.id.fav, true);
        assertFalse(db.isFavorite("43003016"));
        menu(firstRow(notes), R.id.mark, true);
        sheet(R.id.violet);
        assertEquals(violet, column("mark", JOHN_3_16));

        ConfirmedTherefore high = openList(home, R.id.menu_high, ConfirmedTherefore.class);
        shareAndNote(high);
        menu(firstRow(high), R.id.fav, true);
        assertTrue(db.isFavorite("43003016"));
        // On a marked verse, the mark item clears to "0" directly, with no colour sheet.
        menu(firstRow(high), R.id.mark, true);
        assertEquals("0", column("mark", JOHN_3_16));

        KindredThousand favs = openList(home, R.id.menu_fav, KindredThousand.class);
        shareAndNote(favs);
        menu(firstRow(favs), R.id.mark, true);
        sheet(R.id.violet);
        assertEquals(violet, column("mark", JOHN_3_16));
        menu(firstRow(favs), R.id.fav, true);
        assertFalse(db.isFavorite("43003016"));
    }

    @Test // in notes and highlights, taking away a brown or violet mark fades the row from that colour
    public void sheetClearingAMarkFadesFromItsOwnColour() {
        HomeActivity home = AppFlow.openHome();
        BibleDatabase db = database();
        db.setVerseNote(43003016, "Love");
        for (int colour : new int[]{R.color.fbegottenFifty, R.color.echroniclesMoreover}) {
            int color = home.getColor(colour);
            // Brown and violet in turn. Right after the click, the row still shows the old colour.
            // Only after 400 ms of looper time does it show the list's base colour: white in
            // notes, colorDarkGray in highlights.
            int button = colour == R.color.fbegottenFifty ? R.id.brown : R.id.violet;
            db.setMark("43003016", color);
            NotesActivity notes = openList(home, R.id.menu_notes, NotesActivity.class);
            View row = rowAt(notes.findViewById(R.id.versiculosList), 1);
            // The sheet is opened directly with the verse id and row position 1, not through a row
            // tap.
            notes.showColorSheet("43003016", 1);
            ShadowDialog.getLatestDialog().findViewById(button).performClick();
            assertEquals(color, background(row));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
            assertEquals(home.getColor(R.color.colorWhite), background(row));

            db.setMark("43003016", color);
            ConfirmedTherefore high = openList(home, R.id.menu_high, ConfirmedTherefore.class);
            row = rowAt(high.findViewById(R.id.versiculosList), 1);
            high.showMarkColorSheet("43003016", 1);
            ShadowDialog.getLatestDialog().findViewById(button).performClick();
            assertEquals(color, background(row));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
            assertEquals(home.getColor(R.color.colorDarkGray), background(row));
        }
    }

    /**
     * Runs copy, share, WhatsApp and note on the first row of any list screen. It needs WhatsApp
     * installed and a note "Love" on John 3:16 beforehand. The note dialog must open prefilled and
     * is dismissed without saving.
     */
    private static void shareAndNote(Activity screen) {
        menu(firstRow(screen), R.id.copy, true);
        assertTrue(clipboard().startsWith("\u271d John 3:16\n\n\"For God so loved"));
        menu(firstRow(screen), R.id.share, true);
        assertTrue(shared(started()).getStringExtra(Intent.EXTRA_TEXT).startsWith("\u271d John 3:16"));
        menu(firstRow(screen), R.id.whats, true);
        assertEquals("com.whatsapp", started().getPackage());
        menu(firstRow(screen), R.id.note, true);
        assertEquals("Love", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.noteInput)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();
    }

    private static View firstRow(Activity screen) {
        return rowAt(screen.findViewById(R.id.versiculosList), 1);
    }

    /**
     * tap matches by item id, so book and chapter are the ids of the rows in librosList and
     * chaptersGrid: 43 and 3 open John 3.
     */
    static CarcassCheereth openChapter(HomeActivity home, int book, int chapter) {
        tap(home.findViewById(R.id.librosList), book);
        BookActivity books = AppFlow.follow(BookActivity.class);
        tap(books.findViewById(R.id.chaptersGrid), chapter);
        return AppFlow.follow(CarcassCheereth.class);
    }

    static <T extends Activity> T openList(HomeActivity home, int menuId, Class<T> type) {
        home.onOptionsItemSelected(new RoboMenuItem(menuId));
        return AppFlow.follow(type);
    }

    /**
     * Scans each position for the item id and clicks the first match, then settles; fails with "no
     * row" plus the id when none matches.
     */
    static void tap(AdapterView<?> list, long id) {
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemIdAtPosition(i) == id) {
                list.performItemClick(rowAt(list, i), i, id);
                settle();
                return;
            }
        }
        throw new AssertionError("no row " + id);
    }

    /**
     * setSelection scrolls the position into view and idle lays it out. getChildAt counts only
     * visible children, so position 16 with first visible position 12 is child 4.
     */
    static View rowAt(AdapterView<?> list, int position) {
        list.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    static MenuItem menu(View row, int itemId, boolean tap) {
        row.findViewById(R.id.ver_menu).performClick();
        // The row menu is a framework AlertDialog whose list items are MenuItem objects.
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = dialog.getListView();
        for (int i = 0; i < items.getCount(); i++) {
            MenuItem item = (MenuItem) items.getItemAtPosition(i);
            if (item.getItemId() == itemId) {
                if (tap) {
                    items.performItemClick(null, i, i);
                    settle();
                } else {
                    dialog.dismiss();
                }
                return item;
            }
        }
        // When the id is not offered, the dialog is dismissed and null is returned.
        dialog.dismiss();
        return null;
    }

    static void sheet(int buttonId) {
        ShadowDialog.getLatestDialog().findViewById(buttonId).performClick();
        settle();
    }

    /**
     * The extra 400 ms lets delayed work such as the row colour fade finish before assertions.
     */
    static void settle() {
        AppFlow.settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /**
     * null text keeps whatever the input already holds; button picks save (positive) or clear
     * (neutral).
     */
    static void saveNote(String text, int button) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        if (text != null) {
            ((EditText) dialog.findViewById(R.id.noteInput)).setText(text);
        }
        dialog.getButton(button).performClick();
        settle();
    }

    static BibleDatabase database() {
        BibleDatabase db = new BibleDatabase(AppFlow.app());
        db.open();
        return db;
    }

    /**
     * The column name is joined into the SQL while the id is bound as a parameter. Fails when no
     * verse has that _id; the database is closed in finally.
     */
    static String column(String name, long id) {
        BibleDatabase db = database();
        try (Cursor cursor = db.getReadableDatabase().rawQuery(
                "SELECT " + name + " FROM verses WHERE _id = ?", new String[]{String.valueOf(id)})) {
            assertTrue(cursor.moveToFirst());
            return cursor.getString(0);
        } finally {
            db.close();
        }
    }

    /**
     * The cast fails if the row background is not a plain colour drawable.
     */
    static int background(View row) {
        return ((ColorDrawable) row.getBackground()).getColor();
    }

    /**
     * Takes the oldest not yet read started activity; fails with "nothing was started" when the
     * queue is empty.
     */
    static Intent started() {
        Intent intent = shadowOf(AppFlow.app()).getNextStartedActivity();
        assertNotNull("nothing was started", intent);
        return intent;
    }

    static Intent shared(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /**
     * Reads the first item of the primary clip; throws NullPointerException if nothing was copied.
     */
    static String clipboard() {
        ClipboardManager clipboard = (ClipboardManager) AppFlow.app().getSystemService(Context.CLIPBOARD_SERVICE);
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    static String snackbar(Activity screen) {
        TextView text = screen.findViewById(R.id.snackbar_text);
        assertNotNull("no message shown", text);
        return text.getText().toString();
    }

    /**
     * A bare PackageInfo with only the package name is enough for the shadow package manager to
     * report the package as installed.
     */
    static android.content.pm.PackageInfo packageInfo(String name) {
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = name;
        return info;
    }
}
