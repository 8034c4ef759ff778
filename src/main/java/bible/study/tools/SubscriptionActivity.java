/*
 * Offers a subscription purchase through BillingProcessor and records it locally. onCreate reads
 * the product and merchant ids, creates and initializes the billing processor, and wires the buy
 * and store-link buttons. The buy button works only after onBillingInitialized sets billingReady.
 * It also needs network and a billing service. Purchase results return through onActivityResult,
 * which hands them to the processor, and then onProductPurchased. That callback saves an encoded
 * purchase record and the isPurchased flag, removes ads and shows a dialog that restarts the app.
 * The processor is released in onDestroy.
 */
package bible.study.tools;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import bible.study.tools.ads.AdRemover;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;

public class SubscriptionActivity extends BaseActivity implements BillingProcessor.IBillingHandler {

    /**
     * Static, so onCreate sets it and both click listeners read it, and every instance of this
     * screen shares one value.
     */
    private static String productId;
    private BillingProcessor billing;
    private Context context;
    private AppCompatActivity activity;
    private SharedPreferences preferences;
    private String accountId;
    /**
     * Set only in onBillingInitialized; until that callback runs, taps on the buy button do
     * nothing.
     */
    private boolean billingReady;

    private final AnalyticsTracker analytics = AnalyticsTracker.INSTANCE;
    private final AppHelper helper = AppHelper.INSTANCE;

    /**
     * The dialog cannot be cancelled, so its button, which restarts the whole app, is the only way
     * to leave it.
     */
    private void showReloadDialog() {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = LayoutInflater.from(context);
        RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.pursueth_baptized, null);
        Button reloadButton = layout.findViewById(R.id.subscription_reload_button);
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Schedule a relaunch of the app, then kill the process
                Intent mStartActivity = new Intent(SubscriptionActivity.this, ShemaiahFormerly.class);
                // FLAG_CANCEL_CURRENT replaces any earlier pending intent with this request code,
                // so only the latest relaunch is scheduled.
                PendingIntent mPendingIntent = PendingIntent.getActivity(SubscriptionActivity.this, 3432456, mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);
                AlarmManager mgr = (AlarmManager) SubscriptionActivity.this.getSystemService(Context.ALARM_SERVICE);
                if (mgr != null) {
                    // The alarm fires 100 ms later from the system, after System.exit has killed
                    // this process; if the alarm service is missing, the app just exits with no
                    // relaunch.
                    mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
                }
                System.exit(0);
            }
        });
        dialog.setContentView(layout);
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    public void onPurchaseHistoryRestored() {
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        if (analytics != null) {
            analytics.logEvent(context, "Subscription", "Result", "Error: " + error);
        }
        // The user sees only a generic message; the error detail goes to analytics alone.
        String errorStr = getResources().getString(R.string.subscribe_error);
        Toast.makeText(getApplicationContext(), errorStr, Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The billing processor sees each result first; only results it does not handle reach the
        // superclass.
        if (!billing.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.secrets_jerusalem);

        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        context = this;
        activity = this;

        helper.setupWindow(this, getWindow());
        if (analytics != null) {
            analytics.logScreenView(this, "Subscription");
        }

        productId = this.getResources().getString(R.string.product_id);
        String merchantId = this.getResources().getString(R.string.merchant_id);

        preferences = helper.getPreferences(context);

        boolean isPurchased = preferences.getBoolean("isPurchased", false);
        accountId = helper.getAccountId(context);

        int removeAds = 1;

        preferences.edit().putInt("removeAds", removeAds).apply();

        // The activity receives every IBillingHandler callback, and initialize starts the
        // connection that later triggers onBillingInitialized.
        billing = new BillingProcessor(this, "YOUR_GOOGLE_PLAY_LICENSE_KEY", merchantId, this);
        billing.initialize();

        Button buy = findViewById(R.id.buy);
        // Uses the flag stored at creation; a purchase made during this visit doesn't disable the
        // button, but the reload dialog then restarts the app.
        if (isPurchased) {
            buy.setEnabled(false);
        }
        buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The network check, billingReady and service availability must all pass and
                // one-time purchases must be supported; otherwise the tap is ignored without any
                // message.
                if (helper.isNetworkAvailable(context) && billingReady && BillingProcessor.isIabServiceAvailable(context)) {
                    boolean available = billing.isOneTimePurchaseSupported();
                    if (available) {
                        billing.subscribe(activity, productId);
                    }
                }
            }
        });

        TextView gPlay = findViewById(R.id.gplay);
        gPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (helper.isNetworkAvailable(context)) {
                    // Opens the store's subscription management page for this product and package,
                    // and does nothing while offline.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/account/subscriptions?sku="
                            + productId + "&package=" + context.getPackageName()));
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (billing != null) {
            // Releases the connection that initialize opened in onCreate.
            billing.release();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the ExtraData preference each time the screen comes back to the foreground.
        preferences.edit().putString("ExtraData", "").apply();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onBillingInitialized() {
        billingReady = true;
    }

    @Override
    public void onProductPurchased(String purchasedProductId, TransactionDetails details) {
        // With null details nothing is stored, ads stay and no dialog appears.
        if (details != null) {
            long purchaseTime = details.purchaseInfo.purchaseData.purchaseTime.getTime();
            String orderId = details.purchaseInfo.purchaseData.orderId;
            String purchaseDateStr = String.valueOf(details.purchaseInfo.purchaseData.purchaseTime);
            String autoRenewStr = details.purchaseInfo.responseData;
            String purchaseTimeStr = String.valueOf(purchaseTime);
            // Six pipe-separated fields: account, product, order, date text, millisecond time and
            // response data; a purchase at 1000 ms since the epoch puts "1000" in the fifth field.
            String purchaseInfo = accountId + "|" + purchasedProductId + "|" + orderId + "|"
                    + purchaseDateStr + "|" + purchaseTimeStr + "|" + autoRenewStr;

            SharedPreferences.Editor editor = preferences.edit();
            // Stored encoded by helper.encode, next to the isPurchased flag that onCreate reads to
            // disable the buy button.
            editor.putString("purchaseInfo", helper.encode(purchaseInfo));
            editor.putBoolean("isPurchased", true);
            editor.apply();

            AdRemover remover = AdRemover.getInstance();
            remover.removeAds(this);

            if (analytics != null) {
                analytics.logEvent(context, "Subscription", "Result", "Success");
            }
            showReloadDialog();
        }
    }
}
