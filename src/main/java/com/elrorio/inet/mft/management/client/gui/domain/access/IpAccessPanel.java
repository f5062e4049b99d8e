/*
 * Builds a tab that shows a domain's IP access rules in a table with row buttons, lower buttons
 * and a small popup menu. The constructor takes the rules from the domain's
 * IPAccessServiceDescriptor, wraps them in an IpAccessTableModel, and hands eight Action objects
 * either the panel itself or the table. configureTable and addToTabbedPane then set up the table
 * and add the finished panel to the inherited tabs. The panel keeps its own rules array beside the
 * model's list. readRulesFromModel and writeRulesToModel copy between them, so the two can differ
 * until one of those is called.
 */
package com.elrorio.inet.mft.management.client.gui.domain.access;

import com.elrorio.inet.mft.management.client.gui.common.MoveDownAction;
import com.elrorio.inet.mft.management.client.gui.common.NamedItem;
import com.elrorio.inet.mft.management.client.gui.common.RowMoveUpAction;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.IPAccessServiceDescriptor;
import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

import net.miginfocom.swing.MigLayout;

public final class IpAccessPanel extends NamedItem
{

    private static final String iconResourcePath;
    private static final Icon icon;
    /**
     * Snapshot of the rules that can lag behind the model. Table edits change only the model's
     * list until readRulesFromModel copies it back; setRules updates both at once.
     */
    private IPAccessRule[] rules;
    private final IpAccessTableModel model;
    /**
     * Package-private, like deleteAction, duplicateAction, moveDownAction and exportAction, so
     * other classes in this package can reach the table and these actions.
     */
    final JTable table;
    private final Action addAction;
    private final Action editAction;
    private final Action importAction;
    final Action deleteAction;
    final Action duplicateAction;
    private final Action moveUpAction;
    final Action moveDownAction;
    final Action exportAction;

    public static boolean sharedFlag;
    private static final String[] strings;

    public IpAccessPanel(EventContext context, DomainDescriptor descriptor)
    {
        super(context, descriptor.getName());

        boolean localFlag = sharedFlag;

        // Order matters: the model needs the rules, the table needs the model, and the five
        // table-bound actions need the table.
        rules = findRules(descriptor);
        model = new IpAccessTableModel(this.context, rules);
        table = new JTable(model);
        // The first three actions receive the panel itself; the remaining five receive the table.
        addAction = new ApplyRulesAction(this.context, this);
        editAction = new RefreshRulesAction(this.context, this);
        importAction = new LoadRulesAction(this.context, this);
        deleteAction = new RowMoveUpAction(this.context, table, true);
        duplicateAction = new MoveDownAction(this.context, table, true);
        moveUpAction = new AddRuleAction(this.context, table);
        moveDownAction = new EditRuleAction(this.context, table);
        exportAction = new DeleteRuleAction(this.context, table);

        // configureTable touches columns 0 and 2, so it relies on the model reporting three
        // columns before the panel is built.
        configureTable();
        addToTabbedPane();

        if (AbstractEvent.flipped)
            sharedFlag = !localFlag;
    }


    public IPAccessRule[] getRules()
    {
        // Reads a fresh array from the model rather than the rules field, so it reflects table
        // edits even when readRulesFromModel was never called.
        return model.getRules();
    }


    public void setRules(IPAccessRule[] rules)
    {
        // Null is rejected before anything changes. The same array goes into the field and is
        // copied element by element into the model's list.
        Assert.notNull(rules);
        this.rules = rules;
        model.setRules(rules);
    }


    public void readRulesFromModel()
    {
        rules = model.getRules();
    }


    public void writeRulesToModel()
    {
        model.setRules(rules);
    }


    /**
     * Builds a new popup on each call that holds only addAction and editAction. The menu items
     * share those Action objects, so their enabled state and text follow the buttons.
     */
    public void showMenu(Component component, int x, int y)
    {
        JPopupMenu popupMenu = new JPopupMenu();

        JMenuItem menuItem = new JMenuItem(addAction);
        // Derives a plain-style font so the menu items are not shown bold.
        menuItem.setFont(menuItem.getFont().deriveFont(Font.PLAIN));
        popupMenu.add(menuItem);

        menuItem = new JMenuItem(editAction);
        menuItem.setFont(menuItem.getFont().deriveFont(Font.PLAIN));
        popupMenu.add(menuItem);

        popupMenu.show(component, x, y);
    }

    /**
     * Returns the same text used as the tab title in addToTabbedPane.
     */
    public String getText()
    {
        return toString();
    }

    public Icon getIcon()
    {
        return icon;
    }

    @Override
    public String toString()
    {
        return strings[6];
    }

    private void configureTable()
    {
        // Only one row can be selected, so the row actions always act on a single rule.
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setIntercellSpacing(new Dimension(0, 0));
        table.getTableHeader().setReorderingAllowed(false);
        // Columns 0 and 2 show the address mask and the reason, per IpAccessTableModel.getValueAt.
        // Both get a small minimum and preferred width.
        table.getColumnModel().getColumn(0).setMinWidth(10);
        table.getColumnModel().getColumn(0).setPreferredWidth(10);
        table.getColumnModel().getColumn(2).setMinWidth(10);
        table.getColumnModel().getColumn(2).setPreferredWidth(10);
        // The selection listener receives the panel, not the table, so it can reach the
        // package-private actions.
        table.getSelectionModel().addListSelectionListener(new RuleSelectionListener(this));
    }

