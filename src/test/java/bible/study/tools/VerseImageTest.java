/*
 * Robolectric tests for the verse image screen. Each test reaches the screen either from a
 * chapter, through fromChapter, or from home with a random verse. Clicks on the screen are checked
 * through the intent that started() returns next, and shares through VerseActionsTest.shared. The
 * random-verse tests cannot know the verse in advance, so assertShowsAStoredVerse compares the
 * shown text against the app's own database.
 */
package bible.study.tools;

import static bible.study.tools.VerseActionsTest.menu;
import static bible.study.tools.VerseActionsTest.packageInfo;
import static bible.study.tools.VerseActionsTest.rowAt;
import static bible.study.tools.VerseActionsTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class VerseImageTest {

    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    @Test // share as image shows the tapped verse, its reference and the package; the ad chain ends in the web banner;
    // the verse's line boxes sit under its text, inside the padding
    public void shareAsImageShowsTheVerseAndTheWebBanner() {
        VerseImageActivity image = fromChapter();
        assertEquals("\"For God so loved the world, that he gave his only begotten Son, that whosoever believeth in him"
                + " should not perish, but have everlasting life.\"", text(image, R.id.verseTitle));
        LineBackgroundTextView title = image.findViewById(R.id.verseTitle);
        // Fixed padding and an exact 480 px width make the layout predictable, so the first line's
        // position can be compared against the first rectangle drawn on the canvas.
        title.setPadding(30, 20, 30, 20);
        title.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        title.layout(0, 0, 480, title.getMeasuredHeight());
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, title.getHeight(), Bitmap.Config.ARGB_8888));
        title.draw(canvas);
        ShadowCanvas.RectPaintHistoryEvent box = shadowOf(canvas).getDrawnRect(0);
        assertEquals(title.getTotalPaddingTop(), box.top, 0);
        // The line box starts 10 px left of the text. For example, with left padding 30 and the
        // first line starting at 0, box.left must be exactly 20, since the delta is 0.
        assertEquals(title.getTotalPaddingLeft() + (int) title.getLayout().getLineLeft(0) - 10, box.left, 0);
        assertEquals("John 3:16", text(image, R.id.verseNumber));
        assertEquals("bible.study.tools", text(image, R.id.pkgName));
        WebView banner = image.findViewById(R.id.iframe_view);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(image.getString(R.string.server_url) + "a/bible.study.tools.banner.html",
                shadowOf(banner).getLastLoadedUrl());
    }

    @Test // without extras a random verse shows; Reload opens another; Back goes home when no referrer came
    public void randomVerseReloadsAndGoesHomeOnBack() {
        AppFlow.openHome();
        // This starts with the "Random" extra and no verse, so the image screen that follows home
        // has no verse extras and picks one itself.
        Robolectric.buildActivity(ShemaiahFormerly.class, new Intent().putExtra("ExtraData", "Random")).setup();
        AppFlow.follow(HomeActivity.class);
        VerseImageActivity image = AppFlow.follow(VerseImageActivity.class);
        assertShowsAStoredVerse(image);

        image.findViewById(R.id.btn_reload).performClick();
        // Reload finishes this screen and starts a fresh one with no extras, which picks another
        // stored verse rather than reusing this one.
        assertTrue(image.isFinishing());
        Intent reload = started();
        assertNull(reload.getExtras());
        assertShowsAStoredVerse(Robolectric.buildActivity(VerseImageActivity.class, reload).setup().get());

        image.onBackPressed();
        Intent home = started();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // Masking the flags checks only the clear-top bit, so any other flags on the intent do not
        // affect the result.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test // the title and the image go home; Reload keeps the verse on other backgrounds; Back returns to the chapter
    public void titleAndImageGoHomeReloadChangesBackgroundAndBackReturnsToTheChapter() {
        VerseImageActivity image = fromChapter();
        // Both the title and the image must start HomeActivity, so the loop runs the same check
        // for each view.
        for (int id : new int[]{R.id.bibleName, R.id.imgVerse}) {
            image.findViewById(id).performClick();
            assertEquals(HomeActivity.class.getName(), started().getComponent().getClassName());
        }
        List<Integer> set = Arrays.asList(R.drawable.gradient_bg, R.drawable.verse_bg_green,
                R.drawable.verse_bg_maroon, R.drawable.verse_bg_brown);
        Set<Integer> backgrounds = new HashSet<>();
        // Each reload must keep verse 16 and carry one of the four background drawables. A new
        // screen is built only the first time each background appears, which keeps the number of
        // activities built to at most four.
        for (int i = 0; i < 10; i++) {
            image.findViewById(R.id.btn_reload).performClick();
            Intent reload = started();
            assertEquals(16, reload.getIntExtra("v_number", 0));
            assertTrue(set.contains(reload.getIntExtra("imgBg", 0)));
            if (backgrounds.add(reload.getIntExtra("imgBg", 0))) {
                VerseImageActivity shown = Robolectric.buildActivity(VerseImageActivity.class, reload).setup().get();
                assertTrue(shown.findViewById(R.id.verseImg).getBackground() instanceof BitmapDrawable);
            }
        }
        // Ten reloads must show at least two different backgrounds, so a reload that always reused
        // the current background fails here.
        assertTrue(backgrounds.size() > 1);
        image.onBackPressed();
        // Opened from a chapter, Back starts no activity, which leaves the chapter underneath on
        // screen.
        assertNull(shadowOf(AppFlow.app()).getNextStartedActivity());
    }

    @Test // with storage allowed, each button saves the image and shares it to its app
    public void shareButtonsSaveTheImageAndShareIt() {
        VerseImageActivity image = fromChapter();
        // Granting storage permission first means every click saves and shares at once, with no
        // dialog.
        shadowOf(AppFlow.app()).grantPermissions(WRITE);
        // Each pair holds a button's resource name and the package its share must target. The
        // plain share button expects no package.
        String[][] buttons = {{"btn_share", null}, {"btn_face", "com.facebook.katana"},
                {"btn_whats", "com.whatsapp"}, {"btn_ig", "com.instagram.android"}};
        for (String[] button : buttons) {
            if (button[1] != null) {
                // Installing the target app's package before the click lets that button resolve to
                // it.
                shadowOf(image.getPackageManager()).installPackage(packageInfo(button[1]));
            }
            // The id is looked up by its resource name so that the table above can stay a list of
            // strings.
            image.findViewById(image.getResources().getIdentifier(button[0], "id", image.getPackageName())).performClick();
            Intent share = shared();
            assertEquals(button[1], share.getPackage());
            assertTrue(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).toString().startsWith("content://media/"));
        }
    }

    @Test // without storage permission the screen asks with the rationale, and a refusal still shares the image
    public void shareWithoutPermissionAsksWithRationaleThenShares() {
        VerseImageActivity image = fromChapter();
        // Because the rationale is due, the click shows an explanation dialog instead of starting
        // anything.
        shadowOf(AppFlow.app().getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, true);
        image.findViewById(R.id.btn_share).performClick();
        AppFlow.settle();
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(image.getString(R.string.no_permission), message.getText().toString());
        assertNull(shadowOf(AppFlow.app()).getNextStartedActivity());

        // A denial is delivered straight to the result callback. The share must still happen, now
        // through the app's file provider instead of the media store.
        image.onRequestPermissionsResult(12, new String[]{WRITE}, new int[]{PackageManager.PERMISSION_DENIED});
        Uri stream = shared().getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("bible.study.tools.fileprovider", stream.getAuthority());
    }

    /**
     * This opens John 3:16 by choosing book 43, chapter 3 and row 16, then picks "share as image"
     * from that row's menu.
     */
    private static VerseImageActivity fromChapter() {
        CarcassCheereth chapter = VerseActionsTest.openChapter(AppFlow.openHome(), 43, 3);
        menu(rowAt(chapter.findViewById(android.R.id.list), 16), R.id.share_as_img, true);
        return AppFlow.follow(VerseImageActivity.class);
    }

    private static Intent shared() {
        return VerseActionsTest.shared(started());
    }

    private static String text(VerseImageActivity image, int id) {
        return ((TextView) image.findViewById(id)).getText().toString();
    }

    private static void assertShowsAStoredVerse(VerseImageActivity image) {
        String reference = text(image, R.id.verseNumber);
        int colon = reference.lastIndexOf(':');
        // The reference splits at its last colon and the last space before it. "John 3:16" gives a
        // colon at 6 and a space at 4, so the book is "John", the chapter "3" and the verse "16".
        // Book names that contain spaces still split correctly.
        int space = reference.lastIndexOf(' ', colon);
        BibleDatabase db = VerseActionsTest.database();
        try (Cursor cursor = db.getReadableDatabase().rawQuery("SELECT v.texto FROM verses v JOIN books b"
                        + " ON b._id = v.libro WHERE b.nombre = ? AND v.capitulo = ? AND v.numero = ?",
                new String[]{reference.substring(0, space), reference.substring(space + 1, colon),
                        reference.substring(colon + 1)})) {
            // The reference is the failure message, so a verse that isn't stored names itself.
            assertTrue(reference, cursor.moveToFirst());
            assertEquals("\"" + cursor.getString(0) + "\"", text(image, R.id.verseTitle));
        } finally {
            // The database is closed in finally, so a failed assertion still releases it.
            db.close();
        }
    }
}
