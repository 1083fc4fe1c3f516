/*
 * Immutable record of one sample in the report: its recording time as a string, two counters, a
 * Location, and rotation and acceleration lists. ObservedDataSerializer reads speed, bearing,
 * position and accuracy from the Location and writes each list as an array of timed x/y/z samples.
 */
package com.bosch.wdw.impl.report.model;

import android.location.Location;

import com.bosch.wdw.impl.motion.values.InertialValue;

import java.util.Arrays;
import java.util.List;

public final class Observation {
  private final String timeRecorded;
  private final int counter;
  private final int inertialDataCounter;
  private final Location location;
  private final List<InertialValue> rotations;
  private final List<InertialValue> accelerations;

  public Observation(String timeRecorded,
                     int counter,
                     int inertialDataCounter,
                     Location location,
                     List<InertialValue> rotations,
                     List<InertialValue> accelerations) {
    // The lists and the Location are kept by reference, not copied, so later changes made by the
    // caller show up both here and in the serialized output.
    this.timeRecorded = timeRecorded;
    this.counter = counter;
    this.inertialDataCounter = inertialDataCounter;
    this.location = location;
    this.rotations = rotations;
    this.accelerations = accelerations;
  }

  /**
   * Both lists must be non-null here, since toArray is called on them.
   */
  @Override public final String toString() {
    return "Observation{" +
        "timeRecorded=" + timeRecorded +
        ", counter=" + counter +
        ", inertialDataCounter=" + inertialDataCounter +
        ", location=" + location +
        ", rotations=" + Arrays.toString(rotations.toArray()) +
        ", accelerations=" + Arrays.toString(accelerations.toArray()) +
        '}';
  }

  public String getTimeRecorded() {
    return timeRecorded;
  }

  public int getCounter() {
    return counter;
  }

  public int getInertialDataCounter() {
    return inertialDataCounter;
  }

  public Location getLocation() {
    return location;
  }

  public List<InertialValue> getRotations() {
    return rotations;
  }

  public List<InertialValue> getAccelerations() {
    return accelerations;
  }
}
