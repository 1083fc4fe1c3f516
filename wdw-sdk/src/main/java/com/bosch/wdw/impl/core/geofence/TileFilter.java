package com.bosch.wdw.impl.core.geofence;

/**
 * Selects the items to remove from the tile store.
 */
public abstract class TileFilter<T> {

    public abstract boolean matches(T item);
}
