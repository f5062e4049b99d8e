/*
 * Provides a Swing editor form for a database authentication service descriptor. It covers the
 * connection URL, user name, a password with confirmation, an optional hasher class name, an SQL
 * statement, a statement type and an optional account template. The constructor builds the
 * components, layout, labels and clipboard menus, then subscribes to AccountTemplatesEvent on the
 * shared EventContext, and onAccountTemplates refills the template combo only for events whose
 * domain name equals serviceId. setDescriptor copies a descriptor into the fields and
 * getDescriptor assembles a new one from them. isCorrect validates the fields in a fixed order
 * before use, and reset ends the event subscription.
 */
package com.elrorio.inet.mft.management.client.gui.domain.authentication.panels;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.client.gui.common.FocusHandlingButton;
import com.elrorio.inet.mft.management.client.gui.common.ServiceDescriptorEditor;
import com.elrorio.inet.mft.management.client.gui.events.AccountTemplateListener;
import com.elrorio.inet.mft.management.client.gui.events.AccountTemplatesEvent;
import com.elrorio.inet.mft.management.descriptors.DBAuthenticationServiceDescriptor;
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
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

/**
 * <p>Editor panel for database authentication services.</p>
 */
class DbAuthPanel extends ContextPanel implements ServiceDescriptorEditor, AccountTemplateListener {

    /**
     * Labels handed to the FocusHandlingButton that serves as the statement selector.
     */
    private static final String[] buttonNames = new String[] {
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
    };
    /**
     * Preferred size of the SQL text area in character columns and rows; the area sits in a scroll
     * pane, so longer statements scroll.
     */
    private static final int TEXT_AREA_COLUMNS = 20;
    private static final int TEXT_AREA_ROWS = 3;

    /**
     * Compared with each event's domain name, so only template lists meant for this service change
     * the combo box.
     */
    private final String serviceId;
    private final JLabel urlLabel;
    private final JTextField urlField;
    private final JLabel usernameLabel;
    private final JTextField usernameField;
    private final JLabel passwordLabel;
    private final JPasswordField passwordField;
    private final JLabel confirmPasswordLabel;
    private final JPasswordField confirmPasswordField;
    private final JLabel hasherLabel;
    private final JTextField hasherField;
    private final JLabel sqlLabel;
    private final JTextArea sqlArea;
    private final JCheckBox templateCheckBox;
    private final JComboBox templateComboBox;
    private final JButton actionButton;
    private final JButton statementSelector;
    private final JLabel statementLabel;
    /**
     * Starts with exactly one entry, so getDescriptor always has a selected item to convert.
     */
    private final JComboBox statementTypeCombo;

    /**
     * The last descriptor given to setDescriptor, kept so a template list that arrives later can
     * still select its template. It is null until a descriptor is set.
     */
    private DBAuthenticationServiceDescriptor descriptor;

    /**
     * <p>Constructor for DbAuthPanel.</p>
     *
     * @param ctx a {@link com.elrorio.util.event.EventContext} object.
     * @param serviceId a {@link java.lang.String} object.
     */
    public DbAuthPanel(EventContext ctx, String serviceId) {
        super(ctx);
        Assert.notNull(serviceId);

        this.serviceId = serviceId;
        urlLabel = new MarkedLabel();
        urlField = new JTextField();
        usernameLabel = new MarkedLabel();
        usernameField = new JTextField();
        passwordLabel = new JLabel();
        passwordField = new JPasswordField();
        confirmPasswordLabel = new JLabel();
        confirmPasswordField = new JPasswordField();
        hasherLabel = new JLabel();
        hasherField = new JTextField();
        sqlLabel = new MarkedLabel();
        sqlArea = new JTextArea(TEXT_AREA_ROWS, TEXT_AREA_COLUMNS);
        templateCheckBox = new JCheckBox();
        templateComboBox = new JComboBox();
        statementLabel = new JLabel();
        // This single entry is also the fallback when a descriptor's statement type is not in the
        // list.
        statementTypeCombo = new JComboBox(new String[] { strings[17] });
        actionButton = new JButton(new AccountTemplateBrowseAction(context, this));
        statementSelector = new FocusHandlingButton(context, buttonNames);

        // Runs after every component exists, because the layout adds them all.
        initialize();

        // Subscribing last means any delivered event finds the combo box already built.
        context.bind(AccountTemplatesEvent.class, this);
    }

