/*
 * Receives results from a DlpRulesLoadTask: a list of DlpRule via onRules, and completion via
 * onCompleted.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

import com.elrorio.inet.mft.DlpRule;

import java.util.List;

public interface DlpRuleListener {
    void onRules(DlpRulesLoadTask dlpRulesLoadTask, List<DlpRule> rules);

    void onCompleted(DlpRulesLoadTask dlpRulesLoadTask);
}
