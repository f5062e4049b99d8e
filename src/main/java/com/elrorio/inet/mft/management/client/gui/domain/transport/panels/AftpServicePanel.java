/*
 * Swing form for editing one AFTP service descriptor: an editable host combo seeded from the
 * server's addresses, a port spinner, a key alias combo and a protection checkbox. Construction
 * first creates every widget, then lays them out, sets their captions and puts in the default
 * port; the three-argument constructor then loads a descriptor over those defaults. getDescriptor
 * builds a new descriptor from the current widget state, and setDescriptor pushes a descriptor's
 * values back into the widgets. isCorrect checks that the host is not blank before the values are
 * used, and on failure notifies the user and focuses the bad field.
 */
package com.elrorio.inet.mft.management.client.gui.domain.transport.panels;

import com.elrorio.inet.mft.AftpServiceDescriptor;
import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.client.gui.common.ServiceDescriptorEditor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Resources;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.elements.PortSpinner;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.net.TransportAddress;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

public class AftpServicePanel extends ContextPanel implements ServiceDescriptorEditor {

    /**
     * Resource bundle looked up by a table entry; applyLabels reads the captions for the three
     * labels and the checkbox from it.
     */
    private final Resources resources = new Resources(strings[9]);

    private final JLabel hostLabel;
    private final JComboBox hostCombo;
    private final JLabel portLabel;
    private final PortSpinner portSpinner;
    private final JLabel keyAliasLabel;
    private final JComboBox keyAliasCombo;
    private final JCheckBox protectionCheck;
    /**
     * Port shown on a new panel; setDescriptor replaces it when the three-argument constructor is
     * used.
     */
    private static final int DEFAULT_PORT = 3000;

    public AftpServicePanel(EventContext context, String[] keyAliases) {
        super(context);
        hostLabel = new MarkedLabel();
        // Host choices come from the server's addresses, but the combo is editable, so a host that
        // is not in the list can also be typed.
        hostCombo = new JComboBox(getServerInetAddresses());
        hostCombo.setEditable(true);
        portLabel = new MarkedLabel();
        // The range 1 to 65535 covers every valid TCP port and excludes zero.
        portSpinner = new PortSpinner(1, 65535);
        keyAliasLabel = new JLabel();
        keyAliasCombo = new JComboBox(keyAliases);
        protectionCheck = new JCheckBox();
        // Layout, captions and the default port are applied only after every field is assigned,
        // since those steps read the fields.
        initComponents();
    }

    public AftpServicePanel(EventContext context, String[] keyAliases, AftpServiceDescriptor descriptor) {
        this(context, keyAliases);
        // Runs after the defaults are set, so the descriptor's host, port, alias and protection
        // flag override them.
        setDescriptor(descriptor);
    }

    public String getHost3() {
        return hostCombo.getSelectedItem().toString();
    }

    public void setHost(String host) {
        hostCombo.setSelectedItem(host);
    }

    public int getPort2() {
        return portSpinner.getIntValue();
    }

    public void setPort(int port) {
        portSpinner.setIntValue(port);
    }

    /**
     * Lets a caller choose this editor before calling setDescriptor, which casts without checking.
     */
    public boolean accepts(ServiceDescriptor descriptor) {
        return descriptor instanceof AftpServiceDescriptor;
    }

    public ServiceDescriptor getDescriptor() {
        // With no alias selected, for example when keyAliases was empty, an empty alias is stored
        // instead of null.
        String keyAlias = keyAliasCombo.getSelectedItem() != null ? keyAliasCombo.getSelectedItem().toString() : "";
        return new AftpServiceDescriptor(
                new TransportAddress(getHost3(), getPort2()), keyAlias, protectionCheck.isSelected());
    }

