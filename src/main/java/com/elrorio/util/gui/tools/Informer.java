package com.elrorio.util.gui.tools;

import com.elrorio.util.Assert;
import com.elrorio.util.gui.containers.ContextPanel;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import javax.swing.JComponent;

/**
 * Shows the information of a panel ({@link ContextPanel#getInfo()}) as the tool tip of registered components,
 * taken afresh each time the mouse enters them.
 */
public class Informer extends MouseAdapter {

    private final ContextPanel panel;

    /**
     * The panel is read on every mouse entry, so it must stay usable as long as components are
     * registered.
     */
    public Informer(ContextPanel panel) {
        Assert.notNull(panel);
        this.panel = panel;
    }

    public void registerComponent(Component component) {
        component.addMouseListener(this);
    }

    @Override
    public void mouseEntered(MouseEvent e) {
        // Only JComponents carry tool tips. Other components get the listener but no text.
        if (e.getComponent() instanceof JComponent) {
            ((JComponent) e.getComponent()).setToolTipText(panel.getInfo());
        }
    }
}
