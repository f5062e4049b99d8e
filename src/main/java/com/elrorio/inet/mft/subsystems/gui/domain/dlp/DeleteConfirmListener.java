/*
 * Callback pair telling a caller whether the user confirmed deleting a rule.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.dlp;

import com.elrorio.inet.mft.DlpRule;

public interface DeleteConfirmListener {

    void onConfirmed(DlpRule rule);

    void onCancelled();
}
