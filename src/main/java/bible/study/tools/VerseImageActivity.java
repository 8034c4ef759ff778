/*
 * Shows one Bible verse as a shareable image card with an ad slot beneath it. The verse comes from
 * the launching intent's extras, else from saved instance state, else from a random database row.
 * Ads follow a waterfall: the Facebook native, AdMob native and AdMob banner loaders each call the
 * next on failure and share the `adAttempts` counter, and once it passes 6 any of them falls back
 * to a web banner. Sharing captures the card as a bitmap and, when storage permission is missing,
 * asks for it first, carrying the share target in the request code. The lifecycle methods pause,
 * resume and release whichever ad views were created.
 */
package bible.study.tools;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

public class VerseImageActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {
    /**
     * Base request code for the storage permission; the four share targets use RC_PHOTO to
     * RC_PHOTO + 3 so the permission callbacks can tell which button started the request.
     */
    private static final int RC_PHOTO = 12;

    private final AnalyticsTracker tracker = AnalyticsTracker.INSTANCE;
    private final AppHelper helper = AppHelper.INSTANCE;
    /**
     * Posted to `adContainer` in onCreate to size ad layouts and verse text once the container
     * height is known; kept so onPause and onDestroy can cancel it.
     */
    private Runnable layoutRunnable;
    private Context context;
    private String verseText;
    private String bookName;
    private String reference;
    /**
     * Built in onCreate as package name, underscore, then book id, chapter and verse joined with
     * no separators, and handed to the helper that saves the share image.
     */
    private String shareFileName;
    private int verseNumber;
    private int chapterNumber;
    private int bookId;
    private int chapterCount;
    /**
     * Background id read from extras or saved state, or from the helper for a random verse; it is
     * passed to `createBackgroundDrawable` and saved in onSaveInstanceState.
     */
    private int imageBackground;
    /**
     * Set only when onCreate had neither extras nor saved state. The reload button then restarts
     * without extras, so the new instance draws another random verse.
     */
    private boolean randomVerse;

    /**
     * The `ref` extra. When it is null or empty, onBackPressed opens HomeActivity before finishing
     * instead of only finishing.
     */
    private String referrer;
    private RelativeLayout verseImageLayout;
    private LinearLayout adContainer;
    private LinearLayout fbAdView;
    private NativeAdLayout fbAdLayout;
    private UnifiedNativeAdView admobAdView;
    private AdView adBannerView;
    private WebView bannerWebView;
    private NativeAd fNativeAd;
    private com.facebook.ads.MediaView iconView;
    private com.facebook.ads.MediaView mediaView;
    private NativeAdListener fNativeAdListener;
    private MediaView admobMediaView;
    /**
     * Layout inflated for a loaded Facebook native ad; onCreate sets it to medium and the posted
     * runnable replaces it according to the container height bucket.
     */
    private int fbAdLayoutId;

    /**
     * AdMob counterpart of `fbAdLayoutId`, read when the native ad callback inflates its view.
     */
    private int adLayoutId;

    /**
     * Base text size in sp passed to `getTextSizeFor`. It starts at 15 and the runnable replaces
     * it with 9, 12, 13 or 17 by height bucket.
     */
    private int textSize;
    /**
     * Counter shared by the three native and banner loaders. Each failure or disabled network
     * bumps it, and once it exceeds 6 the loaders stop and call loadWebBanner, so the waterfall
     * cannot cycle forever.
     */
    private int adAttempts = 1;

    /**
     * Converts the screen width from pixels to dp and asks AdMob for an anchored adaptive banner
     * of that width. For example, 1080 px at density 3.0 gives 360 dp.
     */
    private AdSize adaptiveBannerSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = outMetrics.widthPixels;
        int adWidth = (int) (adWidthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Binds the AdMob native asset views from the inflated layout, fills them from the ad, then
     * registers the ad on the view so the SDK can track clicks and impressions.
     */
    private void populateAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        this.admobMediaView = adView.findViewById(R.id.admobnativead_media);
        adView.setMediaView(this.admobMediaView);
        adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
        adView.setBodyView(adView.findViewById(R.id.appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));

        // With no icon asset, the first image from the ad is used as the icon; with neither, the
        // icon view keeps whatever the layout gives it.
        if (nativeAd.getIcon() == null) {
            List<com.google.android.gms.ads.formats.NativeAd.Image> images = nativeAd.getImages();
            if (images.size() > 0) {
                ((ImageView) adView.getIconView()).setImageDrawable(images.get(0).getDrawable());
            }
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
        }
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        // INVISIBLE rather than GONE, so a missing body or call to action leaves the layout's
        // space in place and the other assets don't move.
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

        this.admobMediaView.setMediaContent(nativeAd.getMediaContent());
        this.admobMediaView.setImageScaleType(ImageView.ScaleType.FIT_CENTER);
        adView.setNativeAd(nativeAd);
    }

