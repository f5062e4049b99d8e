package com.elrorio.inet.mft.management.client.gui.domain.triggers;

/** What the trigger settings panel's buttons ask for. */
public interface TriggerServiceListener {

    /**
     * Each method receives the panel whose button or view raised the call.
     */
    void onViewShown(TriggersPanel panel);

    void onEditRequested(TriggersPanel panel);

    void onDeleteRequested(TriggersPanel panel);

    void onSaveConfiguration(TriggersPanel panel);

    void onApplyRequested(TriggersPanel panel);
}
