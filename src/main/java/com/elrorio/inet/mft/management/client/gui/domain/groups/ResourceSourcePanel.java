/*
 * Collects a new group's name, virtual path and backing source as a wizard step. The source is
 * either a local directory, typed or browsed into a text field, or a remote resource picked from
 * the descriptors given to the constructor. Two radio buttons choose the source, and
 * updateEnabledState, reached through RadioButtonActionListener, enables the chosen side's
 * controls and disables the other side. isCorrect reports the first failing field, and getGroup
 * wraps one descriptor from createDescriptor into a Group.
 */
package com.elrorio.inet.mft.management.client.gui.domain.groups;

import com.elrorio.inet.mft.PgpFileKeyProvider;
import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.client.gui.common.BrowseFileAction;
import com.elrorio.inet.mft.management.client.gui.common.WizardStepPanel;
import com.elrorio.inet.mft.resources.VirtualRemoteFileDescriptor;
import com.elrorio.inet.vfs.AccessPermissions;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.PathTools;
import com.elrorio.inet.vfs.PgpEncryption;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.resources.ResourceDescriptor;

import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

final class ResourceSourcePanel
extends WizardStepPanel {
    private final JLabel headerLabel = new MarkedLabel();
    private final JTextField nameField = new JTextField(20);
    private final JLabel pathLabel = new MarkedLabel();
    private final JTextField pathField = new JTextField(20);
    private final JRadioButton localRadio;
    private final JTextField localPathField;
    private final JButton browseButton;
    private final JRadioButton remoteRadio;
    private final JComboBox remoteCombo;
    /**
     * Initial text of the virtual path field.
     */
    private static final String defaultPath = ResourceSourcePanel.xorToString(ResourceSourcePanel.xorChars(""));
    private static final String[] strings = new String[]{ResourceSourcePanel.xorToString(ResourceSourcePanel.xorChars("")), ResourceSourcePanel.xorToString(ResourceSourcePanel.xorChars("")), ResourceSourcePanel.xorToString(ResourceSourcePanel.xorChars("")), ResourceSourcePanel.xorToString(ResourceSourcePanel.xorChars("")), ResourceSourcePanel.xorToString(ResourceSourcePanel.xorChars("")), ResourceSourcePanel.xorToString(ResourceSourcePanel.xorChars("")), ResourceSourcePanel.xorToString(ResourceSourcePanel.xorChars("")), ResourceSourcePanel.xorToString(ResourceSourcePanel.xorChars("")), ResourceSourcePanel.xorToString(ResourceSourcePanel.xorChars("")), ResourceSourcePanel.xorToString(ResourceSourcePanel.xorChars("")), ResourceSourcePanel.xorToString(ResourceSourcePanel.xorChars("")), ResourceSourcePanel.xorToString(ResourceSourcePanel.xorChars("")), ResourceSourcePanel.xorToString(ResourceSourcePanel.xorChars("")), ResourceSourcePanel.xorToString(ResourceSourcePanel.xorChars("")), ResourceSourcePanel.xorToString(ResourceSourcePanel.xorChars("")), ResourceSourcePanel.xorToString(ResourceSourcePanel.xorChars("")), ResourceSourcePanel.xorToString(ResourceSourcePanel.xorChars("")), ResourceSourcePanel.xorToString(ResourceSourcePanel.xorChars("")), ResourceSourcePanel.xorToString(ResourceSourcePanel.xorChars(""))};

    public ResourceSourcePanel(EventContext context, ResourceDescriptor[] descriptors) {
        super(context, new JPanel());
        this.pathField.setText(defaultPath);
        this.localRadio = new JRadioButton();
        this.localPathField = new JTextField(20);
        JFileChooser fc = this.createFileChooser();
        // The browse action takes its label from strings[1] and its mnemonic from the first
        // character of the resolved strings[0], and is given the chooser and localPathField.
        this.browseButton = new JButton(new BrowseFileAction(new StringResource(this.context, strings[1]).toString(), new StringResource(this.context, strings[0]).toString().charAt(0), fc, this.localPathField));
        this.remoteRadio = new JRadioButton();
        // With no descriptors, the remote radio and combo start disabled, so only the local source
        // can be chosen.
        this.remoteRadio.setEnabled(descriptors.length > 0);
        this.remoteCombo = new JComboBox<Object>(descriptors);
        this.remoteCombo.setEnabled(descriptors.length > 0);
        this.initComponents();
    }

    public String getTitle() {
        return new StringResource(this.context, strings[3]).toString();
    }

    public Group getGroup() {
        return new Group(this.nameField.getText(), new VirtualFileDescriptor[]{this.createDescriptor()});
    }

    public boolean isCorrect() {
        try {
            ComponentVerifier.notEmpty(this.nameField, strings[6]);
            ComponentVerifier.notEmpty(this.pathField, strings[5]);
            try {
                // Resolving the text against an empty base path serves as a syntax check. Any
                // exception it throws becomes a VerificationException on pathField, with the same
                // message key as an empty path.
                PathTools.resolvePath(PathTools.emptyPath(), this.pathField.getText());
            }
            catch (Exception e) {
                throw new VerificationException(this.pathField, strings[5]);
            }
            if (this.localRadio.isSelected()) {
                ComponentVerifier.notEmpty(this.localPathField, strings[4]);
            }
            return true;
        }
        catch (VerificationException e) {
            // On the first failing check, its message is shown, focus moves to the offending field
            // and false is returned; later checks are skipped.
            new Notification(this.context, strings[7], e.getMessage()).show();
            e.getComponent().requestFocus();
            return false;
        }
    }

    @Override
    public String toString() {
        return new StringResource(this.context, strings[2]).toString();
    }

    private JFileChooser createFileChooser() {
        JFileChooser fc = new JFileChooser();
        fc.setDialogTitle(new StringResource(this.context, strings[8]).toString());
        // Mode 1 is JFileChooser.DIRECTORIES_ONLY, so only directories can be picked.
        fc.setFileSelectionMode(1);
        return fc;
    }

    private void createRadioGroup() {
        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(this.localRadio);
        buttonGroup.add(this.remoteRadio);
        // Local is the default source; initListeners relies on this selection already being made.
        this.localRadio.setSelected(true);
    }

    private ActionListener createListener() {
        return new RadioButtonActionListener(this);
    }

    /**
     * Sets the three source controls from the selected state of the radio passed in. With local
     * selected, localPathField and browseButton are enabled and remoteCombo is disabled; with
     * remote selected, the reverse holds. A radio that is neither button changes nothing.
     */
    final void updateEnabledState(JRadioButton defaultValueRadio) {
        boolean defaultValueEnabled = defaultValueRadio.isSelected();
        if (defaultValueRadio == this.localRadio) {
            this.localPathField.setEnabled(defaultValueEnabled);
            this.browseButton.setEnabled(defaultValueEnabled);
            this.remoteCombo.setEnabled(!defaultValueEnabled);
            if (!GroupMembersDialog.breakAfterFirst) return;
        }
        if (defaultValueRadio != this.remoteRadio) return;
        {
            this.localPathField.setEnabled(!defaultValueEnabled);
            this.browseButton.setEnabled(!defaultValueEnabled);
            this.remoteCombo.setEnabled(defaultValueEnabled);
        }
    }

    private void applyTexts() {
        this.headerLabel.setText(new StringResource(this.context, strings[16]).toString());
        this.pathLabel.setText(new StringResource(this.context, strings[15]).toString());
        this.localRadio.setText(new StringResource(this.context, strings[17]).toString());
        this.remoteRadio.setText(new StringResource(this.context, strings[18]).toString());
        this.header.setMessage(this.toString(), this.getTitle());
    }

    private void initComponents() {
        // Order matters: layout adds the components, the radio group selects local, then listeners
        // are attached and updateEnabledState runs against that selection, and texts are applied
        // last.
        this.layoutComponents();
        this.createRadioGroup();
        this.initListeners();
        this.applyTexts();
    }

    private void initListeners() {
        ActionListener listener = this.createListener();
        this.localRadio.addActionListener(listener);
        this.remoteRadio.addActionListener(listener);
        Registry.getClipboardMenuController().bind(this.nameField);
        Registry.getClipboardMenuController().bind(this.pathField);
        Registry.getClipboardMenuController().bind(this.localPathField);
        // Applies the enabled state for the default local selection, since setSelected does not
        // fire an action event to the listener.
        this.updateEnabledState(this.localRadio);
    }

    private void layoutComponents() {
        // Column and row constraints come from strings[9] and strings[10]. Each label is followed
        // by its field with a component constraint, and the browse button and remote combo share
        // strings[14].
        this.body.setLayout(new MigLayout("", strings[9], strings[10]));
        this.body.add(this.headerLabel);
        this.body.add(this.nameField, strings[11]);
        this.body.add(this.pathLabel);
        this.body.add(this.pathField, strings[13]);
        this.body.add(this.localRadio);
        this.body.add(this.localPathField, strings[12]);
        this.body.add(this.browseButton, strings[14]);
        this.body.add(this.remoteRadio);
        this.body.add(this.remoteCombo, strings[14]);
    }

    private VirtualFileDescriptor createDescriptor() {
        if (this.localRadio.isSelected()) {
            // Local source: the virtual path and the local directory go into a
            // VirtualLocalFileDescriptor with fresh default AccessPermissions and a PgpEncryption
            // built on a new PgpFileKeyProvider.
            return new VirtualLocalFileDescriptor(this.pathField.getText(), new AccessPermissions(), this.localPathField.getText(), true, new PgpEncryption(new PgpFileKeyProvider(), false));
        }
        // Remote source: the selected descriptor supplies only its name, while the path comes from
        // pathField.
        ResourceDescriptor resource = (ResourceDescriptor)this.remoteCombo.getSelectedItem();
        VirtualRemoteFileDescriptor ret = new VirtualRemoteFileDescriptor();
        ret.setName(resource.getName());
        ret.setPath(this.pathField.getText());
        ret.setAccessPermissions(new AccessPermissions());
        return ret;
    }

    // Decodes an obfuscated string constant.
    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            int n = 0;
            chars[n] = (char)(chars[n] ^ 89);
        }
        return chars;
    }

    private static String xorToString(char[] chars) {
        for (int i = 0; i < chars.length; ++i) {
            int n = i;
            // Each character is XORed with one of five values chosen by its index modulo 5; for
            // example, index 1 uses 104. The result is interned, so equal texts share one String.
            chars[n] = (char)(chars[n] ^ (i % 5 != 0 ? (i % 5 != 1 ? (i % 5 != 2 ? (i % 5 != 3 ? 89 : 41) : 43) : 104) : 52));
        }
        return new String(chars).intern();
    }
}
