/*
 * Keyboard handler for the template view's key list: Enter or Space toggles the selection of the
 * list's currently highlighted row through the view's toggleSelection.
 */
package com.elrorio.inet.mft.subsystems.gui.template;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

@SuppressWarnings("PackageVisibleField")
class SelectionKeyListener extends KeyAdapter {
    final TemplateView view;

    SelectionKeyListener(TemplateView view) {
        this.view = view;
    }

    /** {@inheritDoc} */
    @Override
    public void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ENTER || e.getKeyCode() == KeyEvent.VK_SPACE) {
            view.toggleSelection(view.keyList.asJList().getSelectedIndex());
        }
    }
}
