package com.bosch.wdw.impl.warning;

import android.util.Log;

import com.bosch.wdw.MessageEvaluator;
import com.bosch.wdw.WarningEvent;
import com.bosch.wdw.impl.log.SdkLogger;
import com.bosch.wdw.impl.me.data.ServerMessage;
import com.bosch.wdw.impl.core.TripId;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * @hide
 */
public class WarningPipelineImpl implements WarningPipeline {

    private static final SdkLogger logger = SdkLogger.getInstance();
    private static final String tag = WarningPipelineImpl.class.getSimpleName();

    /**
     * Keeps one entry for a listener added twice. Notifying iterates over a snapshot, so listeners
     * may be added or removed meanwhile, from any thread or from inside onWarning.
     */
    private final Set<WarningListener> listeners = new CopyOnWriteArraySet<>();
    private final MessageEvaluator evaluator;

    public WarningPipelineImpl(MessageEvaluator evaluator) {
        this.evaluator = evaluator;
    }

    @Override
    public final void evaluate(final ServerMessage message) {
        // Builds the log text only when info logging is on.
        if (logger.getLevel() <= Log.INFO) {
            logger.info(tag, "Message being evaluated: " + message);
        }
        // Every call notifies all listeners with the evaluator's result, without filtering or
        // comparing it to earlier events.
        WarningEvent event = evaluator.evaluateMessage(message);

        notifyListeners(event);
    }

    @Override
    public final void onTripRecord(final TripId tripRecord) {

    }

    @Override
    public final void addListener(WarningListener listener) {
        listeners.add(listener);
    }

    @Override
    public final void removeListener(WarningListener listener) {
        listeners.remove(listener);
    }

    @Override
    public final void start() {

    }

    @Override
    public final void stop() {

    }

    private void notifyListeners(WarningEvent warningEvent) {
        for (WarningListener listener : listeners) {
            listener.onWarning(warningEvent);
        }
    }

}
