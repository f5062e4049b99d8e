/*
 * Swing panel that lists web themes in a table on a single tab, with edit, add, delete and copy
 * buttons, and answers ThemeListRequest for its own owner id. The constructor builds the widgets,
 * then initLayout wires the layout, button listeners, labels and event subscription, and dispose
 * removes the subscription. setThemes and addTheme re-sort themes by name and fire a table data
 * change. Button handlers call listener, a WebThemeManager that setListener must supply first.
 * Layout constraints and resource keys come from the static labels array.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.WebTheme;
import com.elrorio.inet.mft.management.client.gui.requests.ThemeListRequest;
import com.elrorio.inet.mft.management.client.gui.requests.ThemeRequestHandler;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.Resources;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.Identifiable;
import com.elrorio.util.gui.tools.TreeItem;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Collections;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

import net.miginfocom.swing.MigLayout;

public class WebThemePanel extends JPanel implements TreeItem, Identifiable, ThemeRequestHandler {
    public static int breakFlag;

    //region Static
    private static final Icon icon = new ImageIcon(WebThemePanel.class.getResource(decode(prepare(""))), "");
    public static int state;
    //endregion

    //region Instance Fields
    private final EventContext eventContext;
    private final String ownerId;
    final Resources resources;
    private final JTabbedPane tabs;
    private final JTable table;
    private final JButton addButton;
    private final JButton deleteButton;
    private final JButton copyButton;
    private final JButton editButton;
    WebThemeManager listener;
    /**
     * getSelectedTheme uses a table row number directly as an index here, so the order of this
     * list must match the rows the table shows.
     */
    List<WebTheme> themes;
    //endregion

    //region Constructors
    public WebThemePanel(EventContext eventContext, String ownerId) {
        this.eventContext = eventContext;
        this.ownerId = ownerId;
        // labels is a static field declared lower down, but static initialisers run at class load,
        // so it is filled before any constructor runs.
        resources = new Resources(labels[2]);
        tabs = new JTabbedPane();
        table = new JTable(new ThemeTableModel(this, null));
        addButton = new JButton();
        deleteButton = new JButton();
        copyButton = new JButton();
        editButton = new JButton();
        themes = CollectionTools.newList();
        // Runs last so every widget and field it touches is already assigned.
        initLayout();
    }
    //endregion

    //region Init Layout Methods
    private void initLayout() {
        // attachEvents comes after the widgets and labels, so ThemeListRequest is only answered
        // once the panel is fully built.
        initTabs();
        attachListeners();
        applyLabels();
        attachEvents();
    }

    private void initTabs() {
        setLayout(new BorderLayout());
        // The title starts empty. applyLabels sets it through setTitleAt(0), which relies on this
        // being the first and only tab.
        tabs.addTab("", createTablePanel());
        add(tabs, labels[0]);
    }

    private JPanel createTablePanel() {
        // The BorderLayout leaves a 12-pixel vertical gap between the table and the button row.
        JPanel panel = new JPanel(new BorderLayout(0, 12));
        configureTable();
        panel.add(new JScrollPane(table), labels[0]);
        panel.add(createButtonPanel(), labels[3]);
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    private void configureTable() {
        // Single selection ensures getSelectedRow names exactly one theme for the edit and other
        // handlers.
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setIntercellSpacing(new Dimension(0, 0));
        table.getTableHeader().setReorderingAllowed(false);
    }

    private JComponent createButtonPanel() {
        JPanel panel = new JPanel(new MigLayout(labels[4], labels[5], ""));
        panel.add(editButton);
        panel.add(addButton, labels[6]);
        panel.add(deleteButton);
        panel.add(copyButton);
        return panel;
    }
    //endregion

    //region Attach Listeners Method
    private void attachListeners() {
        table.getSelectionModel().addListSelectionListener(new ListSelectionHandler(this));
        addButton.addActionListener(new ThemeAddAction(this));
        // Delete, copy and edit start disabled because nothing is selected yet. updateButtonState
        // enables them once a row is chosen.
        deleteButton.setEnabled(false);
        deleteButton.addActionListener(new ThemeCopyAction(this));
        copyButton.setEnabled(false);
        copyButton.addActionListener(new MenuActionListener(this));
        editButton.setEnabled(false);
        editButton.addActionListener(new ThemeEditAction(this));
    }
    //endregion

    //region Handler Methods
    protected void updateButtonState() {
        // getSelectedRow returns -1 when nothing is selected. In that case all three
        // selection-dependent buttons are disabled, while add stays enabled.
        boolean selected = table.getSelectedRow() != -1;
        deleteButton.setEnabled(selected);
        copyButton.setEnabled(selected);
        editButton.setEnabled(selected);
    }

    protected void requestAddTheme() {
        // Adding needs no selection, so this handler does not read the table.
        listener.resetTheme(this);
    }

    protected void requestEditTheme() {
        listener.applyTheme(this, getSelectedTheme());
    }

    public WebTheme getSelectedTheme() {
        // With no selection the row is -1 and themes.get would throw. The buttons that reach this
        // are disabled in that state.
        int row = table.getSelectedRow();
        return themes.get(row);
    }

    protected void requestDeleteTheme() {
        listener.applyThemeName(this, getSelectedTheme().getName());
    }

    protected void requestCopyTheme() {
        listener.removeTheme(this, getSelectedTheme());
    }
    //endregion

    //region Apply Label Method
    private void applyLabels() {
        tabs.setTitleAt(0, resources.getString(labels[1]));
        addButton.setText(resources.getString(labels[7]));
        addButton.setMnemonic(resources.getChar(labels[12]));

        deleteButton.setText(resources.getString(labels[11]));
        deleteButton.setMnemonic(resources.getChar(labels[10]));

        copyButton.setText(resources.getString(labels[13]));
        copyButton.setMnemonic(resources.getChar(labels[9]));

        // Only add, delete and copy are made equal in width. Edit keeps its own width.
        UITools.makeSameWidth(addButton, deleteButton, copyButton);

        editButton.setText(resources.getString(labels[8]));
        editButton.setMnemonic(resources.getChar(labels[14]));
    }
    //endregion

    //region TreeItem Implementation Methods
    public String getText() {
        return resources.getString(labels[1]);
    }

    public Icon getIcon() {
        return icon;
    }
    //endregion

    //region Identifiable Implementation Methods
    public String getId() {
        // The id is ownerId followed by toString, which is the tab title text from resources.
        return ownerId + toString();
    }
    //endregion

    //region Setter Methods

    public void setListener(WebThemeManager listener) {
        Assert.notNull(listener);
        this.listener = listener;
    }
    //endregion

    //region ThemeRequestHandler Implementation Methods
    public boolean handleThemeRequest(ThemeListRequest request, EventContext eventContext) {
        // Only a request for this panel's owner is filled. A request for any other owner is left
        // untouched and false is returned.
        if (request.getOwnerId().equals(ownerId)) {
            // toArray builds a new array, so the request never shares the themes list itself.
            request.setThemes(themes.toArray(new WebTheme[themes.size()]));
            return true;
        }
        return false;
    }
    //endregion

    //region Public Methods
    public void setThemes(WebTheme[] webThemes) {
        themes = CollectionTools.list(webThemes);
        // Sorted by name before the refresh, so the rows come out in name order.
        Collections.sort(themes, new ThemeNameComparator());
        refreshTable();
    }

    private void refreshTable() {
        getTableModel().fireTableDataChanged();
    }

    private ThemeTableModel getTableModel() {
        return (ThemeTableModel) table.getModel();
    }

    public boolean hasTheme(String name) {
        // Algorithms.find returns null when no theme has the name, which gives false here.
        return Algorithms.find(themes, new ThemeNameFilter(name)) != null;
    }

    public void addTheme(WebTheme theme) {
        // Removing first keeps names unique, so adding replaces a theme of the same name. For
        // example, with [A, C], adding B removes nothing, appends to get [A, C, B], and sorts to
        // [A, B, C].
        removeTheme(theme.getName());
        themes.add(theme);
        Collections.sort(themes, new ThemeNameComparator());
        refreshTable();
    }

    public void removeTheme(String name) {
        WebTheme existing = Algorithms.find(themes, new ThemeNameFilter(name));
        if (existing != null) {
            themes.remove(existing);
        }
        // The table is refreshed even when no theme matched the name.
        refreshTable();
    }

    public String toString() {
        return getText();
    }

    public void dispose() {
        // Unregisters the ThemeListRequest handler attached during construction. Without this the
        // event context keeps calling the panel.
        detachEvents();
    }
    //endregion

    //region Attach Method
    private void attachEvents() {
        eventContext.attach(this, ThemeListRequest.class);
    }
    //endregion

    //region Detach Method
    private void detachEvents() {
        eventContext.detach(this, ThemeListRequest.class);
    }
    //endregion

    private static final String[] labels = new String[]{
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare(""))
    };

    // Restores an obfuscated string constant.
    private static char[] prepare(String value) {
        char[] chars = value.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x7c;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        // Each char is XORed in place with a key picked by index % 5, so the keys cycle every five
        // chars. The result is interned.
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 30;
                    break;
                case 1:
                    key = 107;
                    break;
                case 2:
                    key = 99;
                    break;
                case 3:
                    key = 22;
                    break;
                default:
                    key = 124;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }
}
