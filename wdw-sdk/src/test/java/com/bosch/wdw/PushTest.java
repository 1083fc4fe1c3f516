/*
 * Runs the client against a stub PushServer that accepts the credentials it was created with. The
 * tests check registration, re-registration on a new token, delivery of Firebase messages into
 * warnings, dropping of malformed messages and how connectivity moves availability. start builds
 * the client with a push config, starts monitoring and drives one fix into the sample area. setUp
 * and tearDown start and stop the server around each test.
 */
package com.bosch.wdw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.bosch.wdw.stubs.PushServer;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.URL;
import java.time.Duration;
import java.util.Collections;

/**
 * Jobs 9 and 10, and push in the availability: Firebase messages and tokens, the push server and
 * connectivity.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private final SdkHost.Recorder recorder = new SdkHost.Recorder();
    private final PushServer server = new PushServer("variant", "secret");
    /**
     * The token the test runtime's Firebase returns; it is the value the SDK registers.
     */
    private final String token = FirebaseInstanceId.getInstance().getToken();
    private WDWClient client;

    @Before
    public void setUp() throws Exception {
        SdkHost.setUpDevice();
        server.start(0);
    }

    @After
    public void tearDown() {
        client.stopMonitoring();
        server.stop();
    }

    /** Starts with push and drives east into the sample area. */
    private void start(final String variantSecret) throws Exception {
        client = new WDWBuilder(SdkHost.app(), "fleet-7", recorder)
                .setPushConfig(new PushConfig(new URL(server.getUrl()), "variant", variantSecret))
                .setLogLevel(LogLevel.Info)
                .build();
        client.startMonitoring();
        SdkHost.drive(SdkHost.IN_LAT, SdkHost.IN_LON, 90);
    }

    private static RemoteMessage remoteMessage(final String message) {
        return new RemoteMessage("sender", "id-1", "data", Collections.singletonMap("message", message));
    }

    @Test
    public void aRegisteredTokenMakesPushAvailable() throws Exception {
        start("secret");
        recorder.await("availability AVAILABLE");
        assertEquals(Collections.singleton(token), server.getTokens());
    }

    @Test
    public void withWrongCredentialsPushStaysUnavailable() throws Exception {
        start("wrong");
        // With a wrong secret no availability event comes within the settle time, and the server
        // holds no token.
        assertTrue(recorder.settled("availability").isEmpty());
        assertEquals(Availability.UNAVAILABLE, client.getAvailability());
        assertTrue(server.getTokens().isEmpty());
    }

    @Test
    public void aNewTokenIsRegisteredAgain() throws Exception {
        start("secret");
        recorder.await("availability AVAILABLE");
        // Emptying the server's set lets the loop below see the re-registration.
        server.getTokens().clear();

        Robolectric.setupService(WDWFirebaseMessagingService.class).onNewToken("new");
        SdkHost.idle(Duration.ZERO);
        // Registration runs on the push executor thread, so this polls for up to 100 × 50 ms = 5
        // s.
        for (int i = 0; i < 100 && server.getTokens().isEmpty(); i++) {
            Thread.sleep(50);
        }
        // The SDK registers the token it reads from Firebase, not the "new" string passed to
        // onNewToken.
        assertEquals(Collections.singleton(token), server.getTokens());
    }

    @Test
    public void aFirebaseMessageReachesTheEvaluation() throws Exception {
        start("secret");
        Robolectric.setupService(WDWFirebaseMessagingService.class).onMessageReceived(
                remoteMessage(SdkHost.serverMessage("other", SdkHost.IN_LAT, SdkHost.IN_LON + 0.02, 270, 60, 0)));
        SdkHost.idle(Duration.ZERO);

        assertTrue(recorder.await("warning").startsWith("warning WWDInFront"));
    }

    @Test
    public void aMessageWithoutTheFiveWordsIsDropped() throws Exception {
        start("secret");
        WDWFirebaseMessagingService.forwardPushMessageToSDK(remoteMessage(
                SdkHost.serverMessage("other", SdkHost.IN_LAT, SdkHost.IN_LON + 0.02, 270, 60, 0)
                        .replace("uniqueId", "id")), SdkHost.app());
        SdkHost.idle(Duration.ZERO);

        assertTrue(SdkHost.logged("PushReceiver", "NotificationText"));
        assertFalse(SdkHost.logged("UpdateListener", "Update serverMessage"));
        assertTrue(recorder.settled("warning").isEmpty());
    }

    @Test(expected = IllegalArgumentException.class)
    public void forwardingNothingThrows() {
        // Building a client gives tearDown one to stop; the null message itself is what throws.
        client = new WDWBuilder(SdkHost.app(), "fleet-7", recorder).build();
        WDWPushHelper.forwardMessage(null, SdkHost.app());
    }

    @Test
    public void connectivityMovesPushAvailability() throws Exception {
        start("secret");
        recorder.await("availability AVAILABLE");

        // Already connected, so this adds no availability event; the final settled check proves
        // it.
        connectivity(true);
        connectivity(false);
        recorder.await("availability UNAVAILABLE");
        connectivity(true);
        recorder.await("availability AVAILABLE");
        // Nothing beyond the one UNAVAILABLE and the one AVAILABLE change was reported.
        assertTrue(recorder.settled("availability").isEmpty());
    }

    private static void connectivity(final boolean connected) {
        final ConnectivityManager manager =
                (ConnectivityManager) SdkHost.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Disconnected means no active network info at all; connected means a connected Wi-Fi
        // network.
        shadowOf(manager).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        SdkHost.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, !connected));
        SdkHost.idle(Duration.ZERO);
    }
}
