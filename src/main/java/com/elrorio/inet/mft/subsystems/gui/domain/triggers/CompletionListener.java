/*
 * Receives a trigger builder with its finished expression on completion, or the builder alone on
 * cancel.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.triggers;

public interface CompletionListener {

    void onCompleted(TriggerBuilder builder, String expression);

    void onCancelled(TriggerBuilder builder);
}
