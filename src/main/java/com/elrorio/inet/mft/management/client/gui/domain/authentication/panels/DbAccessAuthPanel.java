/*
 * Provides a Swing editor form for a DB access authentication service descriptor: one URL field
 * plus an optional account template that a checkbox switches on. The constructor builds the
 * layout, labels and clipboard menu, then subscribes the panel to AccountTemplatesEvent on the
 * shared EventContext. onAccountTemplates fills the combo box only for events whose domain name
 * equals serviceId, then reapplies the stored descriptor's template. setDescriptor pushes a
 * descriptor into the fields, getDescriptor builds a new one from them, and isCorrect checks the
 * URL before the result is used. reset removes the subscription, so later template lists no longer
 * reach the panel.
 */
package com.elrorio.inet.mft.management.client.gui.domain.authentication.panels;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.client.gui.common.ServiceDescriptorEditor;
import com.elrorio.inet.mft.management.client.gui.events.AccountTemplateListener;
import com.elrorio.inet.mft.management.client.gui.events.AccountTemplatesEvent;
import com.elrorio.inet.mft.management.descriptors.DBAccessAuthenticationServiceDescriptor;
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

/**
 * <p>Editor panel for DB access authentication services.</p>
 */
class DbAccessAuthPanel extends ContextPanel implements ServiceDescriptorEditor, AccountTemplateListener {

    /**
     * Compared with each event's domain name, so only template lists meant for this service change
     * the combo box.
     */
    private final String serviceId;
    private final JLabel urlLabel;
    private final JTextField urlField;
    private final JCheckBox templateCheckBox;
    /**
     * Holds AccountTemplate items once a matching event arrives. It is empty until then, so no
     * template can be selected before that.
     */
    private final JComboBox templateComboBox;
    private final JButton actionButton;

    /**
     * The last descriptor given to setDescriptor, kept so a template list that arrives later can
     * still select its template. It is null until a descriptor is set.
     */
    private DBAccessAuthenticationServiceDescriptor descriptor;

    /**
     * <p>Constructor for DbAccessAuthPanel.</p>
     *
     * @param ctx a {@link com.elrorio.util.event.EventContext} object.
     * @param serviceId a {@link java.lang.String} object.
     */
    public DbAccessAuthPanel(EventContext ctx, String serviceId) {
        super(ctx);
        Assert.notNull(serviceId);

        this.serviceId = serviceId;
        urlLabel = new MarkedLabel();
        urlField = new JTextField();
        templateCheckBox = new JCheckBox();
        templateComboBox = new JComboBox();
        actionButton = new JButton(new AccountTemplateBrowseAction(context, this));

        // Runs after every component exists, because the layout adds them all.
        initialize();

        // Subscribing last means any delivered event finds the combo box already built.
        context.bind(AccountTemplatesEvent.class, this);
    }

    /**
     * <p>Constructor for DbAccessAuthPanel.</p>
     *
     * @param ctx a {@link com.elrorio.util.event.EventContext} object.
     * @param serviceId a {@link java.lang.String} object.
     * @param descriptor a {@link com.elrorio.inet.mft.management.descriptors.DBAccessAuthenticationServiceDescriptor} object.
     */
    public DbAccessAuthPanel(EventContext ctx, String serviceId, DBAccessAuthenticationServiceDescriptor descriptor) {
        // Delegating first builds the components and subscribes, so setDescriptor writes into
        // fields that already exist.
        this(ctx, serviceId);
        setDescriptor(descriptor);
    }

    /** {@inheritDoc} */
    public boolean accepts(ServiceDescriptor descriptor) {
        return descriptor instanceof DBAccessAuthenticationServiceDescriptor;
    }

    /** {@inheritDoc} */
    public ServiceDescriptor getDescriptor() {
        // The template name is passed only when the checkbox is ticked and an item is selected,
        // otherwise null. A selected item with the checkbox cleared still yields null. The URL is
        // taken exactly as typed.
        return new DBAccessAuthenticationServiceDescriptor(
            urlField.getText(),
            templateCheckBox.isSelected() && templateComboBox.getSelectedItem() != null ? templateComboBox.getSelectedItem().toString() : null);
    }

    /** {@inheritDoc} */
    public void setDescriptor(ServiceDescriptor descriptor) {
        // The cast requires a DBAccessAuthenticationServiceDescriptor, so callers check accepts
        // first.
        this.descriptor = (DBAccessAuthenticationServiceDescriptor)descriptor;

        urlField.setText(this.descriptor.getUrl());
        // If no template list has arrived yet, nothing matches and the checkbox is cleared;
        // onAccountTemplates selects it again later.
        selectTemplate(this.descriptor.getAccountTemplate());
    }

