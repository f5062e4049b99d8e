package com.elrorio.inet.mft.subsystems.triggers.params;

import com.elrorio.util.fsm.Event;
import com.elrorio.util.fsm.EventSource;
import com.elrorio.util.fsm.FSMException;

/**
 * {@link NewExpressionEvent} indicates change of parser state and continuing
 * processing expected as parameter.
 */
public class NewExpressionEvent extends Event<NewExpressionEvent.Handler>{

    @Override
    public void accept(Handler nexus, EventSource source) throws FSMException {
        nexus.handle(  this,  source);
    }

    /**
     * Defines operations for object capable of handling {@link com.elrorio.inet.mft.subsystems.triggers.params.NewExpressionEvent} objects.
     */
    public interface Handler extends HandlerBase {
        /**
         * Handles new state change to {@link ExpressionState}.
         *
         * @param newExpressionEvent confirms state change, indicating next state is {@link ExpressionState}.
         * @throws FSMException
         */
        void handle(NewExpressionEvent newExpressionEvent, EventSource eventSource) throws FSMException;
    }
}
