/*
 * Contract for a startable, stoppable source that notifies registered UpdateListeners and exposes
 * collected errors.
 */
package com.bosch.wdw.impl.push;

import java.util.List;

public interface UpdateSource {

    void start();

    void addListener(UpdateListener l);

    void stop();

    void removeListener(UpdateListener l);

    List<com.bosch.wdw.Error> getErrors();
}
