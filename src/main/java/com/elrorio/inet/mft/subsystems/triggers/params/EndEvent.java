package com.elrorio.inet.mft.subsystems.triggers.params;

import com.elrorio.util.fsm.Event;
import com.elrorio.util.fsm.EventSource;
import com.elrorio.util.fsm.FSMException;

/**
 * {@link EndEvent} represents an event posted when parsing stream ended.
 */
public class EndEvent extends Event<EndEvent.Handler> {

    @Override
    public void accept(Handler nexus, EventSource source) throws FSMException {
        nexus.handle(  this,  source);
    }

    /////////////////////////////////////////////////////////////////////
    // inner types
    /////////////////////////////////////////////////////////////////////

    /**
     * Defines operations for object capable of handling {@link com.elrorio.inet.mft.subsystems.triggers.params.EndEvent} objects.
     */
    public interface Handler extends HandlerBase {
        /**
         * Handles event signifying end of parsing operation.
         *
         * @param endEvent event signifying end of parsing.
         * @param eventSource queue holding {@code endEvent}.
         * @throws FSMException
         */
        void handle(EndEvent endEvent, EventSource eventSource) throws FSMException;
    }
 
}