    /** {@inheritDoc} */
    public void reset() {
        context.unbind(AccountTemplatesEvent.class, this);
    }

    /** {@inheritDoc} */
    public void apply() {
        // Clears only the URL text; the checkbox and the combo selection keep their state.
        urlField.setText("");
    }

    /** {@inheritDoc} */
    public boolean isCorrect() {
        try {
            // notEmpty reports failure by throwing VerificationException, which carries the
            // offending component and a message resolved through StringResource.
            ComponentVerifier.notEmpty(urlField, new StringResource(context, strings[11]).toString());
            return true;
        } catch(VerificationException e) {
            // Shows the message, then moves focus to the failing field and returns false so the
            // caller can refuse the input.
            new Notification(context, strings[12], e.getMessage()).show();
            e.getComponent().requestFocus();
            return false;
        }
    }

    /** {@inheritDoc} */
    public void onAccountTemplates(AccountTemplatesEvent e) {
        if(!serviceId.equals(e.getDomainName())) {
            return;
        }

        // Replacing the whole model drops any earlier selection, which is why the stored template
        // is selected again below.
        templateComboBox.setModel(new DefaultComboBoxModel(e.getAccountTemplates()));
        if(descriptor != null) {
            selectTemplate(descriptor.getAccountTemplate());
        }
    }

    public String toString() {
        // Returns a table entry directly, without the StringResource lookup that the labels use.
        return strings[0];
    }

    private void updateLabels() {
        urlLabel.setText(new StringResource(context, strings[13]).toString());
        templateCheckBox.setText(new StringResource(context, strings[14]).toString());
    }

    /**
     * The layout must exist before the labels and clipboard menu are attached to its components.
     */
    private void initialize() {
        buildLayout();

        bindClipboardMenu();
        updateLabels();
    }

    private void buildLayout() {
        setLayout(new BorderLayout());

        add(new JScrollPane(createFormPanel()), strings[9]);
        add(createButtonPanel(), strings[10]);
    }

    private void bindClipboardMenu() {
        // Only the URL field gets the shared clipboard context menu.
        Registry.getClipboardMenuController().bind(urlField);
    }

    private JPanel createFormPanel() {
        JPanel result = new JPanel(new MigLayout(strings[3], strings[1], strings[6]));

        result.add(urlLabel);
        result.add(urlField, strings[5]);

        // The checkbox is registered as the controller of the combo box, then ticked, so the form
        // opens with template selection on.
        new EnablingController(templateCheckBox, new JComponent[] { templateComboBox });
        templateCheckBox.setSelected(true);
        result.add(templateCheckBox, strings[4]);
        result.add(templateComboBox, strings[2]);

        result.setBorder(UITools.createRecommendedBorder());
        return result;
    }

    private JPanel createButtonPanel() {
        JPanel result = new JPanel(new MigLayout(strings[3], strings[7], ""));

        result.add(actionButton, strings[8]);

        // A 12-pixel top gap separates the button row from the form above it.
        result.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return result;
    }

    /**
     * Scans the combo items, comparing each template's name with equals. On a match it ticks the
     * checkbox, selects that index and returns. Any exit from the loop without a match, including
     * an empty list or a null name, clears the checkbox, so getDescriptor then reports no
     * template.
     */
    private void selectTemplate(String name) {
        int flag = AccountTemplateBrowseAction.breakFlag;
        for(int i = 0, size = templateComboBox.getItemCount(); i < size; i++) {

            AccountTemplate acc = (AccountTemplate)templateComboBox.getItemAt(i);
            if(acc.getName().equals(name)) {
                templateCheckBox.setSelected(true);
                templateComboBox.setSelectedIndex(i);
                return;
            }
            if(flag != 0) {
                break;
            }
        }

        templateCheckBox.setSelected(false);
    }

    // decoding of the obfuscated string table
    private static char[] toXorChars(String s) {
        // Returns a new char array, which xorDecode then changes in place.
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ 0x4e);
        }
        return chars;
    }

    private static String xorDecode(char[] chars) {
        // Each character is XORed with the key for its position, and the result is interned so
        // equal entries share one String instance.
        for (int i = 0, len = chars.length; i < len; i++) {
            chars[i] = (char) (chars[i] ^ getKey(i));
        }

        return new String(chars).intern();
    }

    private static int getKey(int i) {
        // The key depends only on the position modulo 5, so positions 0, 5 and 10 use the same
        // key.
        switch (i % 5) {
            case 0:
                return 103;
            case 1:
                return 31;
            case 2:
                return 122;
            case 3:
                return 72;
            default:
                return 78;
        }
    }

    /**
     * Built once when the class is initialized. Entries are addressed by index for layout
     * constraints, resource lookups and messages, so reordering them changes what each use
     * receives.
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
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
    };
}
