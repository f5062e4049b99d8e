/*
 * Checks that start runs the task's work to its end before returning, so a later assertSuccess
 * either passes or rethrows the exception that execute threw.
 */
package com.elrorio.util.gui.tools;

import java.io.IOException;
import javax.swing.JInternalFrame;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertThrows;

class LongTaskTest {

    @Test
    void startWaitsForTheWorkAndAssertSuccessRethrowsItsError() {
        final boolean[] fail = {false};
        LongTask task = new LongTask(new JInternalFrame()) {
            protected void execute() throws Exception {
                if (fail[0]) {
                    throw new IOException("unreachable");
                }
            }
        };
        task.start();
        assertDoesNotThrow(task::assertSuccess);
        fail[0] = true;
        // The same task is started a second time, and this run fails.
        task.start();
        assertThrows(IOException.class, task::assertSuccess);
    }
}
