/*
 * Requests from the access rules view: open the add dialog, edit or delete an IPAccessRule, or
 * move a rule up or down by index.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.manageraccess;

import com.elrorio.inet.mft.security.IPAccessRule;

public interface ManagementAccessListener {

    void openAddDialog();

    void editRule(IPAccessRule rule, int index);

    void confirmDelete(IPAccessRule rule);

    void moveRuleUp(int index);

    void moveRuleDown(int index);
}
