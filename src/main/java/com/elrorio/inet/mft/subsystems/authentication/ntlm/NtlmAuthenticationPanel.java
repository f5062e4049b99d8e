/*
 * Swing editor for an NTLM service descriptor, with host and domain text fields, a checkbox that
 * gates an account template combo, and a browse button. The constructor builds the components,
 * lays them out, fills label text from the resource bundle and subscribes to AccountTemplatesEvent
 * on the event context. The combo is filled only when such an event arrives for this panel's
 * service name. setDescriptor copies a descriptor into the fields, getDescriptor builds a fresh
 * one from the current field state, and isCorrect requires host and domain to be non-empty. The
 * descriptor kept in the field lets a template list that arrives later reselect that descriptor's
 * template.
 */
package com.elrorio.inet.mft.subsystems.authentication.ntlm;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.client.gui.common.ServiceDescriptorEditor;
import com.elrorio.inet.mft.management.client.gui.domain.authentication.panels.AccountTemplateBrowseAction;
import com.elrorio.inet.mft.management.client.gui.events.AccountTemplateListener;
import com.elrorio.inet.mft.management.client.gui.events.AccountTemplatesEvent;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.EnablingController;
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

public class NtlmAuthenticationPanel extends ContextPanel implements ServiceDescriptorEditor, AccountTemplateListener {

