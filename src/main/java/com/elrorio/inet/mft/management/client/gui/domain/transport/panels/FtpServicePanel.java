/*
 * Swing editor panel for an FtpServiceDescriptor, covering host, port, type and key alias, which
 * builds a new descriptor from the current field values on each getDescriptor call. The
 * constructor creates every component and then calls initUi, which lays out, labels, wires the
 * type listener and applies defaults; the three-argument constructor then calls setDescriptor, so
 * descriptor values replace those defaults. Label keys, layout constraints and display text come
 * from a static strings table filled once when the class loads. isCorrect rejects a blank host
 * with a notification and moves focus to the host box.
 */
package com.elrorio.inet.mft.management.client.gui.domain.transport.panels;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.client.gui.common.ServiceDescriptorEditor;
import com.elrorio.inet.mft.management.descriptors.FtpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.elements.PortSpinner;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.VerificationException;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

final class FtpServicePanel extends ContextPanel implements ServiceDescriptorEditor {
    //<editor-fold defaultstate="collapsed" desc="Global Variables">
    private static final int defaultPort = 21;
    /**
     * Assigned in the static block and selected in typeBox by setDefaults.
     */
    private static final String defaultType;
    private final JLabel hostLabel;
    /**
     * Editable, so the user may type a host that is not among the server addresses it starts with.
     */
    private final JComboBox hostBox;
    private final JLabel portLabel;
    private final PortSpinner portSpinner;
    private final JLabel typeLabel;
    private final JComboBox typeBox;
    private final JLabel keyAliasLabel;
    private final JComboBox keyAliasBox;
    private String[] serverAddresses;
    /**
     * Fourteen entries, indexed directly by the label, layout and notification code below.
     */
    private static final String[] strings;
    //</editor-fold>

    static {
        // defaultType and all entries are decoded before strings is assigned, so every later read
        // sees a filled table.
        String[] values = new String[14];
        defaultType = decodeString(xorChars(""));
        values[0] = decodeString(xorChars(""));
        values[1] = decodeString(xorChars(""));
        values[2] = decodeString(xorChars(""));
        values[3] = decodeString(xorChars(""));
        values[4] = decodeString(xorChars(""));
        values[5] = decodeString(xorChars(""));
        values[6] = decodeString(xorChars(""));
        values[7] = decodeString(xorChars(""));
        values[8] = decodeString(xorChars(""));
        values[9] = decodeString(xorChars(""));
        values[10] = decodeString(xorChars(""));
        values[11] = decodeString(xorChars(""));
        values[12] = decodeString(xorChars(""));
        values[13] = decodeString(xorChars(""));
        strings = values;
    }

    //<editor-fold defaultstate="collapsed" desc="Public Methods">
    public FtpServicePanel(EventContext context, String[] keyAliases) {
        super(context);

        // The shared counter is read before any component is built; a non-zero value toggles the
        // static AbstractEvent.flipped flag once construction has finished.
        int flipped = FourthTransportPanelFactory.instanceCount;

        this.hostLabel = new MarkedLabel();
        // Queries Registry during construction, so the server parameters must already be
        // available.
        this.hostBox = new JComboBox(this.listInetAddresses());
        this.hostBox.setEditable(true);
        this.portLabel = new MarkedLabel();
        this.portSpinner = new PortSpinner(1, 65535);
        this.typeLabel = new JLabel();
        // With no key aliases, the box offers only the strings[4] entry and is disabled; otherwise
        // it lists FtpServiceDescriptor.SUPPORTED_TYPES.
        this.typeBox = new JComboBox(keyAliases.length > 0 ? FtpServiceDescriptor.SUPPORTED_TYPES : new String[]{strings[4]});
        if (keyAliases.length == 0) {
            this.typeBox.setEnabled(false);
        }

        this.keyAliasLabel = new JLabel();
        this.keyAliasBox = new JComboBox(keyAliases);
        // Starts disabled; updateKeyAliasState enables it for any type other than the strings[4]
        // entry.
        this.keyAliasBox.setEnabled(false);
        // Must run after every field is assigned, because it adds them to panels and attaches the
        // listener.
        this.initUi();

        if (flipped != 0) {
            AbstractEvent.flipped = !AbstractEvent.flipped;
        }

    }

    public FtpServicePanel(EventContext context, String[] keyAliases, FtpServiceDescriptor descriptor) {
        this(context, keyAliases);
        this.setDescriptor(descriptor);
    }

    public boolean accepts(ServiceDescriptor descriptor) {
        return descriptor instanceof FtpServiceDescriptor;
    }

    public ServiceDescriptor getDescriptor() {
        // An empty alias list leaves no selection, so the alias becomes "" rather than causing a
        // null dereference.
        String keyAlias = this.keyAliasBox.getSelectedItem() != null ? this.keyAliasBox.getSelectedItem().toString() : "";
        return new FtpServiceDescriptor(this.hostBox.getSelectedItem().toString(), this.portSpinner.getIntValue(), this.typeBox.getSelectedItem().toString(), keyAlias);
    }

