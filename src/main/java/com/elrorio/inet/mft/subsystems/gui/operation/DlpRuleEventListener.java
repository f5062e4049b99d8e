/*
 * Receives a DlpRuleDeleteTask's results: a changed rule with its backup DlpRule, or a removal.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

import com.elrorio.inet.mft.DlpRule;

public interface DlpRuleEventListener {


    void onRuleChanged(DlpRuleDeleteTask task, DlpRule backup);


    void onRuleRemoved(DlpRuleDeleteTask task);


}
