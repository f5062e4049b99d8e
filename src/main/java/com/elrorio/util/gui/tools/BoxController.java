package com.elrorio.util.gui.tools;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import javax.swing.JCheckBox;

/**
 * Keeps two groups of check boxes apart: selecting a box of one group clears every box of the other.
 */
public class BoxController {

    public BoxController(JCheckBox[] first, JCheckBox[] second) {
        // Both directions: each group clears the other.
        bind(first, second);
        bind(second, first);
    }

    private static void bind(JCheckBox[] boxes, final JCheckBox[] others) {
        for (JCheckBox box : boxes) {
            box.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    // Only selection clears; unticking a box leaves the other group alone.
                    if (e.getStateChange() == ItemEvent.SELECTED) {
                        for (JCheckBox other : others) {
                            // Deselecting fires DESELECTED only, so this does not cascade back.
                            other.setSelected(false);
                        }
                    }
                }
            });
        }
    }
}
