/*
 * Shows the user's favorite verses in a list fed by a CursorLoader with id 112 over
 * BibleProvider.favsUri, and lets each verse be opened, marked with a color, given a note, copied
 * or shared. onCreate builds a header row, a white loading cover and an adapter whose getView
 * turns the raw columns into display text: the book number becomes a name, the chapter becomes
 * "N:" and the mark column becomes a background color. Favorite and mark changes made through the
 * context menu or the color sheet are written to BibleDatabase, and then loader 112 is restarted,
 * so rows are redrawn from stored data rather than patched in place. The color sheet's buttons
 * reach ohimselfCleansed, which finds the target verse from the id and list position that
 * showColorSheet saved in SharedPreferences just before.
 */
package bible.study.tools;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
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

public class KindredThousand extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Sheet opened by showColorSheet and kept so ohimselfCleansed can dismiss it once a color is
     * picked; it stays null until the first sheet is shown, hence the null check there.
     */
    private BottomSheetDialog colorSheet;

    /**
     * Set to this activity in onCreate and used for the helper calls that need a Context,
     * including calls made from inner listeners.
     */
    public Context context;

    /**
     * Built while the activity object is being constructed, before onCreate runs, with this
     * activity passed in; shown by the context menu's note item.
     */
    private NoteDialog noteDialog = new NoteDialog(this);
    private final AnalyticsTracker screenTracker = AnalyticsTracker.INSTANCE;
    private final AppHelper appHelper = AppHelper.INSTANCE;

    /**
     * Created in onCreate with no cursor; it receives each cursor in onLoadFinished and drops it
     * in onLoaderReset.
     */
    private SearchResultsAdapter adapter;
    private ListView listView;

    /**
     * Opened in onCreate from the BiblePreferences file; it also carries the verse id and row
     * position from showColorSheet to ohimselfCleansed.
     */
    private SharedPreferences prefs;
    private String language;

    /**
     * Font size from preferences, where 0 means the row layout's own text sizes are kept.
     */
    private int fontSize;
    private float verseTextSp, bookTextSp;

    /**
     * The same object as this, used as the LoaderManager owner inside anonymous listeners, where
     * this would refer to the listener.
     */
    private AppCompatActivity lifecycleOwner;
    private TextView toolbarTitle;
    /**
     * Reassigned on every getView call, so these point at the last row bound, not at any
     * particular verse.
     */
    private TextView bookView, chapterView, verseNumView, verseIdView, markView, verseText, bookIdView;
    private RelativeLayout loadingOverlay;

    /**
     * whiteColor is the unmarked background and the start or end color of every mark animation;
     * markColor replaces a stored mark of 1.
     */
    private int whiteColor, markColor;

    /**
     * Opened in onCreate and closed in onDestroy; favorites, marks, book names and chapter counts
     * are all read and written through it.
     */
    private BibleDatabase verseStore;

    /**
     * Cursor columns bound by the adapter, each sent to the view id at the same index in
     * targetViewIds (capitulo goes to ver_chap, mark goes to ver_mark), so both arrays must keep
     * the same order and length.
     */
    String[] projection = {"_id", "texto", "numero", "capitulo", "libro", "mark"};
    int[] targetViewIds = new int[]{R.id.ver_id, R.id.ver_texto, R.id.ver_num, R.id.ver_chap, R.id.ver_book, R.id.ver_mark};

    // Click handler for the color buttons of the color sheet.
    public void ohimselfCleansed(View view) {

        // Written by showColorSheet just before the sheet appeared; the defaults "1" and 0 apply
        // only when nothing has been saved.
        String verId = prefs.getString("ver_id_color", "1");
        int verPosition = prefs.getInt("ver_position_color", 0);
        // The position counts the list header too, because it comes unchanged from the context
        // menu's info.position.
        View v = appHelper.getViewByPosition(verPosition, listView);

        int colorGray = getResources().getColor(R.color.vsepulcherCommandments);
        int colorBlue = getResources().getColor(R.color.yapproachWeeping);
        int colorGreen = getResources().getColor(R.color.arighteousnessIsrael);
        int colorSkyBlue = getResources().getColor(R.color.mgethsemanePrincipal);
        int colorMarineBlue = getResources().getColor(R.color.zwillworshipObedient);
        int colorPink = getResources().getColor(R.color.ebeholdingUnclean);
        int colorYellow = getResources().getColor(R.color.meveningsWhich);
        int colorOrange = getResources().getColor(R.color.oalsoDestroy);
        int colorViolet = getResources().getColor(R.color.echroniclesMoreover);
        int colorBrown = getResources().getColor(R.color.fbegottenFifty);

        // Each case follows one pattern: if setMark returns true, the row fades from white to the
        // picked color over 300 ms and a confirmation is shown; otherwise it fades from that color
        // back to white. An id not listed here changes nothing but still reaches the reload and
        // dismiss below.
        switch (view.getId()) {
            case R.id.gray:
                if (verseStore.setMark(verId, colorGray)) {
                    appHelper.animateBackground(context, v, whiteColor, colorGray, 300, 0);
                    appHelper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else
                    appHelper.animateBackground(context, v, colorGray, whiteColor, 300, 0);
                break;
            case R.id.blue:
                if (verseStore.setMark(verId, colorBlue)) {
                    appHelper.animateBackground(context, v, whiteColor, colorBlue, 300, 0);
                    appHelper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else
                    appHelper.animateBackground(context, v, colorBlue, whiteColor, 300, 0);
                break;
            case R.id.green: {
                if (verseStore.setMark(verId, colorGreen)) {
                    appHelper.animateBackground(context, v, whiteColor, colorGreen, 300, 0);
                    appHelper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else
                    appHelper.animateBackground(context, v, colorGreen, whiteColor, 300, 0);
                break;
            }
            case R.id.pink: {
                if (verseStore.setMark(verId, colorPink)) {
                    appHelper.animateBackground(context, v, whiteColor, colorPink, 300, 0);
                    appHelper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else
                    appHelper.animateBackground(context, v, colorPink, whiteColor, 300, 0);
                break;
            }
            case R.id.skyblue: {
                if (verseStore.setMark(verId, colorSkyBlue)) {
                    appHelper.animateBackground(context, v, whiteColor, colorSkyBlue, 300, 0);
                    appHelper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else
                    appHelper.animateBackground(context, v, colorSkyBlue, whiteColor, 300, 0);
                break;
            }
            case R.id.marineblue: {
                if (verseStore.setMark(verId, colorMarineBlue)) {
                    appHelper.animateBackground(context, v, whiteColor, colorMarineBlue, 300, 0);
                    appHelper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else
                    appHelper.animateBackground(context, v, colorMarineBlue, whiteColor, 300, 0);
                break;
            }
            case R.id.yellow: {
                if (verseStore.setMark(verId, colorYellow)) {
                    appHelper.animateBackground(context, v, whiteColor, colorYellow, 300, 0);
                    appHelper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else
                    appHelper.animateBackground(context, v, colorYellow, whiteColor, 300, 0);
                break;
            }
            case R.id.orange: {
                if (verseStore.setMark(verId, colorOrange)) {
                    appHelper.animateBackground(context, v, whiteColor, colorOrange, 300, 0);
                    appHelper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else
                    appHelper.animateBackground(context, v, colorOrange, whiteColor, 300, 0);
                break;
            }

            case R.id.violet: {
                if (verseStore.setMark(verId, colorViolet)) {
                    appHelper.animateBackground(context, v, whiteColor, colorViolet, 300, 0);
                    appHelper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else
                    appHelper.animateBackground(context, v, colorViolet, whiteColor, 300, 0);
                break;
            }
            case R.id.brown: {
                if (verseStore.setMark(verId, colorBrown)) {
                    appHelper.animateBackground(context, v, whiteColor, colorBrown, 300, 0);
                    appHelper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else
                    appHelper.animateBackground(context, v, colorBrown, whiteColor, 300, 0);
                break;
            }
        }

        view.setSelected(true);

        // Reloads the favorites so getView repaints every row from its stored mark, replacing the
        // animated color with the saved one.
        LoaderManager.getInstance(lifecycleOwner).restartLoader(112, null, this);

        // Null only if no sheet has ever been shown.
        if (colorSheet != null) colorSheet.dismiss();

    }

    /**
     * The slide animations are set first so they apply to the close that super.onBackPressed
     * starts.
     */
    @Override
    public void onBackPressed() {
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // targetView is the whole row, whose views getView filled from the cursor; every action
        // below reads the verse from those views rather than from the database.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        final int index = info.position;
        View v = info.targetView;
        RelativeLayout verHolder = (RelativeLayout) v;

        TextView verIdView = verHolder.findViewById(R.id.ver_id);
        TextView verNumView = verHolder.findViewById(R.id.ver_num);
        TextView verTextView = verHolder.findViewById(R.id.ver_texto);
        TextView verChapterView = verHolder.findViewById(R.id.ver_chap);
        TextView verBookView = verHolder.findViewById(R.id.ver_book);
        TextView verMarkView = verHolder.findViewById(R.id.ver_mark);

        String verId = String.valueOf(verIdView.getText());
        String verNum = String.valueOf(verNumView.getText());
        String verChapter = String.valueOf(verChapterView.getText());
        String verText = String.valueOf(verTextView.getText());
        String verBook = String.valueOf(verBookView.getText());
        String verMark = String.valueOf(verMarkView.getText());
        // The chapter text already ends in a colon (added in getView), so a chapter of "3:" and a
        // number of "16" read "3:16" here; the text ends with the app title and a store link built
        // from the package name.
        String share_verse = "✝ " + verBook + " " + verChapter + verNum + "\n\n" + "\"" + verText + "\"" + "\n\n" + getResources().getString(R.string.title) + "\n\n" + "https://play.google.com/store/apps/details?id=" + getPackageName();

        switch (item.getItemId()) {
            case R.id.fav: {
                // toggleFavorite returns true when the verse became a favorite and false when it
                // was removed; the reload that follows then drops removed verses from this list.
                if (verseStore.toggleFavorite(verId))
                    appHelper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.fav_ok)), "SHORT");
                else
                    appHelper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.fav_ok_del)), "SHORT");
                LoaderManager.getInstance(lifecycleOwner).restartLoader(112, null, this);
                return true;
            }
            case R.id.mark: {

                // The cast relies on the row having a plain color background, as set by
                // setBackgroundColor in getView.
                int currentColor = ((ColorDrawable) v.getBackground()).getColor();

                // A mark of "0" means unmarked, so the color sheet opens and ohimselfCleansed does
                // the write later; any other value clears the mark to 0 and fades the row from its
                // current color to white.
                if (verMark.equals("0")) {
                    showColorSheet(verId, index);
                } else {
                    verseStore.setMark(verId, 0);
                    appHelper.animateBackground(context, v, currentColor, whiteColor, 300, 0);
                    appHelper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok_del)), "SHORT");
                }

                // Runs in both branches; when the sheet has only just opened nothing has been
                // stored yet, so this simply redraws the current data.
                LoaderManager.getInstance(lifecycleOwner).restartLoader(112, null, this);

                return true;
            }
            case R.id.note: {
                // verId must be numeric; Integer.parseInt throws otherwise.
                noteDialog.show(Integer.parseInt(verId));
                return true;
            }
            case R.id.copy: {
                // Uses the text-only ClipboardManager; the copied text is the same share_verse
                // that the two share items send.
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    clipboard.setText(share_verse);
                    appHelper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.copy_ok)), "SHORT");
                }
                return true;
            }
            case R.id.share: {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_text));
                shareIntent.putExtra(Intent.EXTRA_TEXT, share_verse);
                shareIntent.setType("text/plain");
                // Wrapped in a chooser titled with R.string.share so the user picks the receiving
                // app.
                startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share)));
                return true;
            }
            case R.id.whats: {
                Intent whatsAppIntent = new Intent();
                whatsAppIntent.setAction(Intent.ACTION_SEND);
                // Bound to a single package; onCreateContextMenu shows this item only when
                // appHelper.isWhatsAppInstalled returned true.
                whatsAppIntent.setPackage("com.whatsapp");
                whatsAppIntent.putExtra(Intent.EXTRA_TEXT, share_verse);
                whatsAppIntent.setType("text/plain");
                startActivity(whatsAppIntent);
                return true;
            }
            default:
                return super.onContextItemSelected(item);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.removed_their);
        context = this;
        lifecycleOwner = this;
        appHelper.setupWindow(this, getWindow());
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            LayoutInflater mInflater = LayoutInflater.from(this);
            // The title bar uses this custom view. toolbarTitle is assigned only inside this
            // branch, so the setText further down expects the action bar to exist.
            View mCustomView = mInflater.inflate(R.layout.riches_abiding, null);
            toolbarTitle = mCustomView.findViewById(R.id.toolbar_title);
            actionBar.setCustomView(mCustomView);
            actionBar.setDisplayShowCustomEnabled(true);
        }

        if (screenTracker != null) screenTracker.logScreenView(this, "Favorites");

        toolbarTitle.setText(getResources().getString(R.string.favorites));

        prefs = getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);
        language = appHelper.getLanguage(context);
        // Returns 0 when the key was never set, and getView then keeps the layout's text sizes.
        fontSize = prefs.getInt("fontSize", 0);

        // Loader 112 is the one every change restarts. onLoadFinished uses loadingOverlay and
        // adapter, which are built further down, so this relies on the result arriving only after
        // onCreate has returned.
        LoaderManager.getInstance(this).initLoader(112, null, this);

        whiteColor = getResources().getColor(R.color.colorWhite);
        markColor = getResources().getColor(R.color.colorMark);

        verseStore = new BibleDatabase(this);
        // Must be open before rows are bound, because getView asks it for book names.
        verseStore.open();

        listView = findViewById(R.id.versiculosList);

        // A white cover with a spinner, added on top of the content and hidden in onLoadFinished.
        loadingOverlay = new RelativeLayout(this);
        loadingOverlay.setBackgroundColor(getResources().getColor(R.color.colorWhite));
        ProgressBar spinner = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
        ViewGroup.LayoutParams spinnerParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        spinner.setLayoutParams(spinnerParams);
        spinner.setIndeterminate(true);
        // The same spinner also serves as the list's empty view.
        listView.setEmptyView(spinner);

        // addView with these params replaces the MATCH_PARENT params set above, so the spinner is
        // 100 by 100 pixels and centered in the cover.
        RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(100, 100);
        rlParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingOverlay.addView(spinner, rlParams);
        ViewGroup decorView = (ViewGroup) findViewById(android.R.id.content);
        decorView.addView(loadingOverlay);

        TextView tv = new TextView(this);
        tv.setText(getResources().getString(R.string.favorites));
        tv.setTextSize(34f);
        tv.setTextColor(getResources().getColor(R.color.colorPrimary));
        tv.setPadding(appHelper.dpToPx(context, 15.0F), appHelper.dpToPx(context, 15.0F), 0, appHelper.dpToPx(context, 15.0F));
        tv.setGravity(Gravity.START);
        // A new TextView has no layout params yet, so the else branch creates AbsListView params,
        // which a list header needs.
        AbsListView.LayoutParams lp = (AbsListView.LayoutParams) tv.getLayoutParams();
        if (lp != null) {
            lp.width = AbsListView.LayoutParams.MATCH_PARENT;
            lp.height = AbsListView.LayoutParams.WRAP_CONTENT;
        } else {
            lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        }
        tv.setLayoutParams(lp);
        // The header is not selectable and takes list position 0, so verse rows begin at position
        // 1 in click and context-menu positions.
        listView.addHeaderView(tv, null, false);

        adapter = new SearchResultsAdapter(this, R.layout.answered_remaineth, null, projection, targetViewIds, 0) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // super.getView fills the row from the cursor through projection and
                // targetViewIds; the lines below then rewrite several of those fields for display.
                View v = super.getView(position, convertView, parent);
                verseIdView = v.findViewById(R.id.ver_id);
                verseText = v.findViewById(R.id.ver_texto);
                verseNumView = v.findViewById(R.id.ver_num);
                markView = v.findViewById(R.id.ver_mark);
                chapterView = v.findViewById(R.id.ver_chap);
                bookView = v.findViewById(R.id.ver_book);
                bookIdView = v.findViewById(R.id.book_id);
                ImageView mMenu = v.findViewById(R.id.ver_menu);
                // At this point ver_book holds the numeric libro column. The number is copied into
                // book_id before ver_book is replaced by the name, so a later click can still read
                // the id.
                int bookId = Integer.parseInt((bookView.getText().toString()));
                String bookName = verseStore.getBookName(bookId);
                String chapName = chapterView.getText().toString();
                String shortName = appHelper.formatBookName(bookName, language);
                // The verse text goes through the same formatter as the book name and is then
                // rendered as HTML.
                String textoVerso = appHelper.formatBookName(verseText.getText().toString(), language);
                String verStatus = String.valueOf(markView.getText());
                bookIdView.setText(bookView.getText().toString());
                verseText.setText(Html.fromHtml(textoVerso));
                bookView.setText(shortName);
                // The chapter is shown as "3:". The click handler reads this text back through
                // appHelper.stripNonDigits, so the two formats must stay in step.
                chapterView.setText(chapName + ":");

                // A mark of 1 stands for the default mark color, any other non-zero mark is a color itself.
                int verseMark = Integer.parseInt(verStatus);
                verseMark = (verseMark == 1) ? markColor : verseMark;
                // The test is on the text, so only the exact string "0" counts as unmarked; a
                // stored 1 has already become markColor, and any other value is used as the color
                // itself.
                v.setBackgroundColor(verStatus.equals("0") ? whiteColor : verseMark);
                verseTextSp = verseText.getTextSize() / getResources().getDisplayMetrics().scaledDensity;
                bookTextSp = bookView.getTextSize() / getResources().getDisplayMetrics().scaledDensity;

                // Example: a fontSize of 16 gives the book, chapter and verse number 18 sp and the
                // verse text 16 sp; a fontSize of 0 leaves the layout sizes.
                if (fontSize > 0) {
                    bookView.setTextSize(fontSize + 2);
                    chapterView.setTextSize(fontSize + 2);
                    verseNumView.setTextSize(fontSize + 2);
                    verseText.setTextSize(fontSize);
                }

                // The listener is set again on each bind and reads the row's own views when
                // clicked, not the outer fields, which may point at another row by then.
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TextView verseNumView = v.findViewById(R.id.ver_num);
                        TextView bookView = v.findViewById(R.id.ver_book);
                        TextView chapterView = v.findViewById(R.id.ver_chap);
                        TextView bookIdView = v.findViewById(R.id.book_id);

                        String bookName = bookView.getText().toString();
                        // The chapter text looks like "3:", so the colon is stripped before it is
                        // parsed.
                        int chapName = Integer.parseInt(appHelper.stripNonDigits(chapterView.getText().toString()));
                        int bookId = Integer.parseInt(bookIdView.getText().toString());
                        int verseId = Integer.parseInt(verseNumView.getText().toString());
                        // The book's chapter count is passed along with book, chapter and verse so
                        // the reader opens at that verse.
                        int totalChapters = verseStore.getChapterCount(bookId);
                        appHelper.openVerse(context, bookName, chapName, bookId, verseId, totalChapters, 0);

                    }
                });

                // Lets the row's menu icon bring up the context menu that onCreateContextMenu
                // builds.
                mMenu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openContextMenu(v);
                    }
                });

                return v;
            }
        };

        listView.setAdapter(adapter);
        // Registers the list so a long press on a row builds the menu in onCreateContextMenu.
        registerForContextMenu(listView);

        listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, View view, final int position, long id) {

                RelativeLayout verse_holder = (RelativeLayout) view.findViewById(R.id.ver_holder);
                TextView holder_id = (TextView) verse_holder.findViewById(R.id.ver_id);
                view.setSelected(true);
                LoaderManager.getInstance(lifecycleOwner).restartLoader(112, null, KindredThousand.this);
            }
        });


    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.mountain_destroy, menu);

        MenuItem fav = menu.findItem(R.id.fav);
        MenuItem mark = menu.findItem(R.id.mark);
        MenuItem whats = menu.findItem(R.id.whats);
        MenuItem play = menu.findItem(R.id.listen);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        RelativeLayout verHolder = (RelativeLayout) info.targetView;
        TextView verIdView = verHolder.findViewById(R.id.ver_id);
        String verId = String.valueOf(verIdView.getText());

        // The listen item is never offered on this screen.
        play.setVisible(false);

        if (appHelper.isWhatsAppInstalled(context))
            whats.setVisible(true);
        else
            whats.setVisible(false);

        // A verse that is not a favorite keeps the default title from the menu resource.
        if (verseStore.isFavorite(verId))
            fav.setTitle(getResources().getText(R.string.fav_del));

        // The mark title depends on the row's current color: white offers to mark, and any other
        // color offers to remove the mark, in step with the mark branch of onContextItemSelected.
        int verseBackgroundColor = ((ColorDrawable) verHolder.getBackground()).getColor();

        mark.setTitle(verseBackgroundColor == whiteColor ? getResources().getText(R.string.mark) : getResources().getText(R.string.mark_del));

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the database opened in onCreate.
        verseStore.close();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The up arrow closes the screen, and the item is still passed on to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        prefs.edit().putString("ExtraData", "").apply();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // Projection, selection and sort order are all null, so the provider decides what the
        // favorites URI returns, while the adapter reads only the columns named in projection.
        Uri mUri = BibleProvider.favsUri;
        return new CursorLoader(this, mUri, null, null, null, null);
    }


    /**
     * Saves the target verse in preferences because the sheet's buttons call ohimselfCleansed with
     * only the tapped button. Each call builds a new sheet and replaces the previous reference.
     */
    public void showColorSheet(String verid, int ver_position) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("ver_id_color", verid);
        edit.putInt("ver_position_color", ver_position);
        edit.apply();
        View vSheet = getLayoutInflater().inflate(R.layout.remembrance_reigned, null);
        colorSheet = new BottomSheetDialog(this);
        colorSheet.setContentView(vSheet);
        colorSheet.show();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Hides the cover on every load, including reloads where it is already hidden.
        loadingOverlay.setVisibility(View.INVISIBLE);
        adapter.swapCursor(cursor);
        // Removing the last favorite also ends up here after the reload, so this long message can
        // appear right after an unfavorite.
        if (cursor.getCount() == 0)
            appHelper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.favorites_empty)), "LONG");
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Clears the adapter's cursor so it no longer reads a cursor the loader is releasing.
        adapter.swapCursor(null);
    }
}
