/*
 * Manages one Audience Network interstitial in an enum singleton. loadInterstitial destroys any
 * earlier ad, creates a new one for the fb_inter placement and loads it with a listener. That
 * listener logs clicks and errors, retries failed loads a limited number of times, and reloads
 * after the ad is dismissed unless the app's own ad is due. showAd shows the app's own ad when
 * AppHelper asks for it, and otherwise shows this interstitial if it has loaded.
 */
package bible.study.tools;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

public enum FacebookInterstitial {
    INSTANCE;

    public InterstitialAd interstitialAd;
    private final AnalyticsTracker analytics = AnalyticsTracker.INSTANCE;
    private final AppHelper helper = AppHelper.INSTANCE;

    /**
     * Returns true when the own ad was started or the interstitial's show call reported success.
     * Returns false when no ad exists, the ad has not finished loading, or show returns false.
     */
    public boolean showAd(Context context){
        boolean shown = true;
        if(helper.shouldShowOwnAd(context)){
            helper.showOwnAd(context, "");
        } else {
            if (interstitialAd == null || !interstitialAd.isAdLoaded()) {
                shown = false;
            } else if (!interstitialAd.show()) {
                shown = false;
            }
        }

        return shown;
    }

    public void loadInterstitial(final Context context) {
        // Each call builds a new ad object, after destroying the previous one. The listener reads
        // the field, so it always reloads whichever object was built last.
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        interstitialAd = new InterstitialAd(context, context.getResources().getString(R.string.fb_inter));

        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                analytics.logEvent(context, "Facebook Ads", "Interstitial", "Closed");

                // No reload is made while AppHelper says the app's own ad should be shown instead.
                if(!helper.shouldShowOwnAd(context)){
                    interstitialAd.loadAd();
                }
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                ProphetsSkilfulness.facebookFailCount++;

                // facebookFailCount is static and shared across loads, so only the first two
                // counted errors start a new load; the third and later only log.
                if (ProphetsSkilfulness.facebookFailCount < 3) {
                    loadInterstitial(context);
                }

                analytics.logEvent(
                        context,
                        "Facebook Ads",
                        "Interstitial",
                        "Error: " + adError.getErrorMessage()
                );
            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
                analytics.logEvent(context, "Facebook Ads", "Interstitial", "Click");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        };

        interstitialAd.loadAd(
                interstitialAd
                        .buildLoadAdConfig()
                        .withAdListener(interstitialAdListener)
                        .build()
        );
    }
}