    public void setDescriptor(ServiceDescriptor descriptor) {
        // Any other descriptor type makes this cast throw ClassCastException; accepts tells
        // callers which types fit.
        AftpServiceDescriptor aftpDescriptor = (AftpServiceDescriptor)descriptor;
        setHost(aftpDescriptor.getAddress().getHost());
        setPort(aftpDescriptor.getAddress().getPort());
        // The alias combo is not editable, so an alias absent from its list leaves the previous
        // selection in place.
        keyAliasCombo.setSelectedItem(aftpDescriptor.getKeyAlias());
        protectionCheck.setSelected(aftpDescriptor.isProtectionRequired());
    }

    public void reset() {
    }

    public void apply() {
        // Only the protection checkbox is cleared; host, port and alias keep their values.
        protectionCheck.setSelected(false);
    }

    public boolean isCorrect() {
        try {
            // trim makes a host of only spaces count as empty, so it fails just like a blank one.
            ComponentVerifier.isTrue(hostCombo.getSelectedItem().toString().trim().length() != 0, hostCombo,
                    strings[7]);
            return true;
        } catch (VerificationException e) {
            // The failed check's message goes into a notification, and focus moves to the
            // component carried by the exception so the user lands on that field.
            new Notification(context, strings[8], e.getMessage()).show();
            e.getComponent().requestFocus();
            return false;
        }
    }

    @Override
    public String toString() {
        return strings[0];
    }

    private void initComponents() {
        layoutPanel();
        applyLabels();
        setDefaultPort();
    }

    private void setDefaultPort() {
        portSpinner.setIntValue(DEFAULT_PORT);
    }

    private void layoutPanel() {
        setLayout(new BorderLayout(0, 0));
        // Fields sit in a scroll pane so they stay reachable when the panel is smaller than its
        // content; the button bar goes in under a separate constraint.
        add(new JScrollPane(createFieldsPanel()), strings[1]);
        add(createActionPanel(), strings[2]);
    }

    private JPanel createFieldsPanel() {
        // Column and row constraints come from the text table; components are added as label and
        // field pairs so each label sits beside its field.
        JPanel panel = new JPanel(new MigLayout("", strings[4], strings[3]));
        panel.add(hostLabel);
        panel.add(hostCombo, strings[6]);
        panel.add(portLabel);
        panel.add(portSpinner, strings[5]);
        panel.add(keyAliasLabel);
        panel.add(keyAliasCombo, strings[5]);
        // The checkbox carries its own caption, so it has no separate label.
        panel.add(protectionCheck, strings[6]);

        return panel;
    }

    private JPanel createActionPanel() {
        // The empty array gives a button bar with no buttons.
        return UITools.createButtonsPanel(new JButton[0], 2);
    }

    private void applyLabels() {
        hostLabel.setText(resources.getString(strings[11]));
        portLabel.setText(resources.getString(strings[12]));
        keyAliasLabel.setText(resources.getString(strings[13]));
        protectionCheck.setText(resources.getString(strings[10]));
    }

    public String[] getServerInetAddresses() {
        // Read once per panel at construction, so addresses added to the server later appear only
        // in panels built afterwards.
        return Registry.getServerParameters().getInetAddresses();
    }
    /**
     * Text constants used by index throughout the class, built once at class load by passing each
     * entry through toXorChars and then xorDecode.
     */
    private static final String[] strings = {
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))
    };

    private static char[] toXorChars(String s){
        char[] chars = s.toCharArray();
        // Only strings shorter than two chars get their first char XORed with 0x23 before
        // xorDecode runs.
        if(chars.length < 2){
            chars[0] ^= 0x23;
        }
        return chars;
    }

    private static String xorDecode(char[] toChar){
        final int key[] = {0x5b, 0x4c, 0x0f, 0x5b, 0x23};
        // Each char is XORed with the key entry at its index modulo 5, so position 7 uses key[2] =
        // 0x0f and position 5 wraps back to key[0].
        for (int i = 0, n=toChar.length; i < n; i++) {
            final char cToChar = toChar[i];
            toChar[i] = (char)(cToChar ^ key[i % key.length]);
        }
        // Interning makes equal results share one String instance.
        return new String(toChar).intern();
    }
}
