/*
 * Computes the shortest whole-degree gap between two angles on a circle.
 */
package com.bosch.wdw.impl.me.angles;

public final class AngleUtils {

    public static int angularDistance(double angle1, double angle2) {
        // Truncates to int before wrapping; e.g. angles 10 and 350 give 340, returned as 20.
        int distance = (int) Math.abs(angle2 - angle1) % 360;
        return (distance > 180) ? 360 - distance : distance;
    }
}
