/*
 * Checks that a VariableContext turns its selector's answer into listener calls. A returned
 * variable becomes onVariableSelected and a null answer becomes onVariableClosed. A selector with
 * a fixed answer drives each context, and a listener logs every callback in order.
 */
package com.elrorio.inet.mft.subsystems.gui.variable;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class VariableContextTest {

    static class Recorder implements VariableListener {
        final List<String> log = new ArrayList<String>();
        public void onVariableSelected(VariableContext source, String variable) { log.add("selected " + variable); }
        public void onVariableClosed(VariableContext source) { log.add("closed"); }
    }

    /** The user picks the given answer (null: cancels). */
    static VariableContext answering(final String answer) {
        // Only choose is overridden, so the context gets the fixed answer whatever variables it
        // offers.
        return new VariableContext(new VariableSelectorAdapter(null) {
            public String choose(String[] variables) {
                return answer;
            }
        });
    }

    @Test
    void tellsThePickedVariableOrThatNoneWasPicked() {
        Recorder recorder = new Recorder();
        String[] variables = {"file", "path"};

        answering("path").open(recorder, variables);
        answering(null).open(recorder, variables);

        // Both contexts share one recorder, so the log shows the order: first the pick of "path",
        // then the close caused by the null answer.
        assertEquals(List.of("selected path", "closed"), recorder.log);
    }
}
