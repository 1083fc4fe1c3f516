/*
 * Holds the manufacturer, model and Android release of the running device, read from
 * android.os.Build once into CURRENT when the class loads.
 */
package com.bosch.wdw.impl.report.model;

import android.os.Build;

/**
 * The device the SDK runs on, written under "device".
 */
public final class Device {

  public static final Device CURRENT = new Device(Build.MANUFACTURER, Build.MODEL, Build.VERSION.RELEASE);

  private final String manufacturer;
  private final String model;
  private final String osVersion;

  /**
   * Private, so CURRENT is the only instance and its three fields never change.
   */
  private Device(String manufacturer, String model, String osVersion) {
    this.manufacturer = manufacturer;
    this.model = model;
    this.osVersion = osVersion;
  }

  public String getManufacturer() {
    return manufacturer;
  }

  public String getModel() {
    return model;
  }

  public String getOsVersion() {
    return osVersion;
  }

  @Override public final String toString() {
    return "Device{" +
        "manufacturer='" + manufacturer + '\'' +
        ", model='" + model + '\'' +
        ", osVersion='" + osVersion + '\'' +
        '}';
  }
}
