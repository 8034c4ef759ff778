/*
 * Shows one page of the permission introduction, taking its title, text, background and icon from
 * six parallel tables by page number. It runs that page's permission step when its button or icon
 * is tapped. Location and phone state go through EasyPermissions, with request codes that the
 * grant and deny callbacks switch on; overlay and vendor autostart use AppHelper and intents. The
 * application object remembers the title id of the last step page made visible, and a page
 * becoming visible reruns the step remembered when it was created.
 */
package bible.study.tools;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.gms.location.LocationResult;

import java.lang.ref.WeakReference;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class IntroFragment extends Fragment implements EasyPermissions.PermissionCallbacks, LocationTracker.LocationListener {

    /**
     * All four tables list six entries in the same order and are indexed by pagePosition, so a
     * page number must be between 0 and 5. Pages are told apart by comparing titleIds entries with
     * string ids.
     */
    private static final int[] titleIds = new int[]{
            R.string.permissions_subtitle,
            R.string.location_title,
            R.string.phone_state_title,
            R.string.overlay_title,
            R.string.autostart_title,
            R.string.finish_title
    };

    private static final int[] descriptionIds = new int[]{
            R.string.permissions_desc,
            R.string.location_desc,
            R.string.phone_state_desc,
            R.string.overlay_desc,
            R.string.autostart_desc,
            R.string.finish_desc
    };

    private static final int[] backgroundIds = new int[]{
            R.drawable.gradient_bg,
            R.drawable.gradient_bg,
            R.drawable.gradient_bg,
            R.drawable.gradient_bg,
            R.drawable.gradient_bg,
            R.drawable.gradient_bg
    };

    private static final int[] iconIds = {
            R.drawable.ic_list,
            R.drawable.ic_location,
            R.drawable.ic_phone_state,
            R.drawable.ic_overlay,
            R.drawable.ic_start,
            R.drawable.ic_checked
    };

    /**
     * Index into the tables, taken from the slider-position argument.
     */
    private int pagePosition;
    private Context context;
    private SharedPreferences prefs;
    private final AnalyticsTracker analytics = AnalyticsTracker.INSTANCE;
    private final AppHelper helper = AppHelper.INSTANCE;
    /**
     * Title string id of the step stored in the application when this fragment was created, or 0
     * for none; runPermissionStep matches no case for 0.
     */
    private int slideProgress = 0;
    private final StepHandler handler = new StepHandler(this);
    private static class StepHandler extends Handler {
        @SuppressWarnings("unused")
        public StepHandler(IntroFragment fragment) {
            new WeakReference<>(fragment);
        }
    }
    private Runnable pendingRunnable;
    private LocationTracker locationTracker;

    public static IntroFragment newInstance(int position, int sliderQuantity){
        IntroFragment fragment = new IntroFragment();
        Bundle args = new Bundle();
        args.putInt("slider-position", position);
        args.putInt("slider-quantity", sliderQuantity);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // context is null if the fragment is not attached; prefs then stays null, and every write
        // below checks for that.
        context = getContext();
        if(context != null) {
            prefs = helper.getPreferences(context);
        }

        // Read once here, so a step recorded later by another page is seen only by fragments
        // created after that.
        slideProgress = ((ProphetsSkilfulness) requireActivity().getApplication()).getPermissionStep();

        if (getArguments() != null) {
            pagePosition = getArguments().getInt("slider-position");
            getArguments().getInt("slider-quantity");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.treasurer_priests, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.setBackground(requireActivity().getDrawable(backgroundIds[pagePosition]));

        TextView subTitle = view.findViewById(R.id.subTitle);
        TextView description = view.findViewById(R.id.description);
        ImageView logo = view.findViewById(R.id.logoIcon);

        subTitle.setText(titleIds[pagePosition]);
        description.setText(descriptionIds[pagePosition]);
        logo.setImageResource(iconIds[pagePosition]);

        final TextView allowButton = view.findViewById(R.id.allowButton);

        // The first page only explains and hides its button; the finish page reuses the button as
        // an opt-out with the never_permission label.
        if(null != allowButton) {
            if(titleIds[pagePosition] == R.string.permissions_subtitle){
                allowButton.setVisibility(View.GONE);
            } else if (titleIds[pagePosition] == R.string.finish_title){
                allowButton.setText(getString(R.string.never_permission));
            }
        }

        if (null != allowButton) {
            allowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button's label, not the page, picks the branch. Only the opt-out label
                    // opens the confirmation dialog, and any other label runs the page's step.
                    if(allowButton.getText().toString().contentEquals(context.getText(R.string.never_permission))){
                        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.popupRationaleStyle);

                        builder.setTitle(context.getString(R.string.are_you_sure));

                        builder.setMessage(context.getString(R.string.never_permission_body));

                        builder.setCancelable(false);

                        builder.setPositiveButton(context.getString(R.string.exit_yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Confirming stores neverPermissions as true; the negative button
                                // only closes the dialog and saves nothing.
                                if(prefs != null) {
                                    prefs.edit().putBoolean("neverPermissions", true).apply();
                                }

                                analytics.logEvent(context, "Intro", "Click", "Never permissions");
                            }
                        });

                        builder.setNegativeButton(context.getString(R.string.exit_no), null);

                        builder.show();
                    } else {
                        handleStepAction(pagePosition);
                    }
                }
            });
        }

        // Tapping the icon runs the step directly, even on pages whose button was hidden or
        // relabelled.
        logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleStepAction(pagePosition);
            }
        });
    }

    /**
     * Runs the step whose title is at position. For the overlay step, Granted is logged only when
     * requestOverlayPermission returns true. Titles without a step, such as the first and finish
     * pages, reach default and do nothing.
     */
    public void handleStepAction(int position) {
        handler.removeCallbacks(pendingRunnable);

        switch (titleIds[position]) {
            case R.string.location_title:
                requestLocationPermission();
                break;

            case R.string.overlay_title:
                if (helper.requestOverlayPermission(context, this)) {
                    analytics.logEvent(context, "Permission", "Overlay", "Granted");
                }

                break;

            case R.string.phone_state_title:
                requestPhoneStatePermission();
                break;

            case R.string.autostart_title:
                // Starts only the first intent that some installed activity can handle. It records
                // that the autostart screen was opened in both the app's preferences and the
                // default preferences, then stops. If no intent resolves, nothing is started or
                // saved.
                for (Intent intent : helper.autostartIntents) {
                    if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                        startActivity(intent);

                        if(prefs != null) {
                            prefs.edit().putInt("chinesePermission", 1).apply();
                        }

                        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_perm_autostart", true).apply();
                        break;
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * When the permission is already held, this starts location updates with this fragment as the
     * listener. Otherwise it asks for the permission, and the grant callback calls this method
     * again to start them.
     */
    private void requestLocationPermission(){
        if(!EasyPermissions.hasPermissions(context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            // Request code 25 is matched again in onPermissionsGranted and onPermissionsDenied
            // below.
            EasyPermissions.requestPermissions(helper.createPermissionRequest(
                    context,
                    this,
                    25,
                    Manifest.permission.ACCESS_COARSE_LOCATION
            ));
        } else {
            locationTracker = LocationTracker.getInstance();
            locationTracker.startLocationUpdates(context, this);
        }
    }

    /**
     * Only asks when READ_PHONE_STATE is not yet held; if it is held, nothing happens and nothing
     * is logged.
     */
    private void requestPhoneStatePermission(){
        // Request code 35 is matched again in onPermissionsGranted and onPermissionsDenied below.
        if(!EasyPermissions.hasPermissions(context, Manifest.permission.READ_PHONE_STATE)) {
            EasyPermissions.requestPermissions(helper.createPermissionRequest(
                    context,
                    this,
                    35,
                    Manifest.permission.READ_PHONE_STATE
            ));
        }
    }

    /**
     * Runs the same steps as handleStepAction for a stored title id, but logs no analytics; an id
     * matching no case, including 0, does nothing.
     */
    private void runPermissionStep(int titleId) {
        switch (titleId) {
            case R.string.location_title:
                requestLocationPermission();
                break;

            case R.string.overlay_title:
                helper.requestOverlayPermission(context, this);
                break;

            case R.string.phone_state_title:
                requestPhoneStatePermission();
                break;

            case R.string.autostart_title:
                for (Intent intent : helper.autostartIntents) {
                    if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                        startActivity(intent);

                        if(prefs != null) {
                            prefs.edit().putInt("chinesePermission", 1).apply();
                        }

                        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_perm_autostart", true).apply();
                        break;
                    }
                }
                break;
        }
    }

    /**
     * On a visible page after the first, this reruns the step held in slideProgress. It then
     * records this page's title in the application, but only for the four step pages; the first
     * and finish pages leave the record unchanged.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser) {
            if(pagePosition > 0) {
                runPermissionStep(slideProgress);

                switch (titleIds[pagePosition]){
                    case R.string.autostart_title:
                        ((ProphetsSkilfulness) requireActivity().getApplication()).setPermissionStep(R.string.autostart_title);
                        break;

                    case R.string.location_title:
                        ((ProphetsSkilfulness) requireActivity().getApplication()).setPermissionStep(R.string.location_title);
                        break;

                    case R.string.phone_state_title:
                        ((ProphetsSkilfulness) requireActivity().getApplication()).setPermissionStep(R.string.phone_state_title);
                        break;

                    case R.string.overlay_title:
                        ((ProphetsSkilfulness) requireActivity().getApplication()).setPermissionStep(R.string.overlay_title);
                        break;
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        handler.removeCallbacks(pendingRunnable);

        // Resetting the application's step to 0 means fragments created afterwards rerun nothing
        // when they become visible.
        slideProgress = 0;
        ((ProphetsSkilfulness) requireActivity().getApplication()).setPermissionStep(0);
    }

    @Override
    public void onPause() {
        super.onPause();

        handler.removeCallbacks(pendingRunnable);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Stops updates started from this page, so the shared tracker stops calling this fragment
        // once it is stopped; the tracker also drops its listener.
        if(locationTracker != null) {
            locationTracker.stopLocationUpdates();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // EasyPermissions dispatches the result to onPermissionsGranted or onPermissionsDenied by
        // request code.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any activity result triggers this check: on Android 6.0 and later, a toast warns if
        // drawing over other apps is still not allowed.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if (!Settings.canDrawOverlays(context.getApplicationContext())) {
                Toast.makeText(context, String.valueOf(getResources().getText(R.string.no_permission_alert)), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onLocationResult(LocationResult locationResult) {
        // LocationTracker stores the same value before forwarding it here, so this write repeats
        // the stored fix that AdmobInterstitial attaches to ad requests.
        if(locationResult != null) {
            ProphetsSkilfulness.lastLocation = locationResult.getLastLocation();
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        switch (requestCode) {
            case 25:
                // Calling requestLocationPermission again now finds the permission held and starts
                // location updates.
                requestLocationPermission();
                analytics.logEvent(context, "Permission", "Location", "Granted");
                break;

            case 35:
                analytics.logEvent(context, "Permission", "State", "Granted");
                break;
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        switch (requestCode) {
            case 25:
                analytics.logEvent(context, "Permission", "Location", "Denied");
                break;

            case 35:
                analytics.logEvent(context, "Permission", "State", "Denied");
                break;
        }

        // Shown after every denial, whatever the request code.
        Toast.makeText(context, String.valueOf(getResources().getText(R.string.no_permission_alert)), Toast.LENGTH_LONG).show();
    }

}
