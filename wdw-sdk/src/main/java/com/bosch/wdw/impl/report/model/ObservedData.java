/*
 * Top-level input for ObservedDataSerializer, holding the metadata, the device description and the
 * list of observations; the serializer calls into each of the three, so none may be null.
 */
package com.bosch.wdw.impl.report.model;

import java.util.List;

final public class ObservedData {

  private final MetaData meta;
  private final Device device;
  private final List<Observation> observations;

  /**
   * The observation list is kept by reference, so the serializer sees its contents as they are
   * when toJson runs.
   */
  public ObservedData(MetaData meta, Device device, List<Observation> observations) {
    this.meta = meta;
    this.device = device;
    this.observations = observations;
  }

  public MetaData getMeta() {
    return meta;
  }

  public Device getDevice() { return device; }

  public List<Observation> getObservations() {
    return observations;
  }

  @Override public final String toString() {
    return "ObservedData{" +
        "meta=" + meta +
        ", device=" + device +
        ", observations=" + observations +
        '}';
  }
}
