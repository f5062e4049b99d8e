/*
 * Settings tab that shows a Properties object as a table, with one action button below it.
 * setProperties stores the properties, snapshots their names into a sorted keys list and tells the
 * PropertiesTableModel to redraw; that model reads this panel's properties and keys fields. The
 * button's action reaches the controller set through setController. onFocusLost records the text
 * component receiving focus, so that insertText can later insert wrapped text there and mark the
 * table as editing.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.email;

import com.elrorio.inet.mft.subsystems.ReplacerFactory;
import com.elrorio.inet.mft.subsystems.gui.TabContent;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.Resources;
import com.elrorio.util.gui.elements.TextElement;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.FocusEvent;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.text.JTextComponent;

import net.miginfocom.swing.MigLayout;

public class EmailPropertiesPanel implements TabContent {

	/**
	 * Viewport height in pixels requested for the table; the width follows the table's own
	 * preferred width.
	 */
	private static final int VIEWPORT_HEIGHT = 250;
    /**
     * Resource keys and layout constraints used throughout the class, produced once at class load
     * and read by index.
     */
    private static final String[] encodedStrings = {
            xorToString(toXorChars("")),
            xorToString(toXorChars("")),
            xorToString(toXorChars("")),
            xorToString(toXorChars("")),
            xorToString(toXorChars("")),
            xorToString(toXorChars("")),
            xorToString(toXorChars("")),
            xorToString(toXorChars("")),
            xorToString(toXorChars(""))
    };

    /**
     * Bundle for the tab title, the button text and the button mnemonic.
     */
    final Resources resources = new Resources(encodedStrings[8]);
    private final JPanel panel = new JPanel();
    /**
     * The model is given this panel and a null tag, and reads properties and keys from this panel.
     */
    private final JTable table = new JTable(new PropertiesTableModel(this, null));
    private final JButton button = new JButton();
    /**
     * Replaced wholesale by setProperties. getProperties returns this same object.
     */
    Properties properties = new Properties();
    /**
     * Starts as the immutable empty list, so the model sees zero rows until setProperties runs.
     * loadKeys replaces it with a fresh list.
     */
    List<String> keys = Collections.emptyList();
    /**
     * Null-object placeholder, so insertText has a target before any focus change.
     */
    private TextElement focusedElement = new TextElement.NullElement();
    private EmailPanelController controller;

    public EmailPropertiesPanel() {
        initialize();
    }

    /**
     * Must be called before the button is used, because notifyController calls the controller
     * without a check.
     */
    public void setController(EmailPanelController controller) {
        Assert.notNull(controller);
        this.controller = controller;
    }

    public String getTitle() {
        return resources.getString(encodedStrings[7]);
    }

    public JComponent getComponent() {
        return panel;
    }

    public Properties getProperties() {
        return properties;
    }

    public void setProperties(Properties properties) {
        this.properties = properties;
        // The keys must be rebuilt before the refresh, because the model reads them.
        loadKeys();
        refreshTable();
    }

    public void insertText(String text) {
        // The text passes through ReplacerFactory.wrap before insertion, and then the editing
        // client property is set to true.
        focusedElement.insertText(ReplacerFactory.wrap(text));
        setEditing(true);
    }

    protected void notifyController() {
        controller.onPanelAction(this);
    }

    protected void onFocusLost(FocusEvent e) {
        Component oppositeComponent = e.getOppositeComponent();
        // If focus goes to anything other than a text component, focusedElement is set to null.
        if (!(oppositeComponent instanceof JTextComponent)) {
            focusedElement = null;
            return;
        }
        JTextComponent textComponent = (JTextComponent) oppositeComponent;
        // Otherwise that component becomes the insertion target. Its caret is captured before
        // setEditing(false) and before editing restarts at the selected cell; a caret of 5 puts
        // the editor caret at 5.
        focusedElement = new TextElement.JTextComponentElement(textComponent);
        int caret = textComponent.getCaretPosition();
        setEditing(false);
        // restore caret position in table editor
        table.editCellAt(table.getSelectedRow(), table.getSelectedColumn());
        Component component = table.getEditorComponent();
        // The instanceof check also covers a null editor, as when there is no selection and
        // editCellAt is called with -1 indices and does not start editing.
        if (component instanceof JTextComponent) {
            ((JTextComponent) component).setCaretPosition(caret);
        }
    }

    private void initialize() {
        initBehaviour();
        initLayout();
        initListeners();
        initText();
    }

    private void initBehaviour() {
        configureTable();
    }

    private void initLayout() {
        panel.setLayout(new BorderLayout(0, 12));
        // The scroll pane and button panel are placed by the constraint strings at indices 3 and
        // 4, with a 12-pixel vertical gap between them.
        panel.add(new JScrollPane(table), encodedStrings[3]);
        panel.add(createButtonPanel(), encodedStrings[4]);
        panel.setBorder(UITools.createRecommendedBorder());
    }

    private void initListeners() {
        button.addActionListener(new EmailPanelActionListener2(this));
        button.addFocusListener(new EmailFocusAdapter(this));
    }

    private void initText() {
        button.setText(resources.getString(encodedStrings[5]));
        button.setMnemonic(resources.getChar(encodedStrings[6]));
    }

    private void configureTable() {
        // Selection mode 0 is ListSelectionModel.SINGLE_SELECTION.
        table.getSelectionModel().setSelectionMode(0);
        table.setIntercellSpacing(new Dimension(0, 0));
        table.getTableHeader().setReorderingAllowed(false);

        // Assumes the model exposes at least two columns. Both columns get a 5-pixel minimum, with
        // preferred widths in a 5 to 15 ratio.
        table.getColumnModel().getColumn(0).setMinWidth(5);
        table.getColumnModel().getColumn(0).setPreferredWidth(5);
        table.getColumnModel().getColumn(1).setMinWidth(5);
        table.getColumnModel().getColumn(1).setPreferredWidth(15);
        table.setPreferredScrollableViewportSize(new Dimension(table.getPreferredSize().width, VIEWPORT_HEIGHT));
    }

    private JComponent createButtonPanel() {
        JPanel panel = new JPanel(new MigLayout(encodedStrings[1], encodedStrings[0], ""));
        panel.add(button);

        return panel;
    }

    private void loadKeys() {
        // Copies EmailSettingsPanel2.flag. When it is true, the loop stops after the first name,
        // so keys holds at most one entry.
        boolean flag = EmailSettingsPanel2.flag;
        keys = CollectionTools.newLinkedList();
        // propertyNames also lists names from the Properties defaults, with each name appearing
        // once.
        Enumeration<?> names = properties.propertyNames();
        while (names.hasMoreElements()) {
            keys.add(names.nextElement().toString());
            if (flag) break;
        }
        // Natural ordering makes the rows follow key order regardless of hash order; names "b" and
        // "a" become "a", "b".
        Collections.sort(keys);
    }

    private void setEditing(boolean value) {
        // Stores the editing state as a Boolean client property on the table, under the key at
        // index 2.
        table.putClientProperty(encodedStrings[2], value);
    }

    private void refreshTable() {
        PropertiesTableModel model = (PropertiesTableModel) table.getModel();
        // A data-changed event makes the table re-query the row count and values from the model.
        model.fireTableDataChanged();
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 26;
        }
        return chars;
    }

    /**
     * The key cycles 70, 119, 92, 90 and 26 by position modulo 5. toXorChars first XORs
     * one-character input with 26.
     */
    private static String xorToString(char[] chars) {
        int key = 0;

        for (int i = 0, length = chars.length; i < length; i++) {
            key = 26;
            if (i % 5 == 0) {
                key = 70;
            } else if (i % 5 == 1) {
                key = 119;
            } else if (i % 5 == 2) {
                key = 92;
            } else if (i % 5 == 3) {
                key = 90;
            }
            chars[i] = (char) (chars[i] ^ key);
        }

        return new String(chars).intern();
    }

}
