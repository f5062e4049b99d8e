/*
 * Groups several settings steps so they behave as one step. Start, apply, revert and cancel each
 * run over the children one at a time, in constructor order. Each pass is driven by a fresh queue
 * copied from the list: when a child reports that it finished, the next child runs, and only the
 * last child's report makes the composite report itself. Started, skipped and completed notices go
 * straight to the listener, naming the composite rather than the child.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings;

import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class CompositeSettingsStep implements SettingsStep, SettingsCallback {

    private final List<SettingsStep> steps;
    private Queue<SettingsStep> pending;
    /**
     * Set by start and used by every phase's final report, so start must run before apply, revert
     * or cancel can finish.
     */
    private SettingsCallback listener;

    public CompositeSettingsStep(SettingsStep... steps) {
        this.steps = CollectionTools.list(steps);
    }

    public void start(SettingsCallback callback) {
        Assert.notNull(callback);
        this.listener = callback;
        // Each phase copies the step list again, so every pass begins at the first child.
        resetQueue();
        acceptNext();
    }

    public void apply() {
        resetQueue();
        applyNext();
    }

    public void revert() {
        resetQueue();
        revertNext();
    }

    public void cancel() {
        resetQueue();
        cancelNext();
    }

    public void onStepAccepted(SettingsStep step) {
        // The queue is empty only after the last child was removed; with three children, the first
        // two reports each start the next child and the third reports upward.
        if (pending.isEmpty()) {
            listener.onStepAccepted(this);
        } else {
            acceptNext();
        }
    }

    public void onStepStarted(SettingsStep step) {
        // Forwarded for every child that starts, so the listener can see it several times in one
        // pass.
        listener.onStepStarted(this);
    }

    public void onStepApplied(SettingsStep step) {
        if (pending.isEmpty()) {
            listener.onStepApplied(this);
        } else {
            applyNext();
        }
    }

    public void onStepCompleted(SettingsStep step) {
        listener.onStepCompleted(this);
    }

    public void onStepReverted(SettingsStep step) {
        if (pending.isEmpty()) {
            listener.onStepReverted(this);
        } else {
            revertNext();
        }
    }

    public void onStepSkipped(SettingsStep step) {
        listener.onStepSkipped(this);
    }

    public void onStepCancelled(SettingsStep step) {
        if (pending.isEmpty()) {
            listener.onStepCancelled(this);
        } else {
            cancelNext();
        }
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
