package com.bosch.wdw;

import com.bosch.wdw.impl.me.data.ServerMessage;

/**
 * A custom evaluation of server messages, used instead of the internal one.
 */
public interface MessageEvaluator {

    /**
     * @param message the parsed server message
     * @return the warning that the message gives
     */
    WarningEvent evaluateMessage(ServerMessage message);
}
