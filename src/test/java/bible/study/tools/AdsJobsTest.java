/*
 * Robolectric tests for the ad, purchase and analytics paths. Each test drives the app from the
 * launcher through AppFlow and checks SharedPreferences flags, started intents and services, the
 * WebView banner, and log lines written by the ad and analytics libraries. The prefs object is the
 * one the app itself reads, so a flag set midway through a test (isPurchased, noBanner) steers the
 * screens opened after it.
 */
package bible.study.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;

import com.anjlab.android.iab.v3.PurchaseInfo;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;

import java.time.Duration;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdsJobsTest {

    /**
     * Purchase JSON handed to TransactionDetails. Its purchaseTime of 1600000000000 reappears in
     * the expected stored info both as Date text and as raw milliseconds.
     */
    private static final String PURCHASE = "{\"orderId\":\"GPA.1234\",\"packageName\":\"bible.study.tools\","
            + "\"productId\":\"remove_ads_subscription\",\"purchaseTime\":1600000000000,\"purchaseState\":0,"
            + "\"purchaseToken\":\"token\",\"autoRenewing\":true}";

    private final Application app = AppFlow.app();
    private final SharedPreferences prefs = AppHelper.INSTANCE.getPreferences(app);

    // Remove ads: the screen opens from the home menu and from settings, billing starts, and Buy stays unpaid.
    @Test
    public void subscriptionOpensFromMenuAndSettingsAndStaysUnpaid() {
        HomeActivity home = AppFlow.openHome();
        home.onOptionsItemSelected(new RoboMenuItem(R.id.menu_ads));
        SubscriptionActivity shop = AppFlow.follow(SubscriptionActivity.class);
        // Opening the shop must bind the billing service, which is read here as the next service
        // start Robolectric recorded.
        assertEquals("com.android.vending.billing.InAppBillingService.BIND", shadowOf(app).getNextStartedService().getAction());
        shop.findViewById(R.id.buy).performClick();
        AppFlow.settle();
        // With no billing reply, tapping Buy starts no further screen and leaves isPurchased
        // false.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(prefs.getBoolean("isPurchased", false));

        home.onOptionsItemSelected(new RoboMenuItem(R.id.menu_settings));
        SettingsFragment settings = (SettingsFragment) AppFlow.follow(SettingsActivity.class)
                .getSupportFragmentManager().findFragmentById(android.R.id.content);
        // The settings entry keyed pref_subscribe must lead to the same shop screen, and follow()
        // asserts the type.
        settings.findPreference("pref_subscribe").performClick();
        AppFlow.follow(SubscriptionActivity.class);
    }

    // Remove ads: a purchase stores its encoded info, marks it paid, offers the reload and hides the chapter's ads.
    @Test
    public void purchaseRemovesTheAds() {
        HomeActivity home = AppFlow.openHome();
        home.onOptionsItemSelected(new RoboMenuItem(R.id.menu_ads));
        SubscriptionActivity shop = AppFlow.follow(SubscriptionActivity.class);
        // Calls the purchase callback directly with the PURCHASE details and a signature string.
        shop.onProductPurchased("remove_ads_subscription", new TransactionDetails(new PurchaseInfo(PURCHASE, "signature")));

        assertTrue(prefs.getBoolean("isPurchased", false));
        assertTrue(prefs.getBoolean("noBanner", false));
        // The expected decoded layout is userId, product id, order id, Date text, milliseconds and
        // the raw JSON, joined by "|". The stored value is Base64 without line wraps, so NO_WRAP
        // decoding reproduces it exactly.
        String info = new String(Base64.decode(prefs.getString("purchaseInfo", ""), Base64.NO_WRAP));
        assertEquals(prefs.getString("userId", null) + "|remove_ads_subscription|GPA.1234|" + new Date(1600000000000L)
                + "|1600000000000|" + PURCHASE, info);
        // The reload offer is detected by finding its button id inside the latest dialog.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.subscription_reload_button));

        CarcassCheereth chapter = openChapter();
        // Once noBanner is set, the chapter footer is gone, the web banner never loads, and no
        // "Ads" log line appears.
        assertEquals(View.GONE, chapter.findViewById(R.id.footer).getVisibility());
        assertNull(shadowOf((WebView) chapter.findViewById(R.id.iframe_banner)).getLastLoadedUrl());
        assertTrue(ShadowLog.getLogsForTag("Ads").isEmpty());
    }

    // Ads: the chapter footer tries six networks that all fail, ends at the web banner, and stays hidden with noBanner.
    @Test
    @Config(qualifiers = "w360dp-h700dp")
    public void chapterAdChainEndsAtWebBanner() {
        installFacebook();
        CarcassCheereth chapter = openChapter();
        // The log counts per tag pin how many attempts each library reported before the chain fell
        // through to the web banner.
        assertEquals(2, ShadowLog.getLogsForTag("FBAudienceNetwork").size());
        assertEquals(4, ShadowLog.getLogsForTag("Ads").size());
        assertEquals(View.VISIBLE, chapter.findViewById(R.id.footer).getVisibility());
        // The banner URL is the server_url resource followed by a path that contains the package
        // name.
        assertEquals(app.getString(R.string.server_url) + "a/bible.study.tools.banner.html",
                shadowOf((WebView) chapter.findViewById(R.id.iframe_banner)).getLastLoadedUrl());

        // commit writes synchronously, so the flag is stored before the next chapter screen is
        // built.
        prefs.edit().putBoolean("noBanner", true).commit();
        // Clearing earlier log lines makes the empty "Ads" check below cover only the second
        // chapter.
        ShadowLog.reset();
        chapter = openChapter();
        assertEquals(View.GONE, chapter.findViewById(R.id.footer).getVisibility());
        assertNull(shadowOf((WebView) chapter.findViewById(R.id.iframe_banner)).getLastLoadedUrl());
        assertTrue(ShadowLog.getLogsForTag("Ads").isEmpty());
    }

    // Ads: the interstitials load 7 s after home opens, retry at most three times, and do not load once ads are bought.
    @Test
    public void interstitialsRetryThreeTimesUntilAdsAreRemoved() {
        installFacebook();
        // The fail counters are static on the application class and survive between screens, so
        // they are zeroed before each phase.
        ProphetsSkilfulness.admobFailCount = 0;
        ProphetsSkilfulness.facebookFailCount = 0;
        AppFlow.openHome();
        // Idling 6 seconds and then 1 more brackets the 7-second delay: there are no attempts
        // before it, and all three retries per network have happened after it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(0, ProphetsSkilfulness.admobFailCount + ProphetsSkilfulness.facebookFailCount);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(3, ProphetsSkilfulness.admobFailCount);
        assertEquals(3, ProphetsSkilfulness.facebookFailCount);
        assertEquals(3, ShadowLog.getLogsForTag("Ads").size());

        // With isPurchased stored, a fresh home screen idled past 7 seconds makes no interstitial
        // attempt, so both counters stay 0.
        prefs.edit().putBoolean("isPurchased", true).commit();
        ProphetsSkilfulness.admobFailCount = 0;
        ProphetsSkilfulness.facebookFailCount = 0;
        AppFlow.openHome();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertEquals(0, ProphetsSkilfulness.admobFailCount + ProphetsSkilfulness.facebookFailCount);
    }

    // Analytics: screen views and menu events reach Firebase and Facebook; events stop while tracking is off.
    @Test
    public void screensAndEventsReachAnalyticsWhileTrackingIsOn() {
        // Debug mode with APP_EVENTS logging makes the Facebook SDK write its app events to the
        // log, which is what logged() searches.
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        HomeActivity home = AppFlow.openHome();
        home.onOptionsItemSelected(new RoboMenuItem(R.id.menu_notes));
        assertTrue(logged("FirebaseAnalytics", "screen_view", "screen_name=Home"));
        assertTrue(logged("FirebaseAnalytics", "Home_menu", "Label=Notes"));
        assertTrue(logged("FacebookSDK.AppEvents", "Home menu", "Notes"));

        // Setting FLAG_DEBUGGABLE at runtime is what switches event tracking off here. The
        // Favorites screen view is still expected afterwards, but the menu event is not.
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        home.onOptionsItemSelected(new RoboMenuItem(R.id.menu_fav));
        AppFlow.follow(KindredThousand.class);
        assertFalse(logged("FirebaseAnalytics", "Label=Favorites"));
        assertFalse(logged("FacebookSDK.AppEvents", "Favorites"));
        assertTrue(logged("FirebaseAnalytics", "screen_view", "screen_name=Favorites"));
    }

    /**
     * Returns true only when a single log line under the tag contains every part; parts spread
     * across two lines do not match. With no parts, any line matches, and with no lines under the
     * tag the result is false.
     */
    private static boolean logged(String tag, String... parts) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            boolean all = true;
            for (String part : parts) {
                all &= item.msg.contains(part);
            }
            if (all) {
                return true;
            }
        }
        return false;
    }

    private void installFacebook() {
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        shadowOf(app.getPackageManager()).installPackage(facebook);
    }

    /**
     * Always taps position 0 in both lists, so this opens the first chapter of the first book.
     */
    private static CarcassCheereth openChapter() {
        HomeActivity home = AppFlow.openHome();
        tap(home.findViewById(R.id.librosList));
        BookActivity book = AppFlow.follow(BookActivity.class);
        tap(book.findViewById(R.id.chaptersGrid));
        return AppFlow.follow(CarcassCheereth.class);
    }

    private static void tap(AdapterView<?> list) {
        // Builds the row view for position 0 and fires the item click with the adapter's id, as a
        // tap would, without needing a layout pass.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getAdapter().getItemId(0));
    }
}
