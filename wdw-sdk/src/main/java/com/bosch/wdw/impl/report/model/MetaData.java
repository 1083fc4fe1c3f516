/*
 * Immutable holder for the trip, fleet, hid and country values that ObservedDataSerializer writes
 * into the report's "meta" object, where getCountryCode goes under the key "country".
 */
package com.bosch.wdw.impl.report.model;

public final class MetaData {

  private final String tripId;
  private final String fleetId;
  private final String hId;
  private final String countryCode;

  /**
   * The parameter order is tripId, fleetId, hId, countryCode, and each string is stored as given,
   * null included.
   */
  public MetaData(String tripId, String fleetId, String hId, String countryCode) {
    this.tripId = tripId;
    this.fleetId = fleetId;
    this.hId = hId;
    this.countryCode = countryCode;
  }

  public String getTripId() {
    return tripId;
  }

  public String getFleetId() {
    return fleetId;
  }

  public String getCountryCode() {
    return countryCode;
  }

  public String getHId() {
    return hId;
  }

  @Override public final String toString() {
    return "MetaData{" +
        "tripId='" + tripId + '\'' +
        ", fleetId='" + fleetId + '\'' +
        ", hId='" + hId + '\'' +
        ", countryCode='" + countryCode + '\'' +
        '}';
  }
}
