/*
 * Keeps an editable list of exact IP substitution rules behind a FailoverPanel table, using a
 * FailoverDialog to add and edit rules and FailoverMessages for notices and delete confirmation.
 * setIpSubstitutor loads the rules and getIpSubstitutor builds a new IPRuleSubstitutor from them.
 * editedRow records which row a pending dialog or delete prompt refers to, so each callback must
 * follow the request that set it.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.failover;

import com.elrorio.inet.mft.IPRuleSubstitutor;
import com.elrorio.inet.mft.IPSubstitutor;
import com.elrorio.util.Assert;

import java.util.ArrayList;
import java.util.List;

/**
 * Edits the address substitution rules of the failover settings.
 */
public class SubstitutorController implements PanelListener, FailoverDialogListener, MessageListener {

    /**
     * Marks the dialog as adding a rule rather than replacing one; -1 is never a valid list index.
     */
    private static final int NEW_RULE = -1;

    private final FailoverPanel panel;
    private final FailoverDialog dialog;
    private final FailoverMessages messages;

    private List<IPRuleSubstitutor.SubstitutionRule> rules = new ArrayList<IPRuleSubstitutor.SubstitutionRule>();
    private int editedRow = NEW_RULE;

    public SubstitutorController(FailoverPanel panel, FailoverDialog dialog, FailoverMessages messages) {
        Assert.notNull(panel);
        this.panel = panel;
        Assert.notNull(dialog);
        this.dialog = dialog;
        Assert.notNull(messages);
        this.messages = messages;
        panel.setListener(this);
    }

    public void setIpSubstitutor(IPSubstitutor substitutor) {
        rules = new ArrayList<IPRuleSubstitutor.SubstitutionRule>();
        // Any other substitutor type, and also null, leaves the list empty, because instanceof is
        // false for null.
        if (substitutor instanceof IPRuleSubstitutor) {
            rules.addAll(((IPRuleSubstitutor) substitutor).getRules());
        }
        panel.setRules(rules);
    }

    public IPSubstitutor getIpSubstitutor() {
        // Passes a fresh copy, so the controller's own list is never handed out.
        return new IPRuleSubstitutor(new ArrayList<IPRuleSubstitutor.SubstitutionRule>(rules));
    }

    public void addRequested(FailoverPanel source) {
        editedRow = NEW_RULE;
        dialog.clearName();
        dialog.setValue("");
        dialog.show(this);
    }

    public void editRequested(FailoverPanel source, int row) {
        // Assumes the rule at this row is an ExactSubstitutionRule; the cast throws
        // ClassCastException otherwise.
        IPRuleSubstitutor.ExactSubstitutionRule rule = (IPRuleSubstitutor.ExactSubstitutionRule) rules.get(row);
        editedRow = row;
        dialog.setName(rule.getIp());
        dialog.setValue(rule.getSubstitution());
        dialog.show(this);
    }

    public void deleteRequested(FailoverPanel source, int row) {
        editedRow = row;
        // Only records the row here; the rule is removed later, in substitutionConfirmed.
        messages.confirmSubstitution(this, rules.get(row));
    }

    public void dialogAccepted(FailoverDialog source) {
        String ip = dialog.getName().trim();
        String substitution = dialog.getValue().trim();
        if (ip.length() == 0) {
            messages.showFirstNotice(this);
        } else if (substitution.length() == 0) {
            messages.showSecondNotice(this);
        } else {
            dialog.hide();
            IPRuleSubstitutor.SubstitutionRule rule = new IPRuleSubstitutor.ExactSubstitutionRule(ip, substitution);
            // When editedRow is -1 the rule is appended; otherwise it replaces the chosen row in
            // place, so a rule at row 2 keeps its position.
            if (editedRow == NEW_RULE) {
                rules.add(rule);
            } else {
                rules.set(editedRow, rule);
            }
            panel.setRules(rules);
        }
    }

    public void dialogCancelled(FailoverDialog source) {
        dialog.hide();
    }

    public void firstNoticeShown(FailoverMessages source) {
    }

    public void secondNoticeShown(FailoverMessages source) {
    }

    public void substitutionConfirmed(FailoverMessages source) {
        // Removes by int index, using the row saved in deleteRequested, and then refreshes the
        // panel from the list.
        rules.remove(editedRow);
        panel.setRules(rules);
    }

    public void substitutionDeclined(FailoverMessages source) {
    }
}
