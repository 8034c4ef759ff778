package bible.study.tools;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.facebook.FacebookSdk;

/**
 * The application. It holds the app context, the state the ad and intro code share, and the
 * number of live activities.
 */
public class ProphetsSkilfulness extends Application {

    private static Context appContext;

    // Last location fix, set by LocationTracker and IntroFragment and read by the ad requests.
    public static Location lastLocation;

    // Interstitial state shared by AdmobInterstitial and FacebookInterstitial.
    public static boolean interstitialLoaded;
    public static int interstitialMode;
    public static int admobFailCount;
    public static int facebookFailCount;

    // A title string id stored by IntroFragment, or 0.
    private int permissionStep;

    // Activities created and not yet destroyed.
    private int activityCount;

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();

        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                activityCount++;
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activityCount--;
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });

        // The Facebook SDK must be ready before AppEventsLogger or ShareDialog is used.
        FacebookSdk.sdkInitialize(this);

        AnalyticsTracker.INSTANCE.initFirebase(this);
        AnalyticsTracker.INSTANCE.initFacebook(this);
    }

    public int getPermissionStep() {
        return permissionStep;
    }

    public void setPermissionStep(int permissionStep) {
        this.permissionStep = permissionStep;
    }

    public int getActivityCount() {
        return activityCount;
    }
}
