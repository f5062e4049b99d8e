/*
 * Called by RuleErrorDialog once its error message has been dismissed.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.dlp;

public interface RuleErrorListener {

    void onReset();
}
