/*
 * Drives a set of settings steps through the settings dialog. A menu action starts every step in
 * turn, and when the last one accepts, the dialog is shown with this flow as observer. OK applies
 * the steps one by one and then reverts them all; Cancel cancels them one by one. Either chain
 * closes the dialog when its last step reports. A queue copied from the step list is rebuilt for
 * each chain, so every chain begins at the first step.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings;

import com.elrorio.inet.mft.subsystems.gui.MenuActionHandler;
import com.elrorio.inet.mft.subsystems.gui.MenuEntry;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class SettingsFlow implements MenuActionHandler, SettingsCallback, SettingsObserver {

    private final SettingsDialog dialog;
    private final List<SettingsStep> steps;
    private Queue<SettingsStep> pending;

    public SettingsFlow(SettingsDialog dialog, SettingsStep... steps) {
        Assert.notNull(dialog);
        this.dialog = dialog;
        // Steps added later with addStep join the next chain, since each chain copies this list.
        this.steps = CollectionTools.list(steps);
    }

    public void handleAction(MenuEntry action) {
        resetQueue();
        acceptNext();
    }

    public void onDialogShown(SettingsDialog dialog) {
        resetQueue();
        applyNext();
    }

    public void onDialogHidden(SettingsDialog dialog) {
        resetQueue();
        cancelNext();
    }

    public void onStepAccepted(SettingsStep step) {
        if (pending.isEmpty()) {
            // The modal show blocks here, so the start chain's call stack stays open until the
            // dialog closes.
            dialog.show(this);
        } else {
            acceptNext();
        }
    }

    public void onStepStarted(SettingsStep step) {
    }

    public void onStepApplied(SettingsStep step) {
        if (pending.isEmpty()) {
            // After the last apply, a new queue starts a revert pass over every step in the same
            // order; that pass ends by closing the dialog.
            resetQueue();
            revertNext();
        } else {
            applyNext();
        }
    }

    public void onStepCompleted(SettingsStep step) {
    }

    public void onStepReverted(SettingsStep step) {
        if (pending.isEmpty()) {
            dialog.close();
        } else {
            revertNext();
        }
    }

    public void onStepSkipped(SettingsStep step) {
    }

    public void onStepCancelled(SettingsStep step) {
        if (pending.isEmpty()) {
            // The dialog closes only after every step has reported cancelled.
            dialog.close();
        } else {
            cancelNext();
        }
    }

    public void addStep(SettingsStep step) {
        Assert.notNull(step);
        steps.add(step);
    }

    private void resetQueue() {
        pending = new LinkedList<SettingsStep>(steps);
    }

    private void acceptNext() {
        pending.remove().start(this);
    }

    private void applyNext() {
        pending.remove().apply();
    }

    private void revertNext() {
        pending.remove().revert();
    }

    private void cancelNext() {
        pending.remove().cancel();
    }
}
