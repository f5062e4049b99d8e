/*
 * Swing editor panel for an SftpServiceDescriptor, covering host, port, authentication type and
 * key alias. The type box always lists SftpServiceDescriptor.SUPPORTED_TYPES; the alias box is
 * disabled only when no aliases are supplied. initUi only lays out and labels, with no listener
 * and no defaults step, and the port's starting value comes from the spinner constructor. The
 * constructor also updates the shared FourthTransportPanelFactory.instanceCount depending on
 * AbstractEvent.flipped. The three-argument constructor then loads a descriptor, and isCorrect
 * rejects a blank host.
 */
package com.elrorio.inet.mft.management.client.gui.domain.transport.panels;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.client.gui.common.ServiceDescriptorEditor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.SftpServiceDescriptor;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.elements.PortSpinner;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.VerificationException;

import java.awt.BorderLayout;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

final class SftpServicePanel extends ContextPanel implements ServiceDescriptorEditor {
    //<editor-fold defaultstate="collapsed" desc="Global Variables">
    private static final int defaultPort = 22;
    private final JLabel hostLabel;
    private final JComboBox hostBox;
    private final JLabel portLabel;
    private final PortSpinner portSpinner;
    private final JLabel typeLabel;
    private final JComboBox typeBox;
    private final JLabel keyAliasLabel;
    private final JComboBox keyAliasBox;
    /**
     * Twelve entries, used as label keys, layout constraints, a region name, notification texts
     * and the display name.
     */
    private static final String[] strings;
    //</editor-fold>

    static {
        strings = new String[]{decodeString(xorChars("")),
                decodeString(xorChars("")), decodeString(xorChars("")),
                decodeString(xorChars("")), decodeString(xorChars("")),
                decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")),
                decodeString(xorChars("")), decodeString(xorChars("")),
                decodeString(xorChars("")), decodeString(xorChars(""))};
    }

    //<editor-fold defaultstate="collapsed" desc="Public Methods">
    public SftpServicePanel(EventContext context, String[] keyAliases) {
        super(context);

        // The counter is read first; if AbstractEvent.flipped is set when construction ends, the
        // counter is incremented and written back, for example 0 becomes 1. FtpServicePanel
        // toggles that flag whenever it finds the counter non-zero.
        int flipped = FourthTransportPanelFactory.instanceCount;

        this.hostLabel = new MarkedLabel();
        // Editable, seeded with the server addresses from Registry, so any typed host is also
        // accepted.
        this.hostBox = new JComboBox(this.listInetAddresses());
        this.hostBox.setEditable(true);
        this.portLabel = new MarkedLabel();
        // The range is 1 to 65535 with 22 as the starting value.
        this.portSpinner = new PortSpinner(1L, 65535L, 22);
        this.typeLabel = new JLabel();
        // Unlike the alias box, this box is never disabled.
        this.typeBox = new JComboBox(SftpServiceDescriptor.SUPPORTED_TYPES);
        this.keyAliasLabel = new JLabel();
        this.keyAliasBox = new JComboBox(keyAliases);

        // Disabled only when there are no aliases; otherwise it stays enabled for every type.
        if (keyAliases.length == 0) {
            this.keyAliasBox.setEnabled(false);
        }

        // Must follow the creation of every field, because layout adds them all.
        this.initUi();

        if (AbstractEvent.flipped) {
            ++flipped;
            FourthTransportPanelFactory.instanceCount = flipped;
        }

    }

    public SftpServicePanel(EventContext context, String[] keyAliases, SftpServiceDescriptor descriptor) {
        this(context, keyAliases);
        this.setDescriptor(descriptor);
    }

    public boolean accepts(ServiceDescriptor descriptor) {
        return descriptor instanceof SftpServiceDescriptor;
    }

    public ServiceDescriptor getDescriptor() {
        // No selection, as with an empty alias list, yields "" instead of a null dereference.
        String keyAlias = this.keyAliasBox.getSelectedItem() != null ? this.keyAliasBox.getSelectedItem().toString() : "";
        return new SftpServiceDescriptor(this.hostBox.getSelectedItem().toString(), this.portSpinner.getIntValue(), this.typeBox.getSelectedItem().toString(), keyAlias);
    }

