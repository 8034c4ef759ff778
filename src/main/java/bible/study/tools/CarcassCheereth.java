/*
 * Shows one chapter's verses in a list fed by loader 112, and adds headings, commentary, notes,
 * marks and a daily-verse highlight to each row. Row taps, the long-press menu and a bottom sheet
 * handle marking, favourites, notes, copying and sharing, and each of these changes restarts
 * loader 112 so the rows rebind. Moving to another chapter relaunches this same activity with new
 * extras. A text-to-speech engine is built in onResume and released on pause, stop, back and
 * destroy, while three ad loaders share one attempt counter before falling back to a web banner.
 */
package bible.study.tools;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;
import android.text.ClipboardManager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.FilterQueryProvider;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.facebook.ads.NativeAdLayout;
import com.facebook.share.model.ShareLinkContent;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Implements the search-view and loader callbacks itself, so the SearchView listener and every
 * initLoader or restartLoader call with id 112 pass this activity.
 */
public class CarcassCheereth extends BaseActivity implements
        SearchView.OnQueryTextListener, LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Helper singleton, assigned in the constructor because the field is final; most theme,
     * preference, message, sharing and animation work goes through it.
     */
    private final AppHelper utils;
    private SharedPreferences prefs;
    /**
     * Set to this in onCreate and handed to LoaderManager.getInstance by the restart calls in
     * handlers and listeners.
     */
    private androidx.appcompat.app.AppCompatActivity host;
    /**
     * Created and opened in onCreate only when the launching intent has extras, and closed in
     * onDestroy; row binding, search filtering, marks, favourites and chapter navigation all query
     * it.
     */
    private BibleDatabase bibleDb;
    private ListView verseList;
    /**
     * Set to this in onCreate and passed to helper, analytics and message calls.
     */
    private Context ctx;
    /**
     * Boxed values read from the launching intent. chapterNumber and chapterCount are compared
     * with equals, because == on two Integer objects compares identity and is only reliable inside
     * the -128..127 cache. dailyFlag 1 turns on the daily handling in onCreate and getView, and
     * any non-zero value makes chapter moves finish this screen.
     */
    private Integer bookId, chapterNumber, chapterCount, bookIndex, verseNumber, dailyFlag;
    /**
     * Pitch and rate multipliers, worked out in onResume from preference values stored as tenths.
     */
    private double ttsPitch, ttsSpeed;
    /**
     * fontSize 0 keeps the layout's own text sizes; bookTotal is the stored number of books and
     * bounds forward navigation and the next-button tint. The colour fields hold colour ints
     * resolved once in onCreate.
     */
    private int fontSize = 0, bookTotal = 0, colorWhite, colorBlack, colorPrimary,
            colorMark, colorYellow;
    /**
     * The ad views and objects are kept in fields so onPause, onResume and onDestroy can pause,
     * resume or destroy whichever one the waterfall created.
     */
    private AdView admobBanner;
    private NativeAdLayout fbAdContainer;
    private MediaView mediaView;
    private WebView bannerWebView;
    private LinearLayout adLayout, topMenu, fbAdView;
    private RelativeLayout loadingLayout;
    private String ttsVoices, ttsLanguage, bookName, translation;
    /**
     * Shared by the three ad loaders: failure callbacks and most disabled branches add one, and
     * once it passes 6 each loader calls loadWebBanner instead. Starting at 1 leaves six network
     * tries.
     */
    private int adAttempts = 1;
    /**
     * ttsReady turns true when the engine reports SUCCESS in onInit; searchActive is true while
     * the search view is expanded or after a submit and makes both speak methods do nothing beyond
     * the mute hint.
     */
    private boolean ttsReady, showNumbers, searchActive, showNotes, showComments;
    /**
     * Replaced with a new engine in every onResume and set to null by releaseTts.
     */
    private TextToSpeech tts;
    private ImageView soundIcon, commentsIcon, notesIcon, numbersToggle;
    private TtsProgressListener ttsListener;
    /**
     * Bound to the cursor from loader 112; its getView override in onCreate fills the extra row
     * content, and its filter provider supplies search cursors.
     */
    private SearchResultsAdapter cursorAdapter;
    private TextView titleView;
    /**
     * Background id from the helper, forwarded unchanged to the verse-image screen.
     */
    private int imageBackground;
    private UnifiedNativeAdView admobNativeView;
    private com.facebook.ads.NativeBannerAd fbBannerAd;
    /**
     * Held so ohimselfCleansed can dismiss the sheet once a button is pressed.
     */
    private com.google.android.material.bottomsheet.BottomSheetDialog bottomSheet;
    /**
     * The dialogs are built with this activity at field initialisation; toolbar, header and menu
     * handlers open them with the current book, chapter and verse values.
     */
    private final FontDialog fontDialog = new FontDialog(this);
    private final ChapterDialog chapterDialog = new ChapterDialog(this);
    private final NoteDialog noteDialog = new NoteDialog(this);
    private final AnalyticsTracker analytics = AnalyticsTracker.INSTANCE;

    /**
     * Calls super and takes the helper singleton; no views exist yet, so all view setup waits for
     * onCreate.
     */
    public CarcassCheereth() {
        super();
        this.utils = AppHelper.INSTANCE;
    }

    /**
     * Converts the screen width from pixels to density-independent pixels and asks the ads library
     * for an anchored adaptive banner of that width in the current orientation, e.g. 1080 px at
     * density 2.75 gives (int) 392.7 = 392 dp.
     */
    private AdSize buildAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Adds an AdMob banner to adLayout and requests an ad, attaching the last stored location when
     * there is one. If AdMob is off or adLayout is missing it passes to loadFbNativeBanner without
     * counting an attempt; a load failure removes the banner, counts an attempt and tries the
     * Facebook native banner next.
     */
    private void loadAdmobBanner() {
        // Attempts 1 to 6 go through the ad networks; from 7 on only the web banner is tried.
        if (this.adAttempts <= 6) {
            if (!AdSettings.admobEnabled || this.adLayout == null) {
                loadFbNativeBanner();
                return;
            }
            // The application context is used for the ad view, while ctx is used for analytics.
            this.admobBanner = new com.google.android.gms.ads.AdView(ctx.getApplicationContext());
            this.admobBanner.setAdSize(buildAdSize());
            this.admobBanner.setAdUnitId(getString(R.string.admob_banner));
            this.adLayout.setGravity(Gravity.CENTER);
            AdRequest.Builder builder = new AdRequest.Builder();
            Location location = ProphetsSkilfulness.lastLocation;
            if (location != null) {
                builder.setLocation(location);
            }
            adLayout.addView(admobBanner);
            admobBanner.loadAd(builder.build());
            admobBanner.setAdListener(new com.google.android.gms.ads.AdListener() {
                public void onAdLoaded() {
                }

                public void onAdClicked() {
                    analytics.logEvent(ctx, "Admob", "Banner", "Click");
                }

                public void onAdClosed() {
                    analytics.logEvent(ctx, "Admob", "Banner", "Closed");
                }

                public void onAdFailedToLoad(LoadAdError error) {
                    // Removing the failed banner keeps adLayout empty for the next network's view.
                    adLayout.removeView(admobBanner);
                    analytics.logEvent(ctx, "Admob", "Banner", "Error: " + error.toString());
                    incrementAdAttempts();
                    loadFbNativeBanner();
                }

                public void onAdOpened() {
                }

                public void onAdLeftApplication() {
                }
            });
        } else {
            loadWebBanner();
        }
    }

    @SuppressLint({"InflateParams"})
    private void loadAdmobNative() {
        if (this.adAttempts <= 6) {
            // This disabled branch counts an attempt, so a run with both networks off ends: from
            // 1, the Facebook loader raises it to 2, this one to 3, then 4, 5, 6, this one raises
            // 6 to 7, and the Facebook loader, seeing 7, calls loadWebBanner.
            if (!AdSettings.admobEnabled || this.adLayout == null) {
                incrementAdAttempts();
                loadFbNativeBanner();
                return;
            }
            int nativeAdType = utils.getNativeAdSource(ctx);
            if (nativeAdType != 1) {
                loadAdmobBanner();
                return;
            }
            AdLoader loader = new AdLoader.Builder(ctx.getApplicationContext(), getString(R.string.admob_native)).forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {

                public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                    // Inflated with no parent; it is attached to adLayout only after bindNativeAd
                    // has filled it.
                    admobNativeView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.assyria_appeared, null);
                    bindNativeAd(unifiedNativeAd, admobNativeView);
                    adLayout.addView(admobNativeView);
                }
            }).withAdListener(new com.google.android.gms.ads.AdListener() {
                public void onAdClicked() {
                    analytics.logEvent(ctx, "Admob", "Native", "Click");
                }

                public void onAdClosed() {
                    analytics.logEvent(ctx, "Admob", "Native", "Closed");
                }

                public void onAdFailedToLoad(LoadAdError error) {
                    adLayout.removeView(admobNativeView);
                    analytics.logEvent(ctx, "Admob", "Native", "Error: " + error.toString());
                    incrementAdAttempts();
                    loadAdmobBanner();
                }
            }).withNativeAdOptions(new NativeAdOptions.Builder().setImageOrientation(1).build()).build();
            AdRequest.Builder builder = new AdRequest.Builder();
            Location location = ProphetsSkilfulness.lastLocation;
            if (location != null) {
                builder.setLocation(location);
            }
            loader.loadAd(builder.build());
            return;
        }
        loadWebBanner();
    }

    /**
     * The only writer of adAttempts, called from the failure callbacks and disabled branches of
     * the ad loaders.
     */
    private void incrementAdAttempts() {
        this.adAttempts++;
    }

    /**
     * Registers each asset view with the native ad view, fills those views from the ad, and calls
     * setNativeAd last, once every asset view is set and filled.
     */
    private void bindNativeAd(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        this.mediaView = adView.findViewById(R.id.admobnativead_media);
        adView.setMediaView(this.mediaView);
        adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
        adView.setBodyView(adView.findViewById(R.id.appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));
        // With no icon, the ad's first image fills the icon view; with no images either, the icon
        // view keeps whatever the layout gave it.
        if (nativeAd.getIcon() == null) {
            List<NativeAd.Image> images = nativeAd.getImages();
            if (images.size() > 0) {
                ((ImageView) adView.getIconView()).setImageDrawable(images.get(0).getDrawable());
            }
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
        }
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        // INVISIBLE rather than GONE keeps the ad layout the same size whether or not the ad has a
        // body or call to action.
        if (nativeAd.getBody() == null) {
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }
        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }
        adView.setNativeAd(nativeAd);
    }

    /**
     * Stops speech, shuts the engine down and drops both references, so the next onResume starts
     * with a new engine. A second call finds both fields null and does nothing.
     */
    private void releaseTts() {
        if (tts != null) {
            this.tts.stop();
            this.tts.shutdown();
            this.tts = null;
        }
        if (ttsListener != null) {
            this.ttsListener = null;
        }
    }

    @SuppressLint({"SetJavaScriptEnabled"})
    private void loadWebBanner() {
        if (utils.isAdsEnabled(this)) {
            bannerWebView = findViewById(R.id.iframe_banner);
            if (bannerWebView != null) {
                bannerWebView.setVisibility(View.VISIBLE);
                // Hardware layers are used from KitKat on, software layers before.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    bannerWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                } else {
                    bannerWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
                WebSettings settings = bannerWebView.getSettings();
                // Third-party cookies are set per WebView, and the call exists only from Lollipop.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    CookieManager.getInstance().setAcceptThirdPartyCookies(bannerWebView, true);
                }
                settings.setJavaScriptEnabled(true);
                settings.setJavaScriptCanOpenWindowsAutomatically(true);
                settings.setLoadWithOverviewMode(true);
                settings.setPluginState(WebSettings.PluginState.ON);
                settings.setAppCacheEnabled(true);
                settings.setDomStorageEnabled(true);
                settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
                settings.setSupportMultipleWindows(true);
                bannerWebView.setWebViewClient(new WebViewClient() {
                    // Web and market links leave the WebView through the helper's openUrl and
                    // return true so the WebView does not load them itself; null and any other
                    // scheme return false, leaving them to the WebView.
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        if (url == null) {
                            return false;
                        }
                        if (!url.startsWith("http://") && !url.startsWith("https://") && !url.startsWith("market://")) {
                            return false;
                        }
                        utils.openUrl(ctx, url);
                        return true;
                    }
                });
                // The address is the server_url resource followed by "a/", the package name and
                // ".banner.html", so each app package fetches its own banner page.
                bannerWebView.loadUrl(getResources().getString(R.string.server_url) + "a/" + getPackageName() + ".banner.html");
            }
        }
    }

    /**
     * Builds a Facebook native banner ad and loads it with a listener that either fills a layout
     * inflated into native_banner_ad_container or, on error, removes that layout, counts an
     * attempt and moves to loadAdmobNative.
     */
    private void loadFbNativeBanner() {
        if (this.adAttempts <= 6) {
            // Both the helper's switch and the static AdSettings flag must be on, and adLayout
            // must exist, before a request is made.
            if (!utils.isFacebookEnabled(this) || !AdSettings.facebookEnabled || this.adLayout == null) {
                incrementAdAttempts();
                loadAdmobNative();
                return;
            }

            fbBannerAd = new com.facebook.ads.NativeBannerAd(ctx.getApplicationContext(), getString(R.string.fb_native));
            com.facebook.ads.NativeAdListener nativeAdListener = new com.facebook.ads.NativeAdListener() {

                public void onAdClicked(com.facebook.ads.Ad ad) {
                    analytics.logEvent(ctx, "Facebook", "Native", "Click");
                }

                public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError error) {
                    analytics.logEvent(ctx, "Facebook", "Native", "Error: " + error.getErrorMessage());
                    adLayout.removeView(fbAdView);
                    incrementAdAttempts();
                    loadAdmobNative();
                }

                public void onAdLoaded(com.facebook.ads.Ad ad) {
                    // The null branch logs and retries through loadAdmobNative without counting an
                    // attempt.
                    if (fbBannerAd != null) {
                        // Clears any earlier registration before a new layout is registered for
                        // interaction.
                        fbBannerAd.unregisterView();
                        fbAdContainer = findViewById(R.id.native_banner_ad_container);
                        fbAdContainer.setVisibility(View.VISIBLE);
                        LayoutInflater inflater = LayoutInflater.from(CarcassCheereth.this);
                        // Inflated against the container for its layout params but not attached,
                        // then added explicitly once both views are known to exist.
                        fbAdView = (LinearLayout) inflater.inflate(R.layout.because_creeping, fbAdContainer, false);
                        if (fbAdView != null && fbAdContainer != null) {
                            fbAdContainer.addView(fbAdView);
                            com.facebook.ads.MediaView nativeAdIcon = fbAdView.findViewById(R.id.native_ad_icon);
                            TextView nativeAdTitle = fbAdView.findViewById(R.id.native_ad_title);
                            TextView nativeAdBody = fbAdView.findViewById(R.id.native_ad_body);
                            Button nativeAdCallToAction = fbAdView.findViewById(R.id.native_ad_call_to_action);
                            nativeAdTitle.setText(fbBannerAd.getAdvertiserName());
                            nativeAdBody.setText(fbBannerAd.getAdBodyText());
                            nativeAdCallToAction.setText(fbBannerAd.getAdCallToAction());
                            LinearLayout adChoicesContainer = findViewById(R.id.ad_choices_container);
                            com.facebook.ads.AdOptionsView adOptionsView = new com.facebook.ads.AdOptionsView(CarcassCheereth.this, fbBannerAd, fbAdContainer);
                            adOptionsView.setIconColor(androidx.core.content.ContextCompat.getColor(ctx, R.color.colorPrimary));
                            adOptionsView.setSingleIcon(true);
                            adOptionsView.setIconSizeDp(14);
                            // Emptying the choices container first leaves a single options icon in
                            // it when an ad loads again.
                            adChoicesContainer.removeAllViews();
                            adChoicesContainer.addView(adOptionsView, 0);
                            // Icon, title, body and button are the clickable parts; the icon view
                            // also serves as the ad's icon view in registerViewForInteraction.
                            List<View> clickableViews = new ArrayList<>();
                            clickableViews.add(nativeAdIcon);
                            clickableViews.add(nativeAdTitle);
                            clickableViews.add(nativeAdBody);
                            clickableViews.add(nativeAdCallToAction);
                            fbBannerAd.registerViewForInteraction(fbAdView, nativeAdIcon, clickableViews);
                        }
                    } else {
                        analytics.logEvent(ctx, "Facebook", "Native", "Error: null onAdLoaded");
                        adLayout.removeView(fbAdView);
                        loadAdmobNative();
                    }
                }

                public void onLoggingImpression(com.facebook.ads.Ad ad) {
                }

                public void onMediaDownloaded(com.facebook.ads.Ad ad) {
                }
            };
            // The listener travels in the load config built from the same ad object.
            this.fbBannerAd.loadAd(this.fbBannerAd.buildLoadAdConfig().withAdListener(nativeAdListener).build());
        } else {
            loadWebBanner();
        }
    }

    /**
     * Routes the toolbar's up arrow through onBackPressed, so speech is released and the
     * slide-back transition is set just as for the back key.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Stores the verse's id, list position, current background, number and text in preferences,
     * then opens the bottom sheet whose buttons call ohimselfCleansed, which reads these keys
     * back. apply updates the in-memory preferences at once, so those reads see the new values.
     * One sheet layout is used from Lollipop on, another before.
     */
    public void showColorDialog(String id, int position, int prior, String number, String verse) {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putString("ver_id_color", id);
        editor.putInt("ver_position_color", position);
        editor.putInt("ver_prior_color", prior);
        editor.putString("ver_number", number);
        editor.putString("ver_text", verse);
        editor.apply();
        int sheetLayout = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? R.layout.remembrance_reigned : R.layout.every_jesaiah;
        View view = getLayoutInflater().inflate(sheetLayout, null);
        this.bottomSheet = new com.google.android.material.bottomsheet.BottomSheetDialog(this);
        this.bottomSheet.setContentView(view);
        this.bottomSheet.show();
    }

    /**
     * Flips the stored showComments flag: true becomes false and tints the icon black, false
     * becomes true. recreate rebuilds the activity, so onCreate reads the new flag and every row
     * is bound with it.
     */
    public void toggleComments() {
        boolean state = true;
        if (this.showComments) {
            state = false;
            this.commentsIcon.setColorFilter(getResources().getColor(R.color.colorBlack));
        }
        prefs.edit().putBoolean("showComments", state).apply();
        recreate();
    }

    /**
     * Same flip and rebuild as toggleComments, for the showNotes flag and the notes icon.
     */
    public void toggleNotes() {
        boolean state = true;
        if (this.showNotes) {
            state = false;
            this.notesIcon.setColorFilter(getResources().getColor(R.color.colorBlack));
        }
        prefs.edit().putBoolean("showNotes", state).apply();
        recreate();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        this.loadingLayout.setVisibility(View.INVISIBLE);
        this.cursorAdapter.swapCursor(cursor);
    }

    /**
     * Speaks one verse on a tap, or stops speech if the engine is already speaking and returns the
     * icon to primary. A muted device gets a volume hint, and nothing is spoken while the engine
     * is not ready or search is active. The sound icon turns black while queued speech runs, and
     * TtsProgressListener's onDone turns it back.
     */
    public void speakVerse(String verse, String number) {
        if (this.utils.isMuted(this.ctx)) {
            String volume = String.valueOf(getResources().getText(R.string.volume_up));
            this.utils.showMessage(this.ctx, findViewById(android.R.id.content), volume, "SHORT");
        }
        if (this.ttsReady && !this.searchActive) {
            HashMap<String, String> map = new HashMap<>();
            // Utterances queued with this map carry the id "id", which is what TtsProgressListener
            // receives.
            map.put("utteranceId", "id");
            if (this.tts != null && this.tts.isSpeaking()) {
                this.tts.stop();
                this.soundIcon.setColorFilter(getResources().getColor(R.color.colorPrimary));
            } else if (this.tts != null) {
                // Queues the reference first, e.g. bookName "John", chapter 3 and number "16" give
                // "John 3 16", then one second of silence and the verse itself.
                this.tts.speak(this.bookName + " " + this.chapterNumber + " " + number, TextToSpeech.QUEUE_ADD, null);
                this.tts.playSilence(1000, TextToSpeech.QUEUE_ADD, null);
                this.tts.speak(verse, TextToSpeech.QUEUE_ADD, map);
                this.soundIcon.setColorFilter(getResources().getColor(R.color.colorBlack));
                this.tts.speak(null, TextToSpeech.QUEUE_FLUSH, map);
            }
        }
    }

    /**
     * Reads a whole chapter from the given cursor, normally the adapter's: the heading "book
     * chapter", one second of silence, then each row's texto column followed by 800 ms of silence.
     * A tap while speaking stops speech and returns early. The loop moves the shared adapter
     * cursor from its first row to past its last.
     */
    public void speakChapter(Cursor cursor) {
        if (this.analytics != null) {
            this.analytics.logEvent(this.ctx, "Chapter", "TTS", this.bookName + " " + this.chapterNumber);
        }
        if (this.utils.isMuted(this.ctx)) {
            String volume = String.valueOf(getResources().getText(R.string.volume_up));
            this.utils.showMessage(this.ctx, findViewById(android.R.id.content), volume, "SHORT");
        }
        if (this.ttsReady && !this.searchActive) {
            HashMap<String, String> map = new HashMap<>();
            map.put("utteranceId", "id");
            if (this.tts != null && this.tts.isSpeaking()) {
                this.tts.stop();
                this.soundIcon.setColorFilter(getResources().getColor(R.color.colorPrimary));
                return;
            }
            this.soundIcon.setColorFilter(getResources().getColor(R.color.colorBlack));
            this.tts.speak(this.bookName + " " + this.chapterNumber, TextToSpeech.QUEUE_ADD, null);
            this.tts.playSilence(1000L, TextToSpeech.QUEUE_ADD, null);
            // With a null or closed cursor, for example before the loader has delivered, only the
            // heading is queued.
            if (cursor != null && !cursor.isClosed()) {
                if (cursor.moveToFirst()) {
                    do {
                        int columnIndex = cursor.getColumnIndex("texto");
                        String verse = cursor.getString(columnIndex);
                        this.tts.speak(verse, TextToSpeech.QUEUE_ADD, map);
                        this.tts.playSilence(800L, TextToSpeech.QUEUE_ADD, null);
                    } while (cursor.moveToNext());
                }
                this.tts.speak(null, TextToSpeech.QUEUE_FLUSH, map);
            }
        }
    }

    /**
     * Starts a new instance of this activity for the neighbouring chapter, crossing into the
     * previous or next book at the edges, and stores the target chapter under "last" plus the
     * target book's name. Speech is stopped first. At either end of the collection, and for any
     * direction other than "prev" or "next", it returns before the transition animation is set.
     */
    public void navigateChapter(String direction) {
        int animationEntryIn, animationEntryOut;
        switch (direction) {
            case "prev":
                if (tts != null && tts.isSpeaking()) {
                    tts.stop();
                }
                animationEntryIn = R.anim.slide_in_left;
                animationEntryOut = R.anim.slide_out_right;
                // chapterNumber == 1 unboxes the Integer, so this is an exact int comparison.
                if (chapterNumber == 1) {
                    int prevBookId = bookId - 1;
                    // A previous book id of 0 counts as no previous book, so from book 1, chapter
                    // 1 nothing happens.
                    if (prevBookId == 0) {
                        return;
                    }
                    // Going back from a first chapter lands on the previous book's last chapter:
                    // e.g. from book 5, chapter 1, with book 4 having 34 chapters, both Chap and
                    // ChapQuant are 34.
                    String prevBookName = utils.formatBookName(bibleDb.getBookName(prevBookId), translation);
                    int prevBookChapterCount = bibleDb.getChapterCount(prevBookId);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("last" + prevBookName, String.valueOf(prevBookChapterCount));
                    editor.apply();
                    Intent prevBook = new Intent(this, CarcassCheereth.class);
                    prevBook.putExtra("Book", prevBookId);
                    prevBook.putExtra("Chap", prevBookChapterCount);
                    prevBook.putExtra("ChapQuant", prevBookChapterCount);
                    prevBook.putExtra("BookName", prevBookName);
                    // A screen opened with a non-zero Daily extra is finished before the next one
                    // starts, so it does not stay behind it on the back stack; otherwise the
                    // current chapter stays underneath.
                    if (dailyFlag != 0) {
                        finish();
                    }
                    startActivity(prevBook);
                    break;
                } else {
                    SharedPreferences.Editor editor = prefs.edit();
                    // The chapter is stored as a string, e.g. leaving chapter 3 stores "2" under
                    // "last" plus the book name.
                    editor.putString("last" + bookName, String.valueOf(chapterNumber - 1));
                    editor.apply();
                    Intent prevChapter = new Intent(this, CarcassCheereth.class);
                    prevChapter.putExtra("Book", bookId);
                    prevChapter.putExtra("Chap", chapterNumber - 1);
                    prevChapter.putExtra("ChapQuant", chapterCount);
                    prevChapter.putExtra("BookName", bookName);
                    if (dailyFlag != 0) {
                        finish();
                    }
                    startActivity(prevChapter);
                    break;
                }
            case "next":
                if (tts != null && tts.isSpeaking()) {
                    tts.stop();
                }
                animationEntryIn = R.anim.slide_in_right;
                animationEntryOut = R.anim.slide_out_left;
                // equals compares the two Integer values; == would compare object identity.
                if (chapterNumber.equals(chapterCount)) {
                    int nextBookId = bookId + 1;
                    // bookTotal is the number of books the launcher stores, so "next" crosses
                    // into the next book everywhere except after the last chapter of the last one.
                    if (nextBookId > bookTotal) {
                        return;
                    }
                    String nextBookName = utils.formatBookName(bibleDb.getBookName(nextBookId), translation);
                    int nextBookChapterCount = bibleDb.getChapterCount(nextBookId);
                    SharedPreferences.Editor editor = prefs.edit();
                    // Moving forward out of a book always lands on chapter 1 of the next one.
                    editor.putString("last" + nextBookName, String.valueOf(1));
                    editor.apply();
                    Intent nextBook = new Intent(this, CarcassCheereth.class);
                    nextBook.putExtra("Book", nextBookId);
                    nextBook.putExtra("Chap", 1);
                    nextBook.putExtra("ChapQuant", nextBookChapterCount);
                    nextBook.putExtra("BookName", nextBookName);
                    if (dailyFlag != 0) {
                        finish();
                    }
                    startActivity(nextBook);
                    break;
                } else {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("last" + bookName, String.valueOf(chapterNumber + 1));
                    editor.apply();
                    Intent nextChapter = new Intent(this, CarcassCheereth.class);
                    nextChapter.putExtra("Book", bookId);
                    nextChapter.putExtra("Chap", chapterNumber + 1);
                    nextChapter.putExtra("ChapQuant", chapterCount);
                    nextChapter.putExtra("BookName", bookName);
                    if (dailyFlag != 0) {
                        finish();
                    }
                    startActivity(nextChapter);
                    break;
                }
            default:
                return;
        }
        // Reached only through a break, right after startActivity, so the slide pair chosen above
        // animates the change.
        overridePendingTransition(animationEntryIn, animationEntryOut);
    }

    /**
     * Same flip and rebuild as toggleComments, for the showNumbers flag and the numbers toggle
     * icon.
     */
    public void toggleNumbers() {
        boolean state = true;
        if (this.showNumbers) {
            state = false;
            this.numbersToggle.setColorFilter(getResources().getColor(R.color.colorBlack));
        }
        prefs.edit().putBoolean("showNumbers", state).apply();
        recreate();
    }

    // Click handler for the buttons of the verse options bottom sheet.
    public void ohimselfCleansed(View view) {
        // Reads back the verse that showColorDialog stored; the defaults ("1", "1", "", 0 and
        // colorWhite) apply when a key is absent.
        String id = this.prefs.getString("ver_id_color", "1");
        String number = this.prefs.getString("ver_number", "1");
        String verse = this.prefs.getString("ver_text", "");
        int position = this.prefs.getInt("ver_position_color", 0);
        int prior = this.prefs.getInt("ver_prior_color", this.colorWhite);
        // The row view at the stored list position is the one the colour buttons animate.
        View verseView = this.utils.getViewByPosition(position, this.verseList);
        String shareTextOther = this.utils.buildShareText(this.ctx, "Other", this.bookName, String.valueOf(this.chapterNumber), number, verse);
        // Ten mark colours resolved from resources; the chosen int goes to setMark, and getView
        // later treats any mark value other than "0" as a colour int.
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
        switch (view.getId()) {
            case R.id.btn_share:
                if (this.analytics != null) {
                    this.analytics.logEvent(this.ctx, "Chapter", "Menu", "Share");
                }
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_text));
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareTextOther);
                shareIntent.setType("text/plain");
                startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share)));
                break;
            case R.id.btn_img:
                if (this.analytics != null) {
                    this.analytics.logEvent(this.ctx, "Chapter", "Menu", "Share as img");
                }
                // Opens the verse-image screen with the verse and its place; the action is set to
                // the current time in milliseconds, so each launch carries a different action
                // string.
                Intent intent = new Intent(this.ctx, VerseImageActivity.class);
                intent.putExtra("ChapQuant", chapterCount);
                intent.putExtra("v_text", verse);
                intent.putExtra("b_name", bookName);
                intent.putExtra("v_number", Integer.parseInt(number));
                intent.putExtra("c_number", chapterNumber);
                intent.putExtra("b_id", bookId);
                intent.putExtra("imgBg", imageBackground);
                intent.putExtra("ref", "Verses");
                intent.putExtra("from", "verse");
                intent.setAction(Long.toString(System.currentTimeMillis()));
                startActivity(intent);
                break;
            case R.id.btn_copy:
                if (this.analytics != null) {
                    this.analytics.logEvent(this.ctx, "Chapter", "Menu", "Copy");
                }
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    clipboard.setText(verse);
                    String msg = String.valueOf(getResources().getText(R.string.copy_ok));
                    this.utils.showMessage(this.ctx, findViewById(android.R.id.content), msg, "SHORT");
                }
                break;
            case R.id.btn_note:
                if (this.analytics != null) {
                    this.analytics.logEvent(this.ctx, "Chapter", "Bottom menu", "Notes");
                }
                // The stored id string is parsed into the int that the note dialog takes.
                this.noteDialog.show(Integer.parseInt(id));
                break;
            case R.id.btn_favorites:
                if (this.analytics != null) {
                    this.analytics.logEvent(this.ctx, "Chapter", "Bottom menu", "Favorites");
                }
                // A true result from toggleFavorite shows the added message, false the removed
                // one.
                if (this.bibleDb.toggleFavorite(id)) {
                    String msg = String.valueOf(getResources().getText(R.string.fav_ok));
                    this.utils.showMessage(this.ctx, findViewById(android.R.id.content), msg, "SHORT");
                } else {
                    String msg = String.valueOf(getResources().getText(R.string.fav_ok_del));
                    this.utils.showMessage(this.ctx, findViewById(android.R.id.content), msg, "SHORT");
                }
                break;
            case R.id.yellow:
                // When setMark returns true, the row fades from its prior colour to the new
                // one. Otherwise it fades back from that colour to the prior one. The same pattern
                // repeats for each colour below.
                if (this.bibleDb.setMark(id, yellow)) {
                    this.utils.animateBackground(this.ctx, verseView, prior, yellow, 300, this.dailyFlag);
                    String msg = String.valueOf(getResources().getText(R.string.mark_ok));
                    this.utils.showMessage(this.ctx, findViewById(android.R.id.content), msg, "SHORT");
                    break;
                } else {
                    this.utils.animateBackground(this.ctx, verseView, yellow, prior, 300, this.dailyFlag);
                    break;
                }
            case R.id.gray:
                if (this.bibleDb.setMark(id, gray)) {
                    this.utils.animateBackground(this.ctx, verseView, prior, gray, 300, this.dailyFlag);
                    String msg = String.valueOf(getResources().getText(R.string.mark_ok));
                    this.utils.showMessage(this.ctx, findViewById(android.R.id.content), msg, "SHORT");
                    break;
                } else {
                    this.utils.animateBackground(this.ctx, verseView, gray, prior, 300, this.dailyFlag);
                    break;
                }
            case R.id.blue:
                if (this.bibleDb.setMark(id, blue)) {
                    this.utils.animateBackground(this.ctx, verseView, prior, blue, 300, this.dailyFlag);
                    String msg = String.valueOf(getResources().getText(R.string.mark_ok));
                    this.utils.showMessage(this.ctx, findViewById(android.R.id.content), msg, "SHORT");
                    break;
                } else {
                    this.utils.animateBackground(this.ctx, verseView, blue, prior, 300, this.dailyFlag);
                    break;
                }
            case R.id.green:
                if (this.bibleDb.setMark(id, green)) {
                    this.utils.animateBackground(this.ctx, verseView, prior, green, 300, this.dailyFlag);
                    String msg = String.valueOf(getResources().getText(R.string.mark_ok));
                    this.utils.showMessage(this.ctx, findViewById(android.R.id.content), msg, "SHORT");
                    break;
                } else {
                    this.utils.animateBackground(this.ctx, verseView, green, prior, 300, this.dailyFlag);
                    break;
                }
            case R.id.skyblue:
                if (this.bibleDb.setMark(id, skyblue)) {
                    this.utils.animateBackground(this.ctx, verseView, prior, skyblue, 300, this.dailyFlag);
                    String msg = String.valueOf(getResources().getText(R.string.mark_ok));
                    this.utils.showMessage(this.ctx, findViewById(android.R.id.content), msg, "SHORT");
                    break;
                } else {
                    this.utils.animateBackground(this.ctx, verseView, skyblue, prior, 300, this.dailyFlag);
                    break;
                }
            case R.id.marineblue:
                if (this.bibleDb.setMark(id, marineblue)) {
                    this.utils.animateBackground(this.ctx, verseView, prior, marineblue, 300, this.dailyFlag);
                    String msg = String.valueOf(getResources().getText(R.string.mark_ok));
                    this.utils.showMessage(this.ctx, findViewById(android.R.id.content), msg, "SHORT");
                    break;
                } else {
                    this.utils.animateBackground(this.ctx, verseView, marineblue, prior, 300, this.dailyFlag);
                    break;
                }
            case R.id.pink:
                if (this.bibleDb.setMark(id, pink)) {
                    this.utils.animateBackground(this.ctx, verseView, prior, pink, 300, this.dailyFlag);
                    String msg = String.valueOf(getResources().getText(R.string.mark_ok));
                    this.utils.showMessage(this.ctx, findViewById(android.R.id.content), msg, "SHORT");
                    break;
                } else {
                    this.utils.animateBackground(this.ctx, verseView, pink, prior, 300, this.dailyFlag);
                    break;
                }
            case R.id.orange:
                if (this.bibleDb.setMark(id, orange)) {
                    this.utils.animateBackground(this.ctx, verseView, prior, orange, 300, this.dailyFlag);
                    String msg = String.valueOf(getResources().getText(R.string.mark_ok));
                    this.utils.showMessage(this.ctx, findViewById(android.R.id.content), msg, "SHORT");
                    break;
                } else {
                    this.utils.animateBackground(this.ctx, verseView, orange, prior, 300, this.dailyFlag);
                    break;
                }
            case R.id.violet:
                if (this.bibleDb.setMark(id, violet)) {
                    this.utils.animateBackground(this.ctx, verseView, prior, violet, 300, this.dailyFlag);
                    String msg = String.valueOf(getResources().getText(R.string.mark_ok));
                    this.utils.showMessage(this.ctx, findViewById(android.R.id.content), msg, "SHORT");
                    break;
                } else {
                    this.utils.animateBackground(this.ctx, verseView, violet, prior, 300, this.dailyFlag);
                    break;
                }
            case R.id.brown:
                if (this.bibleDb.setMark(id, brown)) {
                    this.utils.animateBackground(this.ctx, verseView, prior, brown, 300, this.dailyFlag);
                    String msg = String.valueOf(getResources().getText(R.string.mark_ok));
                    this.utils.showMessage(this.ctx, findViewById(android.R.id.content), msg, "SHORT");
                    break;
                } else {
                    this.utils.animateBackground(this.ctx, verseView, brown, prior, 300, this.dailyFlag);
                    break;
                }
        }
        // After any button, the button is marked selected, loader 112 restarts so rows rebind with
        // new marks, favourites or notes, and the sheet is dismissed if one was opened.
        view.setSelected(true);
        LoaderManager.getInstance(host).restartLoader(112, null, this);
        if (bottomSheet != null) {
            bottomSheet.dismiss();
        }
    }

    /**
     * Sets the slide-back animation pair and releases the engine before super finishes the
     * activity.
     */
    public void onBackPressed() {
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        releaseTts();
        super.onBackPressed();
    }

    public boolean onContextItemSelected(MenuItem item) {
        // Handles the long-press menu for one verse row. The row's hidden id and mark fields and
        // its number and text are read from the target view, and three share texts are built up
        // front with the "FB", "Other" and "WA" styles, though each case uses at most one of them.
        // Unhandled ids go to super.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int adapterPosition = info.position;
        // The cast requires the row layout's root to be a RelativeLayout.
        RelativeLayout verseLayout = (RelativeLayout) info.targetView;
        TextView vId = verseLayout.findViewById(R.id.ver_id);
        TextView vNum = verseLayout.findViewById(R.id.ver_numero);
        TextView vTxt = verseLayout.findViewById(R.id.ver_texto);
        TextView vMark = verseLayout.findViewById(R.id.ver_mark);
        String mark = String.valueOf(vMark.getText());
        String id = String.valueOf(vId.getText());
        String num = String.valueOf(vNum.getText());
        String txt = String.valueOf(vTxt.getText());
        String fbText = this.utils.buildShareText(ctx, "FB", bookName, String.valueOf(chapterNumber), num, txt);
        String shareTextOther = this.utils.buildShareText(ctx, "Other", bookName, String.valueOf(chapterNumber), num, txt);
        String waText = this.utils.buildShareText(ctx, "WA", bookName, String.valueOf(chapterNumber), num, txt);
        switch (item.getItemId()) {
            case R.id.listen:
                if (this.analytics != null) {
                    this.analytics.logEvent(this.ctx, "Chapter", "Menu", "Listen");
                }
                speakVerse(txt, num);
                return true;
            case R.id.copy:
                if (analytics != null) {
                    analytics.logEvent(ctx, "Chapter", "Menu", "Copy");
                }
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    clipboard.setText(shareTextOther);
                    String msg = String.valueOf(getResources().getText(R.string.copy_ok));
                    utils.showMessage(ctx, findViewById(android.R.id.content), msg, "SHORT");
                }
                return true;
            case R.id.note:
                if (analytics != null) {
                    analytics.logEvent(ctx, "Chapter", "Menu", "Notes");
                }
                noteDialog.show(Integer.parseInt(id));
                return true;
            case R.id.mark:
                if (analytics != null) {
                    analytics.logEvent(ctx, "Chapter", "Menu", "Mark");
                }
                // The row's current colour is the fade's starting point; the cast holds because
                // getView sets the background with setBackgroundColor, which leaves a
                // ColorDrawable.
                ColorDrawable cd = (ColorDrawable) verseLayout.getBackground();
                int prior = cd.getColor();
                // Mark "0" means unmarked, so the colour sheet opens; any other value is cleared
                // to 0 and the row fades to white. This path passes 0 as the fade's daily flag,
                // while the row-tap path passes dailyFlag.
                if (mark.equals("0")) {
                    showColorDialog(id, adapterPosition, prior, num, txt);
                } else {
                    bibleDb.setMark(id, 0);
                    utils.animateBackground(ctx, verseLayout, prior, colorWhite, 300, 0);
                    utils.showMessage(ctx, findViewById(android.R.id.content),
                            String.valueOf(getResources().getText(R.string.mark_ok_del)), "SHORT");
                }
                // Restarts on both branches, including right after the colour sheet opens and
                // before a colour is picked.
                LoaderManager.getInstance(host).restartLoader(112, null, this);
                return true;
            case R.id.fav:
                if (analytics != null) {
                    analytics.logEvent(ctx, "Chapter", "Menu", "Favorites");
                }
                if (bibleDb.toggleFavorite(id)) {
                    utils.showMessage(ctx, findViewById(android.R.id.content),
                            String.valueOf(getResources().getText(R.string.fav_ok)), "SHORT");
                } else {
                    utils.showMessage(ctx, findViewById(android.R.id.content),
                            String.valueOf(getResources().getText(R.string.fav_ok_del)), "SHORT");
                }
                LoaderManager.getInstance(host).restartLoader(112, null, this);
                return true;
            case R.id.share:
                if (analytics != null) {
                    analytics.logEvent(ctx, "Chapter", "Menu", "Share");
                }
                Intent iShare = new Intent();
                iShare.setAction(Intent.ACTION_SEND);
                iShare.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_text));
                iShare.putExtra(Intent.EXTRA_TEXT, shareTextOther);
                iShare.setType("text/plain");
                startActivity(Intent.createChooser(iShare, getResources().getString(R.string.share)));
                return true;
            case R.id.face:
                if (analytics != null) {
                    analytics.logEvent(ctx, "Chapter", "Menu", "Facebook");
                }
                ShareLinkContent.Builder linkBuilder = new ShareLinkContent.Builder();
                linkBuilder.setQuote(fbText);
                // The shared link is the app's store page, with the package name repeated in the
                // referrer's term field.
                linkBuilder.setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()));
                new com.facebook.share.widget.ShareDialog(this).show(linkBuilder.build());
                return true;
            case R.id.whats:
                // Runs only when the helper reports WhatsApp installed; a missing handler is
                // caught and ignored, and the case returns true either way.
                if (this.utils.isWhatsAppInstalled(ctx)) {
                    try {
                        if (this.analytics != null) {
                            this.analytics.logEvent(ctx, "Chapter", "Menu", "Whatsapp");
                        }
                        Intent iWhats = new Intent();
                        iWhats.setAction(Intent.ACTION_SEND);
                        iWhats.setPackage("com.whatsapp");
                        iWhats.putExtra(Intent.EXTRA_TEXT, waText);
                        iWhats.setType("text/plain");
                        startActivity(iWhats);
                    } catch (ActivityNotFoundException ignored) {
                    }
                }
                return true;
            case R.id.share_as_img:
                if (analytics != null) {
                    analytics.logEvent(ctx, "Chapter", "Menu", "Share with img");
                }
                // Same launch as the bottom sheet's image button, using the long-pressed row's
                // text and number.
                Intent intent = new Intent(ctx, VerseImageActivity.class);
                intent.putExtra("ChapQuant", chapterCount);
                intent.putExtra("v_text", txt);
                intent.putExtra("b_name", bookName);
                intent.putExtra("v_number", Integer.parseInt(num));
                intent.putExtra("c_number", chapterNumber);
                intent.putExtra("b_id", bookId);
                intent.putExtra("imgBg", imageBackground);
                intent.putExtra("ref", "Verses");
                intent.putExtra("from", "verse");
                intent.setAction(Long.toString(System.currentTimeMillis()));
                startActivity(intent);
                return true;
        }
        return super.onContextItemSelected(item);
    }

    @SuppressLint("ClickableViewAccessibility")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.servants_offend);
        // ctx and host both refer to this activity; they are set before any helper or loader call
        // that needs them.
        this.ctx = this;
        this.host = this;
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        utils.setupWindow(ctx, getWindow());
        this.topMenu = findViewById(R.id.menuTop);
        this.adLayout = findViewById(R.id.adLayout);
        utils.applyTheme(this);
        this.imageBackground = utils.getBackgroundId(ctx);
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            LayoutInflater inflater = LayoutInflater.from(this);
            // The custom toolbar view supplies titleView, which later shows "book chapter" and
            // opens the chapter dialog when tapped.
            View customView = inflater.inflate(R.layout.riches_abiding, null);
            this.titleView = customView.findViewById(R.id.toolbar_title);
            actionBar.setCustomView(customView);
            actionBar.setDisplayShowCustomEnabled(true);
        }
        this.prefs = utils.getPreferences(ctx);
        this.translation = utils.getLanguage(ctx);
        // fontSize 0 leaves the layout's text sizes. Without a stored bookTotal it reads 0, so
        // navigateChapter never crosses into a next book.
        this.fontSize = prefs.getInt("fontSize", 0);
        this.bookTotal = prefs.getInt("bookTotal", 0);
        this.showComments = prefs.getBoolean("showComments", true);
        this.showNotes = prefs.getBoolean("showNotes", true);
        this.showNumbers = prefs.getBoolean("showNumbers", true);
        boolean hideAd = prefs.getBoolean("noBanner", false);
        // modType defaults to 1, which AppCompatDelegate defines as MODE_NIGHT_NO.
        int nightMode = prefs.getInt("modType", 1);
        boolean isPurchased = prefs.getBoolean("isPurchased", false);
        int installedShortcutId = prefs.getInt("ShorcutInstalled", 0);
        // The static counter rises on every creation of this screen in the process; from the
        // second one on, a shortcut is created when the stored shortcut id differs from the
        // helper's and the helper allows it.
        AdSettings.launchCount++;
        if (AdSettings.launchCount >= 2 && installedShortcutId != utils.getShortcutId(ctx) && utils.shouldCreateShortcut(ctx)) {
            utils.createShortcut(ctx, analytics);
        }
        if (analytics != null) {
            analytics.logScreenView(this, "Verses");
        }
        LinearLayout footerAd = findViewById(R.id.footer);
        LinearLayout content = findViewById(R.id.contenido);
        // Ads load only when enabled, not hidden by noBanner and not purchased. The slot picks the
        // first network: 0 clears adLayout, hides the footer and drops the content padding before
        // the Facebook native banner, 1 starts with that banner, 2 with AdMob native and 3 with
        // the web banner; other values load nothing.
        if (utils.isAdsEnabled(ctx) && !hideAd && !isPurchased) {
            switch (utils.getAdSlot(this)) {
                case 0:
                    if (adLayout != null) {
                        adLayout.removeAllViews();
                        footerAd.setVisibility(View.GONE);
                        content.setPadding(0, 0, 0, 0);
                    }
                    loadFbNativeBanner();
                    break;
                case 1:
                    loadFbNativeBanner();
                    break;
                case 2:
                    loadAdmobNative();
                    break;
                case 3:
                    loadWebBanner();
                    break;
            }
        }
        // Hiding the footer and zeroing the padding gives the verse list the footer's space when
        // ads are turned off.
        if (hideAd || isPurchased) {
            footerAd.setVisibility(View.GONE);
            content.setPadding(0, 0, 0, 0);
        }
        this.colorWhite = getResources().getColor(R.color.colorWhite);
        this.colorBlack = getResources().getColor(R.color.colorBlack);
        this.colorMark = getResources().getColor(R.color.colorMark);
        this.colorPrimary = getResources().getColor(R.color.colorPrimary);
        this.colorYellow = getResources().getColor(R.color.colorYellow);
        // Applies the stored night mode app-wide; AppCompat may recreate running activities when
        // the mode changes.
        androidx.appcompat.app.AppCompatDelegate.setDefaultNightMode(nightMode);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Missing int extras read as 0 and a missing BookName as null; Ver 0 means there is no
            // verse to scroll to.
            this.bookId = extras.getInt("Book");
            this.chapterNumber = extras.getInt("Chap");
            this.verseNumber = extras.getInt("Ver");
            this.chapterCount = extras.getInt("ChapQuant");
            this.bookName = extras.getString("BookName");
            this.dailyFlag = extras.getInt("Daily");
            // A daily launch records this chapter as the last one read for its book and as
            // lastBook, then cancels the notification with id 3010.
            if (dailyFlag == 1) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("last" + bookName, String.valueOf(chapterNumber));
                editor.putInt("lastBook", bookId);
                editor.apply();
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                if (notificationManager != null) {
                    notificationManager.cancel(3010);
                }
            }
            this.verseList = findViewById(android.R.id.list);
            this.verseList.setTextFilterEnabled(true);
            // A white overlay with a spinner covers the content until the first rows arrive.
            // onLoadFinished hides it.
            this.loadingLayout = new RelativeLayout(this);
            this.loadingLayout.setBackgroundColor(getResources().getColor(R.color.colorWhite));
            ProgressBar spinner = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            spinner.setLayoutParams(params);
            spinner.setIndeterminate(true);
            // The same spinner is also the list's empty view.
            this.verseList.setEmptyView(spinner);
            RelativeLayout.LayoutParams centerParams = new RelativeLayout.LayoutParams(100, 100);
            centerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            this.loadingLayout.addView(spinner, centerParams);
            ((ViewGroup) findViewById(android.R.id.content)).addView(this.loadingLayout);
            // Id 112 is the one every restartLoader call here uses; onCreateLoader builds its
            // query from bookId and chapterNumber, which are set above.
            LoaderManager.getInstance(this).initLoader(112, null, this);
            this.bibleDb = new BibleDatabase(this);
            this.bibleDb.open();
            this.titleView.setText(this.bookName + " " + this.chapterNumber);
            // The book index, not the id, is the key for the heading, commentary and note lookups
            // in getView.
            this.bookIndex = this.bibleDb.getBookIndex(this.bookId);
            LinearLayout headerView = new LinearLayout(this);
            headerView.setOrientation(LinearLayout.VERTICAL);
            TextView headerTitle = new TextView(this);
            headerTitle.setText(this.bookName + " " + this.chapterNumber);
            // Header title size is the font setting plus 13, e.g. fontSize 18 gives 31; with 0 it
            // is 34.
            float textSizeHeaderTitle = this.fontSize > 0 ? (float) this.fontSize + 13 : 34f;
            headerTitle.setTextSize(textSizeHeaderTitle);
            headerTitle.setTextColor(getResources().getColor(R.color.colorPrimary));
            headerTitle.setPadding(utils.dpToPx(ctx, 15f), utils.dpToPx(ctx, 15f), 0, utils.dpToPx(ctx, 15f));
            headerTitle.setGravity(Gravity.START);
            // A newly built LinearLayout has no layout params, so the else branch creates the
            // AbsListView params a list header needs.
            AbsListView.LayoutParams lParams = (AbsListView.LayoutParams) headerView.getLayoutParams();
            if (lParams != null) {
                lParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                lParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            } else {
                lParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            headerView.setPadding(0, utils.dpToPx(ctx, 10), 0, 0);
            headerView.setLayoutParams(lParams);
            headerView.addView(headerTitle);
            // Added as a non-selectable header, it occupies list position 0 and shifts every verse
            // row down by one.
            this.verseList.addHeaderView(headerView, null, false);
            headerTitle.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    chapterDialog.show(bookId, chapterCount, bookName);
                }
            });
            // Cursor columns map one-to-one onto the row's TextViews; the id, mark and bis values
            // are read back from these views, not from the cursor.
            String[] cursorColumnsDefault = new String[]{"_id", "numero", "texto", "mark", "bis"};
            int[] viewIdsDefault = new int[]{R.id.ver_id, R.id.ver_numero, R.id.ver_texto, R.id.ver_mark, R.id.ver_bis};
            cursorAdapter = new SearchResultsAdapter(this, R.layout.hunting_father, null, cursorColumnsDefault, viewIdsDefault, 0) {
                // Row views are recycled, so visibility, colours and typeface are set in both
                // branches of each check and no earlier verse's state carries over.
                public View getView(final int pos, View inView, ViewGroup parent) {
                    View v = super.getView(pos, inView, parent);
                    TextView txtIdOut = v.findViewById(R.id.ver_id);
                    TextView txtOut = v.findViewById(R.id.ver_texto);
                    TextView numOut = v.findViewById(R.id.ver_numero);
                    TextView txtMarkOut = v.findViewById(R.id.ver_mark);
                    TextView txtBisOut = v.findViewById(R.id.ver_bis);
                    TextView txtComOut = v.findViewById(R.id.ver_com);
                    TextView txtNoteOut = v.findViewById(R.id.ver_nota);
                    TextView headerOut = v.findViewById(R.id.ver_head);
                    ImageView menuImg = v.findViewById(R.id.ver_menu);
                    ImageView fbImg = v.findViewById(R.id.share_fb);
                    String txt = String.valueOf(txtOut.getText());
                    // The bound verse text is HTML and is rendered through Html.fromHtml.
                    txtOut.setText(Html.fromHtml(txt));
                    menuImg.setColorFilter(getResources().getColor(R.color.colorPrimary));
                    fbImg.setColorFilter(getResources().getColor(R.color.colorFB));

                    // Id and number must be numeric text, since both are parsed as ints.
                    final int verseId = Integer.parseInt(txtIdOut.getText().toString());
                    int vNumber = Integer.parseInt(numOut.getText().toString());
                    String mark = String.valueOf(txtMarkOut.getText());
                    String bis = String.valueOf(txtBisOut.getText());
                    String fbShare = utils.buildShareText(ctx, "FB", bookName,
                            String.valueOf(chapterNumber), String.valueOf(vNumber), txt);

                    // The headers, commentaries and notary string resources switch each feature
                    // per build; only "1" turns one on.
                    if (getResources().getString(R.string.headers).equals("1")) {
                        // Headings come from the database by book index, chapter and verse number;
                        // null means the verse has none.
                        String heads = bibleDb.getHeader(bookIndex, chapterNumber, vNumber);
                        if (heads != null) {
                            headerOut.setVisibility(View.VISIBLE);
                            headerOut.setText(heads);
                            if (fontSize > 0) {
                                headerOut.setTextSize(fontSize + 3);
                            }
                        } else {
                            headerOut.setVisibility(View.GONE);
                        }
                    } else {
                        headerOut.setVisibility(View.GONE);
                    }
                    if (getResources().getString(R.string.commentaries).equals("1")) {
                        // The movement method makes links inside the commentary text clickable.
                        txtComOut.setMovementMethod(BibleLinkMovementMethod.getInstance());
                        String comments = bibleDb.getCommentary(bookIndex, chapterNumber, vNumber);
                        if (comments != null && showComments) {
                            txtComOut.setVisibility(View.VISIBLE);
                            txtComOut.setText(Html.fromHtml(comments));
                            if (fontSize > 0) {
                                // Commentary and note text are 4 smaller than the verse text, e.g.
                                // fontSize 18 gives 14.
                                txtComOut.setTextSize(fontSize - 4);
                            }
                        } else {
                            txtComOut.setVisibility(View.GONE);
                        }
                    } else {
                        txtComOut.setVisibility(View.GONE);
                    }
                    if (getResources().getString(R.string.notary).equals("1")) {
                        String notes = bibleDb.getNote(bookIndex, chapterNumber, vNumber);
                        if (notes != null && showNotes) {
                            txtNoteOut.setVisibility(View.VISIBLE);
                            // Only the part before the first "|" is shown; a note without "|"
                            // shows whole.
                            String[] parts = notes.split("\\|");
                            txtNoteOut.setText(parts[0]);
                            if (fontSize > 0) {
                                txtNoteOut.setTextSize(fontSize - 4);
                            }
                        } else {
                            txtNoteOut.setVisibility(View.GONE);
                        }
                    } else {
                        txtNoteOut.setVisibility(View.GONE);
                    }
                    // The daily verse, matched by number, gets the primary-colour highlight only
                    // while it has no mark; a marked daily verse shows its mark like any other
                    // row.
                    if (dailyFlag == 1 && vNumber == verseNumber && mark.equals("0")) {
                        v.setBackgroundColor(colorPrimary);
                        txtOut.setTextColor(colorWhite);
                        numOut.setTextColor(colorYellow);
                        menuImg.setColorFilter(colorYellow);
                        fbImg.setColorFilter(getResources().getColor(R.color.colorSoft));
                    } else {
                        v.setBackgroundColor(colorWhite);
                        txtOut.setTextColor(colorBlack);
                        numOut.setTextColor(colorPrimary);
                        menuImg.setColorFilter(colorPrimary);
                        fbImg.setColorFilter(getResources().getColor(R.color.colorFB));
                        // A mark other than "0" is a colour int, except 1, which maps to the
                        // default colorMark; "0" gives white.
                        int markColor = Integer.parseInt(mark);
                        if (markColor == 1) {
                            markColor = colorMark;
                        }
                        v.setBackgroundColor(mark.equals("0") ? colorWhite : markColor);
                    }
                    // bis "1" shows the verse in italics; anything else is normal.
                    if (bis.equals("1")) {
                        txtOut.setTypeface(null, Typeface.ITALIC);
                    } else {
                        txtOut.setTypeface(null, Typeface.NORMAL);
                    }
                    // Verse numbers are 2 larger than the verse text when a font size is set.
                    if (fontSize > 0) {
                        numOut.setTextSize(fontSize + 2);
                        txtOut.setTextSize(fontSize);
                    }

                    // Numbers are only hidden here, because showNumbers cannot change without
                    // recreate.
                    if (!showNumbers) {
                        numOut.setVisibility(View.INVISIBLE);
                    }

                    txtNoteOut.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            noteDialog.show(verseId);
                        }
                    });
                    menuImg.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            openContextMenu(v);
                        }
                    });

                    fbImg.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            if (analytics != null) {
                                analytics.logEvent(ctx, "Verse", "Menu", "Facebook");
                            }
                            ShareLinkContent.Builder linkBuilder = new ShareLinkContent.Builder();
                            linkBuilder.setQuote(fbShare);
                            linkBuilder.setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()));
                            new com.facebook.share.widget.ShareDialog(CarcassCheereth.this).show(linkBuilder.build());
                        }
                    });
                    return (v);
                }
            };
            this.verseList.setAdapter(cursorAdapter);
            // With the header at position 0, the row at position n is the nth cursor row, so
            // selecting verseNumber lands on verse n when verses are numbered from 1 in order;
            // post waits until the list has been laid out.
            if (this.verseNumber != 0) {
                this.verseList.post(new Runnable() {
                    @Override
                    public void run() {
                        verseList.setSelection(verseNumber);
                    }
                });
            }
            ImageView home = findViewById(R.id.home);
            home.setOnClickListener(
                    new OnClickListener() {
                        public void onClick(View v) {
                            startActivity(new Intent(CarcassCheereth.this, HomeActivity.class));
                        }
                    });
            ImageView prev = findViewById(R.id.prev);
            ImageView next = findViewById(R.id.next);
            // The prev and next arrows are greyed at the first chapter of book 1 and the last
            // chapter of book bookTotal, the same points where navigateChapter stops.
            if (bookId == 1 && chapterNumber.equals(1)) {
                prev.setColorFilter(getResources().getColor(R.color.colorGray));
            } else {
                prev.setColorFilter(getResources().getColor(R.color.colorPrimary));
            }
            if (bookId == bookTotal && chapterNumber.equals(chapterCount)) {
                next.setColorFilter(getResources().getColor(R.color.colorGray));
            } else {
                next.setColorFilter(getResources().getColor(R.color.colorPrimary));
            }
            prev.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    navigateChapter("prev");
                }
            });
            next.setOnClickListener(
                    new OnClickListener() {
                        public void onClick(View v) {
                            navigateChapter("next");
                        }
                    });
            soundIcon = findViewById(R.id.sound);
            soundIcon.setColorFilter(getResources().getColor(R.color.colorPrimary));
            soundIcon.setOnClickListener(
                    new OnClickListener() {
                        public void onClick(View v) {
                            // Speaks whatever cursor the adapter holds, which is null until the
                            // loader first delivers.
                            speakChapter(cursorAdapter.getCursor());
                        }
                    });
            commentsIcon = findViewById(R.id.comments);
            // With commentaries off for the build the icon is hidden and gets no click handler.
            if (getResources().getString(R.string.commentaries).equals("0")) {
                commentsIcon.setVisibility(View.GONE);
            } else {
                commentsIcon.setColorFilter(
                        showComments ? getResources().getColor(R.color.colorPrimary) : getResources().getColor(R.color.colorBlack));
                commentsIcon.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        toggleComments();
                    }
                });
            }
            notesIcon = findViewById(R.id.notes);
            if (getResources().getString(R.string.notary).equals("0")) {
                notesIcon.setVisibility(View.GONE);
            } else {
                notesIcon.setColorFilter(
                        showNotes ? getResources().getColor(R.color.colorPrimary) : getResources().getColor(R.color.colorBlack));
                notesIcon.setOnClickListener(
                        new OnClickListener() {
                            public void onClick(View v) {
                                toggleNotes();
                            }
                        }
                );
            }
            numbersToggle = findViewById(R.id.numbers);
            numbersToggle.setColorFilter(
                    showNumbers ? getResources().getColor(R.color.colorPrimary) : getResources().getColor(R.color.colorBlack));
            numbersToggle.setOnClickListener(
                    new OnClickListener() {
                        public void onClick(View v) {
                            toggleNumbers();
                        }
                    });
            ImageView textSize = findViewById(R.id.text);
            textSize.setColorFilter(getResources().getColor(R.color.colorPrimary));
            textSize.setOnClickListener(
                    new OnClickListener() {
                        public void onClick(View v) {
                            if (analytics != null) {
                                analytics.logEvent(ctx, "Chapter", "Click", "Font");
                            }
                            fontDialog.show(verseNumber, bookId, chapterNumber, chapterCount, bookName, dailyFlag);
                        }
                    });
            // Long-pressing a row opens the menu built in onCreateContextMenu.
            registerForContextMenu(this.verseList);
            this.verseList.setOnItemClickListener(
                    new OnItemClickListener() {
                        // position is the list position, which counts the header; it is stored as
                        // ver_position_color and later used to find the row view to animate.
                        public void onItemClick(AdapterView parent, View v, int position, long rowId) {
                            RelativeLayout verseLayout = v.findViewById(R.id.ver_holder);
                            TextView vId = verseLayout.findViewById(R.id.ver_id);
                            TextView vMark = verseLayout.findViewById(R.id.ver_mark);
                            TextView vTxt = verseLayout.findViewById(R.id.ver_texto);
                            TextView vNum = verseLayout.findViewById(R.id.ver_numero);
                            String id = String.valueOf(vId.getText());
                            String mark = String.valueOf(vMark.getText());
                            String txt = String.valueOf(vTxt.getText());
                            String num = String.valueOf(vNum.getText());
                            ColorDrawable cd = (ColorDrawable) v.getBackground();
                            int prior = cd.getColor();
                            // Same mark handling as the long-press menu's mark item, except the
                            // fade here passes dailyFlag.
                            if (mark.equals("0")) {
                                showColorDialog(id, position, prior, num, txt);
                            } else {
                                bibleDb.setMark(id, 0);
                                utils.animateBackground(ctx, verseLayout, prior, colorWhite, 300, dailyFlag);
                                utils.showMessage(ctx, findViewById(android.R.id.content),
                                        String.valueOf(getResources().getText(R.string.mark_ok_del)), "SHORT");
                            }
                            v.setSelected(true);
                            LoaderManager.getInstance(host).restartLoader(112, null, CarcassCheereth.this);
                        }
                    });
        }
        // A constraint of two or more characters searches the chapter; a single character reloads
        // all its verses; an empty or null one keeps the current cursor. e.g. "a" shows every
        // verse, "am" runs a search.
        this.cursorAdapter.setFilterQueryProvider(
                new FilterQueryProvider() {
                    public Cursor runQuery(CharSequence constraint) {
                        if (constraint != null && constraint.length() != 0) {
                            if (constraint.length() > 1) {
                                return bibleDb.searchVerses(bookId, chapterNumber, constraint.toString());
                            } else {
                                return bibleDb.getVerses(bookId, chapterNumber);
                            }
                        } else {
                            return cursorAdapter.getCursor();
                        }
                    }
                });
        // Tapping the toolbar title opens the chapter dialog, just as tapping the list header
        // does.
        this.titleView.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                chapterDialog.show(bookId, chapterCount, bookName);
            }
        });
        // Swiping down shows the top menu and up hides it; left goes to the next chapter and right
        // to the previous one.
        this.verseList.setOnTouchListener(
                new SwipeGestureListener(this) {
                    @Override
                    public void onSwipeDown() {
                        topMenu.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onSwipeLeft() {
                        navigateChapter("next");
                    }

                    @Override
                    public void onSwipeRight() {
                        navigateChapter("prev");
                    }

                    @Override
                    public void onSwipeUp() {
                        topMenu.setVisibility(View.GONE);
                    }
                }
        );
    }

    /**
     * Fits the long-press menu to the pressed row: hides the note item when the build has notes
     * off, shows the WhatsApp item only when it is installed, and flips the favourite and mark
     * titles. The mark title goes by background colour, so any row that is not white, including
     * the daily highlight, gets the remove title.
     */
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.mountain_destroy, menu);
        MenuItem fav = menu.findItem(R.id.fav);
        MenuItem mark = menu.findItem(R.id.mark);
        MenuItem whats = menu.findItem(R.id.whats);
        MenuItem note = menu.findItem(R.id.note);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        RelativeLayout verseLayout = (RelativeLayout) info.targetView;
        TextView vId = verseLayout.findViewById(R.id.ver_id);
        String id = String.valueOf(vId.getText());
        if (getResources().getString(R.string.notary).equals("0")) {
            note.setVisible(false);
        }
        if (utils.isWhatsAppInstalled(ctx)) {
            whats.setVisible(true);
        } else {
            whats.setVisible(false);
        }
        if (this.bibleDb.isFavorite(id)) {
            fav.setTitle(getResources().getText(R.string.fav_del));
        }
        ColorDrawable cd = (ColorDrawable) verseLayout.getBackground();
        int background = cd.getColor();
        if (background == colorWhite) {
            mark.setTitle(getResources().getText(R.string.mark));
        } else {
            mark.setTitle(getResources().getText(R.string.mark_del));
        }
    }

    /**
     * Inflates two menu resources into the same menu, sets the search hint to the current book and
     * chapter, and flips the three toggle titles for features now shown. Expanding search blocks
     * speech and greys the sound icon; collapsing clears the flag and restarts loader 112, which
     * replaces any filtered cursor with the whole chapter.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        androidx.core.view.MenuCompat.setGroupDividerEnabled(menu, true);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.indebted_commit, menu);
        inflater.inflate(R.menu.kingdom_moabites, menu);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchItem = menu.findItem(R.id.search);
        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setQueryHint(getResources().getString(R.string.search_verse) + " " + this.bookName + " " + this.chapterNumber + "...");
        // Searchable info, the submit button and this listener are wired only when the search
        // service is available.
        if (searchManager != null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            searchView.setSubmitButtonEnabled(true);
            searchView.setOnQueryTextListener(this);
        }
        menu.findItem(R.id.notes);
        MenuItem comments = menu.findItem(R.id.comen);
        MenuItem note = menu.findItem(R.id.note);
        MenuItem numbers = menu.findItem(R.id.numbers);
        if (this.showComments) {
            comments.setTitle(getResources().getString(R.string.menu_hide_com));
        }
        if (this.showNotes) {
            note.setTitle(getResources().getString(R.string.menu_hide_note));
        }
        if (this.showNumbers) {
            numbers.setTitle(getResources().getString(R.string.hide_num));
        }
        androidx.core.view.MenuItemCompat.setOnActionExpandListener(searchItem, new androidx.core.view.MenuItemCompat.OnActionExpandListener() {
            public boolean onMenuItemActionExpand(MenuItem item) {
                if (analytics != null) {
                    analytics.logEvent(ctx, "Chapter", "Click", "Search");
                }
                searchActive = true;
                soundIcon.setColorFilter(getResources().getColor(R.color.colorGray));
                return true;
            }

            public boolean onMenuItemActionCollapse(MenuItem item) {
                searchActive = false;
                soundIcon.setColorFilter(getResources().getColor(R.color.colorPrimary));
                LoaderManager.getInstance(host).restartLoader(112, null, CarcassCheereth.this);
                return true;
            }
        });
        return true;
    }

    /**
     * Every ad object, the engine and the database are released before super.onDestroy, while the
     * views are still attached.
     */
    public void onDestroy() {
        releaseTts();
        if (fbBannerAd != null) {
            fbBannerAd.destroy();
        }
        if (admobNativeView != null) {
            admobNativeView.destroy();
        }
        if (admobBanner != null) {
            admobBanner.destroy();
        }
        if (bannerWebView != null) {
            bannerWebView.destroy();
        }
        // Detaches whatever ad view the waterfall left in adLayout.
        if (adLayout != null) {
            adLayout.removeAllViews();
        }
        if (mediaView != null) {
            mediaView.removeAllViews();
        }
        if (bibleDb != null) {
            bibleDb.close();
        }
        super.onDestroy();
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // Cases that open another screen set intent and break to the shared startActivity at the
        // end; toggles, dialogs and listening return true directly, and unknown items go to super.
        Intent intent;
        switch (item.getItemId()) {
            case R.id.init:
                if (this.analytics != null) {
                    this.analytics.logEvent(this.ctx, "Chapter", "Top Menu", "Home");
                }
                intent = new Intent(this, HomeActivity.class);
                break;
            case R.id.numbers:
                if (this.analytics != null) {
                    this.analytics.logEvent(this.ctx, "Chapter", "Top Menu", "Show numbers");
                }
                toggleNumbers();
                return true;
            case R.id.menu_settings:
                if (this.analytics != null) {
                    this.analytics.logEvent(this.ctx, "Chapter", "Top Menu", "Settings");
                }
                intent = new Intent(this, SettingsActivity.class);
                break;
            case R.id.menu_ads:
                if (this.analytics != null) {
                    this.analytics.logEvent(this.ctx, "Chapter", "Top Menu", "Remove ads");
                }
                intent = new Intent(this, SubscriptionActivity.class);
                break;
            case R.id.notes:
                if (this.analytics != null) {
                    this.analytics.logEvent(this.ctx, "Chapter", "Top Menu", "Notes");
                }
                intent = new Intent(this, NotesActivity.class);
                break;
            case R.id.favorites:
                if (this.analytics != null) {
                    this.analytics.logEvent(this.ctx, "Chapter", "Top Menu", "Favorites");
                }
                intent = new Intent(this, KindredThousand.class);
                break;
            case R.id.highlighted:
                if (this.analytics != null) {
                    this.analytics.logEvent(this.ctx, "Chapter", "Top Menu", "Highlighted");
                }
                intent = new Intent(this, ConfirmedTherefore.class);
                break;
            case R.id.comen:
                if (this.analytics != null) {
                    this.analytics.logEvent(this.ctx, "Chapter", "Top Menu", "Show comments");
                }
                toggleComments();
                return true;
            case R.id.note:
                if (this.analytics != null) {
                    this.analytics.logEvent(this.ctx, "Chapter", "Top Menu", "Show notes");
                }
                toggleNotes();
                return true;
            case R.id.text_size:
                if (this.analytics != null) {
                    this.analytics.logEvent(this.ctx, "Chapter", "Top Menu", "Text size");
                }
                fontDialog.show(verseNumber, bookId, chapterNumber, chapterCount, bookName, dailyFlag);
                return true;
            case R.id.chapters:
                if (this.analytics != null) {
                    this.analytics.logEvent(this.ctx, "Chapter", "Top Menu", "Chap modal");
                }
                chapterDialog.show(bookId, chapterCount, bookName);
                return true;
            case R.id.listen:
                if (this.analytics != null) {
                    this.analytics.logEvent(this.ctx, "Chapter", "Top Menu", "Listen");
                }
                speakChapter(cursorAdapter.getCursor());
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
        startActivity(intent);
        return true;
    }

    /**
     * Speech stops on every pause; onResume builds a new engine, which also picks up changed audio
     * preferences.
     */
    public void onPause() {
        releaseTts();
        if (utils.isAdsEnabled(this) && bannerWebView != null) {
            bannerWebView.onPause();
        }
        if (admobBanner != null) {
            admobBanner.pause();
        }
        super.onPause();
    }

    /**
     * Reads the audio preferences and builds a new engine with the application context and the
     * engine package given as third argument; onInit runs later and applies language, pitch, an
     * optional stored voice and the rate.
     */
    public void onResume() {
        super.onResume();
        if (admobBanner != null) {
            admobBanner.resume();
        }
        if (utils.isAdsEnabled(this) && bannerWebView != null) {
            bannerWebView.onResume();
        }
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        ttsLanguage = sp.getString("pref_audio_lang", getString(R.string.tts_lang));
        ttsVoices = sp.getString("pref_audio_voices", null);
        // Speed and pitch are stored as tenths: 0 gives the defaults 1.1 and 0.8, while e.g. 15
        // gives 1.5.
        ttsSpeed = sp.getInt("pref_audio_speed", 0);
        ttsPitch = sp.getInt("pref_audio_voice", 0);
        ttsSpeed = ttsSpeed == 0 ? 1.1f : (float) ttsSpeed / 10;
        ttsPitch = ttsPitch == 0 ? 0.8f : (float) ttsPitch / 10;
        this.tts = new TextToSpeech(ctx.getApplicationContext(),
                new TextToSpeech.OnInitListener() {
                    public void onInit(int status) {
                        if (status == TextToSpeech.SUCCESS) {
                            // ttsReady is set before language and voice are applied, so the speak
                            // methods may queue speech as soon as the engine reports SUCCESS.
                            ttsReady = true;
                            try {
                                tts.setLanguage(new Locale(ttsLanguage));
                                tts.setPitch((float) ttsPitch);
                                if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                                    if (ttsVoices != null && ttsVoices.contains(";")) {
                                        // Stored voice format: name;lang_country;quality;latency;network;[features]
                                        String[] voiceFields = ttsVoices.split(";");
                                        // The locale field must hold a language and a country
                                        // joined by "_", as in "en_US". Without the "_",
                                        // localeParts[1] does not exist.
                                        String[] localeParts = voiceFields[1].split("_");
                                        // Field 5 loses its first and last characters before
                                        // splitting on ",", e.g. "[a,b]" gives {"a", "b"}.
                                        String[] featureNames = voiceFields[5].substring(1, voiceFields[5].length() - 1).split(",");
                                        Set<String> features = new HashSet<>(Arrays.asList(featureNames));
                                        // "female" is tested first because it also contains
                                        // "male".
                                        if (voiceFields[0].contains("female")) {
                                            features.add("female");
                                        } else if (voiceFields[0].contains("male")) {
                                            features.add("male");
                                        }

                                        Voice voice = new Voice(
                                                voiceFields[0],
                                                new Locale(localeParts[0], localeParts[1]),
                                                Integer.parseInt(voiceFields[2]),
                                                Integer.parseInt(voiceFields[3]),
                                                Boolean.parseBoolean(voiceFields[4]),
                                                features);
                                        tts.setVoice(voice);
                                    }
                                }
                                tts.setSpeechRate((float) ttsSpeed);
                            } catch (NullPointerException ignored) {
                            }
                        }
                    }
                }, "com.google.android.tts");
        // The listener is attached right after construction, without waiting for onInit.
        this.ttsListener = new TtsProgressListener();
        tts.setOnUtteranceProgressListener(ttsListener);
    }

    protected void onStart() {
        super.onStart();
    }

    /**
     * Speech is also released here, so an engine built in onResume never outlives the visible
     * screen.
     */
    protected void onStop() {
        releaseTts();
        super.onStop();
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        searchActive = true;
        cursorAdapter.getFilter().filter(query);
        return true;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(this, BibleProvider.versUri, null, String.valueOf(chapterNumber), null, String.valueOf(bookId));
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        this.cursorAdapter.swapCursor(null);
    }

    /**
     * Receives engine progress for utterances queued with an id; only onDone acts, tinting the
     * sound icon back to primary on the UI thread because the engine calls back on its own thread.
     */
    public class TtsProgressListener extends UtteranceProgressListener {
        public void onStart(String utteranceId) {
        }

        public void onError(String utteranceId) {
        }

        public void onDone(String utteranceId) {
            runOnUiThread(new Runnable() {
                public void run() {
                    soundIcon.setColorFilter(getResources().getColor(R.color.colorPrimary));
                }
            });
        }
    }
}
