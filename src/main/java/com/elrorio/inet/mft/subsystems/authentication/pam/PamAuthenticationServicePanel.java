/*
 * Builds and drives a Swing editor for PAM authentication service settings: a debug checkbox, an
 * account-template checkbox that controls a combo box of templates, and a button bound to an
 * account-template browse action. Construction creates the widgets, sets their labels, lays them
 * out and then binds the panel to AccountTemplatesEvent on the shared EventContext. Each event
 * whose domain name equals serviceKey refills the combo and reapplies the template stored in the
 * last descriptor. setDescriptor pushes descriptor values into the widgets, and getDescriptor
 * builds a new descriptor from the widgets' current state.
 */
package com.elrorio.inet.mft.subsystems.authentication.pam;

import com.elrorio.inet.mft.management.client.gui.common.ServiceDescriptorEditor;
import com.elrorio.inet.mft.management.client.gui.domain.authentication.panels.AccountTemplateBrowseAction;
import com.elrorio.inet.mft.management.client.gui.events.AccountTemplateListener;
import com.elrorio.inet.mft.management.client.gui.events.AccountTemplatesEvent;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

/**
 * Uses the inherited context both to bind for template events and to resolve label resources.
 */
class PamAuthenticationServicePanel extends ContextPanel implements ServiceDescriptorEditor, AccountTemplateListener {

    private final String serviceKey;
    private final JCheckBox debugCheckBox;
    private final JCheckBox accountTemplateCheckBox;
    private final JComboBox accountTemplateCombo;
    private final JButton configureButton;

    /**
     * Holds the descriptor last passed to setDescriptor. While it is null, template events only
     * refill the combo.
     */
    private PamAuthenticationServiceDescriptor descriptor;

