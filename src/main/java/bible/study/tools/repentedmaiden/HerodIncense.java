package bible.study.tools.repentedmaiden;

import android.content.Context;
import android.content.SharedPreferences;

import bible.study.tools.AnalyticsTracker;
import bible.study.tools.AppHelper;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.p;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import d.c.a.d.f.e_2;
import d.c.a.d.f.f_2;
import d.c.a.d.f.i;

/**
 * Receives push messages and registers this install's token with the app's server.
 */
public class HerodIncense extends FirebaseMessagingService {

    private final AppHelper appHelper = AppHelper.xwaveringTherefore;
    private final AnalyticsTracker analyticsTracker = AnalyticsTracker.xwaveringTherefore;
    private static HerodIncense instance;

    /**
     * Built with new on the first call, and the same object is returned after that.
     */
    public static HerodIncense getInstance() {
        if (instance == null) {
            instance = new HerodIncense();
        }
        return instance;
    }

    @Override
    public void p(RemoteMessage message) {
        // Each field starts as "" and is replaced only when its data key is present, so
        // handleMessage never gets null from here.
        String title = "";
        String description = "";
        String link = "";
        String extra = "";
        String bimg = "";

        if (message.d().get("Title") != null) {
            title = message.d().get("Title");
        }
        if (message.d().get("Description") != null) {
            description = message.d().get("Description");
        }
        if (message.d().get("Link") != null) {
            link = message.d().get("Link");
        }
        if (message.d().get("Extra") != null) {
            extra = message.d().get("Extra");
        }
        if (message.d().get("BigImg") != null) {
            bimg = message.d().get("BigImg");
        }

        NotificationHelper.xwaveringTherefore.handleMessage(this, title, description, link, extra, bimg);
    }

    @Override
    public void r(String token) {
        // A refreshed token is not stored or sent here. Only register saves it and posts it.
        super.r(token);
    }

    public void register(final Context context) {

        final SharedPreferences prefs = appHelper.getPreferences(context);
        i<p> task = FirebaseInstanceId.i().j();
        task.e(new f_2<p>() {
            @Override
            public void onSuccess(p result) {
                String token = result.a();
                final int appVersion = appHelper.getAppVersion(context);
                // The token and app version are saved before the server call, so they stay stored
                // even if the post fails.
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("registration_id", token);
                editor.putInt("appVersion", appVersion);
                editor.apply();
                ServerRegistrar.xwaveringTherefore.register(token, new ResultCallback() {
                    @Override
                    public void onSuccess(String response) {
                        analyticsTracker.logEvent(context, "Register FCM", "Ok", "Fine");
                    }
                });
            }
        });
        task.c(new e_2() {
            @Override
            public void a(Exception e) {
                // e.getMessage() can be null, in which case null is passed as the last argument.
                analyticsTracker.logEvent(context, "Register FCM", "Fail", e.getMessage());
            }
        });

    }
}
