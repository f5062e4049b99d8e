/*
 * Drives a TriggerDialog that lets the user pick one of a list of items, and an AlertDialog, then
 * reports the outcome to an ExpressionPanelHandler. start stores the handler and resources, loads
 * the items and shows the dialog with this presenter as callback. execute closes the dialog and
 * hands the selected item to onCompleted, while onCancelled closes it and reports the
 * cancellation.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.triggers;

import com.elrorio.util.Assert;
import com.elrorio.util.Resources;

import java.awt.Component;
import java.util.List;

public class TriggerPresenter2 implements TriggerListener, AlertListener {

    private final TriggerDialog task;
    private final AlertDialog view;
    private ExpressionPanelHandler listener;
    private Resources resources;

    /**
     * Both dialogs are created on the same parent component.
     */
    public static TriggerPresenter2 create(Component parent) {
        return new TriggerPresenter2(new TriggerDialog(parent), new AlertDialog(parent));
    }

    public TriggerPresenter2(TriggerDialog task, AlertDialog view) {
        Assert.notNull(task);
        this.task = task;
        Assert.notNull(view);
        this.view = view;
    }

    public void start(ExpressionPanelHandler givenListener, List<String> items, Resources resources) {
        Assert.notNull(givenListener);
        this.listener = givenListener;
        this.resources = resources;
        task.setItems(items);
        task.show(this);
    }

    /**
     * If resources is null, the alert is acknowledged at once. Otherwise the alert is shown, and
     * acknowledge follows only when ControlFlags.enabled is set.
     */
    public void onItemSelected(TriggerDialog candidateTask, String itemName) {
        if (resources != null) {
            view.show(this, itemName, resources);
            if (!ControlFlags.enabled) {
                return;
            }
        }
        view.acknowledge(this);
    }

    public void onDialogAcknowledged(AlertDialog view) {
    }

    /**
     * Closes the view passed in, which shadows the field of the same name.
     */
    public void onDialogClosed(AlertDialog view) {
        view.close();
    }

    /**
     * The selection is read after close, so getSelectedItem must still answer once the dialog is
     * closed.
     */
    public void execute(TriggerDialog completedTask) {
        completedTask.close();
        String itemName = completedTask.getSelectedItem();
        listener.onCompleted(this, itemName);
    }

    public void onCancelled(TriggerDialog candidateTask) {
        candidateTask.close();
        listener.onCancelled(this);
    }
}
