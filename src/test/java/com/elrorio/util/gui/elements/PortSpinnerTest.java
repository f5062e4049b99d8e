/*
 * Checks that a port spinner over 1 to 65535, starting at 65535, wraps to 1 when stepped up and
 * back to 65535 when stepped down.
 */
package com.elrorio.util.gui.elements;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class PortSpinnerTest {

    @Test
    void rollsOverAtThePortBounds() {
        PortSpinner spinner = new PortSpinner(1L, 65535L, 65535);
        spinner.setValue(spinner.getNextValue());
        assertEquals(1, spinner.getIntValue());
        spinner.setValue(spinner.getPreviousValue());
        assertEquals(65535, spinner.getIntValue());
    }
}
