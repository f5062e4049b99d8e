/*
 * On each click, maps the click point to a list index with JList.locationToIndex and toggles that
 * entry in the TemplateView; an empty list gives -1.
 */
package com.elrorio.inet.mft.subsystems.gui.template;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ListMouseListener extends MouseAdapter {

    final TemplateView dialog;

    ListMouseListener(TemplateView dialog) {
        this.dialog = dialog;
    }

    @Override
    public void mouseClicked(MouseEvent event) {
        dialog.toggleSelection(dialog.keyList.asJList().locationToIndex(event.getPoint()));
    }
}
