/*
 * Wraps the fused location provider as a shared singleton that forwards fixes to one listener and
 * stores the newest fix in ProphetsSkilfulness.lastLocation. startLocationUpdates registers a
 * WeakLocationCallback that points back to this tracker, so the provider reaches onLocationResult
 * here through it. stopLocationUpdates unregisters that callback and drops the listener. Only one
 * listener is kept, so a later start replaces the earlier one.
 */
package bible.study.tools;

import android.annotation.SuppressLint;
import android.content.Context;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

public class LocationTracker extends LocationCallback {
    private static LocationTracker instance;

    private LocationListener locationListener;
    private FusedLocationProviderClient fusedClient;
    private LocationCallback locationCallback;

    public interface LocationListener {
        void onLocationResult(LocationResult locationResult);
    }

    public static LocationTracker getInstance(){
        if(instance == null){
            instance = new LocationTracker();
        }

        return instance;
    }

    /**
     * Asks for high accuracy every 5000 ms, allows delivery to be batched for up to 30000 ms, and
     * sets the fastest interval to 20000 ms.
     */
    private LocationRequest createLocationRequest() {
        LocationRequest request = LocationRequest.create();
        request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        request.setInterval(5 * 1000);
        request.setMaxWaitTime(6 * 5000);
        request.setFastestInterval(4 * 5000);

        return request;
    }

    @Override
    public void onLocationResult(LocationResult locationResult) {
        if(locationListener != null){
            locationListener.onLocationResult(locationResult);
        }

        if(locationResult != null) {
            ProphetsSkilfulness.lastLocation = locationResult.getLastLocation();
        }
    }

    /**
     * The client is cleared only when removal succeeds; a SecurityException leaves it set, but the
     * listener is dropped either way.
     */
    public void stopLocationUpdates() {
        if(fusedClient != null) {
            try {
                fusedClient.removeLocationUpdates(locationCallback);
                fusedClient = null;
            } catch (SecurityException e) {
                /*NOP*/
            }

            locationListener = null;
        }
    }

    /**
     * Callers must already hold location permission, as IntroFragment checks before calling; the
     * lint warning for it is suppressed here.
     */
    @SuppressLint("MissingPermission")
    public void startLocationUpdates(Context context, LocationListener listener) {
        this.locationListener = listener;
        this.locationCallback = new WeakLocationCallback(this);
        this.fusedClient = LocationServices.getFusedLocationProviderClient(context);
        fusedClient.requestLocationUpdates(createLocationRequest(), locationCallback, null);
    }
}
