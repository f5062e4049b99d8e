/*
 * Builds a two-column editor that moves accounts between an assigned list on the left and an
 * available list on the right, with four move buttons between them. Each list is backed by a
 * TreeSet ordered by AccountLoginComparator, and all four MoveItemAction instances receive both
 * sets and both JLists. Callers fill the panel through setAssignedAccounts and
 * setAvailableAccounts and read the result back through the getters, which return the live sets.
 */
package com.elrorio.inet.mft.management.client.gui.domain.groups;

import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.AccountLoginComparator;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.GridBagPanel;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

final class GroupMembersPanel extends JPanel
{
    /**
     * GridBag container holding every label, list and button; layoutPanel adds it without a
     * constraint, so it fills the centre of this panel's BorderLayout.
     */
    private final JPanel contentPanel = new GridBagPanel();
    private static final String leftLabelText = xorToString(xorChars(""));
    private static final String rightLabelText = xorToString(xorChars(""));
    private final Set<Account> assignedAccounts;
    /**
     * Package-private, so that classes in this package that are handed the panel, such as its
     * selection listeners, can reach the lists and actions.
     */
    final JList assignedList;
    private final Set<Account> availableAccounts;
    final JList availableList;
    final Action removeAction;
    final Action addAction;
    final Action removeAllAction;
    final Action addAllAction;
    private static final String removeText = xorToString(xorChars(""));
    private static final String addText = xorToString(xorChars(""));
    private static final String removeAllText = xorToString(xorChars(""));
    private static final String addAllText = xorToString(xorChars(""));

    public GroupMembersPanel(EventContext context) {
        super();
        boolean breakAfterFirst = GroupMembersDialog.breakAfterFirst;
        contentPanel.add(new JLabel(new StringResource(context, leftLabelText).toString()), this.leftLabelConstraints());
        // An empty label occupies cell (1,0) above the buttons, so the header row has a cell in
        // every column.
        contentPanel.add(new JLabel(), this.middleLabelConstraints());
        contentPanel.add(new JLabel(new StringResource(context, rightLabelText).toString()), this.rightLabelConstraints());
        this.assignedAccounts = new TreeSet<Account>(new AccountLoginComparator());
        this.assignedList = new JList();
        // Mode 0 is ListSelectionModel.SINGLE_SELECTION; the available list keeps JList's default
        // selection mode.
        this.assignedList.setSelectionMode(0);
        contentPanel.add(new JScrollPane(this.assignedList), this.listConstraints());
        this.availableAccounts = new TreeSet<Account>(new AccountLoginComparator());
        this.availableList = new JList();
        contentPanel.add(new JScrollPane(this.availableList), this.availableListConstraints());
        GridBagPanel buttonPanel = new GridBagPanel();
        // The remove and add actions get the sets in assigned-then-available order, and the two
        // all-actions get them in available-then-assigned order; the final flag differs within
        // each pair. Both remove actions start disabled and both add actions start enabled until
        // the setters run.
        this.removeAction = new MoveItemAction(new StringResource(context, removeText).toString(), this.assignedAccounts, this.assignedList, this.availableAccounts, this.availableList, false);
        this.removeAction.setEnabled(false);
        JButton removeButton = new JButton(this.removeAction);
        this.addAction = new MoveItemAction(new StringResource(context, addText).toString(), this.assignedAccounts, this.assignedList, this.availableAccounts, this.availableList, true);
        JButton addButton = new JButton(this.addAction);
        this.removeAllAction = new MoveItemAction(new StringResource(context, removeAllText).toString(), this.availableAccounts, this.availableList, this.assignedAccounts, this.assignedList, false);
        this.removeAllAction.setEnabled(false);
        JButton removeAllButton = new JButton(this.removeAllAction);
        this.addAllAction = new MoveItemAction(new StringResource(context, addAllText).toString(), this.availableAccounts, this.availableList, this.assignedAccounts, this.assignedList, true);
        JButton addAllButton = new JButton(this.addAllAction);
        UITools.makeSameWidth(removeButton, addButton, removeAllButton, addAllButton);
        buttonPanel.addLine(removeButton);
        buttonPanel.addLine(addButton);
        buttonPanel.addLine(removeAllButton);
        buttonPanel.addLine(addAllButton);
        contentPanel.add(buttonPanel, this.buttonConstraints());
        // The assigned list is observed by AvailableListSelectionListener and the available list
        // by AssignedListSelectionListener; both listeners receive this panel.
        this.assignedList.addListSelectionListener(new AvailableListSelectionListener(this));
        this.availableList.addListSelectionListener(new AssignedListSelectionListener(this));
        this.layoutPanel();
        if (breakAfterFirst) {
            AbstractEvent.toggled = !AbstractEvent.toggled;
        }
    }

