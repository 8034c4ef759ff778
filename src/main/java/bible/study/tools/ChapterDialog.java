package bible.study.tools;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

/**
 * Lists the chapters of a book; picking one opens it in CarcassCheereth.
 */
public class ChapterDialog {

    private final Activity activity;

    // Built with the activity before its onCreate, so nothing is read here.
    public ChapterDialog(Activity activity) {
        this.activity = activity;
    }

    public void show(final int bookId, final int chapterCount, final String bookName) {
        String[] chapters = new String[chapterCount];
        for (int i = 0; i < chapterCount; i++) {
            chapters[i] = bookName + " " + (i + 1);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.popupRationaleStyle);
        builder.setTitle(bookName);
        builder.setItems(chapters, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int chapter = which + 1;

                // The same key CarcassCheereth keeps the last chapter read under.
                AppHelper.INSTANCE.getPreferences(activity).edit()
                        .putString("last" + bookName, String.valueOf(chapter)).apply();

                Intent intent = new Intent(activity, CarcassCheereth.class);
                intent.putExtra("Book", bookId);
                intent.putExtra("Chap", chapter);
                intent.putExtra("ChapQuant", chapterCount);
                intent.putExtra("BookName", bookName);
                activity.startActivity(intent);
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.show();
    }
}
