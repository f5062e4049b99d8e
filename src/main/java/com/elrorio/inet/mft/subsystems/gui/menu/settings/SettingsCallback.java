/*
 * Seven callbacks, one for each stage a SettingsStep can report; each passes the step itself, so
 * one callback object can serve several steps.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings;

/**
 * Receives the results of a {@link SettingsStep}.
 */
public interface SettingsCallback {

    void onStepAccepted(SettingsStep step);

    void onStepStarted(SettingsStep step);

    void onStepApplied(SettingsStep step);

    void onStepCompleted(SettingsStep step);

    void onStepReverted(SettingsStep step);

    void onStepSkipped(SettingsStep step);

    void onStepCancelled(SettingsStep step);
}
