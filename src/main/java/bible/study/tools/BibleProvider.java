/*
 * Serves read-only cursors from BibleDatabase for content URIs under the bible.study.tools
 * authority. A static UriMatcher turns each path into an integer code, and query opens the
 * database and then switches on that code to pick a getter. Insert, update, delete and getType do
 * nothing and always return 0 or null.
 */
package bible.study.tools;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

public class BibleProvider extends ContentProvider {

    /**
     * Each public URI must match a path registered with uriMatcher below, otherwise query returns
     * null for it.
     */
    public static final Uri booksUri = Uri.parse("content://bible.study.tools/books");
    public static final Uri chapsUri = Uri.parse("content://bible.study.tools/chaps");
    public static final Uri versUri = Uri.parse("content://bible.study.tools/vers");
    public static final Uri favsUri = Uri.parse("content://bible.study.tools/favs");
    public static final Uri notsUri = Uri.parse("content://bible.study.tools/nots");
    public static final Uri highUri = Uri.parse("content://bible.study.tools/high");
    public static final Uri booksOldUri = Uri.parse("content://bible.study.tools/books_old");
    public static final Uri booksNewUri = Uri.parse("content://bible.study.tools/books_new");
    private static final UriMatcher uriMatcher;
    /**
     * Static and public, so each query overwrites it for every provider instance and caller.
     */
    public static int lastBookNumber;

    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("bible.study.tools", "books", 1);
        uriMatcher.addURI("bible.study.tools", "chaps", 2);
        uriMatcher.addURI("bible.study.tools", "vers", 3);
        uriMatcher.addURI("bible.study.tools", "favs", 4);
        uriMatcher.addURI("bible.study.tools", "nots", 5);
        // The codes need not follow path order; query's switch only needs each path to keep the
        // same number.
        uriMatcher.addURI("bible.study.tools", "high", 8);
        uriMatcher.addURI("bible.study.tools", "books_old", 6);
        uriMatcher.addURI("bible.study.tools", "books_new", 7);
    }

    BibleDatabase database;

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        database = new BibleDatabase(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int type = uriMatcher.match(uri);
        // Parsed on every query before dispatch, so a non-numeric resource value throws
        // NumberFormatException even for URIs that never use it.
        lastBookNumber = Integer.parseInt(ProphetsSkilfulness.getAppContext().getString(R.string.last_nt_book));
        database.open();
        switch (type) {
            case 1:
                return database.getBooks(0, 100);
            case 2:
                // The sortOrder argument is parsed as the integer to look up; a null or
                // non-numeric value throws instead of returning a cursor.
                return database.getChapters(Integer.valueOf(sortOrder));
            case 3:
                return database.getVerses(Integer.valueOf(sortOrder), Integer.valueOf(selection));
            case 4:
                return database.getFavorites();
            case 5:
                return database.getNotes();
            case 6:
                // The two ranges split at lastBookNumber: with a value of 39, books_old asks for 0
                // to 39 and books_new for 40 to 100.
                return database.getBooks(0, lastBookNumber);
            case 7:
                return database.getBooks(lastBookNumber + 1, 100);
            case 8:
                return database.getHighlights();
        }
        // Reached for unrecognised URIs, after the database has already been opened.
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
