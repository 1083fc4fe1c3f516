/*
 * Checks that a listener can remove itself from inside its own notification without other
 * listeners being skipped. Each test registers two listeners per notifier, and each listener
 * unregisters itself on its first call. The expected count is therefore one entry per listener: a
 * listener skipped after a neighbour's removal would lower the count. The availability test drives
 * AvailabilityServiceImpl through start and stop. The warning test fires both WarningTracker and
 * WarningPipelineImpl.
 */
package com.bosch.wdw.impl;

import static org.junit.Assert.assertEquals;

import android.location.Location;

import com.bosch.wdw.Availability;
import com.bosch.wdw.Error;
import com.bosch.wdw.SdkHost;
import com.bosch.wdw.WDWBuilder;
import com.bosch.wdw.WarningEvent;
import com.bosch.wdw.impl.core.AvailabilityListener;
import com.bosch.wdw.impl.core.AvailabilityServiceImpl;
import com.bosch.wdw.impl.core.TripId;
import com.bosch.wdw.impl.motion.values.MotionValues;
import com.bosch.wdw.impl.parser.JsonParser;
import com.bosch.wdw.impl.warning.WarningListener;
import com.bosch.wdw.impl.warning.WarningPipelineImpl;
import com.bosch.wdw.impl.warning.WarningTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Listeners that remove themselves while being notified: every listener is still notified once.
 */
@RunWith(RobolectricTestRunner.class)
public class ListenerRemovalTest {

    /**
     * JUnit creates a new instance for each test, so this list starts empty in each test.
     */
    private final List<Object> notified = new ArrayList<>();

    @Test
    public void availabilityListeners() {
        SdkHost.setUpDevice();
        final AvailabilityServiceImpl service = new AvailabilityServiceImpl(SdkHost.app(), WDWBuilder.ALL);
        // Two listeners are needed: with one, a removal during iteration could not cause a
        // neighbour to be skipped.
        for (int i = 0; i < 2; i++) {
            service.addListener(new AvailabilityListener() {
                @Override
                public void onAvailabilityChanged(final Availability availability) {
                    notified.add(availability);
                    // this is the anonymous listener, not the test, so only the listener being
                    // notified is removed.
                    service.removeListener(this);
                }

                @Override
                public void onStateChanged(final MotionValues motionValues) {
                }

                @Override
                public void onTripEvent(final TripId tripId, final String typeOfEvent, final String addData) {
                }

                @Override
                public void onTripUpdate(final TripId tripId) {
                }

                @Override
                public void onError(final Error error) {
                }
            });
        }
        service.start();
        service.stop();
        // Once a listener has removed itself it gets nothing more, so 2 means each listener was
        // notified at least once across start and stop.
        assertEquals(2, notified.size());
    }

    @Test
    public void warningListenersOfTheTrackerAndTheCustomEvaluation() throws Exception {
        final WarningTracker tracker = new WarningTracker();
        // The evaluation ignores its message and always returns an IAmWWD event, so evaluate(null)
        // below is enough to fire the pipeline's listeners.
        final WarningPipelineImpl pipeline = new WarningPipelineImpl(message -> new WarningEvent(WarningEvent.WarningType.IAmWWD));
        for (int i = 0; i < 2; i++) {
            tracker.addListener(new WarningListener() {
                @Override
                public void onWarning(final WarningEvent warningEvent) {
                    notified.add(warningEvent.getCurrentWarningType());
                    tracker.removeListener(this);
                }
            });
            pipeline.addListener(new WarningListener() {
                @Override
                public void onWarning(final WarningEvent warningEvent) {
                    notified.add(warningEvent.getCurrentWarningType());
                    pipeline.removeListener(this);
                }
            });
        }
        final Location location = new Location("gps");
        location.setLatitude(SdkHost.IN_LAT);
        location.setLongitude(SdkHost.IN_LON);
        location.setBearing(90);
        // The tracker needs our position and heading before the message. Our car faces east and
        // the other driver is to the east heading 270, which WarningTrackerTest shows yields a
        // warning.
        tracker.updateLocation(location);
        tracker.addServerMessage(new JsonParser().parse(
                SdkHost.serverMessage("other", SdkHost.IN_LAT, SdkHost.IN_LON + 0.02, 270, 60, 0)));
        pipeline.evaluate(null);
        // Two tracker listeners plus two pipeline listeners, one entry each.
        assertEquals(4, notified.size());
    }
}
