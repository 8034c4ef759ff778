/*
 * Shows the chapters of one book as a grid and opens the tapped chapter in CarcassCheereth. The
 * book id and name arrive as the "Book" and "BookName" extras. A CursorLoader fetches the chapter
 * rows and the adapter shows them, while each tap reads its row from the adapter's cursor. The
 * "last" + bookName preference links the two paths: a tap writes it, and onLoadFinished reads it
 * back to check the last chapter read.
 */
package bible.study.tools;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

/**
 * The chapters of one book in a grid. Tapping a chapter opens it in CarcassCheereth.
 */
public class BookActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    private final AppHelper helper = AppHelper.INSTANCE;
    private final AnalyticsTracker tracker = AnalyticsTracker.INSTANCE;
    private SharedPreferences preferences;
    private SimpleCursorAdapter adapter;
    private GridView chaptersGrid;
    private int bookId;
    private String bookName;

    @Override
    @SuppressLint("InflateParams")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_book);

        helper.setupWindow(this, getWindow());

        // Without extras, bookId stays 0 and bookName stays null, and both the loader and the
        // preference key then use those values.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            bookId = extras.getInt("Book");
            bookName = extras.getString("BookName");
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            View customView = LayoutInflater.from(this).inflate(R.layout.riches_abiding, null);
            TextView titleView = customView.findViewById(R.id.toolbar_title);
            titleView.setText(bookName);
            actionBar.setCustomView(customView);
            actionBar.setDisplayShowCustomEnabled(true);
        }

        if (tracker != null) {
            tracker.logScreenView(this, "Book");
        }

        preferences = helper.getPreferences(this);

        // Both views show the chapter number: the first is the grid row's id view.
        adapter = new SimpleCursorAdapter(this, R.layout.tossed_raising, null,
                new String[]{"capitulo", "capitulo"},
                new int[]{R.id.geleventhTherefore, R.id.libro_name}, 0);

        chaptersGrid = findViewById(R.id.chaptersGrid);
        chaptersGrid.setAdapter(adapter);

        chaptersGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's cursor is null until the loader delivers, so a tap before that, or
                // on a position the cursor lacks, does nothing.
                Cursor cursor = adapter.getCursor();
                if (cursor == null || !cursor.moveToPosition(position)) {
                    return;
                }
                int chapter = cursor.getInt(cursor.getColumnIndexOrThrow("capitulo"));

                // The same key CarcassCheereth keeps the last chapter read under.
                preferences.edit().putString("last" + bookName, String.valueOf(chapter)).apply();

                Intent intent = new Intent(BookActivity.this, CarcassCheereth.class);
                intent.putExtra("Book", bookId);
                intent.putExtra("Chap", chapter);
                // The row count is the number of chapters, passed on so the reader knows how many
                // chapters the book has.
                intent.putExtra("ChapQuant", cursor.getCount());
                intent.putExtra("BookName", bookName);
                startActivity(intent);
            }
        });

        // Loader id 112 is the one NoteDialog restarts after a note change, on activities that
        // implement these callbacks.
        LoaderManager.getInstance(this).initLoader(112, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // BibleProvider reads the book id from the sort order.
        return new CursorLoader(this, BibleProvider.chapsUri, null, null, null, String.valueOf(bookId));
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        adapter.swapCursor(data);

        // Mark the last chapter read in this book.
        int lastChapter = Integer.parseInt(preferences.getString("last" + bookName, "0"));
        // The stored chapter maps to grid position chapter minus one, which assumes row i holds
        // chapter i + 1. For chapter 3, position 2 is checked and scrolled to. A value of 0
        // (nothing stored) or one beyond the row count is skipped.
        if (lastChapter > 0 && lastChapter <= data.getCount()) {
            chaptersGrid.setItemChecked(lastChapter - 1, true);
            chaptersGrid.setSelection(lastChapter - 1);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the cursor so the adapter no longer reads it after the loader releases it.
        adapter.swapCursor(null);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up just finishes, which returns to whichever screen opened this one.
        finish();
        return true;
    }
}
