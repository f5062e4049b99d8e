package com.elrorio.util.gui;

import java.awt.Window;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Sets the look and feel of the application and applies it to the open windows.
 */
public class LFService {

    /**
     * @param className class name of a {@link javax.swing.LookAndFeel}.
     */
    public void applyLookAndFeel(String className) throws Exception {
        // Throws if the class cannot be loaded or is unsupported here.
        UIManager.setLookAndFeel(className);
        // Already built components keep the old look until their trees are updated.
        updateComponentTrees();
    }

    /**
     * Applies the look and feel in use to the open windows.
     */
    public void updateComponentTrees() {
        for (Window window : Window.getWindows()) {
            SwingUtilities.updateComponentTreeUI(window);
        }
    }
}
