/*
 * Edits a custom authentication service for one domain: a class-name field, plus an optional
 * account template picked from a combo that a checkbox gates. setDescriptor loads the fields, and
 * getDescriptor builds a fresh descriptor from whatever the fields hold now. The template list
 * comes later through AccountTemplatesEvent. Each time it arrives, onAccountTemplates swaps the
 * combo model and reselects the template of the descriptor last loaded. The panel listens from
 * construction until reset() unbinds it.
 */
package com.elrorio.inet.mft.management.client.gui.domain.authentication.panels;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.client.gui.common.ServiceDescriptorEditor;
import com.elrorio.inet.mft.management.client.gui.events.AccountTemplateListener;
import com.elrorio.inet.mft.management.client.gui.events.AccountTemplatesEvent;
import com.elrorio.inet.mft.management.descriptors.CustomAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.VerificationException;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class CustomAuthenticationPanel extends ContextPanel implements ServiceDescriptorEditor, AccountTemplateListener {

    /**
     * Domain name used to filter AccountTemplatesEvent; events for other domains are ignored.
     */
    private final String name;
    private final JLabel label;
    private final JTextField classNameField;
    private final JCheckBox enableCheckBox;
    private final JComboBox accountTemplateCombo;
    private final JButton actionButton;

    /**
     * Descriptor last passed to setDescriptor, or null if none was. It is kept so its template can
     * be selected again once onAccountTemplates replaces the combo contents.
     */
    private CustomAuthenticationServiceDescriptor descriptor;

    private static final String[] encodedStrings;

    /**
     * Creates every component before initComponents so that the layout code can add them. It binds
     * to AccountTemplatesEvent only at the end, so an event never reaches a half-built panel.
     */
    public CustomAuthenticationPanel(EventContext context, String name) {
        super(context);
        Assert.notNull(name);
        this.name = name;
        label = new MarkedLabel();
        classNameField = new JTextField();
        enableCheckBox = new JCheckBox();
        accountTemplateCombo = new JComboBox();
        // The browse action gets this panel as well as the context.
        actionButton = new JButton(new AccountTemplateBrowseAction(this.context, this));
        initComponents();
        this.context.bind(AccountTemplatesEvent.class, this);
    }

    /**
     * Builds the panel, then loads the descriptor. The template stays unselected until a template
     * list has arrived, because the combo starts empty.
     */
    public CustomAuthenticationPanel(EventContext context, String name,
                                     CustomAuthenticationServiceDescriptor descriptor) {
        this(context, name);
        setDescriptor(descriptor);
    }

    /**
     * Only CustomAuthenticationServiceDescriptor is accepted; setDescriptor's cast fails on any
     * other type.
     */
    public boolean accepts(ServiceDescriptor descriptor) {
        return descriptor instanceof CustomAuthenticationServiceDescriptor;
    }

    /**
     * The template name is the selected item's toString and is used only when the checkbox is
     * ticked and an item is selected. For example, class "a.B" with the box cleared yields ("a.B",
     * null). Each call returns a new object, and the stored descriptor field is left unchanged.
     */
    public ServiceDescriptor getDescriptor() {
        return new CustomAuthenticationServiceDescriptor(
                classNameField.getText(), enableCheckBox.isSelected() && accountTemplateCombo.getSelectedItem() != null ? accountTemplateCombo.getSelectedItem().toString() : null);
    }

    public void setDescriptor(ServiceDescriptor descriptor) {
        // Throws ClassCastException for any descriptor that accepts() would reject.
        this.descriptor = (CustomAuthenticationServiceDescriptor)descriptor;
        classNameField.setText(this.descriptor.getAuthenticationClassName());
        selectAccountTemplate(this.descriptor.getAccountTemplate());
    }

    /**
     * Stops receiving template events; the field values are left as they are.
     */
    public void reset() {
        context.unbind(AccountTemplatesEvent.class, this);
    }

    /**
     * Clears only the class-name field; the checkbox and combo keep their state.
     */
    public void apply() {
        classNameField.setText("");
    }

    /**
     * An empty class-name field makes notEmpty throw. The handler then shows a notification built
     * from the exception message and moves focus to the component the exception names, and the
     * method returns false.
     */
    public boolean isCorrect() {
        try {
            ComponentVerifier.notEmpty(
                    classNameField, new StringResource(context, encodedStrings[12]).toString());
            return true;
        } catch (VerificationException e) {
            new Notification(context, encodedStrings[11], e.getMessage()).show();
            e.getComponent().requestFocus();
        }
        return false;
    }

    /**
     * The event's template array becomes the combo model, which drops any earlier selection. The
     * stored descriptor's template is therefore selected again; with no descriptor, the new
     * model's own default selection stands.
     */
    public void onAccountTemplates(AccountTemplatesEvent event) {
        if (!name.equals(event.getDomainName())) {
            return;
        }
        accountTemplateCombo.setModel(new DefaultComboBoxModel(event.getAccountTemplates()));
        if (descriptor != null) {
            selectAccountTemplate(descriptor.getAccountTemplate());
        }
    }

    @Override
    public String toString() {
        return encodedStrings[3];
    }

    /**
     * Layout runs first because clipboard binding and text assignment act on components it has
     * already placed.
     */
    private void initComponents() {
        buildLayout();
        registerClipboard();
        applyTexts();
    }

    private void buildLayout() {
        setLayout(new BorderLayout());

        add(new JScrollPane(createFieldsPanel()), encodedStrings[9]);
        add(createButtonPanel(), encodedStrings[10]);
    }

    /**
     * The checkbox and combo are handed to an EnablingController. The checkbox starts ticked,
     * which matches getDescriptor including a template by default.
     */
    private JPanel createFieldsPanel() {
        JPanel panel = new JPanel(new MigLayout(encodedStrings[2], encodedStrings[6], encodedStrings[4]));

        panel.add(label);
        panel.add(classNameField, encodedStrings[8]);

        new EnablingController(enableCheckBox, new JComponent[] {accountTemplateCombo});
        enableCheckBox.setSelected(true);
        panel.add(enableCheckBox, encodedStrings[7]);
        panel.add(accountTemplateCombo, encodedStrings[5]);

        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    /**
     * Zero insets except for a 12-pixel gap above the button, which separates it from the fields
     * panel.
     */
    private JPanel createButtonPanel() {
        JPanel panel = new JPanel(new MigLayout(encodedStrings[2], encodedStrings[0], ""));
        panel.add(actionButton, encodedStrings[1]);
        panel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return panel;
    }

    private void registerClipboard() {
        Registry.getClipboardMenuController().bind(classNameField);
    }

    private void applyTexts() {
        // Label and checkbox texts are looked up through StringResource with the panel's context.
        label.setText(new StringResource(context, encodedStrings[13]).toString());
        enableCheckBox.setText(new StringResource(context, encodedStrings[14]).toString());
    }

    /**
     * Every combo item is cast to AccountTemplate and compared by getName. On a match, the
     * checkbox is ticked and that index is selected. Otherwise the checkbox is cleared, and that
     * includes a null templateName or an empty combo.
     */
    private void selectAccountTemplate(String templateName) {
        int controlFlag = AccountTemplateBrowseAction.controlFlag;
        for (int i = 0, size = accountTemplateCombo.getItemCount(); i < size; i++) {
            AccountTemplate template = (AccountTemplate)accountTemplateCombo.getItemAt(i);
            if (template.getName().equals(templateName)) {
                enableCheckBox.setSelected(true);
                accountTemplateCombo.setSelectedIndex(i);
                return;
            }
            if (controlFlag != 0) {
                break;
            }
        }
        enableCheckBox.setSelected(false);
    }

    private static char[] toXorChars(String s)
    {
        char[] xora = s.toCharArray();
        if (xora.length<2) {
            xora[0] ^= 123;
        }
        return xora;
    }

    /**
     * Each char is XORed with one of five keys, picked by its index modulo 5, so index 6 uses the
     * same key as index 1. The result is interned.
     */
    private static String decodeXorString(char[] xora)
    {
        for (int i=0, len=xora.length; i<len; i++) {
            xora[i] = (char)(xora[i] ^ (i%5==0 ? 103 : i%5==1 ? 34 : i%5==2 ? 5 : i%5==3 ? 27 : 123));
        }
        return new String(xora).intern();
    }

    // encoded strings class initialise
    static {
        // Each entry is decoded once, when the class loads, and every lookup in the class reads
        // this shared array.
        String[] strings = new String[15];

        // 0
        strings[0] = decodeXorString(toXorChars(""));

        // 1
        strings[1] = decodeXorString(toXorChars(""));

        // 2
        strings[2] = decodeXorString(toXorChars(""));

        // 3
        strings[3] = decodeXorString(toXorChars(""));

        // 4
        strings[4] = decodeXorString(toXorChars(""));

        // 5
        strings[5] = decodeXorString(toXorChars(""));

        // 6
        strings[6] = decodeXorString(toXorChars(""));

        // 7
        strings[7] = decodeXorString(toXorChars(""));

        // 8
        strings[8] = decodeXorString(toXorChars(""));

        // 9
        strings[9] = decodeXorString(toXorChars(""));

        // 10
        strings[10] = decodeXorString(toXorChars(""));

        // 11
        strings[11] = decodeXorString(toXorChars(""));

        // 12
        strings[12] = decodeXorString(toXorChars(""));

        // 13
        strings[13] = decodeXorString(toXorChars(""));

        // 14
        strings[14] = decodeXorString(toXorChars(""));

        encodedStrings = strings;
    }
}
