/*
 * Handles incoming push messages and registers this device for pushes. onMessageReceived copies
 * five known data keys into strings, using empty strings for missing keys, and passes them to
 * NotificationHelper. register fetches the instance token asynchronously and saves it with the app
 * version in preferences. It then hands the token to ServerRegistrar and logs the outcome to
 * analytics. getInstance builds its own object with new, separate from any object the system
 * creates to run the service; register relies only on the context passed in and the two singleton
 * fields.
 */
package bible.study.tools.repentedmaiden;

import android.content.Context;
import android.content.SharedPreferences;

import bible.study.tools.AnalyticsTracker;
import bible.study.tools.AppHelper;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

public class HerodIncense extends FirebaseMessagingService {

    private final AppHelper appHelper = AppHelper.INSTANCE;
    private final AnalyticsTracker analyticsTracker = AnalyticsTracker.INSTANCE;
    private static HerodIncense instance;

    /**
     * Creates the shared object on the first call and returns that same object on later calls.
     */
    public static HerodIncense getInstance() {
        if (instance == null) {
            instance = new HerodIncense();
        }
        return instance;
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        // Each value starts as "" so that an absent key reaches NotificationHelper as an empty
        // string, never null. Because of this, the null check in handleMessage never drops a
        // message that comes through this path.
        String title = "";
        String description = "";
        String link = "";
        String extra = "";
        String bigImgUrl = "";

        if (message.getData().get("Title") != null) {
            title = message.getData().get("Title");
        }
        if (message.getData().get("Description") != null) {
            description = message.getData().get("Description");
        }
        if (message.getData().get("Link") != null) {
            link = message.getData().get("Link");
        }
        if (message.getData().get("Extra") != null) {
            extra = message.getData().get("Extra");
        }
        if (message.getData().get("BigImg") != null) {
            bigImgUrl = message.getData().get("BigImg");
        }

        // An empty title falls through to the default branch of handleMessage, so the message is
        // still shown as an ordinary notification.
        NotificationHelper.INSTANCE.handleMessage(this, title, description, link, extra, bigImgUrl);
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
    }

    /**
     * The token and version are written to preferences before the server call starts, so they stay
     * stored even if the later post fails.
     */
    public void register(final Context context) {

        final SharedPreferences prefs = appHelper.getPreferences(context);
        Task<InstanceIdResult> task = FirebaseInstanceId.getInstance().getInstanceId();
        task.addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
            @Override
            public void onSuccess(InstanceIdResult result) {
                String token = result.getToken();
                final int appVersion = appHelper.getAppVersion(context);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("registration_id", token);
                editor.putInt("appVersion", appVersion);
                editor.apply();
                // ServerRegistrar calls this back on the main thread once its background post
                // ends, passing the response body or null.
                ServerRegistrar.INSTANCE.register(token, new ResultCallback() {
                    @Override
                    public void onSuccess(String response) {
                        analyticsTracker.logEvent(context, "Register FCM", "Ok", "Fine");
                    }
                });
            }
        });
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // Only a failure to get the token is reported here; the server post reports
                // nothing through this listener.
                analyticsTracker.logEvent(context, "Register FCM", "Fail", e.getMessage());
            }
        });

    }
}
