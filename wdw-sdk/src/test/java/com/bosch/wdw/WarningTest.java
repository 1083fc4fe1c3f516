/*
 * Feeds server messages to a monitoring client heading east through the sample area and checks the
 * warnings its callback gets. The cases are a driver ahead, a message about the client's own trip,
 * expiry, invalid JSON and a custom evaluator. Each test builds through startHeadingEast, which
 * sets up the device, starts monitoring and drives one fix at heading 90.
 */
package com.bosch.wdw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bosch.wdw.impl.me.data.ServerMessage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Jobs 7 and 8: server messages turned into warnings while monitoring.
 */
@RunWith(RobolectricTestRunner.class)
public class WarningTest {

    /** 0.02 degrees east of the sample position, about 1.5 km. */
    private static final double AHEAD_LON = SdkHost.IN_LON + 0.02;

    private final SdkHost.Recorder recorder = new SdkHost.Recorder();
    private WDWClient client;

    /** Starts monitoring and drives east into the sample area. */
    private void startHeadingEast(final WDWBuilder builder) {
        SdkHost.setUpDevice();
        client = builder.build();
        client.startMonitoring();
        SdkHost.drive(SdkHost.IN_LAT, SdkHost.IN_LON, 90);
    }

    private WDWBuilder builder() {
        return new WDWBuilder(SdkHost.app(), "fleet-7", recorder);
    }

    @After
    public void tearDown() {
        client.stopMonitoring();
    }

    @Test
    public void anOncomingDriverAheadGivesWWDInFrontWithItsDistance() throws Exception {
        startHeadingEast(builder());
        // Heading 270 is westbound, toward the car, with lifetime 60 and age 0.
        client.evaluateMessage(SdkHost.serverMessage("other", SdkHost.IN_LAT, AHEAD_LON, 270, 60, 0));

        final String[] warning = recorder.await("warning").split(" ");
        assertEquals("WWDInFront", warning[1]);
        // 0.02 degrees of longitude at 48.775 degrees latitude is about 0.02 × 111320 m × cos
        // 48.775° ≈ 1467 m, within 10 of 1465.
        assertEquals(1465, Float.parseFloat(warning[2]), 10);
    }

    @Test
    public void aMessageAboutOurOwnTripGivesIAmWWD() throws Exception {
        startHeadingEast(builder());
        // The trip id comes from the data event that the first fix produced.
        final String tripId = new JSONObject(recorder.await("data").substring(5)).getJSONObject("meta").getString("tripId");
        client.evaluateMessage(SdkHost.serverMessage(tripId, SdkHost.IN_LAT, AHEAD_LON, 90, 60, 0));

        assertTrue(recorder.await("warning").startsWith("warning IAmWWD"));
    }

    @Test
    public void theWarningEndsWhenTheMessageExpires() throws Exception {
        startHeadingEast(builder());
        // Lifetime 1 and generated 500 ms ago; after the 600 ms sleep the message is 1.1 s old.
        client.evaluateMessage(SdkHost.serverMessage("other", SdkHost.IN_LAT, AHEAD_LON, 270, 1, 500));
        assertTrue(recorder.await("warning").startsWith("warning WWDInFront"));

        Thread.sleep(600);
        SdkHost.drive(SdkHost.IN_LAT, SdkHost.IN_LON + 0.001, 90);
        // The next fix re-evaluates and gives NoWWD, now that the message has expired.
        assertTrue(recorder.await("warning").startsWith("warning NoWWD"));
    }

    @Test
    public void invalidJsonIsLoggedAndDropped() throws Exception {
        startHeadingEast(builder());
        // Truncated JSON: WDWClientImpl logs it and no warning follows.
        client.evaluateMessage("{\"meta\":");

        assertTrue(recorder.settled("warning").isEmpty());
        assertTrue(SdkHost.logged("WDWClientImpl", "Failed to parse incoming message"));
    }

    @Test
    public void aCustomEvaluatorDecidesTheWarning() throws Exception {
        final List<ServerMessage> evaluated = new ArrayList<>();
        // The evaluator records each message and answers IAmWWD whatever the geometry.
        startHeadingEast(builder().setMessageEvaluator(message -> {
            evaluated.add(message);
            return new WarningEvent(WarningEvent.WarningType.IAmWWD);
        }));
        client.evaluateMessage(SdkHost.serverMessage("other", SdkHost.IN_LAT, AHEAD_LON, 270, 60, 0));

        assertTrue(recorder.await("warning").startsWith("warning IAmWWD"));
        // m-1 is the uniqueId that SdkHost.serverMessage always writes.
        assertEquals("m-1", evaluated.get(0).getData().getUniqueId());
    }
}
