/*
 * Turns an ObservedData report into a JSON string with three top-level members: a "meta" object
 * from MetaData, a "device" object, and an "observations" array with one object per Observation.
 * toJson walks the model in that order, and toSampleArray turns each acceleration and rotation
 * list into an array of timeOffset/x/y/z objects. Floating values are rounded half up with
 * BigDecimal to a fixed number of decimal places for each field, and any JSONException from
 * org.json passes to the caller.
 */
package com.bosch.wdw.impl.report;

import android.location.Location;
import android.os.Build;

import com.bosch.wdw.impl.motion.values.InertialValue;
import com.bosch.wdw.impl.report.model.Device;
import com.bosch.wdw.impl.report.model.MetaData;
import com.bosch.wdw.impl.report.model.Observation;
import com.bosch.wdw.impl.report.model.ObservedData;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utility class to serialize an {@link ObservedData} instance to a JSON string.
 */
public final class ObservedDataSerializer {

  public static String toJson(ObservedData observedData) throws JSONException {
    JSONObject json = new JSONObject();

    MetaData metaData = observedData.getMeta();
    JSONObject metaDataJson = new JSONObject();
    metaDataJson.put("fleetId", metaData.getFleetId());
    metaDataJson.put("tripId", metaData.getTripId());
    metaDataJson.put("hid", metaData.getHId());
    metaDataJson.put("country", metaData.getCountryCode());
    json.put("meta", metaDataJson);

    Device device = observedData.getDevice();
    JSONObject deviceJson = new JSONObject();
    // The model string joins manufacturer and model with a single space, and "sdk" is a fixed
    // literal rather than a value read from the Device.
    deviceJson.put("model", device.getManufacturer() + " " + device.getModel());
    deviceJson.put("sdk", "4.0.1");
    deviceJson.put("osVersion", device.getOsVersion());
    json.put("device", deviceJson);

    JSONArray observationsJson = new JSONArray();
    // An empty observation list still gives an empty "observations" array. Speed goes on the
    // observation itself, while bearing, position and accuracy go into the nested location object.
    for (int i = 0; i < observedData.getObservations().size(); i++) {
      Observation observation = observedData.getObservations().get(i);
      JSONObject observationJson = new JSONObject();
      observationJson.put("timeRecorded", observation.getTimeRecorded());
      observationJson.put("counter", observation.getCounter());
      // The counter is a primitive int boxed to a non-null value, so putOpt always stores this
      // key.
      observationJson.putOpt("inertialDataCounter", observation.getInertialDataCounter());
      observationJson
          .put("speed", new BigDecimal(observation.getLocation().getSpeed()).setScale(2, RoundingMode.HALF_UP));

      JSONArray accelerationJson = toSampleArray(observation.getAccelerations());
      JSONArray rotationJson = toSampleArray(observation.getRotations());

      Location location = observation.getLocation();
      JSONObject locationJson = new JSONObject();
      // new BigDecimal(double) takes the exact binary value before rounding, e.g. a bearing of
      // 90.25 becomes 90.3 and a latitude of 48.12345678 becomes 48.1234568.
      locationJson.put("heading", new BigDecimal(location.getBearing()).setScale(1, RoundingMode.HALF_UP));
      locationJson.put("latitude", new BigDecimal(location.getLatitude()).setScale(7, RoundingMode.HALF_UP));
      locationJson.put("longitude", new BigDecimal(location.getLongitude()).setScale(7, RoundingMode.HALF_UP));
      locationJson.put("locationUncertainty", new BigDecimal(location.getAccuracy()).setScale(2, RoundingMode.HALF_UP));
      // isFromMockProvider needs API level 18, so on older devices, and for fixes that are not
      // mocked, the "fake" key is left out entirely.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
        if (location.isFromMockProvider()) {
          locationJson.putOpt("fake", true);
        }
      }

      observationJson.putOpt("accelerations", accelerationJson);
      observationJson.putOpt("rotations", rotationJson);
      observationJson.put("location", locationJson);

      observationsJson.put(observationJson);
    }
    json.put("observations", observationsJson);

    // Unescapes only "\/" to "/"; every other escape stays, so the text remains valid JSON.
    return json.toString().replace("\\/", "/");
  }

  private static JSONArray toSampleArray(List<InertialValue> samples) throws JSONException {
    JSONArray array = new JSONArray();
    for (InertialValue iv : samples) {
      JSONObject json = new JSONObject();
      json.put("timeOffset", iv.getOffset());
      // The scale is fixed, so trailing zeros stay, e.g. 9.80665 is written as 9.806650.
      json.put("x", new BigDecimal(iv.getX()).setScale(6, RoundingMode.HALF_UP));
      json.put("y", new BigDecimal(iv.getY()).setScale(6, RoundingMode.HALF_UP));
      json.put("z", new BigDecimal(iv.getZ()).setScale(6, RoundingMode.HALF_UP));
      array.put(json);
    }
    return array;
  }
}
