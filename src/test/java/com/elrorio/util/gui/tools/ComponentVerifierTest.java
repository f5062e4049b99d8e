/*
 * Checks the form verification helpers and the check box group controller. A failed check throws
 * an exception that carries the offending component and the given message. Selecting a box in one
 * group clears every box in the other group.
 */
package com.elrorio.util.gui.tools;

import javax.swing.JCheckBox;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ComponentVerifierTest {

    @Test
    void blankFieldFailsNamingTheField() {
        // Whitespace alone counts as empty, so the check fails.
        JTextField field = new JTextField("  ");
        VerificationException e = assertThrows(VerificationException.class,
                () -> ComponentVerifier.notEmpty(field, "required"));
        assertSame(field, e.getComponent());
        assertEquals("required", e.getMessage());
        field.setText("x");
        assertDoesNotThrow(() -> ComponentVerifier.notEmpty(field, "required"));
        // isTrue throws when its condition is false.
        assertThrows(VerificationException.class, () -> ComponentVerifier.isTrue(false, field, "wrong"));
    }

    @Test
    void boxControllerKeepsTheGroupsApart() {
        JCheckBox uploads = new JCheckBox();
        JCheckBox downloads = new JCheckBox();
        JCheckBox transfers = new JCheckBox();
        new BoxController(new JCheckBox[]{uploads, downloads}, new JCheckBox[]{transfers});
        uploads.setSelected(true);
        downloads.setSelected(true);
        // Selecting transfers clears both boxes of the first group.
        transfers.setSelected(true);
        assertFalse(uploads.isSelected() || downloads.isSelected());
        // Selecting uploads again clears transfers in turn.
        uploads.setSelected(true);
        assertTrue(uploads.isSelected());
        assertFalse(transfers.isSelected());
    }
}