    public void setDescriptor(ServiceDescriptor descriptor) {
        // The cast throws ClassCastException for any other descriptor type; accepts performs the
        // matching check.
        FtpServiceDescriptor ftpDescriptor = (FtpServiceDescriptor) descriptor;
        this.hostBox.setSelectedItem(ftpDescriptor.getHost());
        this.portSpinner.setIntValue(ftpDescriptor.getPort());
        this.typeBox.setSelectedItem(ftpDescriptor.getType());
        // A null alias keeps whatever the alias box currently shows.
        if (ftpDescriptor.getKeyAlias() != null) {
            this.keyAliasBox.setSelectedItem(ftpDescriptor.getKeyAlias());
        }

    }

    public void reset() {
    }

    public void apply() {
    }

    public boolean isCorrect() {

        try {
            // The host is trimmed first, so "  " gives length 0 and fails; the message key is
            // strings[6].
            ComponentVerifier.isTrue(hostBox.getSelectedItem().toString().trim().length() != 0,
                    hostBox, strings[6]);
            return true;
        } catch (VerificationException e) {
            // The notification title is strings[5]; the body is the exception message, and the
            // failing component receives focus.
            new Notification(context, strings[5], e.getMessage()).show();
            e.getComponent().requestFocus();
            return false;
        }
    }

    public void updateKeyAliasState() {
        Object selectedItem = this.typeBox.getSelectedItem();
        // Example: when aliases exist and a supported type other than strings[4] is selected, the
        // box is enabled; selecting strings[4] disables it again.
        this.keyAliasBox.setEnabled(!strings[4].equals(selectedItem));
    }

    public String toString() {
        return strings[7];
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Private Methods">
    private void initUi() {
        // Listeners are added before setDefaults, so the type listener is already in place when
        // the default type is selected.
        this.layoutComponents();
        this.setLabels();
        this.addListeners();
        this.setDefaults();
    }

    private void setDefaults() {
        this.portSpinner.setIntValue(defaultPort);
        // The box is not editable, so if defaultType is not among its items the selection stays
        // unchanged.
        this.typeBox.setSelectedItem(defaultType);
    }

    private void layoutComponents() {
        this.setLayout(new BorderLayout(0, 0));
        // The fields panel scrolls inside the BorderLayout region named by strings[12]; the
        // buttons panel goes to the region named by strings[13].
        this.add(new JScrollPane(this.createFieldsPanel()), strings[12]);
        this.add(this.createButtonsPanel(), strings[13]);
    }

    private JPanel createFieldsPanel() {
        // The layout constraints are empty, the column constraints are strings[11] and the row
        // constraints are strings[9].
        JPanel panel = new JPanel(new MigLayout("", strings[11], strings[9]));
        // Label and field pairs are added in order; only the host, port and type fields carry
        // extra constraints.
        panel.add(this.hostLabel);
        panel.add(this.hostBox, strings[8]);
        panel.add(this.portLabel);
        panel.add(this.portSpinner, strings[10]);
        panel.add(this.typeLabel);
        panel.add(this.typeBox, strings[10]);
        panel.add(this.keyAliasLabel);
        panel.add(this.keyAliasBox);
        return panel;
    }

    private JPanel createButtonsPanel() {
        // An empty button array, so this panel contributes no buttons of its own.
        return UITools.createButtonsPanel(new JButton[0], 2);
    }

    private void setLabels() {
        // Each label text is a resource key resolved through the panel's event context.
        this.hostLabel.setText((new StringResource(this.context, strings[3])).toString());
        this.portLabel.setText((new StringResource(this.context, strings[2])).toString());
        this.typeLabel.setText((new StringResource(this.context, strings[0])).toString());
        this.keyAliasLabel.setText((new StringResource(this.context, strings[1])).toString());
    }

    private void addListeners() {
        // The listener receives this panel as its target.
        this.typeBox.addActionListener(new ButtonActionListener(this));
    }

    public String[] listInetAddresses() {
        return Registry.getServerParameters().getInetAddresses();
    }

    /**
     * A one-character string has its character XORed with 74; longer strings are returned
     * unchanged.
     */
    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ 74);
        }

        return chars;
    }

    // Undoes the XOR encoding of the string constants with a 5-char rotating key.
    private static String decodeString(char[] s) {
        // The key depends on the position modulo 5: for example, position 7 gives 7 % 5 = 2, which
        // selects key 68.
        int keyPos = 0;

        int keyLen;
        int maxPos;
        // maxPos is reset to the length on each pass, so the loop visits each character once.
        for (maxPos = keyLen = s.length; maxPos > keyPos; ++keyPos) {
            char key;
            switch ((keyPos % 5)) {
                case 0:
                    key = 25;
                    break;
                case 1:
                    key = 16;
                    break;
                case 2:
                    key = 68;
                    break;
                case 3:
                    key = 77;
                    break;
                default:
                    key = 74;
            }

            // Modifies the array passed in, which comes from xorChars.
            s[keyPos] = (char) ((s[keyPos]) ^ key);
            maxPos = keyLen;
        }

        // Interning makes equal decoded strings share a single instance.
        return (new String(s)).intern();
    }
    //</editor-fold>

}
