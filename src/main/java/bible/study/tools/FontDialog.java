package bible.study.tools;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

/**
 * Picks the verse text size (12 to 30 sp), stores it as "fontSize" and reopens the chapter so it
 * shows the new size.
 */
public class FontDialog {

    private static final int MIN_SIZE = 12;
    private static final int MAX_SIZE = 30;
    private static final int DEFAULT_SIZE = 18;

    private final Activity activity;

    // Built with the activity before its onCreate, so nothing is read here.
    public FontDialog(Activity activity) {
        this.activity = activity;
    }

    @SuppressLint("InflateParams")
    public void show(final int verseNumber, final int bookId, final int chapterNumber,
                     final int chapterCount, final String bookName, final int dailyFlag) {
        final SharedPreferences prefs = AppHelper.INSTANCE.getPreferences(activity);

        // 0 means the layout's sizes; the picker then starts from the default.
        int current = prefs.getInt("fontSize", 0);
        if (current < MIN_SIZE || current > MAX_SIZE) {
            current = DEFAULT_SIZE;
        }

        View layout = LayoutInflater.from(activity).inflate(R.layout.dialog_font, null);
        final TextView preview = layout.findViewById(R.id.fontPreview);
        final SeekBar seekBar = layout.findViewById(R.id.fontSeek);
        seekBar.setMax(MAX_SIZE - MIN_SIZE);
        seekBar.setProgress(current - MIN_SIZE);
        preview.setTextSize(current);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                preview.setTextSize(MIN_SIZE + progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.popupRationaleStyle);
        builder.setTitle(R.string.font_title);
        builder.setView(layout);
        builder.setPositiveButton(R.string.dialog_save, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                prefs.edit().putInt("fontSize", MIN_SIZE + seekBar.getProgress()).apply();

                // The chapter reads fontSize in onCreate, so it opens again at the same place.
                AppHelper.INSTANCE.openVerse(activity, bookName, chapterNumber, bookId, verseNumber, chapterCount,
                        dailyFlag);
                activity.finish();
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.show();
    }
}
