/*
 * Reads a GeoJSON feature collection from an app asset and turns the first coordinate ring of each
 * feature into a Geofence. loadGeofences reads the whole file as UTF-8 text and passes it to
 * parseGeoJson. A read failure is rethrown as IOException, and malformed or incomplete JSON
 * surfaces as JSONException. The instance fields widen a bounding box over every point this
 * instance parses, across calls.
 */
package com.bosch.wdw.impl.core.geofence;

import android.content.Context;
import android.util.Log;

import com.bosch.wdw.impl.log.SdkLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeofenceLoader {

    private double minLatitude = Double.POSITIVE_INFINITY;
    private double minLongitude = Double.POSITIVE_INFINITY;
    private double maxLatitude = Double.NEGATIVE_INFINITY;
    private double maxLongitude = Double.NEGATIVE_INFINITY;

    private static final SdkLogger log = SdkLogger.getInstance();
    private static final String TAG = GeofenceLoader.class.getSimpleName();

    public final List<Geofence> loadGeofences(final String geofenceFileName, final Context context) throws IOException, JSONException {
        InputStream inputStream = null;
        BufferedReader bufferedReader = null;
        StringBuilder geofenceString;
        try {
            inputStream = context.getAssets().open(geofenceFileName);
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            geofenceString = new StringBuilder();
            String line;
            // readLine strips the line breaks, and lines are joined without separators.
            while ((line = bufferedReader.readLine()) != null) {
                geofenceString.append(line);
            }
        } catch (final IOException e) {
            // The failure is logged only when info logging is on, and is always rethrown.
            if (log.getLevel() <= Log.INFO) {
                log.info(TAG, "Geofencing file not readable.");
            }
            throw e;
        } finally {
            // Both streams are closed in finally, on success as well as on failure.
            if (inputStream != null) {
                inputStream.close();
            }
            if (bufferedReader != null) {
                bufferedReader.close();
            }
        }
        return parseGeoJson(geofenceString.toString());
    }

    private List<Geofence> parseGeoJson(final String geoJsonString) throws JSONException {
        final JSONObject geoJsonObject = new JSONObject(geoJsonString);
        final JSONArray features = geoJsonObject.getJSONArray("features");

        final List<Geofence> geofenceList = new ArrayList<Geofence>(features.length());

        JSONArray polygon;
        ArrayList<GeoPoint> polygonList;
        double lat;
        double lon;
        Geofence geofence;
        for (int i = 0; i < features.length(); i++) {
            // Only ring 0 of each polygon, its outer ring, is used, so holes are ignored. A
            // feature missing geometry or coordinates throws JSONException and aborts the whole
            // load.
            polygon = features.getJSONObject(i).getJSONObject("geometry").getJSONArray("coordinates").getJSONArray(0);
            polygonList = new ArrayList<GeoPoint>(polygon.length());

            for (int j = 0; j < polygon.length(); j++) {
                // GeoJSON positions are [longitude, latitude], so latitude is read from index 1
                // and longitude from index 0.
                lat = polygon.getJSONArray(j).getDouble(1);
                lon = polygon.getJSONArray(j).getDouble(0);
                polygonList.add(new GeoPoint(lat, lon));

                minLatitude = Math.min(lat, minLatitude);
                minLongitude = Math.min(lon, minLongitude);
                maxLatitude = Math.max(lat, maxLatitude);
                maxLongitude = Math.max(lon, maxLongitude);
            }

            // These defaults apply only when properties is absent. When properties exists but
            // lacks id or country, optString yields an empty string.
            String id = "defaultId";
            String country = "defaultCountryCode";
            final JSONObject properties = features.getJSONObject(i).optJSONObject("properties");

            if (properties != null) {
                id = properties.optString("id");
                country = properties.optString("country");
            }

            geofence = new Geofence(polygonList, id, country);
            geofenceList.add(geofence);
        }

        return geofenceList;
    }

}
