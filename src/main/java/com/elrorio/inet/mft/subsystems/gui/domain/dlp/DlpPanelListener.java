/*
 * Callback contract for a DLP rule panel that reports a cancel, a save of a rule, or an edit of a
 * rule.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.dlp;

import com.elrorio.inet.mft.DlpRule;

public interface DlpPanelListener {
    void onCancel();
    void onSave(DlpRule rule);
    void onEdit(DlpRule rule);
}
