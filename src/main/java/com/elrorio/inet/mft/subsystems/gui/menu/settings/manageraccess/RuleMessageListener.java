/*
 * Callbacks for a rule message: dismissal, decline, or a request to remove an IPAccessRule.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.manageraccess;

import com.elrorio.inet.mft.security.IPAccessRule;

public interface RuleMessageListener {

    void onDismissed();

    void removeRule(IPAccessRule rule);

    void onDeclined();
}