    /**
     * Positional table: entries 0–1 are BorderLayout positions, 2–7 MigLayout constraints, 8–9
     * resource keys for the checkbox labels, and 10 the toString text.
     */
    private static final String[] strings = new String[]{
            decodeString(encodeChars("")), decodeString(encodeChars("")),
            decodeString(encodeChars("")), decodeString(encodeChars("")),
            decodeString(encodeChars("")), decodeString(encodeChars("")),
            decodeString(encodeChars("")), decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars(""))
    };

    /**
     * The widgets must exist before setLabels and layoutPanel use them. register runs last, so
     * events only arrive once the combo is in place.
     */
    PamAuthenticationServicePanel(EventContext context, String serviceKey) {
        super(context);
        Assert.notNull(serviceKey);
        this.serviceKey = serviceKey;
        debugCheckBox = new JCheckBox();
        accountTemplateCheckBox = new JCheckBox();
        accountTemplateCombo = new JComboBox();
        configureButton = new JButton(new AccountTemplateBrowseAction(this.context, this));
        setLabels();
        layoutPanel();
        register();
    }

    /**
     * When this runs the combo is still empty, so the stored template cannot match and the
     * template checkbox is cleared until an event fills the combo.
     */
    PamAuthenticationServicePanel(EventContext context, String serviceKey, PamAuthenticationServiceDescriptor descriptor) {
        this(context, serviceKey);
        setDescriptor(descriptor);
    }

    public boolean accepts(ServiceDescriptor descriptor) {
        return descriptor instanceof PamAuthenticationServiceDescriptor;
    }

    public ServiceDescriptor getDescriptor() {
        // The template name is included only when the checkbox is ticked and an item is selected.
        // For example, debug ticked and template unticked gives a descriptor of (true, null).
        return new PamAuthenticationServiceDescriptor(debugCheckBox.isSelected(), accountTemplateCheckBox.isSelected() && accountTemplateCombo.getSelectedItem() != null ? accountTemplateCombo.getSelectedItem().toString() : null);
    }

    public void setDescriptor(ServiceDescriptor descriptor) {
        // The cast admits exactly the type that accepts() returns true for.
        this.descriptor = (PamAuthenticationServiceDescriptor) descriptor;
        debugCheckBox.setSelected(this.descriptor.isDebugEnabled());
        selectAccountTemplate(this.descriptor.getAccountTemplate());
    }

    public void apply() {
        debugCheckBox.setSelected(false);
    }

    public void reset() {
        unregister();
    }

    public boolean isCorrect() {
        return true;
    }

    public void onAccountTemplates(AccountTemplatesEvent event) {
        // Template lists for other domains are ignored.
        if (!serviceKey.equals(event.getDomainName())) {
            return;
        }
        // A new model drops the previous selection, so the stored template is looked up again in
        // the new list.
        accountTemplateCombo.setModel(new DefaultComboBoxModel(event.getAccountTemplates()));
        if (descriptor != null) {
            selectAccountTemplate(descriptor.getAccountTemplate());
        }
    }

    @Override
    public String toString() {
        return strings[10];
    }

    private void register() {
        context.bind(AccountTemplatesEvent.class, this);
    }

    private void unregister() {
        context.unbind(AccountTemplatesEvent.class, this);
    }

    private void layoutPanel() {
        setLayout(new BorderLayout());
        add(new JScrollPane(createOptionsPanel()), strings[0]);
        add(createButtonPanel(), strings[1]);
    }

    private JPanel createOptionsPanel() {
        JPanel panel = new JPanel(new MigLayout(strings[5], strings[3], strings[4]));
        panel.add(debugCheckBox, strings[2]);
        // The controller ties the combo's enabled state to the checkbox. Ticking the box
        // afterwards starts the combo enabled.
        new EnablingController(accountTemplateCheckBox, new JComponent[]{accountTemplateCombo});
        accountTemplateCheckBox.setSelected(true);
        panel.add(accountTemplateCheckBox);
        panel.add(accountTemplateCombo);
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    private JPanel createButtonPanel() {
        JPanel panel = new JPanel(new MigLayout(strings[5], strings[6], ""));
        panel.add(configureButton, strings[7]);
        panel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return panel;
    }

    private void setLabels() {
        debugCheckBox.setText(new StringResource(context, strings[9]).toString());
        accountTemplateCheckBox.setText(new StringResource(context, strings[8]).toString());
    }

    /**
     * Does a linear scan comparing each item's name. Every combo item must be an AccountTemplate
     * for the cast to succeed. With items [a, b] and name "b", index 1 is selected and the box is
     * ticked. No match, including a null name or an empty combo, unticks the box.
     */
    private void selectAccountTemplate(String name) {
        for (int i = 0, len = accountTemplateCombo.getItemCount(); i < len; ++i) {
            if (((AccountTemplate) accountTemplateCombo.getItemAt(i)).getName().equals(name)) {
                accountTemplateCheckBox.setSelected(true);
                accountTemplateCombo.setSelectedIndex(i);
                return;
            }
        }
        accountTemplateCheckBox.setSelected(false);
    }

    /**
     * Only inputs shorter than two characters are changed: their first char is XORed with 56.
     * Longer inputs are returned untouched.
     */
    private static char[] encodeChars(String data) {
        char[] chars = data.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ 56);
        }
        return chars;
    }

    // XOR-decodes an obfuscated string constant with a five-value key
    private static String decodeString(char[] chars) {
        // The key repeats every five positions: remainder 0→71, 1→23, 2→97, 3→58, 4→56. For
        // example, index 7 has remainder 2, so it uses 97.
        for (int keyIdx = 0, charsLength = chars.length; keyIdx < charsLength; ++keyIdx) {
            chars[keyIdx] ^= keyIdx % 5 != 0 ? (keyIdx % 5 != 1 ? (keyIdx % 5 != 2 ? (keyIdx % 5 != 3 ? 56 : 58) : 97) : 23) : 71;
        }
        // Interning returns the pooled instance, so equal results share one String.
        return new String(chars).intern();
    }
}