    private void addToTabbedPane()
    {
        // These four actions start disabled because the table opens with no row selected.
        deleteAction.setEnabled(false);
        duplicateAction.setEnabled(false);
        moveDownAction.setEnabled(false);
        exportAction.setEnabled(false);
        tabs.addTab(toString(), createTablePanel());
    }

    /**
     * Two nested BorderLayout panels, with constraints taken from the strings table. The inner one
     * holds the scrolled table and the row buttons inside a data border. The outer one adds the
     * menu buttons with a 12-pixel vertical gap.
     */
    private JComponent createTablePanel()
    {
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(new JScrollPane(table), strings[5]);

        panel.add(createRowButtons(), strings[4]);
        panel.setBorder(UITools.createDataBorder());

        JPanel result = new JPanel(new BorderLayout(0, 12));
        result.add(panel, strings[5]);
        result.add(createMenuButtons(), strings[4]);
        return result;
    }

    private JPanel createRowButtons()
    {
        JPanel panel = new JPanel(new MigLayout(strings[0], strings[1], ""));
        JButton deleteButton = new JButton(deleteAction);
        JButton duplicateButton = new JButton(duplicateAction);
        // Buttons are sized in two width groups: delete with duplicate, and move-up, move-down and
        // export together.
        UITools.makeSameWidth(deleteButton, duplicateButton);
        panel.add(deleteButton, strings[2]);
        panel.add(duplicateButton);

        JButton moveUpButton = new JButton(moveUpAction);
        JButton moveDownButton = new JButton(moveDownAction);
        JButton exportButton = new JButton(exportAction);
        UITools.makeSameWidth(moveUpButton, moveDownButton, exportButton);

        panel.add(moveUpButton, strings[3]);
        panel.add(moveDownButton);
        panel.add(exportButton);
        // Empty border with a 12-pixel top gap that separates the buttons from the table.
        panel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return panel;
    }

    private JPanel createMenuButtons()
    {
        JPanel panel = new JPanel(new MigLayout(strings[0], strings[1], ""));
        JButton addButton = new JButton(addAction);
        JButton editButton = new JButton(editAction);
        UITools.makeSameWidth(addButton, editButton);
        // The import button is added without width matching, unlike the add and edit buttons.
        panel.add(new JButton(importAction), strings[7]);
        panel.add(addButton, strings[8]);
        panel.add(editButton);
        panel.setBorder(UITools.createButtonsBorder());
        return panel;
    }

    private IPAccessRule[] findRules(DomainDescriptor descriptor)
    {
        // A domain without this service descriptor yields null here. It is mapped to an empty
        // array, so the model and the table still start with zero rows.
        IPAccessServiceDescriptor ipAccessServiceDescriptor = (IPAccessServiceDescriptor) descriptor.findServiceDescriptor(IPAccessServiceDescriptor.class);
        return ipAccessServiceDescriptor != null ? ipAccessServiceDescriptor.getRules() : new IPAccessRule[0];
    }

    /**
     * Resolves the icon resource path and the nine layout and text constants once at class load.
     * It then loads the icon through the class loader.
     */
    static
    {
        iconResourcePath = decodeString(xorChars(""));
        String[] strArr = new String[9];
        strArr[0] = decodeString(xorChars(""));
        strArr[1] = decodeString(xorChars(""));
        strArr[2] = decodeString(xorChars(""));
        strArr[3] = decodeString(xorChars(""));
        strArr[4] = decodeString(xorChars(""));
        strArr[5] = decodeString(xorChars(""));
        strArr[6] = decodeString(xorChars(""));
        strArr[7] = decodeString(xorChars(""));
        strArr[8] = decodeString(xorChars(""));
        strings = strArr;
        icon = new ImageIcon(IpAccessPanel.class.getClassLoader().getResource(iconResourcePath), "");
    }

    // First decoding step for the encoded string constants.
    private static char[] xorChars(String str)
    {
        char[] arr = str.toCharArray();
        if (arr.length < 2)
            arr[0] ^= 'd';
        return arr;
    }

    // Decodes an encoded string constant with a rotating five-character XOR key.
    private static String decodeString(char[] chars)
    {
        int i = chars.length;
        char[] cArr = chars;
        // Each char is XORed with the key picked by its index mod 5 and written back in place, so
        // the array passed in is changed.
        for (int i2 = 0; i > i2; i2++)
        {
            char c = cArr[i2];
            int xorKey;
            if (i2 % 5 == 0)
                xorKey = '0';
            else if (i2 % 5 == 1)
                xorKey = 'D';
            else if (i2 % 5 == 2)
                xorKey = '\001';
            else if (i2 % 5 == 3)
                xorKey = '\021';
            else
                xorKey = 'd';
            c ^= xorKey;
            cArr[i2] = c;
        }
        // Interning makes equal decoded constants share one String instance.
        return new String(cArr).intern();
    }
}
