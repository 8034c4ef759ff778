/*
 * Turns taps on Bible reference links in a TextView into opening the reading screen at that
 * passage. When the finger lifts, it finds the URLSpan under the touch point and parses the book
 * number, chapter and first verse from its URL. It then looks up the book name, book id and
 * chapter count in BibleDatabase and saves the chapter and book as the last read in preferences.
 * Finally it starts CarcassCheereth with those values as extras. Every other touch goes to
 * LinkMovementMethod's standard handling.
 */
package bible.study.tools;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

public class BibleLinkMovementMethod extends LinkMovementMethod {
    private static BibleLinkMovementMethod instance;
    private final AppHelper helper = AppHelper.INSTANCE;

    /**
     * Returns one lazily created instance, shared by every caller.
     */
    public static BibleLinkMovementMethod getInstance(){
        if(instance == null){
            instance = new BibleLinkMovementMethod();
        }

        return instance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        Context context = ProphetsSkilfulness.getAppContext();

        SharedPreferences prefs = helper.getPreferences(context);

        // A database connection is opened for every touch event and closed on both return paths
        // below.
        BibleDatabase bibleDatabase = new BibleDatabase(context);

        bibleDatabase.open();

        int action = event.getAction();
        int bookId, chapter, verse, linkBookNumber;

        if (action == MotionEvent.ACTION_UP) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Subtracting padding and adding scroll turns view coordinates into layout
            // coordinates, so the offset found is the character actually under the finger even
            // when the text is scrolled.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            URLSpan[] link = buffer.getSpans(off, off, URLSpan.class);

            if (link.length != 0) {
                String raw = link[0].getURL();

                // Bible references look like "B...:<book> <chapter>:<verse>[-<verse>]"
                if (raw.startsWith("B")) {
                    // Example: "B:43 3:16-18" splits into "B:43" and "3:16-18", giving book number
                    // 43, chapter 3 and verse 16; the range end 18 is not used.
                    String[] arrayOfStrings = raw.split(" ");
                    String[] partsOfBook = arrayOfStrings[0].split(":");
                    String[] partsOfVerse = arrayOfStrings[1].split(":");
                    String[] verseRange = partsOfVerse[1].split("-");

                    chapter = Integer.parseInt(partsOfVerse[0]);
                    verse = Integer.parseInt(verseRange[0]);

                    linkBookNumber = Integer.parseInt(partsOfBook[1]);

                    String book = bibleDatabase.getBookName(linkBookNumber);
                    String finalBook = helper.formatBookName(book, helper.getLanguage(context));

                    // The link's number is mapped through getBookNumber to the id used for the
                    // chapter count, the preferences and the intent, while the display name comes
                    // from the raw number.
                    bookId = bibleDatabase.getBookNumber(Integer.parseInt(partsOfBook[1]));

                    int chapterCount = bibleDatabase.getChapterCount(bookId);

                    SharedPreferences.Editor ed = prefs.edit();
                    // The chapter is stored as a string under a key built from the formatted book
                    // name, next to the numeric book id under lastBook.
                    ed.putString("last" + finalBook, String.valueOf(chapter));
                    ed.putInt("lastBook", bookId);
                    ed.apply();

                    Intent intent = new Intent(context, CarcassCheereth.class);
                    // NEW_TASK is required because the activity is started from the application
                    // context rather than from an activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("Book", bookId);
                    intent.putExtra("Chap", chapter);
                    intent.putExtra("Ver", verse);
                    intent.putExtra("ChapQuant", chapterCount);
                    intent.putExtra("BookName", finalBook);

                    context.startActivity(intent);
                    bibleDatabase.close();

                    return true;
                }
            }
        }

        bibleDatabase.close();
        return super.onTouchEvent(widget, buffer, event);
    }
}
