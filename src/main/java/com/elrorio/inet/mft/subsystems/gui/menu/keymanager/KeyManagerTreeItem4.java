/*
 * Tree item with the fixed name "public" and the label "Public keys". It uses the static
 * KeyManagerPanel.icon both collapsed and expanded. Its component is an empty JPanel made once per
 * item; the owner is stored and the access argument is dropped.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import com.elrorio.util.gui.containers.ComponentTree;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Group node of the public key rings in the key ring tree.
 */
class KeyManagerTreeItem4 implements ComponentTree.Item {

    private final KeyManagerPanel owner;
    private final JPanel panel = new JPanel();

    KeyManagerTreeItem4(KeyManagerPanel owner, Object access) {
        this.owner = owner;
    }

    public String getName() {
        return "public";
    }

    public String getText() {
        return "Public keys";
    }

    public Icon getIcon() {
        return KeyManagerPanel.icon;
    }

    public Icon getExpandedIcon() {
        return KeyManagerPanel.icon;
    }

    public JComponent asJComponent() {
        return panel;
    }
}
