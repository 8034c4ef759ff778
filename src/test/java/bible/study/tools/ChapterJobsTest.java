/*
 * Robolectric tests for the chapter reader, which is reached from home through the book list and
 * the chapter grid at zero-based positions book-1 and chapter-1. They cover verse rows built by
 * the list adapter, display toggles that store a flag and recreate the screen, font size,
 * navigation by dialog, arrows and swipes, search, speech and commentary links. The EngineTts
 * shadow replaces Robolectric's TextToSpeech shadow for the whole class, so speech is checked
 * through its spoken text list.
 */
package bible.study.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.SearchView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ChapterJobsTest.EngineTts.class)
public class ChapterJobsTest {

    // Read: a chapter opened from home lists its verses with their heading and commentary.
    @Test
    public void readsChapterWithHeadingsAndCommentary() {
        CarcassCheereth chapter = openChapter(1, 1);
        assertEquals("Genesis 1", text(chapter.findViewById(R.id.toolbar_title)));
        assertEquals(32, list(chapter).getAdapter().getCount());
        // Verse 1 sits at adapter position 1, so every row() position in these tests equals the
        // verse number and position 0 is not a verse row.
        View first = row(chapter, 1);
        assertEquals("1", text(first.findViewById(R.id.ver_numero)));
        assertEquals("In the beginning God created the heaven and the earth.",
                text(first.findViewById(R.id.ver_texto)));
        assertEquals("The Creation", text(first.findViewById(R.id.ver_head)));
        assertTrue(text(first.findViewById(R.id.ver_com)).contains("Compare John 1:1"));
        assertEquals(View.VISIBLE, first.findViewById(R.id.ver_com).getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.ver_nota).getVisibility());
        // The heading shows only on a verse that has one; verse 2's heading view is GONE.
        assertEquals(View.GONE, row(chapter, 2).findViewById(R.id.ver_head).getVisibility());
    }

    // Read: the comments and numbers toggles (icon and menu) store their flag and recreate.
    @Test
    public void commentAndNumberTogglesStoreFlagAndRecreate() {
        CarcassCheereth chapter = openChapter(1, 1);
        // Each flag is read with a default of true, so the first toggle stores false and the next
        // one flips it back.
        chapter.findViewById(R.id.comments).performClick();
        // recreated() settles the looper, checks that the old instance was destroyed, and takes
        // the new instance from the same ActivityController.
        chapter = recreated(chapter);
        assertFalse(prefs().getBoolean("showComments", true));
        assertEquals(View.GONE, row(chapter, 1).findViewById(R.id.ver_com).getVisibility());
        chapter.onOptionsItemSelected(new RoboMenuItem(R.id.comen));
        chapter = recreated(chapter);
        assertEquals(View.VISIBLE, row(chapter, 1).findViewById(R.id.ver_com).getVisibility());
        chapter.findViewById(R.id.numbers).performClick();
        chapter = recreated(chapter);
        assertFalse(prefs().getBoolean("showNumbers", true));
        // Hidden numbers use INVISIBLE rather than GONE, so the number column keeps its width.
        assertEquals(View.INVISIBLE, row(chapter, 1).findViewById(R.id.ver_numero).getVisibility());
        chapter.onOptionsItemSelected(new RoboMenuItem(R.id.numbers));
        chapter = recreated(chapter);
        assertEquals(View.VISIBLE, row(chapter, 1).findViewById(R.id.ver_numero).getVisibility());
    }

    // Read: edition notes show their text before "|" and the notes toggle hides them.
    @Test
    public void notesToggleHidesEditionNotes() {
        // Book 43, chapter 3 is John 3.
        CarcassCheereth chapter = openChapter(43, 3);
        assertEquals("Jesus and Nicodemus", text(row(chapter, 1).findViewById(R.id.ver_head)));
        assertEquals("again: or, from above", text(row(chapter, 3).findViewById(R.id.ver_nota)));
        chapter.onOptionsItemSelected(new RoboMenuItem(R.id.note));
        chapter = recreated(chapter);
        assertFalse(prefs().getBoolean("showNotes", true));
        assertEquals(View.GONE, row(chapter, 3).findViewById(R.id.ver_nota).getVisibility());
        chapter.findViewById(R.id.notes).performClick();
        chapter = recreated(chapter);
        assertEquals(View.VISIBLE, row(chapter, 3).findViewById(R.id.ver_nota).getVisibility());
    }

    // Read: the font dialog stores fontSize and the reopened chapter draws with it.
    @Test
    public void fontDialogStoresSizeAndReopensChapter() {
        CarcassCheereth chapter = openChapter(1, 1);
        chapter.findViewById(R.id.text).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((SeekBar) dialog.findViewById(R.id.fontSeek)).setProgress(8);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppFlow.settle();
        assertEquals(20, prefs().getInt("fontSize", 0));
        // Applying the size finishes this chapter and starts a fresh one, which follow() then
        // builds.
        assertTrue(chapter.isFinishing());
        View first = row(AppFlow.follow(CarcassCheereth.class), 1);
        assertEquals(20f, ((TextView) first.findViewById(R.id.ver_texto)).getTextSize(), 0.01f);
        assertEquals(22f, ((TextView) first.findViewById(R.id.ver_numero)).getTextSize(), 0.01f);
        assertEquals(16f, ((TextView) first.findViewById(R.id.ver_com)).getTextSize(), 0.01f);
    }

    // Read: tapping the title opens the chapter dialog, which opens the picked chapter.
    @Test
    public void chapterDialogOpensPickedChapter() {
        CarcassCheereth chapter = openChapter(1, 1);
        chapter.findViewById(R.id.toolbar_title).performClick();
        // Position 2 in the chapter dialog is chapter 3, stored as the string "3" under a key made
        // of "last" and the book name.
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getListView(), 2);
        assertEquals("3", prefs().getString("lastGenesis", null));
        assertEquals("Genesis 3", text(AppFlow.follow(CarcassCheereth.class).findViewById(R.id.toolbar_title)));
    }

    // Read: arrows and left/right swipes open the neighbour chapter; up/down swipes hide/show the menu.
    @Test
    public void arrowsAndSwipesMoveBetweenChapters() {
        CarcassCheereth chapter = openChapter(1, 1);
        // At Genesis 1 the prev arrow carries the gray filter, and tapping it starts nothing.
        assertTrue(greyed(chapter, R.id.prev));
        chapter.findViewById(R.id.prev).performClick();
        assertNull(shadowOf(AppFlow.app()).getNextStartedActivity());
        chapter.findViewById(R.id.next).performClick();
        chapter = AppFlow.follow(CarcassCheereth.class);
        assertEquals("2", prefs().getString("lastGenesis", null));
        assertFalse(greyed(chapter, R.id.prev));
        // dx 150 moves the finger right, which opens the previous chapter (Chap 1); dx -150 opens
        // the next one (Chap 3). Both are in book 1, with ChapQuant 50 checked by started().
        swipe(list(chapter), 150, 0);
        assertEquals(1, started(1, 50).getIntExtra("Chap", 0));
        swipe(list(chapter), -150, 0);
        assertEquals(3, started(1, 50).getIntExtra("Chap", 0));
        // An upward swipe hides menuTop, and the downward swipe below shows it again.
        swipe(list(chapter), 0, -150);
        assertEquals(View.GONE, chapter.findViewById(R.id.menuTop).getVisibility());
        swipe(list(chapter), 0, 150);
        assertEquals(View.VISIBLE, chapter.findViewById(R.id.menuTop).getVisibility());
    }

    // bookTotal: "next" crosses Jude into Revelation, "prev" back; the arrow greys only at Revelation 22.
    @Test
    public void nextAndPrevCrossIntoNeighbourBooks() {
        CarcassCheereth chapter = openChapter(65, 1);
        // The launcher writes bookTotal before home opens, so it is 66 here.
        assertEquals(66, prefs().getInt("bookTotal", 0));
        assertFalse(greyed(chapter, R.id.next));
        chapter.findViewById(R.id.next).performClick();
        chapter = AppFlow.follow(CarcassCheereth.class);
        assertEquals("Revelation 1", text(chapter.findViewById(R.id.toolbar_title)));
        assertEquals("1", prefs().getString("lastRevelation", null));
        chapter.findViewById(R.id.prev).performClick();
        // prev from Revelation 1 starts Jude with ChapQuant 1, as started(65, 1) asserts.
        assertEquals("Jude", started(65, 1).getStringExtra("BookName"));
        chapter.findViewById(R.id.toolbar_title).performClick();
        // Position 21 is Revelation 22, the last chapter of the last book, so next is greyed and
        // starts nothing.
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getListView(), 21);
        chapter = AppFlow.follow(CarcassCheereth.class);
        assertTrue(greyed(chapter, R.id.next));
        chapter.findViewById(R.id.next).performClick();
        assertNull(shadowOf(AppFlow.app()).getNextStartedActivity());
    }

    // Search: two letters filter, one letter and collapsing reload the chapter; speech waits meanwhile.
    @Test
    public void searchFiltersVersesAndBlocksSpeech() {
        CarcassCheereth chapter = openChapter(1, 1);
        // Must run after openChapter so the last TextToSpeech instance is the chapter's engine;
        // calling onInit with SUCCESS by hand is what makes it ready.
        ShadowTextToSpeech tts = readyTts();
        Menu menu = new MenuBuilder(chapter);
        chapter.onCreateOptionsMenu(menu);
        MenuItem search = menu.findItem(R.id.search);
        search.expandActionView();
        SearchView view = (SearchView) search.getActionView();
        view.setQuery("whales", true);
        AppFlow.settle();
        // "whales" leaves 2 rows, and the matching verse is again at position 1.
        assertEquals(2, list(chapter).getAdapter().getCount());
        assertTrue(text(row(chapter, 1).findViewById(R.id.ver_texto)).contains("great whales"));
        chapter.findViewById(R.id.sound).performClick();
        // While a filter is active, the sound icon speaks nothing.
        assertTrue(tts.getSpokenTextList().isEmpty());
        // A one-letter query reloads all 32 rows instead of filtering.
        view.setQuery("w", true);
        AppFlow.settle();
        assertEquals(32, list(chapter).getAdapter().getCount());
        view.setQuery("whales", true);
        AppFlow.settle();
        // Collapsing the search after a filter also restores all rows, after which speech works
        // and starts with the chapter title.
        search.collapseActionView();
        AppFlow.settle();
        assertEquals(32, list(chapter).getAdapter().getCount());
        chapter.findViewById(R.id.sound).performClick();
        assertEquals("Genesis 1", tts.getSpokenTextList().get(0));
    }

    // Listen: sound icon and Listen menu read the chapter, a second tap stops, a verse's Listen reads it.
    @Test
    public void listenReadsChapterAndVerse() {
        CarcassCheereth chapter = openChapter(19, 23);
        ShadowTextToSpeech tts = readyTts();
        chapter.findViewById(R.id.sound).performClick();
        // Seven utterances: the title "Psalms 23" followed by one per verse.
        assertEquals(7, tts.getSpokenTextList().size());
        assertEquals(Arrays.asList("Psalms 23", "The LORD is my shepherd; I shall not want."),
                tts.getSpokenTextList().subList(0, 2));
        chapter.findViewById(R.id.sound).performClick();
        assertTrue(tts.isStopped());
        chapter.onOptionsItemSelected(new RoboMenuItem(R.id.listen));
        // The Listen menu adds another 7 utterances, making 14, because the shadow keeps its list
        // across a stop.
        assertEquals(14, tts.getSpokenTextList().size());
        chapter.onOptionsItemSelected(new RoboMenuItem(R.id.listen));
        assertTrue(tts.isStopped());
        // The context info carries row 4 at position 4 with id 4. The verse Listen then speaks
        // "Psalms 23 4" and that verse's text as utterances 14 and 15.
        final ContextMenu.ContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(row(chapter, 4), 4, 4);
        chapter.onContextItemSelected(new RoboMenuItem(R.id.listen) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return info;
            }
        });
        assertEquals(Arrays.asList("Psalms 23 4", text(row(chapter, 4).findViewById(R.id.ver_texto))),
                tts.getSpokenTextList().subList(14, 16));
    }

    // Links: a tap on link B:43 1:1 opens John 1:1 and stores it (legacy text layout: the link is the buffer);
    // the touches leave no database open.
    @Test
    public void commentaryLinkOpensLinkedChapter() {
        CarcassCheereth chapter = openChapter(1, 1);
        View first = row(chapter, 1);
        // Measuring and laying out the row at 480 px wide gives the TextView a Layout for the
        // movement method to hit-test against.
        first.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.UNSPECIFIED);
        first.layout(0, 0, 480, first.getMeasuredHeight());
        TextView commentary = first.findViewById(R.id.ver_com);
        assertTrue(commentary.getMovementMethod() instanceof BibleLinkMovementMethod);
        Spanned spanned = (Spanned) commentary.getText();
        URLSpan link = spanned.getSpans(0, spanned.length(), URLSpan.class)[0];
        assertEquals("B:43 1:1", link.getURL());
        // The touch point is the top-left corner inside the padding, which is offset 0 of this
        // buffer.
        Spannable touched = (Spannable) spanned.subSequence(spanned.getSpanStart(link), spanned.getSpanEnd(link));
        // Snapshot of the open SQLite databases before the touches; anything left after removeAll
        // was opened by the link handling and not closed.
        List<SQLiteDatabase> open = ReflectionHelpers.callStaticMethod(SQLiteDatabase.class, "getActiveDatabases");
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            commentary.getMovementMethod().onTouchEvent(commentary, touched, MotionEvent.obtain(0, 0,
                    action, commentary.getTotalPaddingLeft(), commentary.getTotalPaddingTop(), 0));
        }
        List<SQLiteDatabase> opened = ReflectionHelpers.callStaticMethod(SQLiteDatabase.class, "getActiveDatabases");
        opened.removeAll(open);
        assertEquals(0, opened.size());
        CarcassCheereth john = AppFlow.follow(CarcassCheereth.class);
        assertEquals("John 1", text(john.findViewById(R.id.toolbar_title)));
        // The "Ver" extra carries verse 1 of the link target, and the same tap stores lastBook 43
        // and lastJohn "1".
        assertEquals(1, john.getIntent().getIntExtra("Ver", 0));
        assertEquals(43, prefs().getInt("lastBook", 0));
        assertEquals("1", prefs().getString("lastJohn", null));
    }

    /** Like the engine service: a null text is refused, and the engine speaks until stopped. */
    @Implements(TextToSpeech.class)
    public static class EngineTts extends ShadowTextToSpeech {
        @Implementation
        @Override
        protected int speak(CharSequence text, int queueMode, Bundle params, String utteranceId) {
            // A null text returns ERROR and is not recorded; any other text goes to the
            // Robolectric shadow's list.
            return text == null ? TextToSpeech.ERROR : super.speak(text, queueMode, params, utteranceId);
        }

        @Implementation
        protected boolean isSpeaking() {
            // The engine counts as busy once any text was queued and until it is stopped, so a
            // second tap finds it speaking.
            return !isStopped() && !getSpokenTextList().isEmpty();
        }
    }

    /**
     * Both list positions are zero-based, so openChapter(43, 3) taps book row 42 and chapter cell
     * 2.
     */
    private static CarcassCheereth openChapter(int book, int chapter) {
        HomeActivity home = AppFlow.openHome();
        tap(home.findViewById(R.id.librosList), book - 1);
        BookActivity books = AppFlow.follow(BookActivity.class);
        tap(books.findViewById(R.id.chaptersGrid), chapter - 1);
        return AppFlow.follow(CarcassCheereth.class);
    }

    private static void tap(AdapterView<?> list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        // Builds the row for the position and fires the item click with the adapter's id, so no
        // layout pass is needed.
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
    }

    private static ShadowTextToSpeech readyTts() {
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return tts;
    }

    private static CarcassCheereth recreated(CarcassCheereth old) {
        AppFlow.settle();
        assertTrue(old.isDestroyed());
        // Robolectric's activity shadow keeps its ActivityController in the private field
        // "controller", and after a recreate that controller's get() returns the new instance.
        ActivityController<?> controller = ReflectionHelpers.getField(shadowOf(old), "controller");
        return (CarcassCheereth) controller.get();
    }

    /**
     * Each call consumes the next started intent. Missing Book or ChapQuant extras read as 0 and
     * fail the assert.
     */
    private static Intent started(int book, int chapterCount) {
        Intent intent = shadowOf(AppFlow.app()).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(book, intent.getIntExtra("Book", 0));
        assertEquals(chapterCount, intent.getIntExtra("ChapQuant", 0));
        return intent;
    }

    /**
     * The gesture is centred on (160, 200): the down event is at the centre minus half the delta
     * and the up event at the centre plus half, so the total travel is (dx, dy) in 20 ms. For dx
     * 150, x goes from 85 to 235.
     */
    private static void swipe(View view, int dx, int dy) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160 - dx / 2f, 200 - dy / 2f, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 160, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 160 + dx / 2f, 200 + dy / 2f, 0));
    }

    private static boolean greyed(Activity screen, int id) {
        int gray = screen.getResources().getColor(R.color.colorGray);
        ImageView arrow = screen.findViewById(id);
        // PorterDuffColorFilter equality compares colour and mode, so this is true only for the
        // exact gray resource drawn with SRC_ATOP.
        return new PorterDuffColorFilter(gray, PorterDuff.Mode.SRC_ATOP).equals(arrow.getColorFilter());
    }

    private static ListView list(Activity screen) {
        return screen.findViewById(android.R.id.list);
    }

    private static View row(Activity screen, int position) {
        ListView list = list(screen);
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View view) {
        // String.valueOf turns a null text into "null" rather than throwing.
        return String.valueOf(((TextView) view).getText());
    }

    private static SharedPreferences prefs() {
        return AppHelper.INSTANCE.getPreferences(AppFlow.app());
    }
}
