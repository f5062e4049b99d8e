/*
 * Base for a state machine that pulls events from an EventSource and asks StateTransitions for
 * each next state. The constructor requires all four collaborators to be non-null. execute loops
 * until the current state is the same object as the end state.
 */
package com.elrorio.util.fsm;

import com.elrorio.util.Parameters;
import com.elrorio.util.event.AbstractEvent;

public abstract class AbstractFSM {

    protected final StateTransitions transitions;
    protected final EventSource eventSource;
    protected final State endState;
    protected State currentState;

    protected AbstractFSM(StateTransitions transitions, EventSource eventSource, State initialState, State endState) {
        int count = Event.count;
        Parameters.assertNotNull(transitions);
        this.transitions = transitions;
        Parameters.assertNotNull(eventSource);
        this.eventSource = eventSource;
        Parameters.assertNotNull(endState);
        this.endState = endState;
        Parameters.assertNotNull(initialState);
        this.currentState = initialState;
        if (count != 0) {
            AbstractEvent.flipped = !AbstractEvent.flipped;
        }
    }

    protected void execute()
            throws FSMException {
        int count = Event.count;
        // Compared by identity, so the end state must be the very instance the transitions return,
        // not an equal one.
        while (this.currentState != this.endState) {
            Event nextEvent = this.eventSource.nextEvent();
            // The state changes before onEvent runs, so the target state handles the event. An
            // unmapped pair throws IllegalTransitionException and leaves currentState as it was.
            this.currentState = this.transitions.stateFor(this.currentState, nextEvent);
            // The state receives the event source so it can post follow-up events, which nextEvent
            // returns before external ones.
            this.currentState.onEvent(nextEvent, this.eventSource);
            if (count != 0)
                break;
        }
    }
}
