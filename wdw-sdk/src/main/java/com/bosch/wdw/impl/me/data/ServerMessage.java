/*
 * Immutable result of JsonParser, made of the meta, data and location parts of one message. It is
 * what WarningPipeline.evaluate and a custom MessageEvaluator receive.
 */
package com.bosch.wdw.impl.me.data;

/**
 * A message of the WDW server: its meta, its data and the position it reports.
 */
public final class ServerMessage {

    private final Meta meta;
    private final Data data;
    private final EvaluationLocation evaluationLocation;

    public ServerMessage(final Meta meta, final Data data, final EvaluationLocation evaluationLocation) {
        this.meta = meta;
        this.data = data;
        this.evaluationLocation = evaluationLocation;
    }

    public Meta getMeta() {
        return meta;
    }

    public Data getData() {
        return data;
    }

    public EvaluationLocation getEvaluationLocation() {
        return evaluationLocation;
    }

    @Override
    public String toString() {
        // The location part is labelled location, like its JSON key, rather than by the field
        // name.
        return "ServerMessage{" + "meta=" + meta + ", data=" + data + ", location=" + evaluationLocation + '}';
    }
}
