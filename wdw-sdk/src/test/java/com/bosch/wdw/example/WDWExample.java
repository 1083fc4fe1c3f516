/*
 * Walks the SDK through one session under Robolectric: a stub push server, a prepared device, a
 * client built against that server, monitoring, a drive through the sample geofence, one evaluated
 * server message and one forwarded push. The callback prints every event it gets. Each step sleeps
 * before its heading so that callbacks from executor threads print first. Step 8 needs the trip id
 * that onDataCollected stored earlier in the run, so it relies on data having been collected
 * before it.
 */
package com.bosch.wdw.example;

import com.bosch.wdw.Availability;
import com.bosch.wdw.Error;
import com.bosch.wdw.PushConfig;
import com.bosch.wdw.SdkHost;
import com.bosch.wdw.WDWBuilder;
import com.bosch.wdw.WDWClient;
import com.bosch.wdw.WDWClientCallback;
import com.bosch.wdw.WDWFirebaseMessagingService;
import com.bosch.wdw.WarningEvent;
import com.bosch.wdw.stubs.PushServer;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;
import java.time.Duration;
import java.util.Collections;

/**
 * The example: the app's part under Robolectric, printing every callback it gets.
 * Run it with: mvn -q test -Dtest=WDWExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class WDWExample {

    /** The trip id of the last data collected. */
    private volatile String tripId;

    /**
     * Each method only prints, except onDataCollected, which keeps the trip id for step 8.
     */
    private final WDWClientCallback callback = new WDWClientCallback() {
        @Override
        public void onErrorOccured(final Error error) {
            System.out.println("  callback: error " + error);
        }

        @Override
        public void onAvailabilityChanged(final Availability availability) {
            System.out.println("  callback: availability " + availability);
        }

        @Override
        public void onWarningReceived(final WarningEvent warningEvent) {
            System.out.println("  callback: warning " + warningEvent);
        }

        @Override
        public void onAreaEntered() {
            System.out.println("  callback: area entered");
        }

        @Override
        public void onAreaLeft() {
            System.out.println("  callback: area left");
        }

        @Override
        public void onDataCollected(final String jsonData) {
            System.out.println("  callback: data " + jsonData);
            try {
                // Reads meta.tripId from the collected JSON. The field is volatile because this
                // runs on a callback thread and step 8 reads it on the test thread. If the JSON is
                // unreadable, the JSONException is caught and tripId keeps its earlier value,
                // which is null before any data arrives.
                tripId = new JSONObject(jsonData).getJSONObject("meta").getString("tripId");
            } catch (final JSONException e) {
                System.out.println("  unreadable data: " + e);
            }
        }
    };

    /**
     * The pause comes before the heading, so the last step has no following call to wait for it
     * and needs its own sleep, as in step 9.
     */
    private static void step(final String text) throws InterruptedException {
        // Callbacks arrive on executor threads: give them time to print before the next step.
        Thread.sleep(500);
        System.out.println(text);
    }

    @Test
    public void run() throws Exception {
        step("1. Start the stub push server");
        // The same variant and secret go into the PushConfig in step 4.
        final PushServer server = new PushServer("example-variant", "example-secret");
        server.start(0);

        step("2.-3. Grant the permissions, add an accelerometer and a gyroscope, GPS on");
        SdkHost.setUpDevice();

        step("4. Build a client");
        // The push URL is taken from getUrl after start, so the client reaches the address the
        // server actually uses.
        final WDWClient client = new WDWBuilder(SdkHost.app(), "example-fleet", callback)
                .setPushConfig(new PushConfig(new URL(server.getUrl()), "example-variant", "example-secret"))
                .build();

        step("5. Start monitoring");
        client.startMonitoring();

        step("6. Drive east into the sample geofence and out again");
        // Two fixes inside, the second slightly further east, then one outside. Heading 90 matches
        // driving east.
        SdkHost.drive(SdkHost.IN_LAT, SdkHost.IN_LON, 90);
        SdkHost.drive(SdkHost.IN_LAT, SdkHost.IN_LON + 0.001, 90);
        step("   ... leaving");
        SdkHost.drive(SdkHost.OUT_LAT, SdkHost.OUT_LON, 90);

        step("7. Evaluate a server message: an oncoming driver 1.5 km ahead");
        // Arguments are trip id, latitude, longitude, heading, lifetime and age in milliseconds. A
        // foreign driver east of the exit point heading 270 is coming towards our eastbound car.
        client.evaluateMessage(SdkHost.serverMessage("other", SdkHost.OUT_LAT, SdkHost.OUT_LON + 0.02, 270, 60, 0));

        step("8. Forward a push message through WDWFirebaseMessagingService: the wrong-way driver is our trip");
        // The server message is placed under the data key "message" of a RemoteMessage. It names
        // our own trip and our heading of 90, so it describes us as the wrong-way driver.
        Robolectric.setupService(WDWFirebaseMessagingService.class).onMessageReceived(new RemoteMessage("sender",
                "id-1", "data", Collections.singletonMap("message",
                SdkHost.serverMessage(tripId, SdkHost.OUT_LAT, SdkHost.OUT_LON, 90, 60, 0))));
        SdkHost.idle(Duration.ZERO);

        step("9. Stop monitoring");
        client.stopMonitoring();
        // Gives the callbacks of stopMonitoring time to print before the token list, and before
        // stop shuts the server down.
        Thread.sleep(500);
        System.out.println("   tokens on the push server: " + server.getTokens());
        server.stop();
    }
}
