package com.elrorio.util.gui.elements;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class IntegerSpinnerTest {

    @Test
    void takesBoundsStepAndStartValueAsThePanelsPassThem() {
        // as the pool settings panels build it: minimum, maximum, step, value
        IntegerSpinner spinner = new IntegerSpinner(0L, 100L, 1L, 5L);
        assertEquals(5, spinner.getIntValue());
        spinner.setValue(spinner.getNextValue());
        assertEquals(6, spinner.getIntValue());
    }
}
