/*
 * Loads and shows one AdMob interstitial held in this enum singleton, with its load state kept in
 * static fields of ProphetsSkilfulness. loadInterstitial builds a fresh ad and sends a request
 * that carries the last recorded device location, if there is one. It then attaches a listener
 * that sets the loaded flag, retries failed loads and, once the ad is closed, loads the next ad
 * under a second unit id. showInterstitial shows the app's own ad when AppHelper asks for it, and
 * otherwise shows the AdMob ad only once the loaded flag is set.
 */
package bible.study.tools;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;

public enum AdmobInterstitial {
    INSTANCE;

    public InterstitialAd interstitialAd;
    private boolean shown;
    private final AnalyticsTracker analytics = AnalyticsTracker.INSTANCE;
    private final AppHelper helper = AppHelper.INSTANCE;

    /**
     * Reads the location that the location code last stored in ProphetsSkilfulness.lastLocation;
     * with none recorded, the request goes out without a location. interstitialAd must already
     * have been created by loadInterstitial.
     */
    private void requestAd(){
        AdRequest.Builder builder = new AdRequest.Builder();
        Location location = ProphetsSkilfulness.lastLocation;

        if(location != null){
            builder.setLocation(location);
        }

        interstitialAd.loadAd(builder.build());
    }

    public void loadInterstitial(final String adUnitId, final Context context){
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(adUnitId);
        requestAd();
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                ProphetsSkilfulness.interstitialLoaded = false;

                ProphetsSkilfulness.admobFailCount++;

                // The fail counter is static and shared, so only the first two counted failures
                // start a new load: counts 1 and 2 reload, and count 3 and later only log.
                if (ProphetsSkilfulness.admobFailCount < 3) {
                    loadInterstitial(adUnitId, context);
                }

                analytics.logEvent(
                        context,
                        "Admob",
                        "Interstitial",
                        "Failed: " + adError.toString()
                );
            }

            @Override
            public void onAdClicked() {
                analytics.logEvent(context, "Admob", "Interstitial", "Click");
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClosed() {
                analytics.logEvent(context, "Admob", "Interstitial", "Closed");
                // The closed ad is replaced by a new one under the admob_inter_next unit id, not
                // the unit id first passed in, so later ads come from that second unit.
                loadInterstitial(context.getResources().getString(R.string.admob_inter_next), context);
            }

            @Override
            public void onAdLoaded() {
                ProphetsSkilfulness.interstitialLoaded = true;
            }
        });
    }

    public synchronized boolean showInterstitial(Context context) {
        if(helper.shouldShowOwnAd(context)){
            helper.showOwnAd(context, "");
        } else if(interstitialAd != null && ProphetsSkilfulness.interstitialLoaded) {
            shown = true;
            // Mode 1 calls show relying only on the static loaded flag; any other mode also asks
            // the ad itself through isLoaded before showing.
            if(ProphetsSkilfulness.interstitialMode == 1) {
                interstitialAd.show();
            } else if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            }
        }

        return shown;
    }
}
