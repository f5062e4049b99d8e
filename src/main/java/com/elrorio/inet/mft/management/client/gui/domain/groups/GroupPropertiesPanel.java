/*
 * Shows an existing group as a wizard step, with its name locked in a non-editable field and its
 * resources held in a FileSelectionPanel whose view is a FileDescriptorPanel. The constructor
 * first loads the tree for the domain and users, then builds the layout and labels, then fills in
 * the group. getGroup rebuilds a Group from the current field text and the tree's resources.
 */
package com.elrorio.inet.mft.management.client.gui.domain.groups;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.subsystems.gui.vfs.FileDescriptorPanel;
import com.elrorio.inet.mft.subsystems.gui.vfs.FileSelectionPanel;
import com.elrorio.inet.mft.management.client.gui.common.WizardStepPanel;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

final class GroupPropertiesPanel extends WizardStepPanel
{
    private final JLabel nameLabel = new JLabel();
    private final JTextField nameField = new JTextField();
    private final FileDescriptorPanel resourcePanel = new FileDescriptorPanel();
    /**
     * Initialised from resourcePanel, so resourcePanel must stay declared above it, because Java
     * runs field initialisers in declaration order.
     */
    private final FileSelectionPanel resourceTree = FileSelectionPanel.create(Registry.getFrame(), this.resourcePanel);
    private static final String[] strings = new String[]{GroupPropertiesPanel.xorToString(GroupPropertiesPanel.xorChars("")), GroupPropertiesPanel.xorToString(GroupPropertiesPanel.xorChars("")), GroupPropertiesPanel.xorToString(GroupPropertiesPanel.xorChars("")), GroupPropertiesPanel.xorToString(GroupPropertiesPanel.xorChars("")), GroupPropertiesPanel.xorToString(GroupPropertiesPanel.xorChars("")), GroupPropertiesPanel.xorToString(GroupPropertiesPanel.xorChars("")), GroupPropertiesPanel.xorToString(GroupPropertiesPanel.xorChars("")), GroupPropertiesPanel.xorToString(GroupPropertiesPanel.xorChars(""))};

    public GroupPropertiesPanel(EventContext context, String domainName, Group group, String[] users) {
        super(context, new JPanel());
        // Loaded with an empty descriptor array; the group's own resources are applied later by
        // populate, after the components exist.
        this.resourceTree.load(domainName, new VirtualFileDescriptor[0], users);
        this.initComponents();
        this.populate(group);
    }

    public String getTitle() {
        return new StringResource(this.context, strings[7]).toString();
    }

    public Group getGroup() {
        // Builds a new Group on each call; users cannot type into the name field, so the name is
        // whatever populate set.
        return new Group(this.nameField.getText(), this.resourceTree.getResources());
    }

    /**
     * Reports the step as valid in every case.
     */
    public boolean isCorrect() {
        return true;
    }

    @Override
    public String toString() {
        return new StringResource(this.context, strings[6]).toString();
    }

    private void initLabels() {
        this.nameLabel.setText(new StringResource(this.context, strings[0]).toString());
        this.header.setMessage(this.toString(), this.getTitle());
    }

    private void initComponents() {
        this.layoutComponents();
        this.lockNameField();
        this.bindClipboard();
        this.initLabels();
    }

    private void bindClipboard() {
        Registry.getClipboardMenuController().bind(this.nameField);
    }

    private void lockNameField() {
        this.nameField.setEditable(false);
    }

    private void layoutComponents() {
        this.body.setLayout(new BorderLayout(0, 0));
        // MigLayout's second and third arguments are the column and row constraints. The name row
        // goes into the body's BorderLayout under strings[1], and the resource component under
        // strings[4].
        JPanel p = new JPanel(new MigLayout("", strings[3], strings[5]));
        p.add(this.nameLabel);
        p.add(this.nameField, strings[2]);
        this.body.add(p, strings[1]);
        this.body.add(this.resourcePanel.getComponent(), strings[4]);
    }

    private void populate(Group group) {
        this.nameField.setText(group.getName());
        this.resourceTree.setResources(group.getResources());
    }

    // Decodes an obfuscated string constant.
    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            int n = 0;
            chars[n] = (char)(chars[n] ^ 93);
        }
        return chars;
    }

    private static String xorToString(char[] chars) {
        for (int i = 0; i < chars.length; ++i) {
            int n = i;
            // Same cycling XOR over five fixed values keyed by index modulo 5; for example, index
            // 0 uses 74.
            chars[n] = (char)(chars[n] ^ (i % 5 != 0 ? (i % 5 != 1 ? (i % 5 != 2 ? (i % 5 != 3 ? 93 : 41) : 16) : 61) : 74));
        }
        return new String(chars).intern();
    }
}
