/*
 * Callback that FilterEditPanel.onApply invokes when the user presses Apply.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.logging;

public interface FilterChangeListener {

    void onFilterChanged();
}
