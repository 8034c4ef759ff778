/*
 * Forwards location availability and results to another LocationCallback held through a
 * SoftReference, so this wrapper does not keep its target strongly reachable; once the target is
 * collected, events are dropped. Each method runs the base class handler first, then the target's.
 */
package bible.study.tools;

import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;

import java.lang.ref.SoftReference;

public class WeakLocationCallback extends LocationCallback {
    private final SoftReference<LocationCallback> listenerRef;

    public WeakLocationCallback(LocationCallback locationCallback) {
        listenerRef = new SoftReference<>(locationCallback);
    }

    @Override
    public void onLocationAvailability(LocationAvailability locationAvailability) {
        super.onLocationAvailability(locationAvailability);

        LocationCallback listener = listenerRef.get();
        if(listener != null){
            listener.onLocationAvailability(locationAvailability);
        }
    }

    @Override
    public void onLocationResult(LocationResult locationResult) {
        super.onLocationResult(locationResult);

        LocationCallback listener = listenerRef.get();
        if(listener != null){
            listener.onLocationResult(locationResult);
        }
    }
}
