/*
 * Listener for AccessRulesFetchTask that receives the fetched IPAccessRule array through onRules
 * and gets a separate onComplete call.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

import com.elrorio.inet.mft.security.IPAccessRule;

public interface AccessRulesFetchCallback {
   void onRules(AccessRulesFetchTask task, IPAccessRule[] rules);

   void onComplete(AccessRulesFetchTask task);
}
