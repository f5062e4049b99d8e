/*
 * Checks that ActionContextTableModel moves actions up and down within its array and returns each
 * moved action's new row.
 */
package com.elrorio.inet.mft.management.client.gui.domain.triggers;

import com.elrorio.inet.mft.workflow.ActionContext;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

class ActionContextTableModelTest {

    @Test
    void actionsMoveWithinTheListOnly() {
        ActionContext first = new ActionContext();
        ActionContext second = new ActionContext();
        ActionContextTableModel model = new ActionContextTableModel(null);
        model.setContexts(new ActionContext[]{first, second});

        // Moving the first row up or the last row down keeps it in place and leaves the order
        // unchanged.
        assertEquals(0, model.moveUp(0));
        assertEquals(1, model.moveDown(1));
        assertArrayEquals(new ActionContext[]{first, second}, model.getContexts());

        // Moving row 0 down swaps it with row 1 and returns 1.
        assertEquals(1, model.moveDown(0));
        assertArrayEquals(new ActionContext[]{second, first}, model.getContexts());
        // Moving it back up restores the original order and returns 0.
        assertEquals(0, model.moveUp(1));
        assertArrayEquals(new ActionContext[]{first, second}, model.getContexts());
    }
}
