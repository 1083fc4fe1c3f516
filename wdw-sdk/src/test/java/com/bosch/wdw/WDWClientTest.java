/*
 * Checks the client's life cycle under Robolectric. It covers builder options reaching the logger
 * and the startup log, each startup check reporting its error, and start and stop attaching and
 * detaching the sensors, GPS listeners and push registration once each. Shadow state such as
 * permissions and providers carries over between the clients built within one test, so the failure
 * cases build on each other.
 */
package com.bosch.wdw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.bosch.wdw.SdkHost.logged;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.location.LocationManager;
import android.util.Log;

import com.bosch.wdw.stubs.PushServer;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;
import java.time.Duration;

/**
 * Jobs 1, 2 and 6: build a client, start it through the startup checks, stop it.
 */
@RunWith(RobolectricTestRunner.class)
public class WDWClientTest {

    private final SdkHost.Recorder recorder = new SdkHost.Recorder();
    /**
     * Only startAndStopEveryPartOnce creates a server, so tearDown checks for null.
     */
    private PushServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void builderOptionsReachTheClient() {
        SdkHost.setUpDevice();
        final WDWClient client = new WDWBuilder(SdkHost.app(), "fleet-7", recorder)
                .setLogLevel(LogLevel.Info)
                .setSupportedCountries(new String[] {"FR"})
                .setMessageEvaluator(message -> new WarningEvent(WarningEvent.WarningType.NoWWD))
                .build();
        // LogLevel.Info is applied to the shared SdkLogger as Log.INFO at build time, before
        // monitoring starts.
        assertEquals(Log.INFO, com.bosch.wdw.impl.log.SdkLogger.getInstance().getLevel());

        client.startMonitoring();
        assertTrue(logged("StartupChecker", "The following countries are set by config: [FR]"));
        assertTrue(logged("StartupChecker", "Custom message evaluation used."));
        assertTrue(logged("StartupChecker", "Custom log level set: Info"));
        assertTrue(logged("StartupChecker", "No push configured."));
        client.stopMonitoring();
    }

    @Test
    public void eachFailedStartupCheckIsReported() throws Exception {
        // setUpDevice has not run yet, so no permission is granted.
        new WDWBuilder(SdkHost.app(), "fleet-7", recorder).build().startMonitoring();
        assertEquals("error MissingPermission", recorder.await("error"));

        SdkHost.setUpDevice();
        // Push is configured here, so the denied INTERNET permission is reported as
        // MissingPermission.
        shadowOf(SdkHost.app()).denyPermissions(Manifest.permission.INTERNET);
        new WDWBuilder(SdkHost.app(), "fleet-7", recorder)
                .setPushConfig(new PushConfig(new URL("http://localhost:1"), "variant", "secret")).build().startMonitoring();
        assertEquals("error MissingPermission", recorder.await("error"));

        // With no push config from here on, the denied INTERNET permission yields no error, and
        // the disabled GPS provider does.
        shadowOf(SdkHost.locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        new WDWBuilder(SdkHost.app(), "fleet-7", recorder).build().startMonitoring();
        assertEquals("error LocationServiceDisabled", recorder.await("error"));

        shadowOf(SdkHost.locationManager()).removeProvider(LocationManager.GPS_PROVIDER);
        new WDWBuilder(SdkHost.app(), "fleet-7", recorder).build().startMonitoring();
        // contains accepts UnsupportedHardware alongside any other error reported with it.
        assertTrue(recorder.settled("error").contains("error UnsupportedHardware"));
        // Nothing was started.
        assertTrue(SdkHost.sensors().getListeners().isEmpty());
    }

    @Test
    public void startAndStopEveryPartOnce() throws Exception {
        SdkHost.setUpDevice();
        server = new PushServer("variant", "secret");
        server.start(0);
        final WDWClient client = new WDWBuilder(SdkHost.app(), "fleet-7", recorder)
                .setPushConfig(new PushConfig(new URL(server.getUrl()), "variant", "secret"))
                .build();
        final String token = FirebaseInstanceId.getInstance().getToken();

        client.startMonitoring();
        // One listener each for the accelerometer and the gyroscope added by setUpDevice.
        assertEquals(2, SdkHost.sensors().getListeners().size());
        // The monitor's and the evaluation's GPS subscriptions.
        assertEquals(2, shadowOf(SdkHost.locationManager()).getLocationUpdateListeners().size());
        awaitServer(token, true);

        // A second start only logs and leaves the listener count at 2.
        client.startMonitoring();
        assertTrue(logged("WDWClientImpl", "WDW-SDK is already started."));
        assertEquals(2, SdkHost.sensors().getListeners().size());

        client.stopMonitoring();
        assertTrue(SdkHost.sensors().getListeners().isEmpty());
        assertTrue(shadowOf(SdkHost.locationManager()).getLocationUpdateListeners().isEmpty());
        // Deregistration runs on the push executor, so the token leaves the server asynchronously.
        awaitServer(token, false);

        client.stopMonitoring();
        assertTrue(logged("WDWClientImpl", "WDW-SDK is already stopped."));
        assertTrue(recorder.settled("error").isEmpty());
    }

    /**
     * Polls for up to 100 × 50 ms = 5 s until whether the server holds the token matches held, and
     * asserts it. It then idles the main looper and checks that PushRegistration logged no message
     * containing "error".
     */
    private void awaitServer(final String token, final boolean held) throws InterruptedException {
        for (int i = 0; i < 100 && server.getTokens().contains(token) != held; i++) {
            Thread.sleep(50);
        }
        assertEquals(held, server.getTokens().contains(token));
        SdkHost.idle(Duration.ZERO);
        assertFalse(logged("PushRegistration", "error"));
    }
}
