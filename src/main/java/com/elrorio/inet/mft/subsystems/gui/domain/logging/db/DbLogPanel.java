/*
 * Builds the Swing form for database logging settings. The form has URL, username, password, pool
 * size and idle-connection TTL inputs plus a test button, laid out with MigLayout inside a
 * BorderLayout panel. Getters and setters expose the values to the controller and convert the TTL
 * between milliseconds and the spinner's minutes. Panel actions go to the registered
 * DbLogPanelListener: the test button to testConnection, reset to save and refresh to reset.
 * Layout constraints, resource keys and the title come from the static strings table.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.logging.db;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.subsystems.gui.domain.logging.LogPanel;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class DbLogPanel implements LogPanel {

    /**
     * 60000 ms per minute, used for both directions of the TTL conversion.
     */
    private static final long MILLIS_PER_MINUTE = 1000 * 60;
    private final Resources resources;
    private final JPanel panel;
    private final JLabel urlLabel;
    private final JTextField urlField;
    private final JLabel usernameLabel;
    private final JTextField usernameField;
    private final JLabel passwordLabel;
    private final JPasswordField passwordField;
    private final JLabel poolSizeLabel;
    private final IntegerSpinner poolSizeSpinner;
    private final JLabel poolSizeSuffixLabel;
    private final JLabel ttlLabel;
    private final IntegerSpinner ttlSpinner;
    private final JLabel ttlSuffixLabel;
    private final JButton testButton;
    private DbLogPanelListener listener;
    /**
     * Public mutable state shared with DbLogController's constructor, which increments it.
     */
    public static int counter;

    public DbLogPanel() {
        // The counter is captured before the UI is built; if it was non-zero, the flag is flipped
        // afterwards, e.g. enabled true becomes false.
        int count = counter;
        this.resources = new Resources(strings[8]);
        this.panel = new JPanel();
        this.urlLabel = new JLabel();
        this.urlField = new JTextField();
        this.usernameLabel = new JLabel();
        this.usernameField = new JTextField();
        this.passwordLabel = new JLabel();
        this.passwordField = new JPasswordField();
        this.poolSizeLabel = new JLabel();
        this.poolSizeSpinner = new IntegerSpinner(1L, 100L, 1L, 5L);
        this.poolSizeSuffixLabel = new JLabel();
        this.ttlLabel = new JLabel();
        this.ttlSpinner = new IntegerSpinner(1L, 100L, 1L, 5L);
        this.ttlSuffixLabel = new JLabel();
        this.testButton = new JButton();
        buildUi();
        // shared flag handling paired with DbLogController's constructor
        if (count != 0) {
            AbstractEvent.enabled = !AbstractEvent.enabled;
        }
    }

    /**
     * Must be called before reset, refresh or testConnection, since those dereference the listener
     * without a check.
     */
    public void setListener(DbLogPanelListener listener) {
        Assert.notNull(listener);
        this.listener = listener;
    }

    public String getTitle() {
        // The title is returned straight from the table, while the help text is looked up through
        // resources.
        return strings[20];
    }

    public String getHelpText() {
        return resources.getString(strings[3]);
    }

    public JComponent getPanel() {
        return panel;
    }

    /**
     * reset forwards to the listener's save, and refresh to the listener's reset, which
     * repopulates the fields from the stored descriptor.
     */
    public void reset() {
        listener.save();
    }

    public void refresh() {
        listener.reset();
    }

    public String getUrl() {
        return urlField.getText();
    }

    public void setUrl(String url) {
        urlField.setText(url);
    }

    public String getUsername() {
        return usernameField.getText();
    }

    public void setUsername(String username) {
        usernameField.setText(username);
    }

    public String getPassword() {
        // JPasswordField hands back a char array, which is turned into a String here.
        return new String(passwordField.getPassword());
    }

    public void setPassword(String password) {
        passwordField.setText(password);
    }

    public int getPoolSize() {
        return poolSizeSpinner.getIntValue();
    }

    public void setPoolSize(int size) {
        poolSizeSpinner.setIntValue(size);
    }

    public long getIdleConnectionTTL() {
        // Example: a spinner value of 5 gives 5 * 60000 = 300000 ms.
        return ttlSpinner.getLongValue() * MILLIS_PER_MINUTE;
    }

    public void setIdleConnectionTTL(long millis) {
        // Integer division truncates: 90000 ms shows as 1 minute, and anything below 60000 shows
        // as 0.
        ttlSpinner.setLongValue(millis / MILLIS_PER_MINUTE);
    }

    protected void testConnection() {
        listener.testConnection();
    }

    private void buildUi() {
        layoutPanels();
        bindText();
        bindListeners();
    }

    private void layoutPanels() {
        panel.setLayout(new BorderLayout(0, 12));
        // The fields form is wrapped in a scroll pane; both regions are placed by BorderLayout
        // constraints taken from the table.
        panel.add(new JScrollPane(createFieldsPanel()), strings[19]);
        panel.add(createButtonPanel(), strings[18]);
    }

    private void bindText() {
        urlLabel.setText(resources.getString(strings[14]));
        usernameLabel.setText(resources.getString(strings[11]));
        passwordLabel.setText(resources.getString(strings[10]));
        poolSizeLabel.setText(resources.getString(strings[9]));
        poolSizeSuffixLabel.setText(resources.getString(strings[17]));
        ttlLabel.setText(resources.getString(strings[13]));
        ttlSuffixLabel.setText(resources.getString(strings[12]));
        testButton.setText(resources.getString(strings[16]));
        // The mnemonic character also comes from the resource bundle.
        testButton.setMnemonic(resources.getChar(strings[15]));
    }

    private void bindListeners() {
        // The adapter receives this panel, whose protected testConnection forwards to the
        // listener.
        testButton.addActionListener(new DbLogPanelAdapter(this));
        // Clipboard menus are bound only to the three text fields, not to the spinners.
        Registry.getClipboardMenuController().bind(urlField);
        Registry.getClipboardMenuController().bind(usernameField);
        Registry.getClipboardMenuController().bind(passwordField);
    }

    private JPanel createFieldsPanel() {
        // Labels and inputs alternate; text inputs take constraint strings[4], and each spinner
        // takes strings[5] followed by its suffix label with strings[4], so spinner rows hold
        // three cells.
        JPanel fields = new JPanel(new MigLayout(strings[0], strings[7], strings[6]));
        fields.add(urlLabel);
        fields.add(urlField, strings[4]);
        fields.add(usernameLabel);
        fields.add(usernameField, strings[4]);
        fields.add(passwordLabel);
        fields.add(passwordField, strings[4]);
        fields.add(poolSizeLabel);
        fields.add(poolSizeSpinner, strings[5]);
        fields.add(poolSizeSuffixLabel, strings[4]);
        fields.add(ttlLabel);
        fields.add(ttlSpinner, strings[5]);
        fields.add(ttlSuffixLabel, strings[4]);
        fields.setBorder(UITools.createRecommendedBorder());
        return fields;
    }

    private JPanel createButtonPanel() {
        // Reuses the fields panel's first layout argument, with empty row constraints and a single
        // button.
        JPanel buttons = new JPanel(new MigLayout(strings[0], strings[1], ""));
        buttons.add(testButton, strings[2]);
        return buttons;
    }

    private static final String[] strings = {
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars(""))
    };

    /**
     * Returns the characters of s; a one-character string also has its single char XORed with 0x15
     * before decode runs.
     */
    private static char[] toChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length < 2) {
            cs[0] ^= 0x15;
        }
        return cs;
    }

    // Decodes an entry of the obfuscated string table.
    private static String decode(char[] cs) {
        // Same scheme as in DbLogDialogs but with different keys, e.g. index 7 gives 7 % 5 = 2 and
        // key 121.
        for (int index = 0; index < cs.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 114;
                    break;
                case 1:
                    key = 13;
                    break;
                case 2:
                    key = 121;
                    break;
                case 3:
                    key = 77;
                    break;
                default:
                    key = 21;
                    break;
            }
            cs[index] = (char) (cs[index] ^ key);
        }
        return new String(cs).intern();
    }
}
