/*
 * Default EDT provider: hands each runnable to Swing's event queue, to run later on its dispatch
 * thread.
 */
package com.elrorio.util.gui.background.swing;

import com.elrorio.util.gui.background.EDT;

import javax.swing.SwingUtilities;

/**
 * Swing's event dispatch thread.
 */
public class SwingProvider implements EDT.Provider {

    public void invokeLater(Runnable runnable) {
        SwingUtilities.invokeLater(runnable);
    }
}
