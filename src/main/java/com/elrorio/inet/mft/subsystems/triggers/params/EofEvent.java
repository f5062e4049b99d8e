package com.elrorio.inet.mft.subsystems.triggers.params;

import com.elrorio.util.fsm.Event;
import com.elrorio.util.fsm.EventSource;
import com.elrorio.util.fsm.FSMException;

/**
 * {@link EofEvent} indicates end of the file.
 */
public class EofEvent extends Event<EofEvent.Handler> {

    public static int guardCount;

    @Override
    public void accept(Handler nexus, EventSource source) throws FSMException {
        nexus.handle(  this,  source);
    }

    //////////////////////////////////////////////////////////////////////
    // inner types
    //////////////////////////////////////////////////////////////////////

    /**
     * Defines operations for object capable of handling {@link com.elrorio.inet.mft.subsystems.triggers.params.EofEvent} objects.
     */
    public interface Handler extends HandlerBase {
        /**
         * Handles event signifying end of parsed stream.
         *
         * @param eofEvent indicates end of parsed stream.
         * @throws FSMException
         */
        void handle(EofEvent eofEvent, EventSource eventSource) throws FSMException;
    }
}
