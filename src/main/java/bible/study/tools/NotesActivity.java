/*
 * Shows a list of verse rows loaded from the provider's notsUri through a CursorLoader, with a
 * header title, tap-to-open navigation and a per-row context menu for favorite, note, copy, share,
 * send and color marking. onCreate opens the BibleDatabase, starts loader 112 and installs an
 * adapter whose getView reformats each bound row. onLoadFinished feeds each new cursor to that
 * adapter, and every action that writes through noteDatabase restarts loader 112 so the list
 * reloads. Color marking takes two calls: showColorSheet saves the verse id and list position in
 * preferences, then ohimselfCleansed reads them back when a color in the sheet is clicked.
 */
package bible.study.tools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.Html;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.google.android.material.bottomsheet.BottomSheetDialog;

public class NotesActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Set to this in onCreate and passed to the helper calls and to openVerse.
     */
    public Context context;

    /**
     * The same activity as context, so LoaderManager.getInstance(host).restartLoader reaches the
     * manager that initLoader(this) started.
     */
    private AppCompatActivity host;
    private ListView versesList;
    private SharedPreferences preferences;
    /**
     * Assigned in onCreate; the loader callbacks only ever swap cursors into it.
     */
    private SearchResultsAdapter cursorAdapter;
    /**
     * White overlay with a centered spinner that covers the content view until the first load
     * finishes.
     */
    private RelativeLayout loadingLayout;
    /**
     * These row views are reassigned on every getView call, so they always point at the most
     * recently bound row, not at any particular verse.
     */
    private TextView verseTextView;

    private TextView markView;
    private TextView titleView;
    private TextView bookIdView;
    private String language;

    private BibleDatabase noteDatabase;
    private BottomSheetDialog colorSheet;
    /**
     * Built with this activity at field initialization; the context menu opens it with the row's
     * numeric verse id.
     */
    private NoteDialog notePresenter = new NoteDialog(
            this);
    private final AppHelper helper = AppHelper.INSTANCE;
    private final AnalyticsTracker tracker = AnalyticsTracker.INSTANCE;

    /**
     * Parallel to viewIds: column i is bound into view i by the adapter, so both arrays must keep
     * the same nine entries in the same order, and "_id" must stay for the cursor adapter.
     */
    String[] columnNames = new String[]{"_id", "texto", "numero", "capitulo", "libro", "mark", "bis", "notas", "date"};
    int[] viewIds = new int[]{R.id.ver_id, R.id.ver_texto, R.id.ver_num, R.id.ver_chap, R.id.ver_book, R.id.ver_mark, R.id.ver_bis, R.id.ver_nota, R.id.note_date};
    private TextView bisView;

    /**
     * Derived as pixel size divided by scaledDensity, e.g. 42 px at a scaled density of 2.625
     * gives 16 sp.
     */
    float verseTextSp; // font size sp from view ver_texto
    float bookTextSp; // font size sp from view ver_book

    /**
     * fontSize comes from the "fontSize" preference with default 0, meaning the layout sizes are
     * kept; whiteColor marks an unmarked row and markColor replaces a stored mark of 1.
     */
    int fontSize, whiteColor, markColor;

    private TextView idView;
    private TextView numberView;
    private TextView chapterView;
    private TextView bookView;

    @Override // Loader: onCreateLoader
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The id and args are ignored and the query has no projection, selection or sort, so the
        // provider decides which columns and which order come back; it must supply every name in
        // columnNames.
        return new CursorLoader(this, BibleProvider.notsUri, null, null, null, null);
    }

    @Override // Loader: onLoadFinished
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Método chamado quando os dados do CursorLoader estão prontos
        loadingLayout.setVisibility(View.INVISIBLE);
        // swapCursor rather than changeCursor, because the CursorLoader owns its cursors and
        // closes them itself.
        cursorAdapter.swapCursor(cursor);

        // On an empty result the overlay is still hidden, and a long message is shown in its
        // place.
        if (cursor.getCount() == 0) {
            helper.showMessage(context, findViewById(android.R.id.content),
                    String.valueOf(getResources().getText(R.string.notes_empty)),
                    "LONG");
        }

    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.mountain_destroy, menu);
        MenuItem favItem = menu.findItem(R.id.fav);
        MenuItem markItem = menu.findItem(R.id.mark);
        MenuItem whatsItem = menu.findItem(R.id.whats);
        MenuItem listenItem = menu.findItem(R.id.listen);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        View targetView = info.targetView;
        // Assumes each row root is a RelativeLayout, which the row layout used by the adapter
        // provides.
        RelativeLayout verHolder = (RelativeLayout) targetView;
        TextView id_view = verHolder.findViewById(R.id.ver_id);
        String id = String.valueOf(id_view.getText());

        // The listen entry is hidden on this screen whatever the menu resource says.
        listenItem.setVisible(false);

        // The send entry only appears when the helper reports the target app as installed, which
        // is the only case in which the send branch below can be reached.
        if (helper.isWhatsAppInstalled(context)) {
            whatsItem.setVisible(true);
        } else {
            whatsItem.setVisible(false);
        }

        // Only the removal title is set here; for a non-favorite the title from the menu resource
        // stays.
        if (noteDatabase.isFavorite(id)) {
            favItem.setTitle(getResources().getText(R.string.fav_del));
        }

        // The cast relies on getView having set the background through setBackgroundColor, which
        // yields a ColorDrawable. An exact match with whiteColor means unmarked, so it offers to
        // mark; any other color offers removal.
        int verseBackgroundColor = ((ColorDrawable) verHolder.getBackground()).getColor();
        if (verseBackgroundColor == whiteColor) {
            markItem.setTitle(getResources().getText(R.string.mark));
        } else {
            markItem.setTitle(getResources().getText(R.string.mark_del));
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // obter o botão/linha atual
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // This is a ListView position, which counts the header row as 0. It is saved by
        // showColorSheet and read back in ohimselfCleansed to find the same row view.
        int position = info.position;
        View targetView = info.targetView;

        // obter as views da linha atual
        RelativeLayout verHolder = (RelativeLayout) targetView;
        TextView id_view = verHolder.findViewById(R.id.ver_id);
        TextView num_view = verHolder.findViewById(R.id.ver_num);
        TextView ver_view = verHolder.findViewById(R.id.ver_texto);
        TextView chap_view = verHolder.findViewById(R.id.ver_chap);
        TextView book_view = verHolder.findViewById(R.id.ver_book);
        TextView mark_view = verHolder.findViewById(R.id.ver_mark);

        // obter valores
        String id = String.valueOf(id_view.getText());
        String ver = String.valueOf(num_view.getText());
        String chap_num = String.valueOf(chap_view.getText());
        String texto = String.valueOf(ver_view.getText());
        String book = String.valueOf(book_view.getText());
        String mark = String.valueOf(mark_view.getText());

        // concatenar texto
        String versenum = book + " " + chap_num + ver;
        // Shared by copy, share and send: the reference, the quoted verse, the app title and a
        // closing line built from getPackageName().
        String text = "✝ " + versenum + "\n\n" + "\"" + texto + "\"" + "\n\n" + getResources().getString(R.string.title) + "\n\nhttps://play.google.com/store/apps/details?id=" + getPackageName();

        if (item.getItemId() == R.id.fav) {
            // A true result shows fav_ok and a false one shows fav_ok_del, so the return value is
            // read as the new favorite state.
            if (noteDatabase.toggleFavorite(id)) {
                helper.showMessage(context, findViewById(android.R.id.content),
                        String.valueOf(getResources().getText(R.string.fav_ok)),
                        "SHORT");
            } else {
                helper.showMessage(context, findViewById(android.R.id.content),
                        String.valueOf(getResources().getText(R.string.fav_ok_del)),
                        "SHORT");
            }
            // Reinicie o CursorLoader para atualizar o Cursor
            LoaderManager.getInstance(host).restartLoader(112, null, this);
            return true;
        } else if (item.getItemId() == R.id.note) {
            // parseInt throws NumberFormatException if the ver_id text is not a whole number.
            notePresenter.show(Integer.parseInt(id));
            return true;
        } else if (item.getItemId() == R.id.copy) {
            // The android.text ClipboardManager stores plain text only.
            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            if (clipboard != null) {
                clipboard.setText(text);
                helper.showMessage(context, findViewById(android.R.id.content),
                        String.valueOf(getResources().getText(R.string.copy_ok)),
                        "SHORT");
            }
            return true;
        } else if (item.getItemId() == R.id.share) {
            Intent sharing = new Intent();
            sharing.setAction(Intent.ACTION_SEND);
            sharing.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_text));
            sharing.putExtra(Intent.EXTRA_TEXT, text);
            sharing.setType("text/plain");
            // The chooser lets the user pick any activity that accepts ACTION_SEND with
            // text/plain.
            startActivity(Intent.createChooser(sharing,
                    getResources().getString(R.string.share)));
            return true;
        } else if (item.getItemId() == R.id.whats) {
            Intent sharing = new Intent();
            sharing.setAction(Intent.ACTION_SEND);
            // setPackage limits the intent to that one package, so no chooser is shown.
            sharing.setPackage("com.whatsapp");
            sharing.putExtra(Intent.EXTRA_TEXT, text);
            sharing.setType("text/plain");
            startActivity(sharing);
            return true;
        } else if (item.getItemId() == R.id.mark) {
            int currentColor = ((ColorDrawable) verHolder.getBackground()).getColor();
            // A mark of "0" means unmarked: the color is only chosen later in ohimselfCleansed.
            // Otherwise the mark is reset to 0 and the row fades from its current color to white
            // over 300 ms.
            if (mark.equals("0")) {
                // abrir mais tipos de markset
                showColorSheet(id, position);
            } else {
                // desmarcar
                noteDatabase.setMark(id, 0);
                helper.animateBackground(context, verHolder, currentColor, whiteColor, 300, 0);
                helper.showMessage(context, findViewById(android.R.id.content),
                        String.valueOf(getResources().getText(R.string.mark_ok_del)),
                        "SHORT");
            }
            // Reinicie o CursorLoader para atualizar o Cursor
            LoaderManager.getInstance(host).restartLoader(112, null, this);
            return true;
        }
        // Items not handled here fall through to the activity's default handling.
        return super.onContextItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // set default values
        preferences.edit().putString("ExtraData", "").apply();
    }

    // On click listener for bottom sheet
    public void ohimselfCleansed(View view) {
        String id = preferences.getString("ver_id_color", "1");
        int position = preferences.getInt("ver_position_color", 0);
        // The stored position comes from the context menu and counts the header row as 0, so the
        // first verse is position 1; the helper maps it back to the row view in versesList.
        View verseHolder = helper.getViewByPosition(position, versesList);
        int gray = getResources().getColor(R.color.vsepulcherCommandments);
        int blue = getResources().getColor(R.color.yapproachWeeping);
        int green = getResources().getColor(R.color.arighteousnessIsrael);
        int skyblue = getResources().getColor(R.color.mgethsemanePrincipal);
        int marineblue = getResources().getColor(R.color.zwillworshipObedient);
        int pink = getResources().getColor(R.color.ebeholdingUnclean);
        int yellow = getResources().getColor(R.color.meveningsWhich);
        int orange = getResources().getColor(R.color.oalsoDestroy);
        int violet = getResources().getColor(R.color.echroniclesMoreover);
        int brown = getResources().getColor(R.color.fbegottenFifty);

        // Exactly one of the ten branches below runs for a known button id; an unknown id writes
        // nothing but still reloads the list and closes the sheet.
        int id_view = view.getId();

        if (id_view == R.id.blue) {
            // Each branch has the same form: a true result from setMark fades the row from white
            // to that color and confirms, while false fades it from the color back to white with
            // no message.
            if (noteDatabase.setMark(id, blue)) {
                helper.animateBackground(context, verseHolder, whiteColor, blue, 300, 0);
                helper.showMessage(context, findViewById(android.R.id.content),
                        String.valueOf(getResources().getText(R.string.mark_ok)),
                        "SHORT");
            } else {
                helper.animateBackground(context, verseHolder, blue, whiteColor, 300, 0);
            }
        } else if (id_view == R.id.gray) {
            if (noteDatabase.setMark(id, gray)) {
                helper.animateBackground(context, verseHolder, whiteColor, gray, 300, 0);
                helper.showMessage(context, findViewById(android.R.id.content),
                        String.valueOf(getResources().getText(R.string.mark_ok)),
                        "SHORT");
            } else {
                helper.animateBackground(context, verseHolder, gray, whiteColor, 300, 0);
            }
        } else if (id_view == R.id.green) {
            if (noteDatabase.setMark(id, green)) {
                helper.animateBackground(context, verseHolder, whiteColor, green, 300, 0);
                helper.showMessage(context, findViewById(android.R.id.content),
                        String.valueOf(getResources().getText(R.string.mark_ok)),
                        "SHORT");
            } else {
                helper.animateBackground(context, verseHolder, green, whiteColor, 300, 0);
            }
        } else if (id_view == R.id.marineblue) {
            if (noteDatabase.setMark(id, marineblue)) {
                helper.animateBackground(context, verseHolder, whiteColor, marineblue, 300, 0);
                helper.showMessage(context, findViewById(android.R.id.content),
                        String.valueOf(getResources().getText(R.string.mark_ok)),
                        "SHORT");
            } else {
                helper.animateBackground(context, verseHolder, marineblue, whiteColor, 300, 0);
            }
        } else if (id_view == R.id.brown) {
            if (noteDatabase.setMark(id, brown)) {
                helper.animateBackground(context, verseHolder, whiteColor, brown, 300, 0);
                helper.showMessage(context, findViewById(android.R.id.content),
                        String.valueOf(getResources().getText(R.string.mark_ok)),
                        "SHORT");
            } else {
                helper.animateBackground(context, verseHolder, brown, whiteColor, 300, 0);
            }
        } else if (id_view == R.id.yellow) {
            if (noteDatabase.setMark(id, yellow)) {
                helper.animateBackground(context, verseHolder, whiteColor, yellow, 300, 0);
                helper.showMessage(context, findViewById(android.R.id.content),
                        String.valueOf(getResources().getText(R.string.mark_ok)),
                        "SHORT");
            } else {
                helper.animateBackground(context, verseHolder, yellow, whiteColor, 300, 0);
            }
        } else if (id_view == R.id.pink) {
            if (noteDatabase.setMark(id, pink)) {
                helper.animateBackground(context, verseHolder, whiteColor, pink, 300, 0);
                helper.showMessage(context, findViewById(android.R.id.content),
                        String.valueOf(getResources().getText(R.string.mark_ok)),
                        "SHORT");
            } else {
                helper.animateBackground(context, verseHolder, pink, whiteColor, 300, 0);
            }
        } else if (id_view == R.id.orange) {
            if (noteDatabase.setMark(id, orange)) {
                helper.animateBackground(context, verseHolder, whiteColor, orange, 300, 0);
                helper.showMessage(context, findViewById(android.R.id.content),
                        String.valueOf(getResources().getText(R.string.mark_ok)),
                        "SHORT");
            } else {
                helper.animateBackground(context, verseHolder, orange, whiteColor, 300, 0);
            }
        } else if (id_view == R.id.violet) {
            if (noteDatabase.setMark(id, violet)) {
                helper.animateBackground(context, verseHolder, whiteColor, violet, 300, 0);
                helper.showMessage(context, findViewById(android.R.id.content),
                        String.valueOf(getResources().getText(R.string.mark_ok)),
                        "SHORT");
            } else {
                helper.animateBackground(context, verseHolder, violet, whiteColor, 300, 0);
            }
        } else if (id_view == R.id.skyblue) {
            if (noteDatabase.setMark(id, skyblue)) {
                helper.animateBackground(context, verseHolder, whiteColor, skyblue, 300, 0);
                helper.showMessage(context, findViewById(android.R.id.content),
                        String.valueOf(getResources().getText(R.string.mark_ok)),
                        "SHORT");
            } else {
                helper.animateBackground(context, verseHolder, skyblue, whiteColor, 300, 0);
            }
        }

        // notify changes
        view.setSelected(true);
        // Reload so the row is rebound from the database with the stored color, matching the
        // animation just started.
        LoaderManager.getInstance(host).restartLoader(112, null, this);
        // The sheet reference can be null if ohimselfCleansed runs before any sheet was created.
        if (colorSheet != null) {
            colorSheet.dismiss();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jezebels_tables);

        // Activity context
        context = this;
        // Same object as context, kept in its own field for the loader restarts.
        host = this;

        // Ativar appearance.components
        helper.setupWindow(NotesActivity.this, getWindow());

        // Introdução do actionBar e layout customizado
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);

            // Introdução do layout customizado
            LayoutInflater layoutInflater = LayoutInflater.from(this);
            // Inflated without a parent because the action bar takes it as its custom view.
            View customView = layoutInflater.inflate(R.layout.riches_abiding, null);

            // Adicionar o título no layout customizado
            titleView = customView.findViewById(R.id.toolbar_title);
            // titleView is only found inside this branch, and the title set below relies on it.
            actionBar.setCustomView(customView);
            actionBar.setDisplayShowCustomEnabled(true);
        }

        // Track screen
        if (tracker != null) {
            tracker.logScreenView(this, "Notes");
        }

        // Set title
        titleView.setText(getResources().getString(R.string.notes));

        // Get preferences
        preferences = helper.getPreferences(context);
        language = helper.getLanguage(context);
        // A value of 0 keeps the sizes defined in the row layout.
        fontSize = preferences.getInt("fontSize", 0);

        // Loader - notes metadata
        LoaderManager.getInstance(this).initLoader(112, null, this);

        // Get color from theme
        whiteColor = getResources().getColor(R.color.colorWhite);
        markColor = getResources().getColor(R.color.colorMark);

        // BibleDatabase
        noteDatabase = new BibleDatabase(this);
        noteDatabase.open();

        // ListView
        versesList = findViewById(R.id.versiculosList);

        // Empty view (Progress loading)
        loadingLayout = new RelativeLayout(this);
        loadingLayout.setBackgroundColor(getResources().getColor(R.color.colorWhite));
        ProgressBar progressBar = new ProgressBar(this, null,
                android.R.attr.progressBarStyleLarge);
        progressBar.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        progressBar.setIndeterminate(true);
        // The same ProgressBar is also the list's empty view; it lives inside the overlay, so
        // hiding the overlay hides it too.
        versesList.setEmptyView(progressBar);
        RelativeLayout.LayoutParams alignCenterParams = new RelativeLayout.LayoutParams(
                100, 100);
        alignCenterParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingLayout.addView(progressBar, alignCenterParams);

        // Adiciona o layout de carregamento ao conteúdo da activity
        ViewGroup contentView = findViewById(android.R.id.content);
        contentView.addView(loadingLayout);

        // Main Title
        TextView headerTextView = new TextView(this);
        headerTextView.setText(getResources().getString(R.string.notes));
        // Header text size is 34 sp and its color is the theme's primary color.
        headerTextView.setTextSize(34);
        headerTextView.setTextColor(getResources().getColor(R.color.colorPrimary));
        headerTextView.setPadding(helper.dpToPx(context, 15), helper.dpToPx(context, 15), 0,
                helper.dpToPx(context, 15));
        headerTextView.setGravity(Gravity.START);

        // Default layout params for header text view (Same of list rows)
        AbsListView.LayoutParams listRowParams = (AbsListView.LayoutParams) headerTextView.getLayoutParams();
        if (listRowParams != null) {
            listRowParams.width = AbsListView.LayoutParams.MATCH_PARENT; // Fill parent - Default
            listRowParams.height = AbsListView.LayoutParams.WRAP_CONTENT;
        } else {
            listRowParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT);
        }
        headerTextView.setLayoutParams(listRowParams);

        // set header view
        versesList.addHeaderView(headerTextView, null, false);
        // Starts with a null cursor and flags 0, since the loader supplies each cursor and watches
        // for changes.
        versesList.setAdapter(this.cursorAdapter = new SearchResultsAdapter(

                this, R.layout.princes_allegory, null, columnNames, viewIds, 0) {

            @SuppressLint("SetTextI18n")
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // get item view
                View view = super.getView(position, convertView, parent);
                // get elements
                idView = view.findViewById(R.id.ver_id);
                verseTextView = view.findViewById(R.id.ver_texto);
                numberView = view.findViewById(R.id.ver_num);
                markView = view.findViewById(R.id.ver_mark);
                chapterView = view.findViewById(R.id.ver_chap);
                bookView = view.findViewById(R.id.ver_book);
                bookIdView = view.findViewById(R.id.book_id);
                ImageView versMenu = view.findViewById(R.id.ver_menu);
                bisView = view.findViewById(R.id.ver_bis);

                // get book name
                int bookNumber = Integer.parseInt(bookView.getText().toString());
                String bookAlias = noteDatabase.getBookName(bookNumber);

                // get chapter
                String verseChapter = (chapterView.getText().toString());

                // get texts
                String book_text = helper.formatBookName(bookAlias, language);
                // The verse text also passes through formatBookName with the current language
                // before being rendered as HTML.
                String verse_text = helper.formatBookName(verseTextView.getText().toString(), language);
                String bis_text = String.valueOf(bisView.getText());
                String mark_text = String.valueOf(markView.getText());

                // set texts
                bookIdView.setText(bookView.getText().toString());
                verseTextView.setText(Html.fromHtml(verse_text));
                bookView.setText(book_text);
                // The appended ":" is stripped again by stripNonDigits in the click handler.
                chapterView.setText(verseChapter + ":");

                // Mark "0" gives white, "1" gives markColor, and any other value is used as an
                // ARGB color int; e.g. "-16776961" is 0xFF0000FF, opaque blue.
                int markId = Integer.parseInt(mark_text);
                if (markId == 1) {
                    markId = markColor;
                }

                // set explicit background color or white
                view.setBackgroundColor(mark_text.equals("0") ? whiteColor : markId);

                // set italic style to "bis" lines
                if (bis_text.equals("1")) {
                    verseTextView.setTypeface(null, Typeface.ITALIC);
                } else {
                    verseTextView.setTypeface(null, Typeface.NORMAL);
                }

                // get default font size (sp)
                verseTextSp = verseTextView.getTextSize()
                        / getResources().getDisplayMetrics().scaledDensity;
                bookTextSp = bookView.getTextSize()
                        / getResources().getDisplayMetrics().scaledDensity;

                // set new custom font size
                if (fontSize > 0) {
                    bookView.setTextSize(fontSize + 2);
                    chapterView.setTextSize(fontSize + 2);
                    numberView.setTextSize(fontSize + 2);
                    verseTextView.setTextSize(fontSize);
                }

                // EVENTOS
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // get elements
                        TextView num = view.findViewById(R.id.ver_num);
                        TextView book = view.findViewById(R.id.ver_book);
                        TextView chap = view.findViewById(R.id.ver_chap);
                        TextView bookCodeView = view.findViewById(R.id.book_id);

                        // get texts
                        String bookName = book.getText().toString();
                        // The chapter text "3:" is reduced to "3" before parsing.
                        int chapterId = Integer
                                .parseInt(helper.stripNonDigits(chap.getText().toString()));
                        int bookCode = Integer.parseInt(bookCodeView.getText().toString());
                        int verseId = Integer.parseInt(num.getText().toString());
                        // The book's chapter count is looked up by numeric code and passed on to
                        // openVerse together with the chapter and verse.
                        int bookChapters = noteDatabase.getChapterCount(bookCode);

                        // open book
                        helper.openVerse(context, bookName, chapterId, bookCode, verseId, bookChapters, 0);
                    }
                });
                versMenu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens the same context menu that a long press gives.
                        openContextMenu(view);
                    }
                });
                return view;
            }
        });

        // Não esquecer de adicionar campo "_id" para funcionar o changeObserver & changeListener
        // Adicionar contextmenu cada item
        registerForContextMenu(versesList);
        // Adicionar a ação de click cada item
        versesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // get verse id
            public void onItemClick(AdapterView parent, final View view, int position, long id) {
                // Assumes the row contains a ver_holder view; marks the row as selected and
                // reloads the list.
                RelativeLayout verseHolder = view.findViewById(R.id.ver_holder);
                TextView idView = verseHolder.findViewById(R.id.ver_id);
                // Mark the verse as selected
                view.setSelected(true);
                LoaderManager.getInstance(host).restartLoader(112, null, NotesActivity.this);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the database opened in onCreate, after the framework teardown in super.
        noteDatabase.close();
    }

    @Override // Loader: onLoaderReset
    public void onLoaderReset(Loader<Cursor> loader) {
        // Para o caso do loader ser resetado, removemos a referência aos dados do cursor
        cursorAdapter.swapCursor(null);
    }

    @Override
    public void onBackPressed() {
        // The slide transition is set before super finishes the activity.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Get item selected and deal with it
        if (item.getItemId() == android.R.id.home) {
            // The home button finishes the activity, and the item is still passed to super.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    // Handle sheet for options of marks
    @SuppressLint("InflateParams")
    public void showColorSheet(String id, int position) {
        // set values
        SharedPreferences.Editor editor = preferences.edit();
        // apply() updates the in-memory preferences at once, so ohimselfCleansed sees these values
        // even before they reach disk.
        editor.putString("ver_id_color", id);
        editor.putInt("ver_position_color", position);
        editor.apply();

        // Inflated with no parent, which the lint suppression on this method covers, since the
        // dialog supplies the container.
        View sheet = getLayoutInflater()
                .inflate(R.layout.remembrance_reigned, null);
        // A new sheet is built on each call, and the field is kept so ohimselfCleansed can dismiss it.
        this.colorSheet = new BottomSheetDialog(NotesActivity.this);
        colorSheet.setContentView(sheet);
        colorSheet.show();
    }
}