    public void setDescriptor(ServiceDescriptor descriptor) {
        // The cast throws ClassCastException for any other descriptor type; accepts performs the
        // matching check.
        SftpServiceDescriptor sftpDescriptor = (SftpServiceDescriptor) descriptor;
        this.hostBox.setSelectedItem(sftpDescriptor.getHost());
        this.portSpinner.setIntValue(sftpDescriptor.getPort());
        this.typeBox.setSelectedItem(sftpDescriptor.getAuthenticationType());
        String keyAlias = sftpDescriptor.getKeyAlias();
        // Only an alias that StringTools.isValidString accepts is selected; otherwise the box
        // keeps its current item.
        if (StringTools.isValidString(keyAlias)) {
            this.keyAliasBox.setSelectedItem(keyAlias);
        }

    }

    public void reset() {
    }

    public void apply() {
    }

    public boolean isCorrect() {

        try {
            // Trimming means a whitespace-only host fails; the message key is strings[9] and the
            // notification title is strings[10].
            ComponentVerifier.isTrue(hostBox.getSelectedItem().toString().trim().length() != 0,
                    hostBox, strings[9]);
            return true;
        } catch (VerificationException e) {
            new Notification(context, strings[10], e.getMessage()).show();
            e.getComponent().requestFocus();
            return false;
        }
    }

    public String toString() {
        return strings[11];
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Private Methods">
    private void setLabels() {
        // Each key is resolved through the panel's event context.
        this.hostLabel.setText((new StringResource(this.context, strings[0])).toString());
        this.portLabel.setText((new StringResource(this.context, strings[1])).toString());
        this.typeLabel.setText((new StringResource(this.context, strings[3])).toString());
        this.keyAliasLabel.setText((new StringResource(this.context, strings[2])).toString());
    }

    private void initUi() {
        // There is no listener and no defaults step here, unlike the FTP panel.
        this.layoutComponents();
        this.setLabels();
    }

    private void layoutComponents() {
        this.setLayout(new BorderLayout());
        // Only the scrolling fields panel is added, in the region named by strings[8]; there is no
        // button panel.
        this.add(new JScrollPane(this.createFieldsPanel()), strings[8]);
    }

    private JPanel createFieldsPanel() {
        // The layout constraints are empty, the column constraints are strings[7] and the row
        // constraints are strings[6].
        JPanel panel = new JPanel(new MigLayout("", strings[7], strings[6]));
        panel.add(this.hostLabel);
        panel.add(this.hostBox, strings[4]);
        panel.add(this.portLabel);
        panel.add(this.portSpinner, strings[5]);
        panel.add(this.typeLabel);
        panel.add(this.typeBox, strings[5]);
        panel.add(this.keyAliasLabel);
        panel.add(this.keyAliasBox);
        return panel;
    }

    /**
     * Queries Registry on every call, including once during construction.
     */
    public String[] listInetAddresses() {
        return Registry.getServerParameters().getInetAddresses();
    }

    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        // A one-character string has its character XORed with 1; longer strings pass through
        // unchanged.
        if (chars.length < 2) {
            chars[0] ^= 1;
        }

        return chars;
    }

    // Undoes the XOR encoding of the string constants with a 5-char rotating key.
    private static String decodeString(char[] s) {
        // The key depends on the position modulo 5: for example, position 3 selects key 127.
        int keyPos = 0;

        int keyLen;
        int maxPos;
        for (maxPos = keyLen = s.length; maxPos > keyPos; ++keyPos) {
            char key;
            switch ((keyPos % 5)) {
                case 0:
                    key = 18;
                    break;
                case 1:
                    key = 24;
                    break;
                case 2:
                    key = 16;
                    break;
                case 3:
                    key = 127;
                    break;
                default:
                    key = 1;
            }

            s[keyPos] ^= key;
            maxPos = keyLen;
        }

        // Interning makes equal decoded strings share a single instance.
        return (new String(s)).intern();
    }
    //</editor-fold>

}