    /**
     * <p>Constructor for DbAuthPanel.</p>
     *
     * @param ctx a {@link com.elrorio.util.event.EventContext} object.
     * @param serviceId a {@link java.lang.String} object.
     * @param descriptor a {@link com.elrorio.inet.mft.management.descriptors.DBAuthenticationServiceDescriptor} object.
     */
    public DbAuthPanel(EventContext ctx, String serviceId, DBAuthenticationServiceDescriptor descriptor) {
        // Delegating first builds the components and subscribes, so setDescriptor writes into
        // fields that already exist.
        this(ctx, serviceId);
        setDescriptor(descriptor);
    }

    /** {@inheritDoc} */
    public boolean accepts(ServiceDescriptor descriptor) {
        return descriptor instanceof DBAuthenticationServiceDescriptor;
    }

    /** {@inheritDoc} */
    public ServiceDescriptor getDescriptor() {
        // The password characters are turned into a String, and the confirmation field is not
        // included. The template name is passed only when the checkbox is ticked and an item is
        // selected, otherwise null. An empty hasher field is passed as an empty string, and the
        // statement type is the text of the selected combo item.
        return new DBAuthenticationServiceDescriptor(
                urlField.getText(),
                usernameField.getText(),
                new String(passwordField.getPassword()),
                sqlArea.getText(),
                templateCheckBox.isSelected() && templateComboBox.getSelectedItem() != null ? templateComboBox.getSelectedItem().toString() : null,
                hasherField.getText(),
                statementTypeCombo.getSelectedItem().toString()
        );
    }

    /** {@inheritDoc} */
    public void setDescriptor(ServiceDescriptor descriptor) {
        // The cast requires a DBAuthenticationServiceDescriptor, so callers check accepts first.
        this.descriptor = (DBAuthenticationServiceDescriptor)descriptor;

        urlField.setText(this.descriptor.getUrl());
        usernameField.setText(this.descriptor.getUsername());
        passwordField.setText(this.descriptor.getPassword());
        // Filling the confirmation field with the same password lets an unchanged descriptor pass
        // the match check in isCorrect.
        confirmPasswordField.setText(this.descriptor.getPassword());
        final String className = this.descriptor.getHasherClassName();
        // A null hasher class name is shown as an empty field, so getDescriptor then returns an
        // empty string rather than null.
        hasherField.setText(className != null ? className : "");
        sqlArea.setText(this.descriptor.getSql());
        // If no template list has arrived yet, nothing matches and the checkbox is cleared;
        // onAccountTemplates selects it again later.
        selectAccountTemplate(this.descriptor.getAccountTemplate());
        // Swing ignores a value that is not in a non-editable combo's list, so an unknown type
        // leaves the current selection in place.
        statementTypeCombo.setSelectedItem(this.descriptor.getStatementType());
    }

    /** {@inheritDoc} */
    public void reset() {
        // After this call the panel no longer receives template lists.
        context.unbind(AccountTemplatesEvent.class, this);
    }

    /** {@inheritDoc} */
    public void apply() {
        // Clears every text field; the template checkbox, the template combo and the statement
        // type keep their state.
        urlField.setText("");
        usernameField.setText("");
        passwordField.setText("");
        confirmPasswordField.setText("");
        hasherField.setText("");
        sqlArea.setText("");
    }

    /** {@inheritDoc} */
    public boolean isCorrect() {
        try {
            // Checks run in order: URL, user name, password match, then SQL. The first failure
            // throws and skips the rest. The hasher and the password itself may be empty.
            ComponentVerifier.notEmpty(urlField, new StringResource(context, strings[23]).toString());
            ComponentVerifier.notEmpty(usernameField, new StringResource(context, strings[22]).toString());

            // Arrays.equals compares the two char arrays element by element, so two empty fields
            // count as matching. On a mismatch, focus goes to the first password field.
            ComponentVerifier.isTrue(Arrays.equals(passwordField.getPassword(), confirmPasswordField.getPassword()), passwordField, new StringResource(context, strings[24]).toString());
            ComponentVerifier.notEmpty(sqlArea, new StringResource(context, strings[20]).toString());
            return true;
        } catch(VerificationException e) {
            // Shows the message, then moves focus to the failing component and returns false so
            // the caller can refuse the input.
            new Notification(context, strings[21], e.getMessage()).show();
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
            selectAccountTemplate(descriptor.getAccountTemplate());
        }
    }

