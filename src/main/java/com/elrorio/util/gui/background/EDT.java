package com.elrorio.util.gui.background;

import com.elrorio.util.Assert;
import com.elrorio.util.gui.background.swing.SwingProvider;

/**
 * Access to the event dispatch thread of the user interface toolkit in use.
 */
public final class EDT {

    /**
     * Swing unless setProvider replaces it.
     */
    private static Provider provider = new SwingProvider();

    private EDT() {
    }

    public static synchronized void setProvider(Provider provider) {
        Assert.notNull(provider);
        EDT.provider = provider;
    }

    /**
     * Runs the given code later on the event dispatch thread.
     */
    public static void invokeLater(Runnable runnable) {
        Provider current;
        synchronized (EDT.class) {
            // Read under the lock, but run outside it, so a slow or reentrant provider holds no
            // lock.
            current = provider;
        }
        current.invokeLater(runnable);
    }

    /**
     * A toolkit's event dispatch thread.
     */
    public interface Provider {

        void invokeLater(Runnable runnable);
    }
}
