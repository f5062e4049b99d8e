/*
 * Passes each tree selection change, with the same event object, to the panel's onSelectionChanged
 * so the panel can read the new paths.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

/**
 * Forwards tree selection changes to the owning panel.
 */
class TreeSelectionAdapter implements TreeSelectionListener {

    /**
     * Set once at construction; a null owner would fail only when an event arrives.
     */
    final KeyManagerPanel4 owner;

    TreeSelectionAdapter(KeyManagerPanel4 owner) {
        this.owner = owner;
    }

    public void valueChanged(TreeSelectionEvent se) {
        this.owner.onSelectionChanged(se);
    }

}
