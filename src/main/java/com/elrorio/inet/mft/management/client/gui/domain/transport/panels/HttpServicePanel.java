/*
 * Swing editor panel for an HttpServiceDescriptor that shows two checkboxes, one for whether plain
 * HTTP is allowed and one for HTTPS. getDescriptor builds a new descriptor from the two checkbox
 * states, and setDescriptor copies the descriptor's flags back into them. apply ticks both boxes,
 * reset does nothing, and any combination passes isCorrect. Checkbox texts and layout constraints
 * come from an eight-entry strings table built when the class loads.
 */
package com.elrorio.inet.mft.management.client.gui.domain.transport.panels;

import com.elrorio.inet.mft.management.client.gui.common.ServiceDescriptorEditor;
import com.elrorio.inet.mft.management.descriptors.HttpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

final class HttpServicePanel extends ContextPanel implements ServiceDescriptorEditor {
    //<editor-fold defaultstate="collapsed" desc="Global Variables">
    private final JCheckBox httpCheckBox;
    private final JCheckBox httpsCheckBox;
    private static final String[] strings;
    //</editor-fold>

    static {
        // Built once at class load; entries 0 to 7 serve as checkbox texts, layout constraints,
        // region names and the display name.
        strings = new String[]{decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")),
                decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")),
                decodeString(xorChars("")), decodeString(xorChars(""))};
    }

    //<editor-fold defaultstate="collapsed" desc="Public Methods">
    public HttpServicePanel(EventContext context) {
        // initUi runs only after both checkboxes exist, because it adds them to the fields panel.
        super(context);
        this.httpCheckBox = new JCheckBox();
        this.httpsCheckBox = new JCheckBox();
        this.initUi();
    }

    public HttpServicePanel(EventContext context, HttpServiceDescriptor descriptor) {
        this(context);
        // Runs after initUi, so the descriptor's flags are what the user first sees.
        this.setDescriptor(descriptor);
    }

    public boolean accepts(ServiceDescriptor descriptor) {
        return descriptor instanceof HttpServiceDescriptor;
    }

    public ServiceDescriptor getDescriptor() {
        return new HttpServiceDescriptor(this.httpCheckBox.isSelected(), this.httpsCheckBox.isSelected());
    }

    public void setDescriptor(ServiceDescriptor descriptor) {
        // The cast throws ClassCastException for any other descriptor type; accepts performs the
        // matching check.
        HttpServiceDescriptor httpDescriptor = (HttpServiceDescriptor) descriptor;
        this.httpCheckBox.setSelected(httpDescriptor.getHttpAllowed());
        this.httpsCheckBox.setSelected(httpDescriptor.getHttpsAllowed());
    }

    public void reset() {
    }

    public void apply() {
        // Ticks both boxes whatever their previous state, and does not touch any descriptor.
        this.httpCheckBox.setSelected(true);
        this.httpsCheckBox.setSelected(true);
    }

    public boolean isCorrect() {
        // Every combination is accepted, including both boxes cleared.
        return true;
    }

    public String toString() {
        return strings[7];
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Private Methods">
    private void setLabels() {
        // Texts are set straight from the table, with no StringResource lookup.
        this.httpCheckBox.setText(strings[1]);
        this.httpsCheckBox.setText(strings[0]);
    }

    private void initUi() {
        this.layoutComponents();
        this.setLabels();
    }

    private void layoutComponents() {
        this.setLayout(new BorderLayout());
        // The fields panel scrolls inside the region named by strings[6]; the button panel goes to
        // the region named by strings[5].
        this.add(new JScrollPane(this.createFieldsPanel()), strings[6]);
        this.add(this.createButtonsPanel(), strings[5]);
    }

    private JPanel createFieldsPanel() {
        // The layout constraints are empty, the column constraints are strings[3] and the row
        // constraints are strings[2].
        JPanel panel = new JPanel(new MigLayout("", strings[3], strings[2]));
        // Both checkboxes share the constraint strings[4].
        panel.add(this.httpCheckBox, strings[4]);
        panel.add(this.httpsCheckBox, strings[4]);
        return panel;
    }

    private JPanel createButtonsPanel() {
        // An empty button array, so the panel holds no buttons.
        return UITools.createButtonsPanel(new JButton[0], 2);
    }

    //</editor-fold>

    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        // A one-character string has its character XORed with 51; longer strings pass through
        // unchanged.
        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ 51);
        }

        return chars;
    }

    // Undoes the XOR encoding of the string constants with a 5-char rotating key.
    private static String decodeString(char[] s) {
        // The key depends on the position modulo 5: for example, position 3 selects key 75.
        int keyPos = 0;

        int keyLen;
        int maxPos;
        for (maxPos = keyLen = s.length; maxPos > keyPos; ++keyPos) {
            char key;
            switch ((keyPos % 5)) {
                case 0:
                    key = 23;
                    break;
                case 1:
                    key = 33;
                    break;
                case 2:
                    key = 68;
                    break;
                case 3:
                    key = 75;
                    break;
                default:
                    key = 51;
            }

            s[keyPos] = (char) ((s[keyPos]) ^ key);
            maxPos = keyLen;
        }

        // Interning makes equal decoded strings share a single instance.
        return (new String(s)).intern();
    }

}
