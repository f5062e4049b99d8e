/*
 * Shows a busy indicator over a window while a long task runs, by swapping the window's glass pane
 * for the indicator and later putting the saved pane back. show swaps the indicator in and starts
 * it on the calling thread, while hide queues the restore onto the Swing event thread, so
 * isVisible turns false only once that queued step has run.
 */
package com.elrorio.util.gui.tools.longtask;

import com.elrorio.util.Assert;
import com.elrorio.util.gui.elements.BusyIndicator;

import java.awt.Component;
import java.util.Locale;

import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;

public class BusyDialog implements LongTaskView {

    private final RootPaneContainer parent;
    private final Component glassPane;
    private final BusyIndicator indicator;
    /**
     * Volatile because VisualCallable's worker thread polls isVisible while show and hide change
     * it on other threads.
     */
    private volatile boolean visible;

    /**
     * Constructs a default dialog.
     * @param component the root component.
     */
    public BusyDialog(Component component) {
        // The component must be a RootPaneContainer such as a JFrame or JDialog; any other
        // component fails here with a ClassCastException.
        this((RootPaneContainer) component);
    }

    private BusyDialog(RootPaneContainer parent) {
        Assert.notNull(parent);
        this.parent = parent;
        // The original glass pane is saved at construction so that hide can restore it after the
        // indicator.
        glassPane = this.parent.getGlassPane();
        indicator = BusyIndicator.defaultIndicator();
    }

    public void uiUpdated() {
    }

    public void localeUpdated(Locale old) {
    }

    public void show(VisualCallable.View.Listener listener) {
        parent.setGlassPane(indicator);
        indicator.start();
        visible = true;
    }

    public void hide() {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                parent.setGlassPane(glassPane);
                indicator.stop();
                visible = false;
            }
        });
    }

    public boolean isVisible() {
        return visible;
    }

    // TODO: Show progress where availiable
    public void setProgress(int progress) {
    }

    public void setIndeterminate(boolean indeterminate) {
    }

}
