/*
 * Swing panel that lists contacts in a sortable, multi-select table inside one tab, with four
 * action buttons below it. A controller fills and changes the contacts list through the
 * ContactView methods, and each change ends in refreshTable so the table redraws. The four actions
 * built in createActions receive this panel. The package-private request methods forward to the
 * ContactViewCallback set through setListener, passing the selected contacts. Selected view rows
 * are mapped through the sorting model's getBaseIndex and used as indices into contacts. Because
 * of that, the base model's row order must match the list order.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.Contact;
import com.elrorio.inet.mft.Registry;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.gui.tools.Identifiable;
import com.elrorio.util.gui.tools.SortableTableModel;
import com.elrorio.util.gui.tools.TreeItem;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

import net.miginfocom.swing.MigLayout;

public class ContactListPanel extends JPanel
    implements ContactView<ContactViewCallback>, TreeItem, Identifiable
{
    public static int stopIterating;
    /**
     * Bundle located by the package name plus a suffix; it supplies the title, icon and dialog
     * texts, and every action receives it.
     */
    final Resources resources;
    /**
     * Built from the user name and the current time in milliseconds at construction; getId returns
     * it unchanged.
     */
    private final String uniqueId;
    private final String title;
    private final Icon icon;
    private final JTable table;
    /**
     * Sorting wrapper over the ContactTableModel, driven by clicks on the table header; its row
     * numbers are view rows and must be converted with getBaseIndex before indexing contacts.
     */
    private final SortableTableModel tableModel;
    private Action addAction;
    private Action importAction;
    private Action editAction;
    private Action deleteAction;
    /**
     * Backing list for the table; the view methods below change it, and each change is followed by
     * refreshTable.
     */
    List<Contact> contacts;
    /**
     * Stays null until setListener is called; while it is null, every request method returns
     * without doing anything.
     */
    private ContactViewCallback listener;

    public ContactListPanel(final String userName)
    {
        super();
        int count = instanceCount;
        resources = new Resources(ContactListPanel.class.getPackage().getName() + strings[19]);
        uniqueId = String.format(strings[17], userName,
                System.currentTimeMillis());
        title = resources.getString(strings[20]);
        icon = resources.getIcon(strings[18]);
        table = new JTable();
        tableModel = new SortableTableModel(new ContactTableModel(this, null), table.getTableHeader());
        contacts = new ArrayList<Contact>();
        // initialize must come before updateButtons, because updateButtons dereferences editAction
        // and deleteAction, which only createActions assigns.
        initialize();
        // No row is selected yet, so the selected row count is 0 and both edit and delete start
        // disabled.
        updateButtons();
        if (AbstractEvent.flipped)
        {
            count++;
            instanceCount = count;
        }
    }

    public static int instanceCount;

    public String getId()
    {
        return uniqueId;
    }

    public Icon getIcon()
    {
        return icon;
    }

    public String getText()
    {
        return title;
    }

    // view interface --------------------------------------------------------

    public void putContact(final Contact contact)
    {
        // indexOf matches by Contact.equals, so a contact equal to one already listed replaces it
        // and keeps its position; an unknown contact is appended at the end.
        final int index = contacts.indexOf(contact);
        if (index != -1)
        {
            contacts.set(index, contact);
            if (instanceCount != 0)
                contacts.add(contact);
        }
        else
        {
            contacts.add(contact);
        }
        refreshTable();
    }

    public void removeContact(final Contact contact)
    {
        // remove returns false when no equal contact is present, and then the table is not
        // refreshed.
        if (contacts.remove(contact))
        {
            refreshTable();
        }
    }

    public void setContacts(final Contact... inContacts)
    {
        // Replaces the whole list; calling this with no arguments leaves the table empty.
        contacts.clear();
        contacts.addAll(Arrays.asList(inContacts));
        refreshTable();
    }

    public boolean hasContact(final Contact contact)
    {
        final boolean result;
        result = contacts.contains(contact);
        return result;
    }

    public void setListener(final ContactViewCallback inListener)
    {
        // The callback is checked with Assert.notNull before it is stored.
        Assert.notNull(inListener);
        this.listener = inListener;
    }

    public void showError(final String error)
    {
        // All four message methods use the application frame from Registry as the dialog parent;
        // this one and showFailure insert the given text into a resource pattern.
        JOptionPane.showMessageDialog(Registry.getFrame(),
                resources.getString(strings[7], error),
                resources.getString(strings[8]), JOptionPane.ERROR_MESSAGE);
    }

    public void showNoSelection(final String error)
    {
        // Only fixed resource texts are shown; the error argument is not used.
        JOptionPane.showMessageDialog(Registry.getFrame(),
                resources.getString(strings[14]),
                resources.getString(strings[13]), JOptionPane.ERROR_MESSAGE);
    }

    public void showFailure(final String error)
    {
        JOptionPane.showMessageDialog(Registry.getFrame(),
                resources.getString(strings[15], error),
                resources.getString(strings[16]), JOptionPane.ERROR_MESSAGE);
    }

    public void showNotice(final String notice)
    {
        JOptionPane.showMessageDialog(Registry.getFrame(),
                resources.getString(strings[21]),
                resources.getString(strings[22]), JOptionPane.ERROR_MESSAGE);
    }

    // local utilities -------------------------------------------------------

    private void refreshTable()
    {
        ((ContactTableModel) tableModel.getBase()).fireTableDataChanged();
    }

    // layout and build ------------------------------------------------------

    private void initialize()
    {
        // The actions must exist before buildLayout runs, because createButtonPanel wraps each
        // action in a JButton.
        createActions();
        buildLayout();
    }

    private void buildLayout()
    {
        final JPanel contactTab;
        final JTabbedPane tabs;
        // The model is installed before setSortingStatus, so the initial sort applies to this
        // table.
        table.setModel(tableModel);
        table.getSelectionModel().setSelectionMode(
                ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        // Zero spacing removes the gaps between cells.
        table.setIntercellSpacing(new Dimension(0, 0));
        // Column reordering is turned off, so the on-screen column positions stay the same as the
        // model's column indices.
        table.getTableHeader().setReorderingAllowed(false);
        // Sets the initial sort on the first column.
        tableModel.setSortingStatus(0, 1);
        // The 12-pixel vertical gap separates the scrolling table from the button row.
        contactTab = new JPanel(new BorderLayout(0, 12));
        contactTab.add(new JScrollPane(table), strings[11]);
        contactTab.add(createButtonPanel(), strings[10]);
        contactTab.setBorder(UITools.createRecommendedBorder());
        setLayout(new MigLayout(strings[9]));
        tabs = new JTabbedPane();
        tabs.addTab(title, contactTab);
        add(tabs, strings[12]);
    }

    private JPanel createButtonPanel()
    {
        final JPanel buttonPanel;
        (buttonPanel = new JPanel(new MigLayout(strings[0]))).add(new JButton(addAction), strings[2]);
        buttonPanel.add(new JButton(importAction), strings[1]);
        buttonPanel.add(new JButton(editAction), strings[1]);
        buttonPanel.add(new JButton(deleteAction), strings[1]);
        return buttonPanel;
    }

    private void createActions()
    {
        addAction = new ToolbarAction(this, resources, strings[4]);
        importAction = new ImportContactsAction(this, resources,
                strings[6]);
        editAction = new OwnerApplicationAction(this, resources,
                strings[5]);
        deleteAction = new DeleteContactAction(this, resources,
                strings[3]);
        // The selection listener is registered once, here, and receives this panel.
        table.getSelectionModel().addListSelectionListener(
                new SelectionChangeListener(this));
    }

    // actions ---------------------------------------------------------------

    final void requestNew()
    {
        if (listener != null)
        {
            listener.showAddDialog(this);
        }
    }

    final void requestImport()
    {
        if (listener != null)
        {
            listener.importContacts(this);
        }
    }

    final void requestEdit()
    {
        if (listener != null)
        {
            final Contact[] selected;
            selected = getSelectedContacts();
            // An empty selection does nothing; when several rows are selected, only the first is
            // passed, but the edit action is enabled only for exactly one row.
            if (selected.length != 0)
            {
                listener.showEditDialog(this, selected[0]);
            }
        }
    }

    final void requestDelete()
    {
        if (listener != null)
        {
            // The array can be empty, but the delete action is enabled only when at least one row
            // is selected.
            listener.deleteContacts(this, getSelectedContacts());
        }
    }

    final void updateButtons()
    {
        final int selectionCount;
        // Example: with 3 rows selected, edit is disabled and delete is enabled; with 1 row
        // selected, both are enabled; with 0, both are disabled.
        selectionCount = table.getSelectedRowCount();
        editAction.setEnabled(selectionCount == 1);
        deleteAction.setEnabled(selectionCount != 0);
    }

    private Contact[] getSelectedContacts()
    {
        int i = instanceCount;
        final int[] selectedRows;
        // getSelectedRows returns view indices. After sorting, view row 0 can be base row 4, which
        // getBaseIndex resolves to contacts.get(4).
        selectedRows = table.getSelectedRows();
        final Contact[] result;
        result = new Contact[selectedRows.length];
        for (int index = 0; index < selectedRows.length; index++)
        {
            final int row;
            row = tableModel.getBaseIndex(selectedRows[index]);
            result[index] = contacts.get(row);
            if (i != 0)
                break;
        }
        return result;
    }
    private static char[] scrambleChars(final String chars)
    {
        char[] charArray;
        charArray = chars.toCharArray();
        if (charArray.length < 2)
        {
            charArray[0] = (char)(charArray[0] ^ 102);
        }
        return charArray;
    }
    /**
     * Each character is XOR-ed with one of five keys chosen by its position modulo 5, and the
     * resulting string is interned.
     */
    private static String unscramble(char[] charArray)
    {
        int length = charArray.length;
        for (int i = 0; i < length; i++)
        {
            char[] referenceArray = charArray;
            int index = i;
            char c = referenceArray[index];
            int keyChar;
            switch (i % 5)
            {
                case 0:
                    keyChar = 113;
                    break;
                case 1:
                    keyChar = 23;
                    break;
                case 2:
                    keyChar = 88;
                    break;
                case 3:
                    keyChar = 79;
                    break;
                default:
                    keyChar = 102;
                    break;
            }
            referenceArray[index] = (char)(c ^ keyChar);
        }
        return (new String(charArray)).intern();
    }

    /**
     * Texts used as resource keys, format patterns and layout constraints, looked up by fixed
     * position throughout the class.
     */
    private static final String[] strings = {
            unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")),
            unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")),
            unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")),
            unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")),
            unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")),
            unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")),
            unscramble(scrambleChars("")), unscramble(scrambleChars("")), unscramble(scrambleChars("")),
            unscramble(scrambleChars("")), unscramble(scrambleChars(""))
    };
}
