/*
 * A wizard step that collects a trigger's name, event class, description and two flags: allow
 * error events and enabled. The constructor builds the widgets in field initializers, then lays
 * them out in the inherited body panel, sets the localized label texts and header message, and
 * wires listeners, in that order. loadTrigger copies an existing Trigger into the widgets, and the
 * getters read the current widget state back. isCorrect only requires a non-empty name. The
 * event-class combo lists classes taken from Registry, sorted with ClassComparator, rendered by
 * NamedTriggerPanel and searchable by typing through TriggerKeySelectionManager.
 */
package com.elrorio.inet.mft.management.client.gui.domain.triggers;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.client.gui.common.ClassComparator;
import com.elrorio.inet.mft.management.client.gui.common.WizardStepPanel;
import com.elrorio.inet.mft.workflow.Trigger;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.VerificationException;

import java.util.Arrays;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;

import net.miginfocom.swing.MigLayout;

final class TriggerDetailsStep extends WizardStepPanel {

    /**
     * Resource keys assigned in the static block; toString resolves NAME and getHelpText resolves
     * DESCRIPTION through StringResource against the event context.
     */
    public static final String NAME;
    public static final String DESCRIPTION;

    /**
     * Shared by the name field and the description area so both are sized to the same column
     * count.
     */
    private static final int FIELD_COLUMNS = 30;
    private static final int TEXT_ROWS = 5;
    private static final Icon ICON;

    // ui
    private final JLabel nameLabel = new MarkedLabel();
    private final JTextField nameField = new JTextField(FIELD_COLUMNS);
    private final JLabel eventClassLabel = new JLabel();
    /**
     * Built in a field initializer, which runs after the static block, so STRINGS[13] is already
     * set when createEventClassCombo reads it.
     */
    final JComboBox eventClassCombo = createEventClassCombo();
    private final JLabel iconLabel = new JLabel(ICON);
    private final JLabel descriptionLabel = new JLabel();
    private final JTextArea descriptionArea = new JTextArea(TEXT_ROWS, FIELD_COLUMNS);
    final JCheckBox allowErrorCheckBox = new JCheckBox();
    private final JCheckBox enabledCheckBox = new JCheckBox();

    /**
     * By their uses: index 0 is the notification title, 1 the empty-name message, 2 to 6 label
     * resource keys, 7 to 12 MigLayout constraints, and 13 the Registry key for the event classes.
     */
    private static final String[] STRINGS;

    static {
        // All fourteen slots, indices 0 to 13, are filled before the array is published to
        // STRINGS.
        String[] strings = new String[14];
        NAME = decode(toChars(""));
        DESCRIPTION = decode(toChars(""));
        strings[0] = decode(toChars(""));
        strings[1] = decode(toChars(""));
        strings[2] = decode(toChars(""));
        strings[3] = decode(toChars(""));
        strings[4] = decode(toChars(""));
        strings[5] = decode(toChars(""));
        strings[6] = decode(toChars(""));
        strings[7] = decode(toChars(""));
        strings[8] = decode(toChars(""));
        strings[9] = decode(toChars(""));
        strings[10] = decode(toChars(""));
        strings[11] = decode(toChars(""));
        strings[12] = decode(toChars(""));
        strings[13] = decode(toChars(""));
        STRINGS = strings;
        // Class.getResource resolves the decoded path relative to this class's package unless the
        // path starts with a slash.
        ICON = new ImageIcon(TriggerDetailsStep.class.getResource(decode(toChars(""))), "");
    }

    public TriggerDetailsStep(EventContext eventContext) {
        super(eventContext, new JPanel());
        // Runs after super so that context, body and header from WizardStepPanel are available to
        // the helpers.
        initComponents();
    }

    /**
     * Overrides the defaults that layoutComponents set (both check boxes selected). For a
     * non-editable JComboBox, an event class that is not in its list leaves the current selection
     * unchanged.
     */
    public void loadTrigger(Trigger trigger) {
        nameField.setText(trigger.getName());
        eventClassCombo.setSelectedItem(trigger.getEventClass());
        descriptionArea.setText(trigger.getDescription());
        allowErrorCheckBox.setSelected(trigger.getAllowErrorEvent());
        enabledCheckBox.setSelected(trigger.isEnabled());
    }

    public String getTriggerName() {
        return nameField.getText();
    }

    public Class getEventClass() {
        // The cast holds because the combo model is built only from the Class array in
        // createEventClassCombo.
        return (Class) eventClassCombo.getSelectedItem();
    }

    public String getDescription() {
        return descriptionArea.getText();
    }

    public boolean isAllowErrorEvent() {
        return allowErrorCheckBox.isSelected();
    }

    public boolean isTriggerEnabled() {
        return enabledCheckBox.isSelected();
    }

