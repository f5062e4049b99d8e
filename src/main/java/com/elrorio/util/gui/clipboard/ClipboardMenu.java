package com.elrorio.util.gui.clipboard;

import java.awt.Component;

/**
 * Context menu with the clipboard actions copy, cut and paste.
 *
 * @see ClipboardMenuController
 */
public interface ClipboardMenu {

    /**
     * Shows the menu at the given point of the sender.
     */
    void show(Listener listener, Component sender, int x, int y);

    void hide();

    /**
     * Each action's availability is set separately.
     */
    void setCopyEnabled(boolean enable);

    void setCutEnabled(boolean enable);

    void setPasteEnabled(boolean enable);

    /**
     * Receives the chosen action; the menu is passed back to identify it.
     */
    interface Listener {

        void onCopy(ClipboardMenu menu);

        void onCut(ClipboardMenu menu);

        void onPaste(ClipboardMenu menu);
    }
}
