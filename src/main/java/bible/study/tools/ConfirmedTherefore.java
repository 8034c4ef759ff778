/*
 * Shows the verses the user has highlighted. They come from BibleProvider.highUri through a
 * CursorLoader with id 112 and feed a SearchResultsAdapter, whose getView turns raw cursor columns
 * into display text. A full-screen loading overlay covers the list until onLoadFinished hides it.
 * Tapping a row opens the verse, and a context menu can favourite, copy, share, add a note or
 * change the row's mark; a new mark is picked in a bottom-sheet colour picker whose swatches call
 * ohimselfCleansed. Favourite and mark changes go through the BibleDatabase opened in onCreate,
 * then restart loader 112 so the list is requeried.
 */
package bible.study.tools;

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

import androidx.appcompat.app.AppCompatActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * The activity is its own loader callback, so ConfirmedTherefore.this is what every restartLoader
 * call passes back.
 */
public class ConfirmedTherefore extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {
	/**
	 * Current sizes in sp, found in getView by dividing the pixel text size by scaledDensity: for
	 * example 42 px at scaledDensity 3.0 gives 14 sp.
	 */
	private float verseTextSize, bookTextSize;
	/**
	 * Read from preferences with 0 as the default, and 0 leaves the layout's own text sizes alone.
	 */
	private int fontSize;
	private String translation;
	private final AppHelper appHelper = AppHelper.INSTANCE;
	private ListView versesList;
	/**
	 * Parallel arrays: cursor column projection[i] is bound into the view columnViewIds[i], so
	 * both must keep the same length and order.
	 */
	String[] projection;
	int[] columnViewIds;
	/**
	 * These row views are reassigned on every getView call, so they point at whichever row was
	 * bound last; the click handlers look up views from their own row instead.
	 */
	private TextView verseIdView;
	private TextView verseTextView;
	private TextView verseNumView;
	private TextView markView;
	private TextView bookIdView;
	private TextView bookView;
	private TextView chapterView;
	private SearchResultsAdapter versesAdapter;
	private RelativeLayout loadingContainer;
	private BottomSheetDialog colorSheet;
	private TextView toolbarTitle;
	/**
	 * plainColor is the unmarked row background, used both as the fade target when a mark is
	 * cleared and to decide the mark menu title.
	 */
	private int plainColor, markColor;
	private SharedPreferences prefs;
	private NoteDialog noteOpener = new NoteDialog(this);
	/**
	 * Set to this in onCreate and used only to obtain the LoaderManager.
	 */
	private AppCompatActivity loaderOwner;
	private final AnalyticsTracker tracker = AnalyticsTracker.INSTANCE;
	private BibleDatabase highlightStore;
	public Context context;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wheels_manner);
		context = this;
		loaderOwner = this;
		appHelper.setupWindow(this, getWindow());

		androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowHomeEnabled(true);
			actionBar.setDisplayShowTitleEnabled(false);
			LayoutInflater inflater = LayoutInflater.from(this);
			final View customView = inflater.inflate(R.layout.riches_abiding, null);
			toolbarTitle = customView.findViewById(R.id.toolbar_title);
			actionBar.setCustomView(customView);
			actionBar.setDisplayShowCustomEnabled(true);
		}

		if (tracker != null) tracker.logScreenView(this, "Highlighted");

		toolbarTitle.setText(getResources().getString(R.string.highlighted));

		// Holds the fontSize setting and the verse id and position handed from showMarkColorSheet
		// to ohimselfCleansed.
		prefs = getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);

		translation = appHelper.getLanguage(context);

		fontSize = prefs.getInt("fontSize", 0);

		// Loader results arrive through onLoadFinished after onCreate has returned, so the adapter
		// and the database opened below exist by then.
		LoaderManager.getInstance(this).initLoader(112, null, this);

		plainColor = getResources().getColor(R.color.colorDarkGray);
		markColor = getResources().getColor(R.color.colorMark);

		highlightStore = new BibleDatabase(this);
		highlightStore.open();

		versesList = (ListView) findViewById(R.id.versiculosList);

		// A white overlay with a 100 by 100 centred spinner, placed over the whole content area
		// and hidden once the first load finishes.
		loadingContainer = new RelativeLayout(this);
		loadingContainer.setBackgroundColor(getResources().getColor(R.color.colorWhite));
		ProgressBar progress = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
		progress.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		progress.setIndeterminate(true);
		// The same spinner is also the list's empty view, shown whenever the adapter has no rows.
		versesList.setEmptyView(progress);

		RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(100, 100);
		progressParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		loadingContainer.addView(progress, progressParams);

		ViewGroup rootView = (ViewGroup) findViewById(android.R.id.content);
		rootView.addView(loadingContainer);

		TextView titleView = new TextView(this);
		titleView.setText(getResources().getString(R.string.highlighted));
		titleView.setTextSize(34);
		titleView.setTextColor(getResources().getColor(R.color.colorPrimary));
		titleView.setPadding(appHelper.dpToPx(context, 15),
				appHelper.dpToPx(context, 15),
				0,
				appHelper.dpToPx(context, 15));
		titleView.setGravity(Gravity.START);

		// A freshly created TextView normally has no layout params yet, so the else branch builds
		// the AbsListView.LayoutParams a ListView header needs.
		AbsListView.LayoutParams titleParams = (AbsListView.LayoutParams) titleView.getLayoutParams();
		if (titleParams != null) {
			titleParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
			titleParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		}else{titleParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);}

		titleView.setLayoutParams(titleParams);

		// Passing false makes the header unselectable, and it takes list position 0, so row
		// positions from the list are one higher than cursor positions.
		versesList.addHeaderView(titleView, null, false);
		
		
		projection = new String[] { "_id", "texto", "numero",	"capitulo",	"libro", "mark" };
		columnViewIds = new int[] { R.id.ver_id, R.id.ver_texto, R.id.ver_num, R.id.ver_chap, R.id.ver_book, R.id.ver_mark };

		versesAdapter = new SearchResultsAdapter(
				context,
				R.layout.answered_remaineth,
				null,
				projection,
				columnViewIds,
				0) {
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				// The superclass copies each projection column into its view, so at this point
				// ver_book holds the numeric "libro" value and ver_mark the raw mark.
				View itemView = super.getView(position, convertView, parent);
				verseIdView = (TextView) itemView.findViewById(R.id.ver_id);
				verseTextView = (TextView) itemView.findViewById(R.id.ver_texto);
				verseNumView = (TextView) itemView.findViewById(R.id.ver_num);
				markView = (TextView) itemView.findViewById(R.id.ver_mark);
				chapterView = (TextView) itemView.findViewById(R.id.ver_chap);
				bookView = (TextView) itemView.findViewById(R.id.ver_book);
				bookIdView = (TextView) itemView.findViewById(R.id.book_id);
				ImageView itemMenu = (ImageView) itemView.findViewById(R.id.ver_menu);

				int bookId = Integer.parseInt(bookView.getText().toString());
				String bookName = highlightStore.getBookName(bookId);
				String chapterNum = chapterView.getText().toString();
				String localizedBook = appHelper.formatBookName(bookName, translation);
				// The verse text goes through the same formatting as book names and is then
				// rendered as HTML.
				String localizedText = appHelper.formatBookName(verseTextView.getText().toString(), translation);
				String mark = String.valueOf(markView.getText());

				bookIdView.setText(bookView.getText().toString());
				verseTextView.setText(Html.fromHtml(localizedText));

				// A mark of 0 means unmarked and 1 means the default mark colour. Any other value
				// is used directly as a colour int, as stored by ohimselfCleansed.
				int highlightColor = Integer.parseInt(mark);

				if (highlightColor == 1) {
					highlightColor = markColor;
				} else {
					highlightColor = Integer.parseInt(mark);
				}
				bookView.setTypeface(Typeface.DEFAULT);
				// Marked rows get a solid block prefix coloured with the mark, e.g. mark 1 draws
				// it in markColor; the click handler strips this prefix and the share text swaps
				// it for a cross.
				if ( ! mark.equals("0") ) {
					bookView.setText(appHelper.colorize("\u2588 " + localizedBook, "\u2588", highlightColor));
				}else{
					bookView.setText(localizedBook);
				}

				// The trailing colon lets the share text read "3:" + "16" as "3:16". The click
				// handler uses stripNonDigits to get the digits back.
				chapterView.setText(chapterNum + ":");

				// Both values are only stored in fields here.
				verseTextSize = verseTextView.getTextSize() / getResources().getDisplayMetrics().scaledDensity;
				bookTextSize = bookView.getTextSize() / getResources().getDisplayMetrics().scaledDensity;

				// The labels are drawn two sizes larger than the verse text, e.g. fontSize 16
				// gives 18 sp for book, chapter and verse number and 16 sp for the verse.
				if (fontSize > 0) {
					bookView.setTextSize(fontSize + 2);
					chapterView.setTextSize(fontSize + 2);
					verseNumView.setTextSize(fontSize + 2);
					verseTextView.setTextSize(fontSize);
				}

				// The listener reads from the clicked view rather than the shared fields, so it
				// always sees its own row.
				itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    	TextView verseNumView = (TextView) view.findViewById(R.id.ver_num);
                    	TextView bookView = (TextView) view.findViewById(R.id.ver_book);
                    	TextView chapterView = (TextView) view.findViewById(R.id.ver_chap);
                    	TextView bookIdView = (TextView) view.findViewById(R.id.book_id);
						String bookName = String.valueOf(bookView.getText());

						String chapterNumber = chapterView.getText().toString();
						// Turns the displayed "3:" back into "3" before parsing.
						chapterNumber = appHelper.stripNonDigits(chapterNumber);
						int chapter = Integer.parseInt(chapterNumber);

						int bookId = Integer.parseInt(String.valueOf(bookIdView.getText()));
						int verNumInt = Integer.parseInt(verseNumView.getText().toString());
						// The chapter count for the book is looked up and passed to openVerse with
						// the book, chapter and verse; the final 0 is passed as is.
						int totalChapters = highlightStore.getChapterCount(bookId);

						// Removing the block prefix recovers the plain book name from a marked
						// row.
						appHelper.openVerse(context, bookName.replace("\u2588 ", ""), chapter, bookId, verNumInt, totalChapters, 0);
                    }
                });

				itemMenu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the activity's context menu anchored on the row's menu icon.
                        openContextMenu(v);
                    }
                });

				return itemView;
			}
		};

		versesList.setAdapter(versesAdapter);

		// A long press on any row opens the menu built in onCreateContextMenu.
		registerForContextMenu(versesList);

		versesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				RelativeLayout holder = (RelativeLayout) view.findViewById(R.id.ver_holder);
				TextView verseIdView = (TextView) holder.findViewById(R.id.ver_id);
				view.setSelected(true);
				// A row tap only marks the row selected and requeries the list.
				LoaderManager.getInstance(loaderOwner).restartLoader(112, null, ConfirmedTherefore.this);
			}
		});
	}

	@Override
	public void onBackPressed() {
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		super.onBackPressed();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.mountain_destroy, menu);
		MenuItem fav = menu.findItem(R.id.fav);
		MenuItem mark = menu.findItem(R.id.mark);
		MenuItem whats = menu.findItem(R.id.whats);
		MenuItem listen = menu.findItem(R.id.listen);
		// For list rows the menu info is an AdapterContextMenuInfo, and targetView is the row,
		// whose root is a RelativeLayout.
		AdapterView.AdapterContextMenuInfo contextMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
		RelativeLayout row = (RelativeLayout) contextMenuInfo.targetView;
		TextView idView = (TextView) row.findViewById(R.id.ver_id);
		String id = String.valueOf(idView.getText());
		// The listen item is always hidden on this screen, and the WhatsApp item appears only when
		// that app is installed.
		listen.setVisible(false);
		// checks, if WhatsApp app is installed
		if(appHelper.isWhatsAppInstalled(context)){
			whats.setVisible(true);
		} else {
			whats.setVisible(false);
		}
		// The favourite title switches to the removal wording only for verses already marked
		// favourite; otherwise the menu resource's title stays.
		if ( highlightStore.isFavorite(id) ) {
			fav.setTitle(getResources().getText(R.string.fav_del));
		}

		// The row background must be a ColorDrawable; a background equal to plainColor counts as
		// unmarked and offers marking, any other colour offers removal.
		int verseBackgroundColor = ((ColorDrawable) row.getBackground()).getColor();
		if ( verseBackgroundColor == plainColor ) {
			mark.setTitle(getResources().getText(R.string.mark));
		} else {
			mark.setTitle(getResources().getText(R.string.mark_del));
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// This list position counts the header, and it is what showMarkColorSheet stores for
		// ohimselfCleansed to find the row again.
		int itemPosition = info.position;
		final RelativeLayout rView = (RelativeLayout) info.targetView;
		TextView verIdView = rView.findViewById(R.id.ver_id);
		TextView verNumView = rView.findViewById(R.id.ver_num);
		TextView verTextView = rView.findViewById(R.id.ver_texto);
		TextView verChapterView = (TextView) rView.findViewById(R.id.ver_chap);
		TextView verBookView = (TextView) rView.findViewById(R.id.ver_book);
		TextView markView = (TextView) rView.findViewById(R.id.ver_mark);

		String verid = String.valueOf(verIdView.getText());
		final String vernum = String.valueOf(verNumView.getText());
		String vercap = String.valueOf(verChapterView.getText());
		String vertext = String.valueOf(verTextView.getText());
		String verbook = String.valueOf(verBookView.getText());
		// ver_mark still holds the raw stored mark, because getView never rewrites that view, so
		// "0" reliably means unmarked.
		String markId = String.valueOf(markView.getText());
		
		// Example: book text "█ John", chapter "3:" and verse "16" start the text as "✝ John
		// 3:16", followed by the quoted verse, the app title and a store page link built from the
		// package name.
		final String textShare = verbook.replace("\u2588", "\u271d") + " " + vercap + vernum + "\n\n" + "\"" + vertext + "\"" + "\n\n" + getResources().getString(R.string.title) + "\n\n" + "https://play.google.com/store/apps/details?id="+this.getPackageName();

		ClipboardManager clipboard;
		Intent sendIntent;
		
		switch (item.getItemId()) {
		case R.id.fav:
			// toggleFavorite returns true when the verse is now a favourite, choosing between the
			// added and removed messages.
			if (highlightStore.toggleFavorite(verid)) {
				appHelper.showMessage(this.context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.fav_ok)), "SHORT");
			} else {
				appHelper.showMessage(this.context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.fav_ok_del)), "SHORT");
			}
			// Requeried so the list and the next menu reflect the new favourite state.
			LoaderManager.getInstance(loaderOwner).restartLoader(112, null, ConfirmedTherefore.this);
			return true;
		case R.id.copy:
			// This is the older text-only ClipboardManager, so the share text is copied as a plain
			// string.
			clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			if (clipboard != null) {
				clipboard.setText(textShare);
				appHelper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.copy_ok)), "SHORT");
			}
			return true;
		case R.id.share:
			sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_text));
			sendIntent.putExtra(Intent.EXTRA_TEXT, textShare);
			sendIntent.setType("text/plain");
			startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.share)));
			return true;
		case R.id.whats:
			sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			// Sends straight to the WhatsApp package without a chooser; the menu only shows this
			// item when that app is installed.
			sendIntent.setPackage("com.whatsapp");
			sendIntent.putExtra(Intent.EXTRA_TEXT, textShare);
			sendIntent.setType("text/plain");
			startActivity(sendIntent);
			return true;
		case R.id.note:
			// The verse id text is parsed as an int for the note dialog.
			noteOpener.show(Integer.parseInt(verid));
			return true;
		case R.id.mark:
			// The row's current background is where the fade back to plainColor starts.
			int currentColor = ((ColorDrawable) rView.getBackground()).getColor();
			if ( markId.equals("0")) {
				showMarkColorSheet(verid, itemPosition);
			} else {
				// Writing mark 0 clears the highlight, and the row fades back to plainColor over
				// 300 ms.
				highlightStore.setMark(verid, 0);
				appHelper.animateBackground(context, rView, currentColor, plainColor, 300, 0);
				appHelper.showMessage(this.context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok_del)), "SHORT");
			}
			// This also runs when the picker has only just been opened. ohimselfCleansed repeats it
			// after a colour is chosen.
			LoaderManager.getInstance(loaderOwner).restartLoader(112, null, ConfirmedTherefore.this);
			return true;

		default:
			return super.onContextItemSelected(item);
		}
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // After finish the case falls through to default, so the superclass still receives
                // the home item.
                finish();
            default:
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
		// The "ExtraData" preference is reset to an empty string every time this screen resumes.
		prefs.edit().putString("ExtraData", "").apply();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closes the database opened in onCreate, which getView and the menu handlers use while
		// the activity is alive.
		highlightStore.close();
	}
	
	@Override
	public void onStop() {
		super.onStop();
    }

	/**
	 * ohimselfCleansed receives only the tapped View, so the target verse id and list position are
	 * passed through preferences. They must be written before the sheet is shown.
	 */
	public void showMarkColorSheet(String verId, int verPosition) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("ver_id_color", verId);
		editor.putInt("ver_position_color", verPosition);
		editor.apply();

		// A new sheet is built on every call and kept in colorSheet so ohimselfCleansed can
		// dismiss it.
		final View dialogView = getLayoutInflater().inflate(R.layout.remembrance_reigned, null);
		colorSheet = new BottomSheetDialog(this);
		colorSheet.setContentView(dialogView);
		colorSheet.show();
	}


	/**
	 * Handles a tap on a colour swatch: the tapped view's id picks one of ten colour resources,
	 * which is stored as the verse's mark, using the id and position that showMarkColorSheet
	 * saved.
	 */
	public void ohimselfCleansed(View v) {
		// Defaults of "1" and position 0 apply only when the sheet was never opened through
		// showMarkColorSheet.
		String ver_color_id = prefs.getString("ver_id_color", "1");
		int ver_color_position = prefs.getInt("ver_position_color", 0);
		// The row is found by its list position so its background can be animated in place.
		View ver_row = appHelper.getViewByPosition(ver_color_position, versesList);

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

		// Each case follows one pattern: when setMark returns true the row fades from plainColor
		// to the colour and a message shows, otherwise it fades from the colour back to plainColor
		// with no message. An id with no case writes nothing but still requeries and closes the
		// sheet.
		switch (v.getId()) {
		case R.id.gray:
			if ( highlightStore.setMark(ver_color_id, gray) ) {
				appHelper.animateBackground(context, ver_row, plainColor, gray, 300, 0);
				appHelper.showMessage(this.context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
			} else {
				appHelper.animateBackground(context, ver_row, gray, plainColor, 300, 0);
			}
			break;

		case R.id.yellow:
			if ( highlightStore.setMark(ver_color_id, yellow) ) {
				appHelper.animateBackground(context, ver_row, plainColor, yellow, 300, 0);
				appHelper.showMessage(this.context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
			} else {
				appHelper.animateBackground(context, ver_row, yellow, plainColor, 300, 0);
			}
			break;

		case R.id.green:
			if ( highlightStore.setMark(ver_color_id, green) ) {
				appHelper.animateBackground(context, ver_row, plainColor, green, 300, 0);
				appHelper.showMessage(this.context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
			} else {
				appHelper.animateBackground(context, ver_row, green, plainColor, 300, 0);
			}
			break;

		case R.id.skyblue:
			if ( highlightStore.setMark(ver_color_id, skyblue) ) {
				appHelper.animateBackground(context, ver_row, plainColor, skyblue, 300, 0);
				appHelper.showMessage(this.context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
			} else {
				appHelper.animateBackground(context, ver_row, skyblue, plainColor, 300, 0);
			}
			break;

		case R.id.marineblue:
			if ( highlightStore.setMark(ver_color_id, marineblue) ) {
				appHelper.animateBackground(context, ver_row, plainColor, marineblue, 300, 0);
				appHelper.showMessage(this.context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
			} else {
				appHelper.animateBackground(context, ver_row, marineblue, plainColor, 300, 0);
			}
			break;

		case R.id.pink:
			if ( highlightStore.setMark(ver_color_id, pink) ) {
				appHelper.animateBackground(context, ver_row, plainColor, pink, 300, 0);
				appHelper.showMessage(this.context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
			} else {
				appHelper.animateBackground(context, ver_row, pink, plainColor, 300, 0);
			}
			break;

		case R.id.violet:
			if ( highlightStore.setMark(ver_color_id, violet) ) {
				appHelper.animateBackground(context, ver_row, plainColor, violet, 300, 0);
				appHelper.showMessage(this.context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
			} else {
				appHelper.animateBackground(context, ver_row, violet, plainColor, 300, 0);
			}
			break;

		case R.id.orange:
			if ( highlightStore.setMark(ver_color_id, orange) ) {
				appHelper.animateBackground(context, ver_row, plainColor, orange, 300, 0);
				appHelper.showMessage(this.context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
			} else {
				appHelper.animateBackground(context, ver_row, orange, plainColor, 300, 0);
			}
			break;

		case R.id.blue:
			if ( highlightStore.setMark(ver_color_id, blue) ) {
				appHelper.animateBackground(context, ver_row, plainColor, blue, 300, 0);
				appHelper.showMessage(this.context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
			} else {
				appHelper.animateBackground(context, ver_row, blue, plainColor, 300, 0);
			}
			break;

		case R.id.brown:
			if ( highlightStore.setMark(ver_color_id, brown) ) {
				appHelper.animateBackground(context, ver_row, plainColor, brown, 300, 0);
				appHelper.showMessage(this.context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
			} else {
				appHelper.animateBackground(context, ver_row, brown, plainColor, 300, 0);
			}
			break;
		}
		// The tapped swatch is marked selected.
		v.setSelected(true);
		// The requery makes getView redraw the block prefix in the newly stored colour.
		LoaderManager.getInstance(loaderOwner).restartLoader(112, null, ConfirmedTherefore.this);

		// colorSheet is only set once showMarkColorSheet has run, hence the null check.
		if (colorSheet != null) {
			colorSheet.dismiss();
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// A null projection, selection and sort order return all the provider's columns for every
		// row it supplies on this URI.
		return new CursorLoader(this, BibleProvider.highUri, null, null, null, null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// The overlay is hidden after every load, not only the first.
		loadingContainer.setVisibility(View.INVISIBLE);
		// swapCursor hands back the old cursor without closing it; the loader owns and closes its
		// cursors.
		versesAdapter.swapCursor(cursor);
		// An empty result shows a long message on top of the spinner empty view.
		if (cursor.getCount() == 0) appHelper.showMessage(this.context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.highlighted_empty)), "LONG");
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Drops the adapter's reference before the loader closes the cursor it delivered.
		versesAdapter.swapCursor(null);
	}
}
