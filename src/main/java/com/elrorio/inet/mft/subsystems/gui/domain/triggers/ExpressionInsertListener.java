/*
 * Receives a trigger presenter with the chosen function text on completion, or the presenter alone
 * on cancel.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.triggers;

public interface ExpressionInsertListener {

    void onCompleted(TriggerPresenter presenter, String function);

    void onCancelled(TriggerPresenter presenter);
}
