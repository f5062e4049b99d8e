/*
 * Receives a second-style trigger presenter with the chosen variable text on completion, or the
 * presenter alone on cancel.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.triggers;

public interface ExpressionPanelHandler {

    void onCompleted(TriggerPresenter2 presenter, String variable);

    void onCancelled(TriggerPresenter2 presenter);
}
