/*
 * Receives a list dialog's selection events: a name on selection, a name on completion, or the
 * dialog alone on cancel.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.triggers;

public interface SelectionListener {

    void onItemSelected(TriggerListDialog dialog, String name);

    void onSelectionCompleted(TriggerListDialog dialog, String name);

    void onSelectionCancelled(TriggerListDialog dialog);
}
