/*
 * Stand-in for Google Play services' FusedLocationProviderClient: no Play services here, so it
 * registers with the framework's LocationManager for the GPS (high accuracy with fine permission)
 * and network providers that exist, at the request's interval, and hands each fix to the callback
 * as a LocationResult on the given looper (the main looper when null).
 */
package com.google.android.gms.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FusedLocationProviderClient {
    // As with the real fused provider, a callback is registered once per process, whichever
    // client registered it.
    private static final Map<LocationCallback, ProviderListener> LISTENERS = new HashMap<>();

    private final Context context;

    FusedLocationProviderClient(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * A callback registered again replaces its earlier request.
     */
    public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        removeLocationUpdates(callback);

        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        List<String> allProviders = locationManager.getAllProviders();
        List<String> providers = new ArrayList<>();
        if (request.priority == LocationRequest.PRIORITY_HIGH_ACCURACY
                && allProviders.contains(LocationManager.GPS_PROVIDER)
                && context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        if (allProviders.contains(LocationManager.NETWORK_PROVIDER)) {
            providers.add(LocationManager.NETWORK_PROVIDER);
        }

        ProviderListener listener = new ProviderListener(locationManager, providers, callback);
        Looper target = looper != null ? looper : Looper.getMainLooper();
        for (String provider : providers) {
            locationManager.requestLocationUpdates(provider, request.interval, 0f, listener, target);
        }
        synchronized (LISTENERS) {
            LISTENERS.put(callback, listener);
        }

        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        ProviderListener listener;
        synchronized (LISTENERS) {
            listener = LISTENERS.remove(callback);
        }
        if (listener != null) {
            listener.locationManager.removeUpdates(listener);
        }

        return Tasks.forResult(null);
    }

    private static class ProviderListener implements LocationListener {
        private final LocationManager locationManager;
        private final List<String> providers;
        private final LocationCallback callback;

        ProviderListener(LocationManager locationManager, List<String> providers, LocationCallback callback) {
            this.locationManager = locationManager;
            this.providers = providers;
            this.callback = callback;
        }

        @Override
        public void onLocationChanged(Location location) {
            callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
        }

        @Override
        public void onProviderEnabled(String provider) {
            reportAvailability();
        }

        @Override
        public void onProviderDisabled(String provider) {
            reportAvailability();
        }

        private void reportAvailability() {
            boolean available = false;
            for (String provider : providers) {
                available |= locationManager.isProviderEnabled(provider);
            }
            callback.onLocationAvailability(new LocationAvailability(available));
        }
    }
}
