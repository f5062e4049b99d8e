package com.elrorio.util.gui.containers;

import java.awt.CardLayout;
import java.awt.Component;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Panel that shows one of its named components at a time.
 */
public class CardPanel {

    private final CardLayout layout = new CardLayout();
    private final JPanel panel = new JPanel(layout);

    /**
     * The name is the key later given to show.
     */
    public void add(Component component, String name) {
        panel.add(component, name);
    }

    public void remove(Component component) {
        panel.remove(component);
    }

    public void clear() {
        panel.removeAll();
    }

    /**
     * Shows the component added under the given name.
     */
    public void show(String name) {
        // An unknown name leaves the current card shown.
        layout.show(panel, name);
    }

    public JComponent asJComponent() {
        return panel;
    }
}
