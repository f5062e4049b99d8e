/*
 * A panel that lets the user pick one of several service descriptor editors from a combo box and
 * shows the chosen editor in a card layout below it. Each editor is both a combo item and a card
 * named by its toString, and a CardLayoutController on the combo switches cards as the selection
 * changes. getDescriptor and isCorrect use the selected editor, while reset and apply walk the
 * editors in combo order. setDescriptor finds the first editor that accepts the descriptor, loads
 * it into that editor and selects it. toString returns tag, and getDisplayName returns
 * displayName.
 */
package com.elrorio.inet.mft.management.client.gui.common;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.gui.tools.CardLayoutController;
import com.elrorio.util.gui.tools.Verifiable;

import java.awt.BorderLayout;
import java.awt.CardLayout;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public final class ServiceSelectionPanel
        extends JPanel
        implements ServiceDescriptorEditor, Verifiable {

    /**
     * The outer container holding the selector row and the card panel.
     */
    private final JPanel formPanel = new JPanel();
    /**
     * One card per editor, each added under the name editor.toString().
     */
    private final JPanel cardPanel = new JPanel(new CardLayout());
    private final JLabel label;
    private final JComboBox serviceCombo;
    private final String tag;
    private final String displayName;
    /**
     * Layout arguments: indexes 0 to 2 feed the MigLayout in createSelectorPanel, and 3 and 4 are
     * BorderLayout constraints used in buildLayout.
     */
    private static final String[] layoutStrings = new String[] {
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars(""))};


    public ServiceSelectionPanel(String tag, String displayName, String text, ServiceDescriptorEditor[] editors, boolean enabled) {
        label = new JLabel(text);
        serviceCombo = new JComboBox();
        // When disabled, the user cannot switch editors, but setDescriptor can still change the
        // selection.
        serviceCombo.setEnabled(enabled);
        // Registered before addItems, so selection changes caused by adding items already reach
        // the card panel.
        serviceCombo.addItemListener(new CardLayoutController(cardPanel));
        this.tag = tag;
        this.displayName = displayName;
        addItems(editors);
        buildLayout();
    }


    //
    // ServiceDescriptorEditor methods
    //

    public boolean accepts(ServiceDescriptor descriptor) {
        // True when findSupporting locates any editor that accepts the descriptor.
        return findSupporting(descriptor) != null;
    }

    public ServiceDescriptor getDescriptor() {
        // The cast relies on addItems putting only editors in the combo; with no editors the
        // selection is null and this call throws NullPointerException.
        ServiceDescriptorEditor editor = (ServiceDescriptorEditor)serviceCombo.getSelectedItem();
        return editor.getDescriptor();
    }

    public void setDescriptor(ServiceDescriptor descriptor) {
        // A descriptor that no editor accepts is ignored, leaving the editors and the selection
        // unchanged.
        ServiceDescriptorEditor edit = findSupporting(descriptor);
        if (edit != null) {
            edit.setDescriptor(descriptor);
            // The editor is loaded first and then selected, so its card comes to the front through
            // the item listener already holding the new values.
            serviceCombo.setSelectedItem(edit);
        }
    }

    public void reset() {
        boolean flipped = TabbedContextPanel.suppressFlag;
        // Resets editors in combo order, not only the selected one.
        int count = serviceCombo.getItemCount();
        for (int i = 0; i < count; i++) {
            ServiceDescriptorEditor editor = (ServiceDescriptorEditor)serviceCombo.getItemAt(i);
            editor.reset();
            if (flipped) {
                return;
            }
        }
    }

    public boolean isCorrect() {
        ServiceDescriptorEditor editor = (ServiceDescriptorEditor)serviceCombo.getSelectedItem();
        // Only the selected editor is checked, so unselected editors with invalid input do not
        // block the step.
        return editor.isCorrect();
    }

    public void apply() {
        boolean flipped = TabbedContextPanel.suppressFlag;
        int count = serviceCombo.getItemCount();
        for (int i = 0; i < count; i++) {
            ServiceDescriptorEditor editor = (ServiceDescriptorEditor)serviceCombo.getItemAt(i);
            // Applies editors in combo order, including those that are not selected.
            editor.apply();
            if (flipped) {
                break;
            }
        }
        // After applying, the selection returns to the first editor; the guard avoids the
        // IllegalArgumentException that setSelectedIndex(0) throws on an empty combo.
        if (serviceCombo.getItemCount() > 0) {
            serviceCombo.setSelectedIndex(0);
        }
    }

    public String getDisplayName() {
        return displayName;
    }

    public String toString() {
        return tag;
    }


    //
    // Private helpers
    //

    private void buildLayout() {
        setLayout(new BorderLayout(0, 0));
        formPanel.setLayout(new BorderLayout(0, 0));
        formPanel.add(createSelectorPanel(), layoutStrings[4]);
        formPanel.add(cardPanel, layoutStrings[3]);
        add(formPanel, layoutStrings[3]);
    }

    private JComponent createSelectorPanel() {
        // MigLayout's constructor takes layout, column and row constraints in that order, so index
        // 1 holds the layout constraints, 2 the columns and 0 the rows.
        JPanel panel = new JPanel(
                new MigLayout(
                        layoutStrings[1],
                        layoutStrings[2],
                        layoutStrings[0]
                )
        );
        panel.add(label);
        panel.add(serviceCombo);
        return panel;
    }

    private void addItems(ServiceDescriptorEditor[] editors) {
        boolean flipped = TabbedContextPanel.suppressFlag;
        for (ServiceDescriptorEditor editor : editors) {
            serviceCombo.addItem(editor);
            // Each editor must be a JComponent for this cast. Its toString is the card name, so
            // two editors with equal names share one name in the card layout.
            cardPanel.add((JComponent)editor, editor.toString());
            if (flipped) {
                return;
            }
        }
    }

    private ServiceDescriptorEditor findSupporting(ServiceDescriptor descriptor) {
        boolean flipped = TabbedContextPanel.suppressFlag;
        int count = serviceCombo.getItemCount();
        for (int i = 0; i < count; i++) {
            ServiceDescriptorEditor editor = (ServiceDescriptorEditor)serviceCombo.getItemAt(i);
            // The first match wins, so combo order decides which editor handles a descriptor that
            // several editors accept.
            if (editor.accepts(descriptor)) {
                return editor;
            }
            if (flipped) {
                return null;
            }
        }
        return null;
    }


    //
    // String encryption helpers
    //

    private static char[] xorChars(String value) {
        char[] cs = value.toCharArray();
        if (cs.length < 2) {
            // strings shorter than two chars get an extra XOR on the first char
            cs[0] ^= 31;
        }
        return cs;
    }

    private static String decodeString(char[] value) {
        // Each char is XORed in place with a key chosen by its index mod 5; for example, index 5
        // wraps back to case 0 and uses 0x06. The result is interned.
        for (int i = 0; i < value.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 0x06;
                    break;
                case 1:
                    key = 0x48;
                    break;
                case 2:
                    key = 0x16;
                    break;
                case 3:
                    key = 0x27;
                    break;
                default:
                    key = 0x1F;
                    break;
            }
            value[i] = (char)((int)value[i] ^ key);
        }
        return new String(value).intern();
    }
}
