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

/**
 * A shared instance. Bible links open in CarcassCheereth; all other links go to
 * LinkMovementMethod.
 */
public class BibleLinkMovementMethod extends LinkMovementMethod {
    private static BibleLinkMovementMethod instance;
    private final AppHelper settings = AppHelper.INSTANCE;

    public static BibleLinkMovementMethod getInstance(){
        if(instance == null){
            instance = new BibleLinkMovementMethod();
        }

        return instance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        // This is the application context, which is why FLAG_ACTIVITY_NEW_TASK is added before
        // startActivity below.
        Context context = ProphetsSkilfulness.getAppContext();

        SharedPreferences prefs = settings.getPreferences(context);

        BibleDatabase bibleDatabase = new BibleDatabase(context);

        bibleDatabase.open();

        int action = event.getAction();
        int Book, Chap, Ver, BookForHistory;

        if (action == MotionEvent.ACTION_UP) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Maps the touch into layout space by removing padding and adding scroll, so taps in
            // scrolled text hit the right character offset.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            // When spans overlap, only the first span at the tapped offset is used.
            URLSpan[] link = buffer.getSpans(off, off, URLSpan.class);

            if (link.length != 0) {
                String raw = link[0].getURL();

                // Bible references look like "B...:<book> <chapter>:<verse>[-<verse>]"
                if (raw.startsWith("B")) {
                    // Example: "B:40 5:3-9" gives book 40, chapter 5, verse 3; the verse after "-"
                    // is ignored. A link missing the space or a colon throws here.
                    String[] arrayOfStrings = raw.split(" ");
                    String[] partsOfBook = arrayOfStrings[0].split(":");
                    String[] partsOfVerse = arrayOfStrings[1].split(":");
                    String[] meanOfVerse = partsOfVerse[1].split("-");

                    Chap = Integer.parseInt(partsOfVerse[0]);
                    Ver = Integer.parseInt(meanOfVerse[0]);

                    BookForHistory = Integer.parseInt(partsOfBook[1]);

                    String book = bibleDatabase.getBookName(BookForHistory);
                    String finalBook = settings.formatBookName(book, settings.getLanguage(context));

                    // The name is looked up from the link's number directly, but the number passed
                    // on is mapped through getBookNumber first.
                    Book = bibleDatabase.getBookNumber(Integer.parseInt(partsOfBook[1]));

                    int q = bibleDatabase.getChapterCount(Book);

                    SharedPreferences.Editor ed = prefs.edit();
                    // The chapter is saved under "last" plus the formatted book name, so the key
                    // depends on the current language.
                    ed.putString("last" + finalBook, String.valueOf(Chap));
                    ed.putInt("lastBook", Book);
                    ed.apply();

                    Intent intent = new Intent(context, CarcassCheereth.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("Book", Book);
                    intent.putExtra("Chap", Chap);
                    intent.putExtra("Ver", Ver);
                    intent.putExtra("ChapQuant", q);
                    intent.putExtra("BookName", finalBook);

                    context.startActivity(intent);
                    bibleDatabase.close();

                    return true;
                }
            }
        }

        // Non-Bible links, and every action other than ACTION_UP, fall through to the default
        // handling.
        bibleDatabase.close();
        return super.onTouchEvent(widget, buffer, event);
    }
}
