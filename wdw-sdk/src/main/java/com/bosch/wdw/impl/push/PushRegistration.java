/*
 * Performs the two blocking HTTP calls against the push server. register POSTs a JSON device
 * record to /rest/registry/device and requires 200, while deregister sends DELETE to
 * /rest/registry/device/<token> and requires 204. Any other status code becomes an IOException for
 * the caller. Both calls authenticate with a Basic header built from the config's variant ID and
 * secret, and both end in disconnect, which releases the connection whether the call succeeded or
 * threw.
 */
package com.bosch.wdw.impl.push;

import android.os.Build;
import android.util.Base64;
import android.util.Log;

import com.bosch.wdw.PushConfig;
import com.bosch.wdw.impl.log.SdkLogger;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class PushRegistration is responsible to register/de-register the
 * device at the push server.
 */
public class PushRegistration {

    private static final SdkLogger logger = SdkLogger.getInstance();
    private static final String tag = PushRegistration.class.getSimpleName();

    /**
     * Register device at the push server.
     *
     * @param token  the Firebase Token
     * @param config the config
     */
    static void register(final String token, final PushConfig config) throws IOException, JSONException {
        // Declared outside try so the finally block can close whatever was opened before a
        // failure. Each stays null if its step was never reached.
        HttpURLConnection connection = null;
        OutputStream os = null;
        BufferedWriter writer = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("deviceType", "ANDROID");
            jsonObject.put("deviceToken", token);
            jsonObject.put("alias", "");
            jsonObject.put("operatingSystem", "android");
            jsonObject.put("osVersion", Build.VERSION.RELEASE);

            if (logger.getLevel() <= Log.INFO) {
                logger.info(tag, "Object for registration: " + jsonObject.toString());
            }

            URL url = new URL(config.getPushServerURL().toString() + "/rest/registry/device");
            connection = (HttpURLConnection) url.openConnection();
            // setDoOutput is required for getOutputStream to accept a request body.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("Authorization", basicAuthHeader(config.getVariantID(), config.getVariantSecret()));
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(30000);
            connection.connect();
            os = connection.getOutputStream();
            writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(jsonObject.toString());
            writer.flush();

            if (logger.getLevel() <= Log.INFO) {
                // getResponseCode sends the request if needed and waits for the server's reply.
                // Later calls return the same cached code.
                logger.info(tag, "Registration response: " + connection.getResponseCode());
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException();
            }
        } catch (JSONException | IOException e) {
            logger.errorWithThrowable(tag, "Push registration error", e);
            throw e;
        } finally {
            if (writer != null) {
                writer.close();
            }
            if (os != null) {
                os.close();
            }
            disconnect(connection);
        }
    }

    /**
     * Deregister device from the push server.
     *
     * @param token  the Firebase Token
     * @param config the config
     */
    static void deregister(final String token, final PushConfig config) throws IOException {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(config.getPushServerURL().toString() + "/rest/registry/device/" + token);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("Authorization", basicAuthHeader(config.getVariantID(), config.getVariantSecret()));
            connection.setRequestMethod("DELETE");
            connection.setConnectTimeout(30000);
            connection.connect();
            // There is no request body; this call sends the DELETE and waits for the reply.
            int responseCode = connection.getResponseCode();

            if (logger.getLevel() <= Log.INFO) {
                logger.info(tag, "Deregistration response code: " + responseCode);
            }
            // Only 204 No Content counts as success, so a 200 is also rejected.
            if (responseCode != HttpURLConnection.HTTP_NO_CONTENT) {
                logger.error(tag, "Device deregistration failed: " + responseCode);
                throw new IOException("Response code: " + responseCode);
            }

            if (logger.getLevel() <= Log.INFO) {
                logger.info(tag, "Device deregisterd: ResponseCode " + connection.getResponseCode()
                        + " ResponseMessage: " + connection.getResponseMessage());
            }
        } finally {
            disconnect(connection);
        }
    }

    /**
     * Reads and closes the input stream before disconnecting. getInputStream throws for error
     * status codes; that is ignored, so the connection is still released and an exception already
     * propagating is kept.
     */
    private static void disconnect(HttpURLConnection connection) {
        // Null when openConnection was never reached, for example when building the URL threw;
        // then there is nothing to release.
        if (connection != null) {
            try {
                connection.getInputStream().close();
            } catch (IOException e) {
                // An error status has no input stream to close.
            } finally {
                connection.disconnect();
            }
        }
    }

    /**
     * Joins username and password with a colon, encodes the UTF-8 bytes as Base64 and prefixes
     * "Basic". NO_WRAP keeps the value on one line, since a line break inside a header value would
     * split the header.
     */
    private static String basicAuthHeader(String username, String password) {
        return "Basic " + Base64.encodeToString(new StringBuilder(username).append(":").append(password).toString()
                .getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
    }
}
