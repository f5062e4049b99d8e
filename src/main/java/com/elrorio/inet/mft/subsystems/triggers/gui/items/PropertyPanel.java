/*
 * Serves as the base for the property editors: it holds the descriptor, a localized resource
 * bundle, the container panel and a help icon label. Subclasses build their own fields, call init
 * from their constructors and supply getValue, setValue and reset. The base init shows the help
 * icon only when the action gives a description, and a click on it opens an
 * ActionPropertyHelpDialog. That dialog calls back onClose on this panel, which hides it. validate
 * and getLabel build on the subclass's getValue and on the descriptor's label fields.
 */
package com.elrorio.inet.mft.subsystems.triggers.gui.items;

import com.elrorio.inet.mft.workflow.Action;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.StringTools;
import com.elrorio.util.reflection.PropertyDescriptor;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public abstract class PropertyPanel implements HelpDialog.Listener {

    /**
     * Loaded once per class from a classpath resource. All panels share this Icon, each inside its
     * own JLabel.
     */
    private static final Icon HELP_ICON = new ImageIcon(
            PropertyPanel.class.getResource(decodeXor(toXorChars(""))),
            ""
    );

    protected final PropertyDescriptor descriptor;
    protected final HelpProvider       helpProvider;
    protected final Resources          resources;
    protected final JPanel             panel;
    protected final JLabel             helpLabel;

    public static boolean enabled;

    private static final String[] decodedStrings = new String[] {
            decodeXor(toXorChars("")),
            decodeXor(toXorChars(""))
    };

    /**
     * Only the shared objects are created here; panel stays empty until the subclass's init adds
     * its components.
     */
    protected PropertyPanel(PropertyDescriptor descriptor, Action action) {
        Assert.notNull(descriptor);
        this.descriptor = descriptor;

        // Description and example are fetched from the action once, at construction, keyed by the
        // property name.
        helpProvider = new HelpProvider(action, descriptor);
        // Every panel builds its own Resources from the same bundle name, entry 1 of the table.
        resources = new Resources(decodedStrings[1]);

        panel = new JPanel();
        helpLabel = new JLabel(HELP_ICON);
    }

    public JComponent asComponent() {
        return panel;
    }

    public boolean isAdvanced() {
        return descriptor.advanced;
    }

    public abstract String getValue();

    public abstract void setValue(String value);

    public abstract void reset(String serverHome);

    public String getName() {
        return descriptor.propertyName;
    }

    public boolean validate() {
        // Optional properties always pass. Required ones pass only when getValue returns at least
        // one character, so a required, empty field fails.
        return !descriptor.required || getValue().length() > 0;
    }

    public void onClose(HelpDialog dialog) {
        dialog.hide();
    }

    protected void init() {
        // Without a description from the action there is no help to show, so the icon is hidden,
        // although the listener is still attached.
        helpLabel.setVisible(helpProvider.getDescription() != null);
        helpLabel.addMouseListener(
                new MouseAdapter() {
                    public void mouseClicked(MouseEvent e) {
                        showHelpDialog();
                    }
                }
        );
    }

    protected void showHelpDialog() {
        // A new dialog per click, with this panel as its listener so that onClose can hide it.
        new ActionPropertyHelpDialog(panel).showHelp(helpProvider, this);
    }

    protected String getLabel() {
        // When StringTools.isValidString accepts postLabel, label and postLabel are combined
        // through the resource pattern at entry 0; otherwise the bare label is used.
        return StringTools.isValidString(descriptor.postLabel)
               ? resources.getString(decodedStrings[0], descriptor.label, descriptor.postLabel)
               : descriptor.label;
    }

    /**
     * Snapshot of the help texts for one property. The constructor is private, so only
     * PropertyPanel creates instances, and the signature shown is the descriptor's label.
     */
    public static class HelpProvider implements ActionPropertyHelpDialog.HelpProvider {

        private final String signature;
        private final String description;
        private final String example;

        private HelpProvider(Action action, PropertyDescriptor descriptor) {
            this.signature = descriptor.label;
            this.description = action.getPropertyDescription(descriptor.propertyName);
            this.example = action.getPropertyExample(descriptor.propertyName);
        }

        public String getSignature() {
            return signature;
        }

        public String getDescription() {
            return description;
        }

        public String getExample() {
            return example;
        }
    }

    private static char[] toXorChars(String input) {
        final char[] chars = input.toCharArray();
        // Inputs shorter than two characters get their first character XORed with 0x03, the same
        // as defaultKey, before decoding.
        if (chars.length < 2) chars[0] ^= 0x03;
        return chars;
    }

    // XOR-decodes the characters with a repeating five-key cycle
    private static String decodeXor(char[] encoded) {
        final StringBuilder builder = new StringBuilder();
        for (int i = 0, len = encoded.length; i < len; i++) {
            final char c = encoded[i];
            final char defaultKey = (char) 0x03;
            // Position modulo 5 selects the key. For example, index 6 gives 6 % 5 = 1 and uses
            // 0x0a.
            switch (i % 5) {
                case 0:
                    builder.append((char) (c ^ 0x25));
                    break;
                case 1:
                    builder.append((char) (c ^ 0x0a));
                    break;
                case 2:
                    builder.append((char) (c ^ 0x10));
                    break;
                case 3:
                    builder.append((char) (c ^ 0x04));
                    break;
                default:
                    builder.append((char) (c ^ defaultKey));
                    break;
            }
        }
        // Interning makes equal results share one String instance.
        return builder.toString().intern();
    }
}
