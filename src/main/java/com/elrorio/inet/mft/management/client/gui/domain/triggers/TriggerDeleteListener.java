package com.elrorio.inet.mft.management.client.gui.domain.triggers;

/** Hears how the trigger variable removal dialogs ended. */
public interface TriggerDeleteListener {

    void onDeleteOpened(TriggerDialogs dialogs);

    void onDeleteFinished(TriggerDialogs dialogs);

    /**
     * Gives the name of the variable whose removal was confirmed.
     */
    void onDeleteConfirmed(TriggerDialogs dialogs, String name);

    void onDeleteCancelled(TriggerDialogs dialogs);
}
