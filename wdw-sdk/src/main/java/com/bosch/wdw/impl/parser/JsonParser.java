/*
 * Turns the JSON text of a server message into a ServerMessage, reading meta, data and
 * location.gps and ignoring any other keys.
 */
package com.bosch.wdw.impl.parser;

import com.bosch.wdw.impl.me.data.Data;
import com.bosch.wdw.impl.me.data.EvaluationLocation;
import com.bosch.wdw.impl.me.data.Gps;
import com.bosch.wdw.impl.me.data.Meta;
import com.bosch.wdw.impl.me.data.ServerMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a server message from its JSON form.
 */
public final class JsonParser {

    /**
     * @throws JSONException when the text is no JSON object or lacks one of the fields
     */
    public ServerMessage parse(final String serverMessage) throws JSONException {
        // Any missing key or object throws JSONException in these lines, so nothing partial is
        // returned.
        final JSONObject json = new JSONObject(serverMessage);
        final JSONObject meta = json.getJSONObject("meta");
        final JSONObject data = json.getJSONObject("data");
        final JSONObject gps = json.getJSONObject("location").getJSONObject("gps");
        // getInt truncates a fractional number, so a lifetime of 30.7 becomes 30; the gps values
        // stay doubles.
        return new ServerMessage(
                new Meta(meta.getInt("lifetime"), meta.getInt("radius"), meta.getInt("headingRelevance")),
                new Data(data.getString("uniqueId"), data.getString("driveId"), data.getString("event"),
                        data.getString("timeGenerated")),
                new EvaluationLocation(new Gps(gps.getDouble("latitude"), gps.getDouble("longitude"),
                        gps.getDouble("heading"))));
    }
}
