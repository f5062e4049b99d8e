/*
 * Splits a string into literal text and '%'-delimited parameter parts using a state machine, then
 * joins those parts into one expression. forData passes one shared list to a ConstantState and an
 * ExpressionState. It builds a transition table keyed by state class and event class, and attaches
 * a ParameterEventSource that emits a CharEvent for each character and then an EofEvent. run must
 * be called after forData: it executes the machine, during which the states append parts to the
 * list, and then wraps the filled list.
 */
package com.elrorio.inet.mft.subsystems.triggers.params;

import com.elrorio.inet.mft.functions.ConcatExpression;
import com.elrorio.util.Parameters;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.fsm.AbstractFSM;
import com.elrorio.util.fsm.CommonStateTransitions;
import com.elrorio.util.fsm.EventSource;
import com.elrorio.util.fsm.State;
import com.elrorio.util.fsm.StateTransitions;
import com.elrorio.util.functor.UnaryFunction;
import com.elrorio.util.workflow.ExpressionContext;

import java.util.LinkedList;
import java.util.List;

/**
 * Represents operation of parsing single parameter.
 */
public class ParseParameterOperation extends AbstractFSM {

    /**
     * Character used to enclose parameter.
     */
    private static final char EXPRESSION_CHAR = '%';

    /**
     * This is the list instance the two states append to, and it is read only after execution.
     */
    private final List<UnaryFunction<ExpressionContext, Object>> parts;

    /**
     * Creates {@link ParseParameterOperation} for the {@code data}.
     */
    public static ParseParameterOperation forData(String data) {
        int guard = EofEvent.guardCount;
        // One list is shared by both states, so parts land in input order whichever state produced
        // them.
        LinkedList<UnaryFunction<ExpressionContext, Object>> parts = new LinkedList<>();

        // Parsing begins in this state because it is passed below as the initial state.
        ConstantState constantState = new ConstantState(EXPRESSION_CHAR, parts);
        ExpressionState expressionState = new ExpressionState(EXPRESSION_CHAR, parts);
        State endState = new State.NullState();

        // CharEvent and EofEvent keep the current state, NewExpressionEvent moves from the
        // constant state to the expression state, NewConstantEvent moves back, and EndEvent from
        // either state leads to endState.
        CommonStateTransitions stateTransitions = new CommonStateTransitions(
                new CommonStateTransitions.Entry(ConstantState.class, CharEvent.class, constantState),
                new CommonStateTransitions.Entry(ConstantState.class, NewExpressionEvent.class, expressionState),
                new CommonStateTransitions.Entry(ConstantState.class, EofEvent.class, constantState),
                new CommonStateTransitions.Entry(ConstantState.class, EndEvent.class, endState),
                new CommonStateTransitions.Entry(ExpressionState.class, CharEvent.class, expressionState),
                new CommonStateTransitions.Entry(ExpressionState.class, NewConstantEvent.class, constantState),
                new CommonStateTransitions.Entry(ExpressionState.class, EofEvent.class, expressionState),
                new CommonStateTransitions.Entry(ExpressionState.class, EndEvent.class, endState)
        );

        // Yields the characters of data in order, then an EofEvent once the index reaches the
        // string length.
        ParameterEventSource eventSource = new ParameterEventSource(data);
        ParseParameterOperation operation = new ParseParameterOperation(stateTransitions,
                eventSource,
                constantState,
                endState,
                parts);
        if (guard != 0) {
            AbstractEvent.guardFlag = !AbstractEvent.guardFlag;
        }
        return operation;
    }

    private ParseParameterOperation(StateTransitions stateTransitions,
                                    EventSource eventSource,
                                    State initialState,
                                    State stopState,
                                    List<UnaryFunction<ExpressionContext, Object>> parts) {
		super(  stateTransitions, eventSource, initialState, stopState  );
        Parameters.assertNotNull(parts);
        this.parts = parts;
    }

    /**
     * Starts parsing operation.
     * @return UnaryFunction which returns result of calculation.
     * @throws Exception on parsing errors.
     */
    public UnaryFunction<ExpressionContext, Object> run() throws Exception {
        execute();
        // The list holds parts in the order they appear in the input, so the concatenation follows
        // the original layout.
        return new ConcatExpression(parts);
    }
}
