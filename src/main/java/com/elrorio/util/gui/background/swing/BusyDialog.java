/*
 * Shows a busy indicator by installing it as the glass pane of a Swing root-pane container, and
 * puts the original pane back on hide. The constructor saves the parent's current glass pane once.
 * show sizes the indicator to that pane's bounds, installs and starts it, and repaints. hide stops
 * the indicator, reinstalls the saved pane and repaints. Progress, message, indeterminate and
 * cancelling calls are accepted and ignored.
 */
package com.elrorio.util.gui.background.swing;

import com.elrorio.util.Assert;
import com.elrorio.util.gui.background.BackgroundTaskView;
import com.elrorio.util.gui.elements.BusyIndicator;

import java.awt.Component;

import javax.swing.JApplet;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JRootPane;
import javax.swing.JWindow;
import javax.swing.RootPaneContainer;

/**
 * Busy indicator drawn in place of a given parent's glass pane.
 *
 * @see BackgroundTaskView
 * @see BusyIndicator
 */
public class BusyDialog implements BackgroundTaskView {

    private final Component parent;
    private final Component glassPane;
    private final BusyIndicator indicator;

    /**
     * Volatile so that isVisible, called from any thread, sees the value set at the end of show or
     * hide.
     */
    private volatile boolean visible;

    /**
     * Static and shared; ProgressBarDialog and StaticMessageDialog read and invert it.
     */
    public static boolean toggled = false;

    public BusyDialog(JRootPane parent) {
        this((Component)parent);
    }

    public BusyDialog(JFrame parent) {
        this((Component)parent);
    }

    public BusyDialog(JDialog parent) {
        this((Component)parent);
    }

    public BusyDialog(JWindow parent) {
        this((Component)parent);
    }

    public BusyDialog(JApplet parent) {
        this((Component)parent);
    }

    public BusyDialog(JInternalFrame parent) {
        this((Component)parent);
    }

    /**
     * The glass pane is captured here, not in show, so a glass pane set on the parent after
     * construction is replaced by show and then overwritten with this saved one by hide.
     */
    public BusyDialog(Component parent) {
        Assert.notNull(parent);

        this.parent = parent;

        // original glass pane, restored on hide()
        this.glassPane = currentGlassPane();
        this.indicator = BusyIndicator.defaultIndicator();
    }

    /**
     * The listener is not used; the indicator takes the bounds of the saved glass pane before it
     * is installed.
     */
    public void show(Listener listener) {
        indicator.setBounds(glassPane.getBounds());
        currentGlassPane(indicator);

        indicator.start();
        parent.repaint();

        visible = true;
    }

    public void hide() {
        indicator.stop();
        currentGlassPane(glassPane);
        parent.repaint();

        visible = false;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setProgress(int progress) {
    }

    public void setMessage(String message) {
    }

    public void setIndeterminate(boolean indeterminate) {
    }

    public void setCancelling() {
    }

    /**
     * Both helpers cast parent to RootPaneContainer, so a parent that does not implement it throws
     * ClassCastException as soon as the constructor calls this.
     */
    private Component currentGlassPane() {
        return ( (RootPaneContainer)parent ).getGlassPane();
    }

    private void currentGlassPane(Component c) {
        ( (RootPaneContainer)parent ).setGlassPane(c);
    }
}
