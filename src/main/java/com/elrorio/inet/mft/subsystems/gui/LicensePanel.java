/*
 * Presents license details as a tab: a two-column MigLayout form of captions and value fields
 * inside a bordered panel. The constructor lays out the panel and then sets the captions from the
 * bundle. After that, callers fill the fields through the setters and blank them with clear. The
 * tertiary and date setters show bundle text when given null. The date is formatted with a pattern
 * that is also read from the bundle. Bundle keys and layout constraints come from the static
 * STRINGS table by index.
 */
package com.elrorio.inet.mft.subsystems.gui;

import com.elrorio.util.Resources;
import com.elrorio.util.gui.elements.LabelField;
import com.elrorio.util.gui.tools.UITools;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class LicensePanel implements TabContent {

    /**
     * Reads STRINGS although that field is declared further down. This works because STRINGS is
     * static and is filled at class load, before any instance field initialiser runs.
     */
    private final Resources resources = new Resources(STRINGS[4]);

    private final JPanel panel = new JPanel();

    private final JLabel buildLabel = new JLabel();

    /**
     * Each value row uses a LabelField held as a JTextField, so setText and clear update it like
     * any text field.
     */
    private final JTextField primaryField = new LabelField();

    private final JLabel secondaryLabel = new JLabel();

    private final JTextField secondaryField = new LabelField();

    private final JLabel tertiaryLabel = new JLabel();

    private final JTextField tertiaryField = new LabelField();

    private final JLabel dateLabel = new JLabel();

    private final JTextField dateField = new LabelField();

    /**
     * Position matters here. Index 3 is the constraint reused for every value field, indices 0 to
     * 2 configure the layout, and the remaining entries are bundle keys.
     */
    private static final String[] STRINGS = {decode(prepare("")),
            decode(prepare("")), decode(prepare("")), decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")), decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare(""))};

    public LicensePanel() {
        buildUi();
    }

    public String getTitle() {
        return resources.getString(STRINGS[6]);
    }

    public JComponent getComponent() {
        return panel;
    }

    public void setPrimary(String text) {
        primaryField.setText(text);
    }

    public void setSecondary(String text) {
        secondaryField.setText(text);
    }

    public void setTertiary(String text) {
        // A null value shows a placeholder from the bundle instead of leaving the field empty.
        tertiaryField.setText(text != null
            ? text
            : resources.getString(STRINGS[5]));
    }

    public void setDate(Date date) {
        // Each call builds its own SimpleDateFormat from a bundle pattern, so no formatter
        // instance is shared between calls. A null date shows placeholder text instead.
        String text = date != null
            ? new SimpleDateFormat(resources.getString(STRINGS[12])).format(date)
            : resources.getString(STRINGS[11]);
        dateField.setText(text);
    }

    /**
     * Blanks every value field but leaves the captions, so the panel can be filled again.
     */
    public void clear() {
        primaryField.setText("");
        secondaryField.setText("");
        tertiaryField.setText("");
        dateField.setText("");
    }

    private void buildUi() {
        layoutPanel();
        setCaptions();
    }

    private void layoutPanel() {
        // MigLayout takes the layout, column and row constraints in that order; here they are
        // indices 1, 0 and 2.
        panel.setLayout(new MigLayout(STRINGS[1], STRINGS[0], STRINGS[2]));
        // Captions and value fields are added in pairs, each field with the constraint at index 3,
        // so the rows follow this call order.
        panel.add(buildLabel);
        panel.add(primaryField, STRINGS[3]);
        panel.add(secondaryLabel);
        panel.add(secondaryField, STRINGS[3]);
        panel.add(tertiaryLabel);
        panel.add(tertiaryField, STRINGS[3]);
        panel.add(dateLabel);
        panel.add(dateField, STRINGS[3]);
        panel.setBorder(UITools.createRecommendedBorder());
    }

    private void setCaptions() {
        // There are only four captions; the one in buildLabel labels the primary field.
        buildLabel.setText(resources.getString(STRINGS[10]));
        secondaryLabel.setText(resources.getString(STRINGS[8]));
        tertiaryLabel.setText(resources.getString(STRINGS[7]));
        dateLabel.setText(resources.getString(STRINGS[9]));
    }

    // Prepares an obfuscated string for decoding.
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x22;
        }
        return chars;
    }

    // XORs each character with a repeating five-value key.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 28;
                    break;
                case 1:
                    key = 59;
                    break;
                case 2:
                    key = 49;
                    break;
                case 3:
                    key = 111;
                    break;
                default:
                    key = 34;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
