package bible.study.tools;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * SQLite over the sample Bible bundled in assets/bible.sql. The database file is built from that
 * script on first open. Callers call open() before any query.
 */
public class BibleDatabase extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "bible.db";
    private static final int DATABASE_VERSION = 1;
    private static final String SCRIPT = "bible.sql";
    private static final String VERSE_COLUMNS =
            "_id, libro, capitulo, numero, texto, mark, bis, notas, date";
    private static final String LIST_COLUMNS = "_id, texto, numero, capitulo, libro, mark";

    private final Context context;
    private SQLiteDatabase db;

    public BibleDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // A statement ends on a line ending with ";". Comment lines start with "--".
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                context.getAssets().open(SCRIPT), StandardCharsets.UTF_8))) {
            StringBuilder statement = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("--")) {
                    continue;
                }
                statement.append(line).append('\n');
                if (line.endsWith(";")) {
                    db.execSQL(statement.toString());
                    statement.setLength(0);
                }
            }
        } catch (IOException e) {
            throw new SQLException("Cannot read " + SCRIPT, e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only version 1 exists.
    }

    // One helper at a time, so the loaders and the main thread do not both build a new file.
    public void open() {
        synchronized (BibleDatabase.class) {
            db = getWritableDatabase();
        }
    }

    // Books whose _id lies in from..to, both included.
    public Cursor getBooks(int from, int to) {
        return db.rawQuery("SELECT _id, nombre FROM books WHERE _id BETWEEN ? AND ? ORDER BY _id",
                new String[]{String.valueOf(from), String.valueOf(to)});
    }

    // One row per chapter of the book: _id and capitulo are both the chapter number.
    public Cursor getChapters(int book) {
        String id = String.valueOf(book);
        return db.rawQuery("WITH RECURSIVE chapters(n) AS (SELECT 1 UNION ALL SELECT n + 1"
                        + " FROM chapters WHERE n < (SELECT capitulos FROM books WHERE _id = ?))"
                        + " SELECT n AS _id, n AS capitulo FROM chapters"
                        + " WHERE n <= (SELECT capitulos FROM books WHERE _id = ?)",
                new String[]{id, id});
    }

    public Cursor getVerses(int book, int chapter) {
        return db.rawQuery("SELECT " + VERSE_COLUMNS + " FROM verses"
                        + " WHERE libro = ? AND capitulo = ? ORDER BY numero",
                new String[]{String.valueOf(book), String.valueOf(chapter)});
    }

    // Verses of the chapter whose text contains the query.
    public Cursor searchVerses(int book, int chapter, String text) {
        return db.rawQuery("SELECT " + VERSE_COLUMNS + " FROM verses"
                        + " WHERE libro = ? AND capitulo = ? AND texto LIKE ? ORDER BY numero",
                new String[]{String.valueOf(book), String.valueOf(chapter), "%" + text + "%"});
    }

    public Cursor getFavorites() {
        return db.rawQuery("SELECT " + LIST_COLUMNS + " FROM verses"
                + " WHERE _id IN (SELECT verse FROM favorites)"
                + " ORDER BY libro, capitulo, numero", null);
    }

    // Verses carrying a user note, latest first.
    public Cursor getNotes() {
        return db.rawQuery("SELECT " + VERSE_COLUMNS + " FROM verses"
                + " WHERE notas IS NOT NULL AND notas != '' ORDER BY date DESC", null);
    }

    public Cursor getHighlights() {
        return db.rawQuery("SELECT " + LIST_COLUMNS + " FROM verses"
                + " WHERE mark != 0 ORDER BY libro, capitulo, numero", null);
    }

    public String getBookName(int id) {
        return queryString("SELECT nombre FROM books WHERE _id = ?", String.valueOf(id));
    }

    // Book id for an index of the headings/commentary tables (the book number of a link).
    public int getBookNumber(int index) {
        return queryInt("SELECT _id FROM books WHERE numero = ?", String.valueOf(index));
    }

    // Index of the headings/commentary tables for a book id.
    public int getBookIndex(int id) {
        return queryInt("SELECT numero FROM books WHERE _id = ?", String.valueOf(id));
    }

    public int getChapterCount(int book) {
        return queryInt("SELECT capitulos FROM books WHERE _id = ?", String.valueOf(book));
    }

    // Highest book id, stored by the app as "bookTotal".
    public int getBookCount() {
        return queryInt("SELECT MAX(_id) FROM books");
    }

    public String getHeader(int bookIndex, int chapter, int verse) {
        return queryString("SELECT texto FROM headings WHERE libro = ? AND capitulo = ? AND numero = ?",
                String.valueOf(bookIndex), String.valueOf(chapter), String.valueOf(verse));
    }

    public String getCommentary(int bookIndex, int chapter, int verse) {
        return queryString("SELECT texto FROM commentaries WHERE libro = ? AND capitulo = ? AND numero = ?",
                String.valueOf(bookIndex), String.valueOf(chapter), String.valueOf(verse));
    }

    // Edition note, "text" or "text|extra".
    public String getNote(int bookIndex, int chapter, int verse) {
        return queryString("SELECT texto FROM notes WHERE libro = ? AND capitulo = ? AND numero = ?",
                String.valueOf(bookIndex), String.valueOf(chapter), String.valueOf(verse));
    }

    /**
     * Stores the colour in mark and returns true. A verse that already has this colour, or a
     * colour of 0, is cleared to 0 and false is returned.
     */
    public boolean setMark(String id, int color) {
        int current = queryInt("SELECT mark FROM verses WHERE _id = ?", id);
        boolean marked = color != 0 && current != color;
        ContentValues values = new ContentValues();
        values.put("mark", marked ? color : 0);
        db.update("verses", values, "_id = ?", new String[]{id});
        return marked;
    }

    // Returns true when the verse became a favourite, false when it was removed.
    public boolean toggleFavorite(String id) {
        if (isFavorite(id)) {
            db.delete("favorites", "verse = ?", new String[]{id});
            return false;
        }
        ContentValues values = new ContentValues();
        values.put("verse", id);
        db.insert("favorites", null, values);
        return true;
    }

    public boolean isFavorite(String id) {
        return queryInt("SELECT COUNT(*) FROM favorites WHERE verse = ?", id) > 0;
    }

    public String getVerseNote(int verseId) {
        return queryString("SELECT notas FROM verses WHERE _id = ?", String.valueOf(verseId));
    }

    // Stores the note with its date; an empty note clears both.
    public void setVerseNote(int verseId, String note) {
        ContentValues values = new ContentValues();
        if (note == null || note.trim().isEmpty()) {
            values.put("notas", "");
            values.put("date", "");
        } else {
            values.put("notas", note);
            values.put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date()));
        }
        db.update("verses", values, "_id = ?", new String[]{String.valueOf(verseId)});
    }

    // A random verse as [numero, libro, capitulo, book name, texto]; empty when there is none.
    public ArrayList<String> getRandomVerse() {
        ArrayList<String> verse = new ArrayList<>();
        Cursor cursor = db.rawQuery("SELECT v.numero, v.libro, v.capitulo, b.nombre, v.texto"
                + " FROM verses v JOIN books b ON b._id = v.libro ORDER BY RANDOM() LIMIT 1", null);
        try {
            if (cursor.moveToFirst()) {
                for (int i = 0; i < 5; i++) {
                    verse.add(cursor.getString(i));
                }
            }
        } finally {
            cursor.close();
        }
        return verse;
    }

    // First column of the first row, or null.
    private String queryString(String sql, String... args) {
        Cursor cursor = db.rawQuery(sql, args);
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    // First column of the first row, or 0.
    private int queryInt(String sql, String... args) {
        Cursor cursor = db.rawQuery(sql, args);
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }
}