    /**
     * Single place where the shared waterfall counter moves forward; called from the ad callbacks
     * as well as the loaders.
     */
    private void incrementAdAttempts() {
        adAttempts++;
    }

    @SuppressLint("InflateParams")
    private void loadAdmobNativeAd() {
        // Past the cap, the remaining networks are skipped and the web banner is shown instead.
        if (adAttempts <= 6) {
            if (AdSettings.admobEnabled && this.adContainer != null) {
                // Only source 1 requests a native ad; any other value goes straight to the AdMob
                // banner without counting an attempt.
                int nativeAdSource = this.helper.getNativeAdSource(this.context);
                if (nativeAdSource == 1) {
                    AdLoader.Builder builder = new AdLoader.Builder(getApplicationContext(), this.context.getString(R.string.admob_native));
                    // Runs when the native ad arrives. It inflates `adLayoutId` as it is at that
                    // moment, so the size chosen by the posted runnable applies only if the
                    // runnable has already run.
                    builder.forUnifiedNativeAd(unifiedNativeAd -> {
                        admobAdView = (UnifiedNativeAdView) getLayoutInflater().inflate(adLayoutId, null);
                        populateAdView(unifiedNativeAd, admobAdView);
                        adContainer.addView(admobAdView);
                    });
                    builder.withAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError error) {
                            // Log the failure and fall back to the AdMob banner
                            adContainer.removeView(admobAdView);
                            tracker.logEvent(context, "Admob", "Native", "Error: " + error.toString());
                            // This failure counts as an attempt before moving on, so the
                            // native-to-banner-to-Facebook chain moves toward the cap of 6.
                            incrementAdAttempts();
                            loadAdmobBanner();
                        }

                        @Override
                        public void onAdClicked() {
                            tracker.logEvent(context, "Admob", "Native", "Click");
                        }

                        @Override
                        public void onAdClosed() {
                            // Code to be executed when the user is about to return
                            // to the app after tapping on an ad.
                            tracker.logEvent(context, "Admob", "Native", "Closed");
                        }

                    });
                    // Portrait image orientation is requested for the native ad's media.
                    NativeAdOptions adOptions = new NativeAdOptions.Builder()
                            .setImageOrientation(NativeAdOptions.ORIENTATION_PORTRAIT)
                            .build();
                    builder.withNativeAdOptions(adOptions);
                    AdLoader adLoader = builder.build();
                    AdRequest.Builder adBuilder = new AdRequest.Builder();
                    // The shared last known location, when present, is attached to the request; a
                    // null location simply sends a request without one.
                    Location lc = ProphetsSkilfulness.lastLocation;
                    if (lc != null) {
                        adBuilder.setLocation(lc);
                    }
                    AdRequest req = adBuilder.build();
                    adLoader.loadAd(req);
                } else {
                    // AdMob is enabled but not set for native, so the banner is tried on the same
                    // attempt count.
                    loadAdmobBanner();
                }
            } else {
                // AdMob is off or there is no container, so the attempt is counted and the
                // Facebook native loader is tried; counting here is what ends a loop between two
                // disabled networks.
                incrementAdAttempts();
                loadFacebookNativeAd();
            }
        } else {
            // Every loader ends here once `adAttempts` exceeds 6. For example, after six
            // consecutive failures starting from Facebook the count reaches 7 and this banner
            // loads.
            loadWebBanner();
        }
    }

    /**
     * Builds the EasyPermissions request with the app's rationale text and yes/no buttons; the
     * request code passes through to onPermissionsGranted or onPermissionsDenied.
     */
    private PermissionRequest createPermissionRationale(int requestCode, String permission) {
        PermissionRequest.Builder b = new PermissionRequest.Builder(this, requestCode,
                permission);
        b.setRationale(this.context.getString(R.string.no_permission));
        b.setPositiveButtonText(this.context.getString(R.string.exit_yes));
        b.setNegativeButtonText(this.context.getString(R.string.exit_no));
        b.setTheme(R.style.popupRationaleStyle);
        return b.build();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void loadWebBanner() {
        // The web banner loads only while the helper reports ads enabled; otherwise the
        // `iframe_view` stays in its layout state.
        if (this.helper.isAdsEnabled(this)) {
            this.bannerWebView = this.findViewById(R.id.iframe_view);
            if (this.bannerWebView != null) {
                this.bannerWebView.setVisibility(View.VISIBLE);
                // Hardware layers from KitKat on, software rendering below.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    this.bannerWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                } else {
                    // Force software rendering on older versions
                    this.bannerWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
                WebSettings webSet = this.bannerWebView.getSettings();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Third-party cookies need this per-WebView call only from Lollipop on.
                    CookieManager.getInstance().setAcceptThirdPartyCookies(this.bannerWebView, true);
                }
                webSet.setJavaScriptEnabled(true);
                webSet.setJavaScriptCanOpenWindowsAutomatically(true);
                webSet.setLoadWithOverviewMode(true);
                //noinspection deprecation
                webSet.setPluginState(WebSettings.PluginState.ON);
                webSet.setAppCacheEnabled(true);
                webSet.setDomStorageEnabled(true);
                webSet.setRenderPriority(WebSettings.RenderPriority.HIGH);
                webSet.setSupportMultipleWindows(true);

                // Links to web or store URLs leave the banner and open through `helper.openUrl`;
                // any other scheme, or a null URL, loads inside the WebView.
                this.bannerWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        if (url != null && (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("market://"))) {
                            helper.openUrl(context, url);
                            return true;
                        } else {
                            return false;
                        }
                    }
                });
                // The banner page path is the server URL, then "a/", then this package name plus
                // ".banner.html".
                bannerWebView.loadUrl(getResources().getString(R.string.server_url) + "a/" + getPackageName() + ".banner.html");
            }
        }
    }

    /**
     * Same cap and enabled checks as the native loader. The banner is added to the container
     * before it loads, and a failed load removes it and moves on to Facebook.
     */
    private void loadAdmobBanner() {
        if (adAttempts <= 6) {
            if (AdSettings.admobEnabled && this.adContainer != null) {
                // A new AdView replaces the field each time, so onPause, onResume and onDestroy
                // act only on the most recent banner.
                this.adBannerView = new AdView(getApplicationContext());
                AdSize adaptiveSize = adaptiveBannerSize();
                adBannerView.setAdSize(adaptiveSize);

                adBannerView.setAdUnitId(context.getString(R.string.admob_banner));
                this.adContainer.setGravity(Gravity.CENTER);
                AdRequest.Builder adBuilder = new AdRequest.Builder();
                Location lc = ProphetsSkilfulness.lastLocation;
                if (lc != null) {
                    adBuilder.setLocation(lc);
                }
                AdRequest req = adBuilder.build();
                this.adContainer.addView(this.adBannerView);
                adBannerView.loadAd(req);

                this.adBannerView.setAdListener(new AdListener() {
                    @Override
                    public void onAdClicked() {
                        // Code to be executed when the user clicks on an ad.
                        tracker.logEvent(context, "Admob", "Banner", "Click");
                    }

                    @Override
                    public void onAdClosed() {
                        // Code to be executed when the user is about to return
                        // to the app after tapping on an ad.
                        tracker.logEvent(context, "Admob", "Banner", "Closed");
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        // Code to be executed when an ad request fails.
                        // Load native ad
                        adContainer.removeView(adBannerView);
                        tracker.logEvent(context, "Admob", "Banner", "Error: " + error.toString());
                        // Counts this failure, then hands off to the Facebook native loader, which
                        // starts the next round of the waterfall.
                        incrementAdAttempts();
                        loadFacebookNativeAd();
                    }

                    @Override
                    public void onAdLeftApplication() {
                        // Code to be executed when the user has left the app.
                    }

                    @Override
                    public void onAdLoaded() {
                        // Code to be executed when an ad finishes loading.
                    }

                    @Override
                    public void onAdOpened() {
                        // Code to be executed when an ad opens an overlay that
                        // covers the screen.
                    }

                });

            } else {
                // Fallback when AdMob is disabled; no attempt is counted here, but the Facebook
                // loader counts one if it is disabled too.
                loadFacebookNativeAd();
            }
        } else {
            // Cap reached, so the web banner is used.
            loadWebBanner();
        }
    }

    /**
     * Captures the card view as a bitmap, saves it through the helper and sends it with
     * ACTION_SEND. The target "wp", "fb" or "ig" pins the intent to one app package, while "all",
     * or a target app that is unavailable, leaves the chooser open to every app.
     */
    private void shareImage(View imgView, boolean save, String target) {
        Bitmap bitmapImage = this.helper.captureView(imgView);
        // `save` is false when storage permission was denied; the helper still returns a URI or
        // null, and a null URI means nothing is shared at all.
        Uri imgUri = this.helper.saveShareImage(this.context, bitmapImage, save, this.reference, this.verseText, this.shareFileName, "", true);
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("image/jpeg");
        if (imgUri != null) {
            i.putExtra(Intent.EXTRA_STREAM, imgUri);
            i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_text));
            i.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_name));

            // Each case breaks without setting a package when its helper check fails, so the
            // chooser still opens with all apps rather than cancelling the share.
            switch (target) {
                case "wp":
                    if (!helper.isWhatsAppInstalled(context)) {
                        break;
                    }
                    try {
                        if (this.tracker != null) {
                            tracker.logEvent(context, "After", "Share image", "Whatsapp");
                        }
                        i.setPackage("com.whatsapp");
                    } catch (ActivityNotFoundException ignored) {
                    }
                    break;
                case "fb":
                    if (!helper.isFacebookEnabled(context)) {
                        break;
                    }
                    if (this.tracker != null) {
                        tracker.logEvent(context, "After", "Share image", "Facebook");
                    }
                    String shareApp = "";

                    // The Facebook package names are tried in this order and the first installed
                    // one wins; with none installed, `shareApp` stays empty and the share goes to
                    // the general chooser.
                    if (this.helper.isPackageInstalled(this.context, "com.facebook.katana")) {
                        shareApp = "com.facebook.katana";
                    } else if (this.helper.isPackageInstalled(this.context, "com.facebook.orca")) {
                        shareApp = "com.facebook.orca";
                    } else if (this.helper.isPackageInstalled(this.context, "com.facebook.android")) {
                        shareApp = "com.facebook.android";
                    } else if (this.helper.isPackageInstalled(this.context, "com.facebook.lite")) {
                        shareApp = "com.facebook.lite";
                    }
                    if (shareApp.equals("")) {
                        break;
                    }
                    i.setPackage(shareApp);
                    break;
                case "ig": {
                    if (!helper.isInstagramEnabled(context)) {
                        break;
                    }
                    try {
                        if (this.tracker != null) {
                            tracker.logEvent(context, "After", "Share image", "Instagram");
                        }
                        i.setPackage("com.instagram.android");
                    } catch (ActivityNotFoundException ignored) {
                    }
                    break;
                }
            }
            // The chooser title comes from R.string.share; when a package was set, the chooser is
            // limited to that app.
            VerseImageActivity.this.startActivity(Intent.createChooser(i, this.getResources().getString(R.string.share)));
        }
    }

    /**
     * First link of the waterfall in most slots. It loads a Facebook native ad into the layout's
     * native banner container, and on error counts an attempt and passes to the AdMob native
     * loader.
     */
    private void loadFacebookNativeAd() {
        // Load native FB ad
        if (adAttempts <= 6) {
            // All of these must hold: the helper allows Facebook, the ad settings enable it, and
            // the ad container exists.
            if (helper.isFacebookEnabled(this) && AdSettings.facebookEnabled && this.adContainer != null) {

                this.fNativeAd = new NativeAd(this, getString(R.string.fb_native));

                this.fNativeAdListener = new NativeAdListener() {

                    @Override
                    public void onMediaDownloaded(Ad ad) {
                        // Native ad finished downloading all assets
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        // Native ad failed to load
                        tracker.logEvent(context, "Facebook", "Native",
                                "Error: " + adError.getErrorMessage());
                        // The failed view is dropped from `adContainer` before the retry so a
                        // later ad doesn't stack below it.
                        adContainer.removeView(fbAdView);
                        incrementAdAttempts();
                        loadAdmobNativeAd();
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        // The listener can outlive the ad object, since onDestroy sets `fNativeAd`
                        // to null; this check covers a callback arriving after that.
                        if (fNativeAd != null) {
                            // Clears any earlier registration before this ad is bound to a fresh
                            // view.
                            fNativeAd.unregisterView();
                            fbAdLayout = findViewById(R.id.native_banner_ad_container);
                            fbAdLayout.setVisibility(View.VISIBLE);
                            LayoutInflater inflater = LayoutInflater.from(VerseImageActivity.this);
                            // Inflated with parent false so the layout params come from the
                            // container; it is added explicitly just below.
                            fbAdView = (LinearLayout) inflater.inflate(fbAdLayoutId, fbAdLayout,
                                    false);

                            if (fbAdView != null && fbAdLayout != null) {
                                fbAdLayout.addView(fbAdView);

                                iconView =
                                        fbAdView.findViewById(R.id.native_ad_icon);
                                TextView nativeAdTitle = fbAdView.findViewById(R.id.native_ad_title);
                                TextView nativeAdBody = fbAdView.findViewById(R.id.native_ad_body);
                                mediaView = fbAdView.findViewById(R.id.native_ad_media);
                                Button nativeAdCallToAction = fbAdView.findViewById(R.id.native_ad_call_to_action);
                                nativeAdTitle.setText(fNativeAd.getAdvertiserName());
                                nativeAdBody.setText(fNativeAd.getAdBodyText());
                                nativeAdCallToAction.setText(fNativeAd.getAdCallToAction());
                                // Add the Ad Choices icon
                                LinearLayout adChoicesContainer = findViewById(R.id.ad_choices_container);
                                // The AdChoices icon goes into the shared `ad_choices_container`;
                                // removeAllViews first keeps repeated loads from adding more
                                // icons.
                                AdOptionsView adOptionsView = new AdOptionsView(VerseImageActivity.this, fNativeAd, fbAdLayout);
                                adOptionsView.setIconColor(ContextCompat.getColor(VerseImageActivity.this.context, R.color.colorPrimary));
                                adOptionsView.setSingleIcon(true);
                                adOptionsView.setIconSizeDp(15);
                                adChoicesContainer.removeAllViews();
                                adChoicesContainer.addView(adOptionsView, 0);

                                // Register the icon, title, body and CTA button to listen for clicks.
                                List<View> clickableViews = new ArrayList<>();
                                clickableViews.add(iconView);
                                clickableViews.add(nativeAdTitle);
                                clickableViews.add(nativeAdBody);
                                clickableViews.add(nativeAdCallToAction);
                                // Only the icon, title, body and call-to-action button respond to
                                // clicks; the media view is passed separately for rendering.
                                fNativeAd.registerViewForInteraction(
                                        fbAdView, mediaView, iconView, clickableViews);
                            }
                        } else {
                            // This branch calls the AdMob native loader without counting an
                            // attempt, unlike onError.
                            tracker.logEvent(context, "Facebook", "Native",
                                    "Error: null onAdLoaded");
                            adContainer.removeView(fbAdView);
                            loadAdmobNativeAd();
                        }
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        // Native ad clicked
                        tracker.logEvent(context, "Facebook", "Native", "Click");
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                        // Native ad impression
                    }
                };

                // Request an ad
                fNativeAd.loadAd(
                        fNativeAd.buildLoadAdConfig()
                                .withAdListener(fNativeAdListener)
                                .build());
            } else {
                // Facebook is disabled or there is no container, so the attempt counts and AdMob
                // native is tried next.
                incrementAdAttempts();
                loadAdmobNativeAd();
            }
        } else {
            // Cap reached; the web banner ends the chain.
            loadWebBanner();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The action bar's up arrow behaves exactly like the back button, including the
        // HomeActivity redirect when there is no referrer.
        this.onBackPressed();
        return true;
    }

    /**
     * Click handler for the share, reload and navigation buttons. The share buttons check storage
     * permission first and otherwise request it with the matching request code; other ids return
     * without a transition.
     */
    public void afterClick(View v) {
        int id = v.getId();
        RelativeLayout verseImg = this.verseImageLayout;
        boolean allowed;
        int slideIn = 0;
        int slideOut = 0;

        switch (id) {
            case R.id.btn_share:
                // With the permission already granted the image is saved and shared at once;
                // without it, the request's result arrives later in onPermissionsGranted or
                // onPermissionsDenied.
                allowed = EasyPermissions.hasPermissions(this.context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (allowed) {
                    shareImage(verseImg, true, "all");
                } else {
                    EasyPermissions.requestPermissions(createPermissionRationale(RC_PHOTO, Manifest.permission.WRITE_EXTERNAL_STORAGE));
                }
                return;
            case R.id.btn_face:
                allowed = EasyPermissions.hasPermissions(this.context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (allowed) {
                    shareImage(verseImg, true, "fb");
                } else {
                    // Offsets 1 to 3 map to fb, wp and ig in both permission callbacks; a new
                    // target needs a matching case in each.
                    EasyPermissions.requestPermissions(createPermissionRationale(RC_PHOTO + 1, Manifest.permission.WRITE_EXTERNAL_STORAGE));
                }
                return;
            case R.id.btn_whats:
                allowed = EasyPermissions.hasPermissions(this.context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (allowed) {
                    shareImage(verseImg, true, "wp");
                } else {
                    EasyPermissions.requestPermissions(createPermissionRationale(RC_PHOTO + 2, Manifest.permission.WRITE_EXTERNAL_STORAGE));
                }
                return;
            case R.id.btn_ig:
                allowed = EasyPermissions.hasPermissions(this.context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (allowed) {
                    shareImage(verseImg, true, "ig");
                } else {
                    EasyPermissions.requestPermissions(createPermissionRationale(RC_PHOTO + 3, Manifest.permission.WRITE_EXTERNAL_STORAGE));
                }
                return;
            case R.id.btn_reload:
                // CLEAR_TOP plus finish replaces this screen with a fresh instance, so its
                // onCreate runs again and reloads the ads.
                Intent mainIntent = new Intent(VerseImageActivity.this, VerseImageActivity.class);
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Don't pass bundle if random verse
                if (!this.randomVerse) {
                    // These keys match what onCreate reads from the extras, so the same verse is
                    // redrawn.
                    mainIntent.putExtra("ChapQuant", this.chapterCount);
                    mainIntent.putExtra("v_text", this.verseText);
                    mainIntent.putExtra("b_name", this.bookName);
                    mainIntent.putExtra("v_number", this.verseNumber);
                    mainIntent.putExtra("c_number", this.chapterNumber);
                    mainIntent.putExtra("b_id", this.bookId);
                    // The background id comes from the helper at click time, not from
                    // `imageBackground`.
                    mainIntent.putExtra("imgBg", this.helper.getBackgroundId(this.context));
                }
                startActivity(mainIntent);
                finish();
                // Fade for reload; the navigation cases below use slide animations.
                slideIn = android.R.anim.fade_in;
                slideOut = android.R.anim.fade_out;
                break;
            // Tapping the bible name or the image opens HomeActivity without finishing this
            // screen.
            case R.id.bibleName:
            case R.id.imgVerse:
                Intent intent = new Intent(this, HomeActivity.class);
                startActivity(intent);
                slideIn = R.anim.slide_in_left;
                slideOut = R.anim.slide_out_right;
                break;
            // Unhandled ids return here and skip overridePendingTransition.
            default:
                return;
        }
        // Runs only for the reload and navigation cases, since the share cases return early.
        overridePendingTransition(slideIn, slideOut);
    }

    /**
     * A denied permission still shares, but with `save` false; the target comes from the request
     * code.
     */
    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        tracker.logEvent(context, "Permission", "Write external", "Denied");
        RelativeLayout verseImg = this.verseImageLayout;
        switch (requestCode) {
            case RC_PHOTO:
                shareImage(verseImg, false, "all");
                break;
            case RC_PHOTO + 1:
                shareImage(verseImg, false, "fb");
                break;
            case RC_PHOTO + 2:
                shareImage(verseImg, false, "wp");
                break;
            case RC_PHOTO + 3:
                shareImage(verseImg, false, "ig");
                break;
        }
    }

    /**
     * Called through EasyPermissions after onRequestPermissionsResult forwards the result; the
     * image is shared with saving enabled.
     */
    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        tracker.logEvent(context, "Permission", "Write external", "Granted");
        RelativeLayout verseImg = this.verseImageLayout;
        switch (requestCode) {
            case RC_PHOTO:
                shareImage(verseImg, true, "all");
                break;
            case RC_PHOTO + 1:
                shareImage(verseImg, true, "fb");
                break;
            case RC_PHOTO + 2:
                shareImage(verseImg, true, "wp");
                break;
            case RC_PHOTO + 3:
                shareImage(verseImg, true, "ig");
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // No referrer means the screen was probably opened directly, so HomeActivity is started
        // with NEW_TASK and CLEAR_TOP; in every case this activity finishes.
        if (this.referrer == null || this.referrer.equals("")) {
            Intent intent = new Intent(this, HomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
        finish();
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The title bar is removed before setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.context = VerseImageActivity.this;

        // Lollipop and later get the main layout; older versions get the compat variant.
        setContentView(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?
                R.layout.activity_verse_image : R.layout.activity_verse_image_compat);

        ActionBar actionBar = getSupportActionBar();

        this.helper.setupWindow(this.context, this.getWindow());
        this.verseImageLayout = this.findViewById(R.id.verseImg);
        this.adContainer = this.findViewById(R.id.afterAds);
        LineBackgroundTextView verseTitle = this.findViewById(R.id.verseTitle);
        TextView referenceView = this.findViewById(R.id.verseNumber);
        TextView pkg = this.findViewById(R.id.pkgName);
        pkg.setText(this.context.getPackageName());

        // Medium defaults cover any ad that loads before the posted runnable picks a size.
        adLayoutId = R.layout.native_admob_medium;
        fbAdLayoutId = R.layout.native_fb_medium;

        // Base text size used until the runnable recomputes it from the container height.
        textSize = 15;

        // hide the action bar
        if (actionBar != null) {
            actionBar.hide();
        }

        if (this.tracker != null) {
            tracker.logScreenView(this, "After");
        }

        // Ads load only when the helper enables them and neither `noBanner` nor `isPurchased` is
        // set in preferences.
        SharedPreferences sp = this.helper.getPreferences(this.context);
        boolean isPurchased = sp.getBoolean("isPurchased", false);
        boolean noBanner = sp.getBoolean("noBanner", false);

        // Check if device already paid (banner) or disabled ads (no banner)
        if (this.helper.isAdsEnabled(this.context) && !noBanner && !isPurchased) {

            // The slot picks where the waterfall starts: 0 clears the container and then loads
            // Facebook, 1 loads Facebook, 2 loads AdMob native, 3 goes straight to the web banner,
            // and any other value loads no ad.
            int bannerType = this.helper.getAdSlot(this);

            // Check to see what banner network should be loaded
            switch (bannerType) {
                case 0:
                    if (this.adContainer != null) {
                        this.adContainer.removeAllViews();
                    }
                    loadFacebookNativeAd();
                    break;

                case 1:
                    loadFacebookNativeAd();
                    break;

                case 2:
                    loadAdmobNativeAd();
                    break;

                case 3:
                    loadWebBanner();
                    break;
            }
        }

        // Extras take priority over saved state, so a recreated activity whose intent still holds
        // extras redraws the verse from the intent.
        Bundle bundle = this.getIntent().getExtras();

        // Read values from the intent extras, else from the saved state
        if (bundle != null) {
            this.verseText = bundle.getString("v_text");
            this.bookName = bundle.getString("b_name");
            this.verseNumber = bundle.getInt("v_number");
            this.chapterNumber = bundle.getInt("c_number");
            this.bookId = bundle.getInt("b_id");
            this.chapterCount = bundle.getInt("ChapQuant");
            this.imageBackground = bundle.getInt("imgBg");
            this.referrer = bundle.getString("ref");
            // The "from" extra is read and its value discarded.
            bundle.getString("from");
        } else if (savedInstanceState != null) {
            this.verseText = savedInstanceState.getString("v_text");
            this.bookName = savedInstanceState.getString("b_name");
            this.verseNumber = savedInstanceState.getInt("v_number");
            this.chapterNumber = savedInstanceState.getInt("c_number");
            this.bookId = savedInstanceState.getInt("b_id");
            this.chapterCount = savedInstanceState.getInt("ChapQuant");
            this.imageBackground = savedInstanceState.getInt("imgBg");
            this.referrer = savedInstanceState.getString("ref");
        } else {
            // With no extras and no saved state, a random row is read from the database and the
            // background comes from the helper.
            this.randomVerse = true;
            // Get a random verse
            BibleDatabase bd = new BibleDatabase(this.context);
            bd.open();
            // Row layout assumed by the reads below: index 0 verse number, 1 book id, 2 chapter, 3
            // book name, 4 text. An empty list leaves the fields at their defaults.
            ArrayList<String> verseFields = bd.getRandomVerse();
            if (verseFields.size() > 0) {
                this.verseText = verseFields.get(4);
                this.bookName = verseFields.get(3);
                this.verseNumber = Integer.parseInt(verseFields.get(0));
                this.chapterNumber = Integer.parseInt(verseFields.get(2));
                this.bookId = Integer.parseInt(verseFields.get(1));
                // The chapter count for that book is read before the database is closed, since the
                // verse links need it.
                this.chapterCount = bd.getChapterCount(this.bookId);
                this.imageBackground = this.helper.getBackgroundId(this.context);
            }
            bd.close();
        }
        // Every operand after the package string is joined as text. For example, book 1, chapter
        // 12, verse 3 gives "<package>_1123".
        this.shareFileName = this.getPackageName() + "_" + bookId + chapterNumber + this.verseNumber;
        this.verseImageLayout.setBackground(this.helper.createBackgroundDrawable(this.context, imageBackground));

        Animation fadeIn = AnimationUtils.loadAnimation(VerseImageActivity.this, R.anim.fade_in);
        this.verseImageLayout.startAnimation(fadeIn);

        // The verse is shown in double quotes, and the quoted string is what `getTextSizeFor`
        // measures.
        final String displayText = "\"" + verseText + "\"";
        // Reference in "Book chapter:verse" form, for example "John 3:16"; it is also passed to
        // the share helper.
        this.reference = bookName + " " + chapterNumber + ":" + this.verseNumber;

        // First sizing with the base size of 15; the posted runnable resizes the text once the ad
        // area height is known.
        verseTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.helper.getTextSizeFor(this.textSize, displayText));
        verseTitle.setText(displayText);
        referenceView.setText(this.reference);

        // Add click listeners
        verseTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The verse text and the reference both open the full verse through the helper
                // with the same arguments.
                helper.openVerse(context, bookName, chapterNumber, bookId, VerseImageActivity.this.verseNumber,
                        chapterCount, 1);
            }
        });
        referenceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                helper.openVerse(context, bookName, chapterNumber, bookId, VerseImageActivity.this.verseNumber,
                        chapterCount, 1);
            }
        });

        // Check screen size for custom ad layout
        this.layoutRunnable = new Runnable() {
            @Override
            public void run() {
                // The helper turns the container's pixel height into a bucket. Posting this to
                // `adContainer` lets it run after layout, when `getHeight` has a measured value.
                int height = helper.computeLayoutBucket(context, adContainer.getHeight());

                // Buckets: up to 150 gives small layouts and size 9, 151 to 190 medium and 12, 191
                // to 200 large and 13, anything above xlarge and 17. For example, a bucket of 180
                // picks the medium layouts.
                if (height <= 150) {
                    adLayoutId = R.layout.native_admob_small;
                    fbAdLayoutId = R.layout.native_fb_small;
                    textSize = 9;
                } else if (height > 150 && height <= 190) {
                    adLayoutId = R.layout.native_admob_medium;
                    fbAdLayoutId = R.layout.native_fb_medium;
                    textSize = 12;
                } else if (height > 190 && height <= 200) {
                    adLayoutId = R.layout.native_admob_large;
                    fbAdLayoutId = R.layout.native_fb_large;
                    textSize = 13;
                } else {
                    textSize = 17;
                    adLayoutId = R.layout.native_admob_xlarge;
                    fbAdLayoutId = R.layout.native_fb_xlarge;
                }
                // Recomputed from the new base size with the same quoted text, so longer verses
                // can still shrink.
                verseTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, helper.getTextSizeFor(textSize, displayText));
            }
        };
        // If onPause runs before this executes, the callback is removed and does not run again on
        // resume.
        this.adContainer.post(this.layoutRunnable);
    }

    @Override
    public void onDestroy() {
        // Ad views and the WebView are destroyed and the layout callback cancelled here, so no ad
        // callback keeps working with this screen.
        super.onDestroy();
        if (this.admobAdView != null) {
            this.admobAdView.destroy();
        }
        if (this.adBannerView != null) {
            this.adBannerView.destroy();
        }
        if (this.bannerWebView != null) {
            this.bannerWebView.destroy();
        }
        if (this.admobMediaView != null) {
            this.admobMediaView.removeAllViews();
        }
        if (this.adContainer != null) {
            // Prevents the sizing runnable from running against a destroyed screen.
            this.adContainer.removeCallbacks(this.layoutRunnable);
        }
        if (this.adContainer != null) {
            this.adContainer.removeAllViews();
        }
        // The Facebook ad is destroyed and nulled; the onAdLoaded null check depends on this field
        // being null afterwards.
        if (this.fNativeAd != null) {
            this.fNativeAd.destroy();
            this.fNativeAd.unregisterView();
            this.fNativeAd = null;
        }

        if (this.fbAdLayout != null) {
            this.fbAdLayout.removeAllViews();
            this.fbAdLayout = null;
        }
        // Dropping the listener reference lets the listener and the activity it captures be
        // collected.
        if (this.fNativeAdListener != null) {
            this.fNativeAdListener = null;
        }
        if (this.iconView != null) {
            iconView.destroy();
        }
        if (this.mediaView != null) {
            this.mediaView.destroy();
        }
    }

    @Override
    public void onPause() {
        // The WebView is paused only while ads are enabled, matching the condition under which
        // loadWebBanner created it.
        if (this.helper.isAdsEnabled(this)) {
            if (this.bannerWebView != null) {
                this.bannerWebView.onPause();
            }
        }
        if (this.adBannerView != null) {
            this.adBannerView.pause();
        }
        // Cancels the sizing runnable if it hasn't run yet.
        if (this.adContainer != null) {
            this.adContainer.removeCallbacks(this.layoutRunnable);
        }

        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Forwarding lets EasyPermissions call onPermissionsGranted or onPermissionsDenied with
        // the original request code.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Forward results to EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onResume() {
        // Resumes the banner and WebView paused in onPause, under the same conditions.
        if (this.adBannerView != null) {
            adBannerView.resume();
        }
        if (this.helper.isAdsEnabled(this)) {
            if (this.bannerWebView != null) {
                this.bannerWebView.onResume();
            }
        }

        super.onResume();
    }

    /**
     * Stores the verse fields under the same keys that onCreate reads back when there are no
     * extras. `randomVerse` is not stored, so after a restore the reload button passes the
     * restored verse along.
     */
    @Override
    protected void onSaveInstanceState(@NonNull Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putInt("ChapQuant", this.chapterCount);
        savedInstanceState.putString("v_text", this.verseText);
        savedInstanceState.putString("b_name", this.bookName);
        savedInstanceState.putInt("v_number", this.verseNumber);
        savedInstanceState.putInt("c_number", this.chapterNumber);
        savedInstanceState.putInt("b_id", this.bookId);
        savedInstanceState.putInt("imgBg", this.imageBackground);
        savedInstanceState.putString("ref", this.referrer);
    }
}
