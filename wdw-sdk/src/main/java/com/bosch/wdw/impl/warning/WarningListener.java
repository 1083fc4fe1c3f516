package com.bosch.wdw.impl.warning;

import com.bosch.wdw.WarningEvent;

/**
 * Notified of each warning that a {@link WarningPipeline} gives.
 */
public interface WarningListener {

    void onWarning(WarningEvent warningEvent);
}
