/*
 * Lets Enter or Space in a SimpleSelectionDialog act like a click on the highlighted list element,
 * by passing the current index to onItemClicked; other keys are ignored.
 */
package com.elrorio.inet.mft.subsystems.gui;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class SelectionKeyListener extends KeyAdapter {

    final SimpleSelectionDialog dialog;

    SelectionKeyListener(SimpleSelectionDialog aSimpleSelectionDialog) {
        dialog = aSimpleSelectionDialog;
    }

    @Override
    public void keyPressed(KeyEvent keyEvent) {
        if ((keyEvent.getKeyCode() == KeyEvent.VK_ENTER) || (keyEvent.getKeyCode() == KeyEvent.VK_SPACE)) {
            int selectedIndex = dialog.list.getCurrentElementIndex();
            dialog.onItemClicked(selectedIndex);
        }
    }

}
