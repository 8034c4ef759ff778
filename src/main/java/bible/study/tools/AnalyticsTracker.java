/*
 * Sends app events to Firebase Analytics and to the Facebook app events logger. Each backend is
 * used only after its init method has created it; until then its branch is skipped.
 */
package bible.study.tools;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;

public enum AnalyticsTracker {
    INSTANCE;

    private FirebaseAnalytics firebaseAnalytics;
    private static AppEventsLogger facebookLogger;

    public void initFirebase(Context context){
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    /**
     * Records a screen view with the given name and the activity's local class name as the screen
     * class; it does nothing until initFirebase has run.
     */
    public void logScreenView(Activity activity, String screenName){
        if(firebaseAnalytics != null) {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName);
            bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, activity.getLocalClassName());

            firebaseAnalytics.logEvent(
                    FirebaseAnalytics.Event.SCREEN_VIEW,
                    bundle
            );
        }
    }

    public void initFacebook(Context context){
        facebookLogger = AppEventsLogger.newLogger(context);
    }

    /**
     * Logs nothing unless AppHelper reports that tracking is enabled. Firebase gets an event named
     * after the category with spaces turned to underscores, so "Facebook Ads" becomes
     * "Facebook_Ads", carrying Action and Label parameters. Facebook gets the category unchanged,
     * with one parameter whose key is the action and whose value is the label.
     */
    public void logEvent(Context context, String category, String action, String label){
        if(AppHelper.INSTANCE.isTrackingEnabled(context)) {

            if (firebaseAnalytics != null) {
                Bundle bundle = new Bundle();

                bundle.putString("Action", action);
                bundle.putString("Label", label);

                firebaseAnalytics.logEvent(
                        category.replaceAll(" ", "_"),
                        bundle
                );
            }

            if (facebookLogger != null) {
                Bundle bundle = new Bundle();

                bundle.putString(action, label);

                facebookLogger.logEvent(category, bundle);
            }
        }
    }
}
