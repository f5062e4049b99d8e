package com.elrorio.inet.mft.subsystems.gui.menu.settings;

/**
 * Represents a single step with a deferred result.
 */
public interface SettingsStep {

    /**
     * Starts this step.
     *
     * @param callback a callback that this step reports back to
     */
    void start(SettingsCallback callback);

    void apply();

    void revert();

    void cancel();
}
