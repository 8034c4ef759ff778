/*
 * Sends the push token and install details to the app's server. register starts a RegisterTask,
 * and its background step reads billing and ad preferences and builds an HTTPS URL from the
 * server_url resource. It then posts a JSON body with 10-second timeouts and returns the response
 * text. Any exception along the way makes the result null. onPostExecute passes that result to the
 * callback on the main thread.
 */
package bible.study.tools.repentedmaiden;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import bible.study.tools.ProphetsSkilfulness;
import bible.study.tools.R;
import bible.study.tools.AppHelper;

import java.io.IOException;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public enum ServerRegistrar {
    INSTANCE;

    void register(String regId, ResultCallback callback) {
        // Each call needs a fresh task because an AsyncTask executes only once; no parameters are
        // passed, and doInBackground ignores them.
        new RegisterTask(regId, callback).execute();
    }

    static class RegisterTask extends AsyncTask<String, Void, String> {

        private final String regId;
        private final ResultCallback callback;

        RegisterTask(String regId, ResultCallback callback) {
            this.regId = regId;
            this.callback = callback;
        }

        @Override protected String doInBackground(String... params) {

            AppHelper appHelper = AppHelper.INSTANCE;
            // Uses the application context from ProphetsSkilfulness rather than any caller's
            // context.
            Context context = ProphetsSkilfulness.getAppContext();

            // Missing keys fall back to "" for purchaseInfo and 0 for removeAds.
            SharedPreferences preferences = context.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);
            String billingInfo = preferences.getString("purchaseInfo", "");
            int removeAds = preferences.getInt("removeAds", 0);

            String serverUrl = context.getResources().getString(R.string.server_url) + "push";
            // A trailing backslash also counts as a separator, so "api-user/" is appended directly
            // after it.
            if (!serverUrl.endsWith("\\") && !serverUrl.endsWith("/")) {
                serverUrl = serverUrl + "/";
            }

            if (serverUrl.startsWith("http://")) {
                serverUrl = "https://" + serverUrl.substring("http://".length());
            } else if (!serverUrl.startsWith("https://")) {
                serverUrl = "https://" + serverUrl;
            }

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("gcm_regid", regId);
                jsonObject.put("name", appHelper.getAppName());
                jsonObject.put("package", context.getPackageName());
                jsonObject.put("version", appHelper.getVersionString());
                jsonObject.put("language", Locale.getDefault().toString());
                jsonObject.put("country", appHelper.getCountryCode(context));
                jsonObject.put("ver_code", appHelper.getVersionCode(context));
                jsonObject.put("ver_name", appHelper.getVersionName(context));
                jsonObject.put("source", appHelper.getInstallSource(context));
                jsonObject.put("billing", billingInfo);
                jsonObject.put("fb", appHelper.getSocialLink(1, context));
                jsonObject.put("tw", appHelper.getSocialLink(2, context));
                jsonObject.put("ig", appHelper.getSocialLink(3, context));
                jsonObject.put("wa", appHelper.getSocialLink(4, context));
                jsonObject.put("ch", appHelper.getSocialLink(5, context));
                jsonObject.put("ads", removeAds);
                jsonObject.put("uid", appHelper.getUserId(context));
                // A missing install referrer is sent as the string "0".
                jsonObject.put("ref", preferences.getString("installRef","0"));
                // The two boolean checks are sent as 1 or 0 rather than as JSON booleans.
                jsonObject.put("debug", appHelper.isDebugBuild(context) ? 1 : 0);
                jsonObject.put("emulator", appHelper.isEmulator(context) ? 1 : 0);

                BasicHttpParams httpParams = new BasicHttpParams();
                // Both limits are in milliseconds: 10 seconds to connect and 10 seconds for each
                // wait on reading.
                HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
                HttpConnectionParams.setSoTimeout(httpParams, 10000);
                HttpClient httpClient = new DefaultHttpClient(httpParams);

                StringEntity se = new StringEntity(jsonObject.toString());
                se.setContentType(new BasicHeader("Content-Type", "application/json"));

                HttpPost post = new HttpPost(serverUrl + "api-user/");
                post.setEntity(se);

                HttpResponse response = httpClient.execute(post);
                // If reading the body fails, the result stays null; errors from execute or from
                // building the JSON go to the outer catch, which also returns null.
                String result = null;
                try {
                    result = EntityUtils.toString(response.getEntity());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return result;

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override protected void onPostExecute(String result) {
            // The callback is called even when the result is null, so it must be non-null and must
            // handle a null response.
            callback.onSuccess(result);
        }
    }
}
