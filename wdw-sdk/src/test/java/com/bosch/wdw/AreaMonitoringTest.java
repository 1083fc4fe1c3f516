/*
 * Drives a Robolectric device through the sample geofence with SdkHost.drive and checks the
 * client's callbacks, caught by a Recorder: when the area is entered and left, when the client
 * turns available and what the collected data looks like. Each test sets up the device and starts
 * monitoring through start, and tearDown stops the client.
 */
package com.bosch.wdw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.LocationManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.UUID;

/**
 * Jobs 3, 4 and 5 through the client: availability, areas and the data collected in them.
 */
@RunWith(RobolectricTestRunner.class)
public class AreaMonitoringTest {

    private final SdkHost.Recorder recorder = new SdkHost.Recorder();
    private WDWClient client;
    /**
     * Not final: the quoting test changes it before calling start, which passes it to the builder.
     */
    private String fleetId = "fleet-7";

    private void start(final String... countries) {
        SdkHost.setUpDevice();
        client = new WDWBuilder(SdkHost.app(), fleetId, recorder).setSupportedCountries(countries).build();
        client.startMonitoring();
    }

    @After
    public void tearDown() {
        client.stopMonitoring();
    }

    @Test
    public void aFixInTheGeofenceEntersTheAreaAndMakesItAvailable() throws Exception {
        start(WDWBuilder.ALL);
        SdkHost.drive(SdkHost.IN_LAT, SdkHost.IN_LON, 90);
        SdkHost.drive(SdkHost.IN_LAT, SdkHost.IN_LON + 0.001, 90);

        assertEquals("availability AVAILABLE", recorder.await("availability"));
        assertEquals(Availability.AVAILABLE, client.getAvailability());
        // Two fixes inside the geofence give one entered event, not one per fix.
        assertEquals(1, recorder.settled("entered").size());
    }

    @Test
    public void eachFixInTheAreaGivesItsDataUntilTheAreaIsLeft() throws Exception {
        start("DE");
        SdkHost.drive(SdkHost.IN_LAT, SdkHost.IN_LON, 90);
        // substring(5) drops the recorder's "data " prefix, leaving the JSON text.
        final JSONObject first = new JSONObject(recorder.await("data").substring(5));
        SdkHost.drive(SdkHost.IN_LAT, SdkHost.IN_LON + 0.001, 90);
        final JSONObject second = new JSONObject(recorder.await("data").substring(5));

        final JSONObject meta = first.getJSONObject("meta");
        // Throws if the trip id is not a UUID; the next line shows that both fixes share it.
        UUID.fromString(meta.getString("tripId"));
        assertEquals(meta.getString("tripId"), second.getJSONObject("meta").getString("tripId"));
        assertEquals("fleet-7", meta.getString("fleetId"));
        assertEquals("sample-1", meta.getString("hid"));
        assertEquals("DE", meta.getString("country"));
        final JSONObject observation = second.getJSONArray("observations").getJSONObject(0);
        assertEquals(SdkHost.IN_LON + 0.001, observation.getJSONObject("location").getDouble("longitude"), 1e-7);
        assertEquals(90, observation.getJSONObject("location").getDouble("heading"), 0);
        assertEquals(1, observation.getJSONArray("accelerations").length());
        assertEquals(9.8, observation.getJSONArray("accelerations").getJSONObject(0).getDouble("z"), 1e-6);
        assertEquals(1, observation.getJSONArray("rotations").length());
        assertEquals(0.3, observation.getJSONArray("rotations").getJSONObject(0).getDouble("z"), 1e-6);
        // The gyroscope sample was sent 100 ms before the fix, so its offset relative to the fix
        // comes out negative.
        assertTrue(observation.getJSONArray("rotations").getJSONObject(0).getLong("timeOffset") < 0);
        // The counter reads 2 on the second fix in the area.
        assertEquals(2, observation.getInt("counter"));

        SdkHost.drive(SdkHost.OUT_LAT, SdkHost.OUT_LON, 90);
        recorder.await("left");
        SdkHost.drive(SdkHost.OUT_LAT, SdkHost.OUT_LON + 0.001, 90);
        // await already took the two earlier data events, so an empty list means neither the
        // leaving fix nor the one after it produced data.
        assertTrue(recorder.settled("data").isEmpty());
    }

    @Test
    public void quotesBackslashesAndSlashesInTheFleetIdKeepTheDataValid() throws Exception {
        fleetId = "fleet \"7\" \\ a/b";
        start("DE");
        SdkHost.drive(SdkHost.IN_LAT, SdkHost.IN_LON, 90);
        final String data = recorder.await("data").substring(5);
        assertEquals(fleetId, new JSONObject(data).getJSONObject("meta").getString("fleetId"));
        // The slash must appear unescaped in the raw text, not as \/.
        assertTrue(data.contains("a/b"));
    }

    @Test
    public void switchingGpsOffMakesItUnavailable() throws Exception {
        start(WDWBuilder.ALL);
        SdkHost.drive(SdkHost.IN_LAT, SdkHost.IN_LON, 90);
        recorder.await("availability AVAILABLE");

        shadowOf(SdkHost.locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // Idling the main looper delivers the provider change to the SDK.
        SdkHost.idle(Duration.ZERO);
        recorder.await("availability UNAVAILABLE");
        assertEquals(Availability.UNAVAILABLE, client.getAvailability());
    }

    @Test
    public void geofencesOfOtherCountriesAreIgnored() throws Exception {
        start("FR", "AT");
        SdkHost.drive(SdkHost.IN_LAT, SdkHost.IN_LON, 90);
        SdkHost.drive(SdkHost.IN_LAT, SdkHost.IN_LON + 0.001, 90);

        // The empty prefix matches every event, so the DE geofence produced nothing at all, not
        // even an availability change.
        assertTrue(recorder.settled("").isEmpty());
        assertEquals(Availability.UNAVAILABLE, client.getAvailability());
    }
}
