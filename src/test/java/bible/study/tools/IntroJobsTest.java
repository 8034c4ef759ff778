/*
 * Robolectric tests walk the first-run intro. With a clean store the launcher starts
 * IntroActivity, whose ViewPager of six pages is advanced by the introNext button. Pages are
 * reached through their fragment tags, and each button is judged by the permission request or
 * activity start it leaves in the shadows. Some pages store a step that runs only when the
 * following page becomes visible, so tests advance with next before inspecting the last request.
 * The location test checks that fixes reach ProphetsSkilfulness.lastLocation only while the intro
 * is started.
 */
package bible.study.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class IntroJobsTest {

    private final Application app = AppFlow.app();

    /**
     * Starts the launcher, checks that it chose the intro, and builds IntroActivity from that same
     * intent so its extras are kept.
     */
    private ActivityController<IntroActivity> openIntro() {
        Robolectric.buildActivity(ShemaiahFormerly.class).setup();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<IntroActivity> intro = Robolectric.buildActivity(IntroActivity.class, intent).setup();
        AppFlow.settle();
        return intro;
    }

    /**
     * Each click moves one page; on the last page the same button reads intro_done and leaves for
     * home.
     */
    private static void next(IntroActivity intro, int times) {
        for (int i = 0; i < times; i++) {
            intro.findViewById(R.id.introNext).performClick();
            AppFlow.settle();
        }
    }

    private static View page(IntroActivity intro, int position) {
        // The tag android:switcher:<pager id>:<position> is the format FragmentPagerAdapter gives
        // its page fragments, so it finds the page at that index.
        return intro.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.introPager + ":" + position).getView();
    }

    private static ShadowActivity.PermissionsRequest lastRequest(IntroActivity intro) {
        // Null until a permission request has been made, which storedStepRunsWhenNextPageShows
        // relies on.
        return shadowOf(intro).getLastRequestedPermission();
    }

    // Intro: a first run opens the intro's six pages, and Done on the last opens home from the intro.
    @Test
    public void firstRunIntroLeadsThroughSixPagesToHome() {
        IntroActivity intro = openIntro().get();
        ViewPager pager = intro.findViewById(R.id.introPager);
        assertTrue(pager.getAdapter() instanceof IntroPagerAdapter);
        assertEquals(6, pager.getAdapter().getCount());
        // The first page shows no allow button.
        assertEquals(View.GONE, page(intro, 0).findViewById(R.id.allowButton).getVisibility());
        next(intro, 5);
        // Five clicks from index 0 land on index 5, the last page.
        assertEquals(5, pager.getCurrentItem());
        assertEquals(app.getString(R.string.intro_done), ((TextView) intro.findViewById(R.id.introNext)).getText().toString());
        next(intro, 1);
        assertEquals("IntroActivity", AppFlow.follow(HomeActivity.class).getIntent().getStringExtra("Ref"));
    }

    // Intro rule: each page's button or logo runs its own step.
    @Test
    public void pageButtonsRunTheirSteps() {
        // The intent at index 2 of autostartIntents is given a resolving activity, so the
        // autostart page finds a handler and starts that component.
        Intent huawei = AppHelper.INSTANCE.autostartIntents.get(2);
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = huawei.getComponent().getPackageName();
        info.activityInfo.name = huawei.getComponent().getClassName();
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(huawei, info);
        IntroActivity intro = openIntro().get();
        next(intro, 1);
        page(intro, 1).findViewById(R.id.allowButton).performClick();
        // Masking keeps the low 16 bits, where a request made through a fragment keeps its own
        // code; page 1 uses 25 for coarse location and page 2 uses 35 for phone state.
        assertEquals(25, lastRequest(intro).requestCode & 0xffff);
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_COARSE_LOCATION), Arrays.asList(lastRequest(intro).requestedPermissions));
        next(intro, 1);
        page(intro, 2).findViewById(R.id.allowButton).performClick();
        assertEquals(35, lastRequest(intro).requestCode & 0xffff);
        assertEquals(Arrays.asList(Manifest.permission.READ_PHONE_STATE), Arrays.asList(lastRequest(intro).requestedPermissions));
        next(intro, 1);
        // Page 3 acts through its logo rather than an allow button and opens the overlay
        // permission settings.
        page(intro, 3).findViewById(R.id.logoIcon).performClick();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(app).getNextStartedActivity().getAction());
        next(intro, 1);
        page(intro, 4).findViewById(R.id.allowButton).performClick();
        assertEquals(huawei.getComponent(), shadowOf(app).getNextStartedActivity().getComponent());
        // The autostart step writes chinesePermission 1 to the app preferences and
        // pref_perm_autostart true to the default preferences.
        assertEquals(1, AppHelper.INSTANCE.getPreferences(app).getInt("chinesePermission", 0));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("pref_perm_autostart", false));
    }

    // Intro rule: the step stored by a page runs when the next page becomes visible.
    @Test
    public void storedStepRunsWhenNextPageShows() {
        IntroActivity intro = openIntro().get();
        next(intro, 1);
        // Reaching page 1 requests nothing yet.
        assertNull(lastRequest(intro));
        // Moving on to page 2 runs the location request stored by page 1, and each later move runs
        // the previous page's step.
        next(intro, 1);
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_COARSE_LOCATION), Arrays.asList(lastRequest(intro).requestedPermissions));
        next(intro, 1);
        assertEquals(Arrays.asList(Manifest.permission.READ_PHONE_STATE), Arrays.asList(lastRequest(intro).requestedPermissions));
        next(intro, 1);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(app).getNextStartedActivity().getAction());
    }

    // Intro rule: "Never ask" on the last page stores neverPermissions, closes the intro to home, and later runs skip it.
    @Test
    public void neverAskStoresFlagAndSkipsIntroLater() {
        IntroActivity intro = openIntro().get();
        next(intro, 5);
        // On the last page the allow button is relabelled never_permission.
        TextView never = page(intro, 5).findViewById(R.id.allowButton);
        assertEquals(app.getString(R.string.never_permission), never.getText().toString());
        never.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppFlow.settle();
        // Confirming the dialog stores neverPermissions, finishes the intro and opens home with
        // Ref IntroActivity.
        assertTrue(AppHelper.INSTANCE.getPreferences(app).getBoolean("neverPermissions", false));
        assertTrue(intro.isFinishing());
        assertEquals("IntroActivity", AppFlow.follow(HomeActivity.class).getIntent().getStringExtra("Ref"));
        // Setting numRun back to 0 makes the next launch a first run again, yet with
        // neverPermissions set it goes to home from the splash.
        AppHelper.INSTANCE.getPreferences(app).edit().putInt("numRun", 0).commit();
        Robolectric.buildActivity(ShemaiahFormerly.class).setup();
        assertEquals("Splash", AppFlow.follow(HomeActivity.class).getIntent().getStringExtra("Ref"));
    }

    // Location: with location granted, the location page starts tracking fixes into lastLocation until the page stops.
    @Test
    public void locationPageTracksFixesUntilStopped() {
        // lastLocation is static and shared across tests, so it is cleared first.
        ProphetsSkilfulness.lastLocation = null;
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Location is granted and the network provider is on, so the page can register for
        // updates.
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        ActivityController<IntroActivity> intro = openIntro();
        next(intro.get(), 1);
        page(intro.get(), 1).findViewById(R.id.allowButton).performClick();
        Location fix = fix(40.4, -3.7);
        shadowOf(manager).simulateLocation(fix);
        AppFlow.settle();
        assertEquals(fix.getLatitude(), ProphetsSkilfulness.lastLocation.getLatitude(), 0);
        // Stopping must remove every location listener; a later fix then leaves the very same
        // Location object in lastLocation.
        intro.pause().stop();
        assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());
        Location stored = ProphetsSkilfulness.lastLocation;
        shadowOf(manager).simulateLocation(fix(51.5, -0.1));
        AppFlow.settle();
        assertSame(stored, ProphetsSkilfulness.lastLocation);
    }

    /**
     * Each fix uses the network provider and the current time.
     */
    private static Location fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }
}
