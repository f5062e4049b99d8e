/*
 * Receives the edited rule from a RuleEditorPresenter, or notice that the edit was cancelled.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.dlp;

import com.elrorio.inet.mft.DlpRule;

public interface DlpRuleListener {

    void onEdited(RuleEditorPresenter presenter, DlpRule rule);

    void onEditCancelled(RuleEditorPresenter presenter);
}