    private void layoutPanel() {
        this.setLayout(new BorderLayout());
        this.add(this.contentPanel);
    }

    /**
     * Cell (0,1), under the left label. Anchor 18 is NORTHWEST and fill 1 is BOTH, and weights of
     * 1.0 let this list take spare space in both directions.
     */
    private GridBagConstraints listConstraints() {
        GridBagConstraints constraint = new GridBagConstraints();
        constraint.gridx = 0;
        constraint.gridy = 1;
        constraint.insets = new Insets(0, 0, 0, 0);
        constraint.weightx = 1.0;
        constraint.weighty = 1.0;
        constraint.anchor = 18;
        constraint.fill = 1;
        return constraint;
    }

    /**
     * Cell (2,1), the right-hand list, with the same weights as the left one so the two lists
     * share extra width, plus a 12-pixel gap from the buttons.
     */
    private GridBagConstraints availableListConstraints() {
        GridBagConstraints constraint = new GridBagConstraints();
        constraint.gridx = 2;
        constraint.gridy = 1;
        constraint.insets = new Insets(0, 12, 0, 0);
        constraint.weightx = 1.0;
        constraint.weighty = 1.0;
        constraint.anchor = 18;
        constraint.fill = 1;
        return constraint;
    }

    /**
     * Cell (1,1), between the lists; fill 0 (NONE) and zero weights keep the button column at its
     * preferred size.
     */
    private GridBagConstraints buttonConstraints() {
        GridBagConstraints constraint = new GridBagConstraints();
        constraint.gridx = 1;
        constraint.gridy = 1;
        constraint.insets = new Insets(0, 12, 0, 0);
        constraint.anchor = 18;
        constraint.fill = 0;
        return constraint;
    }

    private GridBagConstraints leftLabelConstraints() {
        GridBagConstraints constraint = new GridBagConstraints();
        constraint.gridx = 0;
        constraint.gridy = 0;
        constraint.insets = new Insets(0, 0, 0, 0);
        constraint.anchor = 18;
        constraint.fill = 0;
        return constraint;
    }

    private GridBagConstraints rightLabelConstraints() {
        GridBagConstraints constraint = new GridBagConstraints();
        constraint.gridx = 2;
        constraint.gridy = 0;
        constraint.insets = new Insets(0, 12, 0, 0);
        constraint.anchor = 18;
        constraint.fill = 0;
        return constraint;
    }

    private GridBagConstraints middleLabelConstraints() {
        GridBagConstraints constraint = new GridBagConstraints();
        constraint.gridx = 1;
        constraint.gridy = 0;
        constraint.insets = new Insets(0, 12, 0, 0);
        constraint.anchor = 18;
        constraint.fill = 0;
        return constraint;
    }

    /**
     * Replaces the sorted set's content, but the JList shows the argument in its given order, so
     * the two can differ. Accounts equal under the comparator collapse in the set yet stay
     * separate rows: three accounts with two matching leave two in the set and three rows.
     * addAction is then enabled exactly when the argument is non-empty.
     */
    public void setAssignedAccounts(List<Account> assignedAccounts) {
        this.assignedAccounts.clear();
        this.assignedAccounts.addAll(assignedAccounts);
        this.assignedList.setListData(assignedAccounts.toArray(new Account[assignedAccounts.size()]));
        this.addAction.setEnabled(!assignedAccounts.isEmpty());
    }

    /**
     * Returns the backing set itself, so it reflects later moves, and changes made by the caller
     * act on the panel's state.
     */
    public Collection<Account> getAssignedAccounts() {
        return this.assignedAccounts;
    }

    public Collection<Account> getAvailableAccounts() {
        return this.availableAccounts;
    }

    /**
     * Same replacement as setAssignedAccounts for the right side; here addAllAction's enabled
     * state follows whether the given list is empty.
     */
    public void setAvailableAccounts(List<Account> availableAccounts) {
        this.availableAccounts.clear();
        this.availableAccounts.addAll(availableAccounts);
        this.availableList.setListData(availableAccounts.toArray());
        this.addAllAction.setEnabled(!availableAccounts.isEmpty());
    }

    // Decodes an obfuscated string constant.
    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            int n = 0;
            chars[n] = (char)(chars[n] ^ 54);
        }
        return chars;
    }

    private static String xorToString(char[] chars) {
        for (int i = 0; i < chars.length; ++i) {
            int n = i;
            // Each character is XORed with a value chosen by its index modulo 5; for example,
            // index 3 uses 11.
            chars[n] = (char)(chars[n] ^ (i % 5 != 0 ? (i % 5 != 1 ? (i % 5 != 2 ? (i % 5 != 3 ? 54 : 11) : 31) : 30) : 119));
        }
        return new String(chars).intern();
    }
}