    public String getHelpText() {
        return new StringResource(context, DESCRIPTION).toString();
    }

    @Override
    public boolean allowsPrevious() {
        // Returning false disables navigating back from this step.
        return false;
    }

    /**
     * ComponentVerifier throws VerificationException when the name field is empty. The catch shows
     * the message to the user, puts the cursor back in the failing field and reports false so the
     * step is not accepted.
     */
    public boolean isCorrect() {
        try {
            ComponentVerifier.notEmpty(nameField, STRINGS[1]);
            return true;
        } catch (VerificationException e) {
            new Notification(context, STRINGS[0], e.getMessage()).show(this);
            // Moves focus to the component named by the exception, which here is the name field.
            e.getComponent().requestFocus();
            return false;
        }
    }

    @Override
    public String toString() {
        return new StringResource(context, NAME).toString();
    }

    private JComboBox createEventClassCombo() {
        // Arrays.sort reorders this array in place before JComboBox is built from it, so the list
        // appears in ClassComparator order.
        Class[] classes = (Class[]) Registry.get(STRINGS[13]);
        Arrays.sort(classes, new ClassComparator());
        JComboBox result = new JComboBox(classes);
        result.setRenderer(new NamedTriggerPanel());
        // Lets typed characters jump to classes by name prefix instead of the default first-letter
        // matching.
        result.setKeySelectionManager(new TriggerKeySelectionManager(result));
        return result;
    }

    private void localizeLabels() {
        nameLabel.setText(new StringResource(context, STRINGS[3]).toString());
        eventClassLabel.setText(new StringResource(context, STRINGS[5]).toString());
        descriptionLabel.setText(new StringResource(context, STRINGS[6]).toString());
        allowErrorCheckBox.setText(new StringResource(context, STRINGS[2]).toString());
        enabledCheckBox.setText(new StringResource(context, STRINGS[4]).toString());
        // The header shows the localized step name (from toString) as its title and the
        // DESCRIPTION text as help.
        header.setMessage(toString(), getHelpText());
    }

    /**
     * Order matters: components are added before their texts are set, and listeners come last so
     * that setup changes fire no item events.
     */
    private void initComponents() {
        layoutComponents();
        localizeLabels();
        bindListeners();
    }

    private void bindListeners() {
        // The help provider is seeded with the current selection because its item listener only
        // reacts to later changes. A JComboBox built from a non-empty array starts with its first,
        // here alphabetically first, class selected.
        EventHelpProvider helpProvider = new EventHelpProvider(this, iconLabel, null);
        helpProvider.setEventClass((Class) eventClassCombo.getSelectedItem());
        // Both listeners hear every selection change; ErrorEventToggleListener gets this step so
        // it can reach its controls.
        eventClassCombo.addItemListener(new ErrorEventToggleListener(this));
        eventClassCombo.addItemListener(helpProvider);
        // Gives the two free-text components the shared clipboard context menu.
        Registry.getClipboardMenuController().bind(nameField);
        Registry.getClipboardMenuController().bind(descriptionArea);
    }

    private void layoutComponents() {
        final JPanel c = body;
        // MigLayout takes layout constraints first and column constraints second.
        c.setLayout(new MigLayout(STRINGS[9], STRINGS[7]));
        c.add(nameLabel);
        c.add(nameField);
        c.add(eventClassLabel);
        c.add(eventClassCombo, STRINGS[12]);
        c.add(iconLabel, STRINGS[11]);
        c.add(descriptionLabel, STRINGS[8]);
        c.add(new JScrollPane(descriptionArea, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED));
        // New triggers default to enabled and to allowing error events; loadTrigger replaces both
        // values when editing an existing trigger.
        enabledCheckBox.setSelected(true);
        c.add(enabledCheckBox, STRINGS[10]);
        allowErrorCheckBox.setSelected(true);
        c.add(allowErrorCheckBox, STRINGS[10]);
    }

    // Strings are stored XOR-encoded.
    private static char[] toChars(String s) {
        // Only for input shorter than two characters is the first char also XORed with 0x33, which
        // decode then XORs with its index-0 key 69, a net XOR of 0x76.
        char[] cs = s.toCharArray();
        if (cs.length < 2) {
            cs[0] ^= 0x33;
        }
        return cs;
    }

    /**
     * XORs each character in place with a key chosen by its index modulo 5 and returns the result
     * interned. Example: index 7 gives 7 % 5 = 2, so key 74.
     */
    private static String decode(char[] cs) {
        for (int i = 0; i < cs.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 69;
                    break;
                case 1:
                    key = 125;
                    break;
                case 2:
                    key = 74;
                    break;
                case 3:
                    key = 68;
                    break;
                default:
                    key = 51;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        // Interning makes equal decoded strings share one instance.
        return new String(cs).intern();
    }

}