    private final Resources resources = new Resources(encodedStrings[10]);
    private final String serviceName;
    private final JLabel hostLabel;
    private final JTextField hostField;
    private final JLabel domainLabel;
    private final JTextField domainField;
    private final JCheckBox templateCheckBox;
    private final JComboBox accountTemplateCombo;
    private final JButton browseButton;
    /**
     * Descriptor from the three-argument constructor or the last setDescriptor call. While it is
     * null, onAccountTemplates fills the combo but selects nothing.
     */
    private NtlmServiceDescriptor descriptor;
    private static final String[] encodedStrings = {
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars(""))
    };


    /**
     * Every component is created before initialize, because layout and label setup place and label
     * them. The panel subscribes to events only after it is fully built.
     */
    public NtlmAuthenticationPanel(EventContext context, String serviceName) {
        super(context);
        boolean toggleFlag = NtlmServiceDescriptor.toggleFlag;
        // serviceName must be non-null, because onAccountTemplates calls equals on it.
        Assert.notNull(serviceName);
        this.serviceName = serviceName;
        hostLabel = new MarkedLabel();
        hostField = new JTextField();
        domainLabel = new MarkedLabel();
        domainField = new JTextField();
        templateCheckBox = new JCheckBox();
        accountTemplateCombo = new JComboBox();
        browseButton = new JButton(new AccountTemplateBrowseAction(this.context, this));
        initialize();
        bindEvents();
        if (toggleFlag) {
            AbstractEvent.flipped = !AbstractEvent.flipped;
        }
    }

    /**
     * Only stores the descriptor; host and domain are not copied into the fields. The stored
     * template name is applied once a matching AccountTemplatesEvent fills the combo.
     */
    public NtlmAuthenticationPanel(EventContext context, String serviceName, NtlmServiceDescriptor descriptor) {
        this(context, serviceName);
        this.descriptor = descriptor;
    }

    @Override
    public boolean accepts(ServiceDescriptor descriptor) {
        return descriptor instanceof NtlmServiceDescriptor;
    }

    @Override
    public ServiceDescriptor getDescriptor() {
        // A template name is passed only when the checkbox is ticked and a combo item is selected,
        // using that item's toString. A ticked box with an empty combo gives a null template.
        return new NtlmServiceDescriptor(hostField.getText(), domainField.getText(), templateCheckBox.isSelected() && accountTemplateCombo.getSelectedItem() != null ? accountTemplateCombo.getSelectedItem().toString() : null);
    }

    @Override
    public void setDescriptor(ServiceDescriptor descriptor) {
        // The cast throws ClassCastException for other descriptor types, so callers can check
        // accepts first. selectAccountTemplate only sees items already in the combo, so before
        // templates arrive it clears the checkbox, and onAccountTemplates reselects later from
        // this stored descriptor.
        this.descriptor = (NtlmServiceDescriptor)descriptor;
        hostField.setText(this.descriptor.getHost());
        domainField.setText(this.descriptor.getWindowsDomain());
        selectAccountTemplate(this.descriptor.getAccountTemplate());
    }

    @Override
    public void reset() {
        // Only unsubscribes from template events; field contents and the stored descriptor stay as
        // they are.
        unbindEvents();
    }

    @Override
    public void apply() {
        // Clears the host and domain text only; the template selection and the stored descriptor
        // are left unchanged.
        hostField.setText("");
        domainField.setText("");
    }

    @Override
    public boolean isCorrect() {
        // Host is checked before domain, so if both are empty the host message is the one shown.
        // The error is displayed with a further resource string, and false is returned.
        try {
            ComponentVerifier.notEmpty(hostField, resources.getString(encodedStrings[13]));
            ComponentVerifier.notEmpty(domainField, resources.getString(encodedStrings[12]));
            return true;
        } catch (VerificationException ex) {
            ex.showError(resources.getString(encodedStrings[14]));
            return false;
        }
    }

    @Override
    public void onAccountTemplates(AccountTemplatesEvent event) {
        // Template lists for other services share the context, so events whose domain name differs
        // from this panel's service name are ignored.
        if (!serviceName.equals(event.getDomainName())) {
            return;
        }
        // Replacing the whole model drops any earlier selection, which is why the stored
        // descriptor's template is selected again right after.
        accountTemplateCombo.setModel(new DefaultComboBoxModel(event.getAccountTemplates()));
        if (null != descriptor) {
            selectAccountTemplate(descriptor.getAccountTemplate());
        }
    }

    @Override
    public String toString() {
        return resources.getString(encodedStrings[11]);
    }

    private void bindEvents() {
        context.bind(AccountTemplatesEvent.class, this);
    }

    private void unbindEvents() {
        context.unbind(AccountTemplatesEvent.class, this);
    }

    /**
     * Sets both labels and the checkbox text from the resource bundle; initialize calls it once,
     * after layout.
     */
    protected void updateLabels() {
        hostLabel.setText(resources.getString(encodedStrings[1]));
        domainLabel.setText(resources.getString(encodedStrings[0]));
        templateCheckBox.setText(resources.getString(encodedStrings[2]));
    }

    /**
     * Layout runs first so the components are placed before labels get their text and the two text
     * fields get clipboard menus.
     */
    private void initialize() {
        layoutPanel();
        updateLabels();
        bindClipboard();
    }

    private void bindClipboard() {
        // Only the two text fields get the shared clipboard menu from Registry; the combo and
        // checkbox do not.
        Registry.getClipboardMenuController().bind(hostField);
        Registry.getClipboardMenuController().bind(domainField);
    }

    private void layoutPanel() {
        // BorderLayout holds the form, wrapped in a scroll pane, and the button row; both region
        // constraints come from the string table.
        setLayout(new BorderLayout());
        add(new JScrollPane(createFormPanel()), encodedStrings[4]);
        add(createButtonPanel(), encodedStrings[3]);
    }

    private JPanel createFormPanel() {
        JPanel panel = new JPanel(new MigLayout(encodedStrings[5], encodedStrings[7], encodedStrings[6]));
        panel.add(hostLabel);
        panel.add(hostField, encodedStrings[8]);
        panel.add(domainLabel);
        panel.add(domainField, encodedStrings[8]);
        // Links the checkbox to the combo it controls; the controller is not kept in a field. The
        // box then starts ticked, and selectAccountTemplate clears it later when no combo item
        // matches.
        new EnablingController(templateCheckBox, new JComponent[]{accountTemplateCombo});
        templateCheckBox.setSelected(true);
        panel.add(templateCheckBox, encodedStrings[9]);
        panel.add(accountTemplateCombo);
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    private JPanel createButtonPanel() {
        JPanel panel = new JPanel(new MigLayout(encodedStrings[5], encodedStrings[15], ""));
        panel.add(browseButton, encodedStrings[16]);
        // A 12-pixel empty top border separates the browse button row from the form above it.
        panel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return panel;
    }

    /**
     * Linear scan comparing each item's AccountTemplate name. The first match ticks the box,
     * selects that index and returns. If nothing matches, including an empty combo or a null name
     * (equals(null) is false), the box is cleared. Every item must be an AccountTemplate or the
     * cast throws.
     */
    private void selectAccountTemplate(String accountTemplateName) {
        boolean toggleFlag = NtlmServiceDescriptor.toggleFlag;
        for (int i = 0, itemCount = accountTemplateCombo.getItemCount(); i < itemCount; i++) {
            if (((AccountTemplate)accountTemplateCombo.getItemAt(i)).getName().equals(accountTemplateName)) {
                templateCheckBox.setSelected(true);
                accountTemplateCombo.setSelectedIndex(i);
                return;
            }
            if (toggleFlag) {
                break;
            }
        }
        templateCheckBox.setSelected(false);
    }
    // Single-character strings get an extra XOR before decoding.
    private static char[] toXorChars( final String stringToEncode ) {
        char[] chars = stringToEncode.toCharArray();
        if( chars.length < 2 ) chars[0] ^= '&';
        return chars;
    }
    // XOR-decodes the characters with a five-value repeating key.
    private static String decodeString(final char[] bytes) {
        final int len = bytes.length;
        // Works on a copy, so the array passed in is left untouched.
        char[] chars = bytes.clone();
        for (int i = 0 ; len > i; ++i) {
            // The key value is chosen by position modulo 5; for example index 6 gives 6 % 5 = 1
            // and takes the case-1 value.
            switch (i % 5) {
                case 0:
                    chars[i] ^= 78 ;
                    break;
                case 1:
                    chars[i] ^= 4 ;
                    break;
                case 2:
                    chars[i] ^= 84 ;
                    break;
                case 3:
                    chars[i] ^= 88 ;
                    break;
                default:
                    chars[i] ^= 38 ;
                    break;
            }
        }
        // Interning makes equal decoded strings share one instance.
        return new String(chars).intern();
    }

}
