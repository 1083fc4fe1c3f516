/*
 * Implements the warning pipeline by handing server messages, trip records and listener changes
 * straight to one WarningTracker. Between start and stop it also feeds that tracker every GPS fix
 * from the LocationManager.
 */
package com.bosch.wdw.impl.me;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.bosch.wdw.impl.core.TripId;
import com.bosch.wdw.impl.me.data.ServerMessage;
import com.bosch.wdw.impl.warning.WarningListener;
import com.bosch.wdw.impl.warning.WarningPipeline;
import com.bosch.wdw.impl.warning.WarningTracker;

/**
 * The internal message evaluation: a {@link WarningTracker} that follows the GPS fixes between
 * start and stop.
 */
public final class DefaultMessageEvaluator implements WarningPipeline {

    private final WarningTracker tracker = new WarningTracker();

    private final LocationManager locationManager;

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(final Location location) {
            tracker.updateLocation(location);
        }
    };

    public DefaultMessageEvaluator(final Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    public void evaluate(final ServerMessage message) {
        // The tracker gets the message whether or not start has been called.
        tracker.addServerMessage(message);
    }

    @Override
    public void onTripRecord(final TripId tripId) {
        tracker.addTripRecord(tripId);
    }

    @Override
    public void addListener(final WarningListener listener) {
        tracker.addListener(listener);
    }

    @Override
    public void removeListener(final WarningListener listener) {
        tracker.removeListener(listener);
    }

    /**
     * The startup checks have made sure that the location permission is granted.
     */
    @SuppressLint("MissingPermission")
    @Override
    public void start() {
        // Zero minimum time and distance deliver every GPS fix. The main looper makes the tracker
        // get its fixes on the main thread, whatever thread calls start.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener, Looper.getMainLooper());
    }

    @Override
    public void stop() {
        // Only the fixes stop. The tracker keeps its messages and listeners, so a later start
        // resumes with them.
        locationManager.removeUpdates(locationListener);
    }
}
