/*
 * Declares per-account storage for DLP rules: load an account's list, save one rule, or delete one
 * by its rule name.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.DlpRule;

import java.util.List;

public interface DlpRuleStore {
    List<DlpRule> loadRules(String accountName);

    void saveRule(String accountName, DlpRule rule) throws DlpRuleException2;

    void deleteRule(String accountName, String ruleName) throws DlpRuleException2;
}
