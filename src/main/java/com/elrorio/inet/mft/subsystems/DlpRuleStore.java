package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.DlpRule;

import java.util.List;

public interface DlpRuleStore {
    List<DlpRule> getRules(String accountName);

    void putRule(String accountName, DlpRule rule) throws DlpRuleException2;

    void putValue(String accountName, String value) throws DlpRuleException2;
}
