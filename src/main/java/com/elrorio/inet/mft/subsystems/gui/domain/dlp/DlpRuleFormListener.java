/*
 * Receives OK as submit and Cancel as cancel from a DlpRuleForm, with the form itself passed in.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.dlp;

public interface DlpRuleFormListener {

    void submit(DlpRuleForm form);

    void cancel(DlpRuleForm form);
}
