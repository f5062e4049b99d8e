/*
 * Receives the result of creating a DLP rule: either the new rule with its controller, or a
 * cancellation.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.dlp;

import com.elrorio.inet.mft.DlpRule;

public interface DlpDomainListener {

    void onCreated(DlpRuleController controller, DlpRule rule);

    void onCreateCancelled(DlpRuleController controller);
}