    public String toString() {
        // Returns a table entry directly, without the StringResource lookup that the labels use.
        return strings[8];
    }

    /**
     * Sets every label and the checkbox text through StringResource with the panel's context.
     */
    private void updateLabels() {
        urlLabel.setText(new StringResource(context, strings[9]).toString());
        usernameLabel.setText(new StringResource(context, strings[15]).toString());
        passwordLabel.setText(new StringResource(context, strings[14]).toString());
        confirmPasswordLabel.setText(new StringResource(context, strings[13]).toString());
        hasherLabel.setText(new StringResource(context, strings[11]).toString());
        sqlLabel.setText(new StringResource(context, strings[16]).toString());
        templateCheckBox.setText(new StringResource(context, strings[12]).toString());
        statementLabel.setText(new StringResource(context, strings[10]).toString());
    }

    /**
     * The layout must exist before the labels and clipboard menus are attached to its components.
     */
    private void initialize() {
        buildLayout();

        bindClipboardMenus();
        updateLabels();
    }

    /**
     * Each text component, including both password fields and the SQL area, gets the shared
     * clipboard context menu.
     */
    private void bindClipboardMenus() {
        Registry.getClipboardMenuController().bind(urlField);
        Registry.getClipboardMenuController().bind(usernameField);
        Registry.getClipboardMenuController().bind(hasherField);
        Registry.getClipboardMenuController().bind(sqlArea);
        Registry.getClipboardMenuController().bind(passwordField);
        Registry.getClipboardMenuController().bind(confirmPasswordField);
    }

    private void buildLayout() {
        setLayout(new BorderLayout());

        add(new JScrollPane(createFormPanel()), strings[18]);
        add(createButtonPanel(), strings[19]);
    }

    /**
     * Lays out label and field pairs row by row with a shared field constraint. The SQL label and
     * its scrolled text area take their own constraints, and the template checkbox and combo come
     * last.
     */
    private JPanel createFormPanel() {
        JPanel result = new JPanel(new MigLayout(strings[0], strings[4], strings[7]));

        result.add(urlLabel);
        result.add(urlField, strings[2]);

        result.add(usernameLabel);
        result.add(usernameField, strings[2]);

        result.add(passwordLabel);
        result.add(passwordField, strings[2]);

        result.add(confirmPasswordLabel);
        result.add(confirmPasswordField, strings[2]);

        result.add(sqlLabel, strings[3]);
        result.add(new JScrollPane(sqlArea), strings[1]);

        result.add(hasherLabel);
        result.add(hasherField, strings[2]);

        // The checkbox is registered as the controller of the combo box, then ticked, so the form
        // opens with template selection on.
        new EnablingController(templateCheckBox, new JComponent[] { templateComboBox });
        templateCheckBox.setSelected(true);
        result.add(templateCheckBox, strings[5]);
        result.add(templateComboBox, strings[6]);

        result.setBorder(UITools.createRecommendedBorder());
        return result;
    }

    private JPanel createButtonPanel() {
        JPanel result = new JPanel(new MigLayout(strings[0], strings[25], ""));

        // The statement selector is added first, then the browse button with its own constraint; a
        // 12-pixel top gap below separates the row from the form.
        result.add(statementSelector);
        result.add(actionButton, strings[26]);

        result.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return result;
    }

    /**
     * Scans the combo items, comparing each template's name with equals. On a match it ticks the
     * checkbox, selects that index and returns. Any exit from the loop without a match, including
     * an empty list or a null name, clears the checkbox, so getDescriptor then reports no
     * template.
     */
    private void selectAccountTemplate(String name) {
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

    // decoding of the obfuscated string tables
    private static char[] toXorChars(String s) {
        // Returns a new char array, which xorDecode then changes in place.
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ 0x58);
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
                return 95;
            case 1:
                return 44;
            case 2:
                return 11;
            case 3:
                return 50;
            default:
                return 88;
        }
    }

    /**
     * Built once when the class is initialized. Entries are addressed by index for layout
     * constraints, resource lookups, messages and the statement type, so reordering them changes
     * what each use receives.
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
