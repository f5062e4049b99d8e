package com.elrorio.inet.mft.subsystems.triggers.params;

import com.elrorio.util.fsm.Event;
import com.elrorio.util.fsm.EventSource;
import com.elrorio.util.fsm.FSMException;

/**
 * {@link NewConstantEvent} indicates change of parser state and continuing
 * processing expected as constant.
 */
public class NewConstantEvent extends Event<NewConstantEvent.Handler> {

    @Override
    public void accept(Handler nexus, EventSource source) throws FSMException {
        nexus.handle(  this,  source);
    }

    //////////////////////////////////////////////////////////////////////
    // inner types
    //////////////////////////////////////////////////////////////////////

    /**
     * Defines operations for object capable of handling {@link com.elrorio.inet.mft.subsystems.triggers.params.NewConstantEvent} objects.
     */
    public interface Handler extends HandlerBase {
        /**
         * Handles new state change to {@link ConstantState}.
         *
         * @param newConstantEvent confirms state change, indicating next state is {@link ConstantState}.
         * @throws FSMException
         */
        void handle(NewConstantEvent newConstantEvent, EventSource eventSource) throws FSMException;
    }
}
