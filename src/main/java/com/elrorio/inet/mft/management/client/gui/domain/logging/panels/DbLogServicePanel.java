/*
 * Edits a database log service's settings: URL, user name, password with confirmation, connection
 * pool size and idle connection lifetime, plus a button that tests the connection. As a
 * ServiceDescriptorEditor it turns the form into a DBLogServiceDescriptor and back, and accepts
 * only that descriptor type. isCorrect validates the form, reports the first failure through a
 * Notification and focuses the bad field; TestConnectionAction calls it before building a
 * descriptor. The idle lifetime is shown in minutes but carried in the descriptor in milliseconds.
 */
package com.elrorio.inet.mft.management.client.gui.domain.logging.panels;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.client.gui.common.ServiceDescriptorEditor;
import com.elrorio.inet.mft.management.descriptors.DBLogServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.VerificationException;

import java.awt.BorderLayout;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

final class DbLogServicePanel extends JPanel implements ServiceDescriptorEditor {

    /**
     * Resource keys resolved through the context as StringResource values: four label keys here,
     * then the error title and three validation messages.
     */
    private static final String urlLabelKey =
        xorToString(toXorChars(""));
    private static final String usernameLabelKey =
        xorToString(toXorChars(""));
    private static final String passwordLabelKey =
        xorToString(toXorChars(""));
    private static final String confirmPasswordLabelKey =
        xorToString(toXorChars(""));
    private static final String errorTitleKey =
        xorToString(toXorChars(""));
    private static final String urlErrorKey =
        xorToString(toXorChars(""));
    private static final String usernameErrorKey =
        xorToString(toXorChars(""));
    private static final String passwordMismatchKey =
        xorToString(toXorChars(""));
    /**
     * Converts the idle spinner's minutes to the descriptor's milliseconds: 60 × 1000 = 60000 ms
     * per minute.
     */
    private static final long MILLIS_PER_MINUTE = 60L * 1000L;
    
    private final EventContext context;

    private final JLabel urlLabel;
    private final JTextField urlField;

    private final JLabel usernameLabel;
    private final JTextField usernameField;

    private final JLabel passwordLabel;
    private final JPasswordField passwordField;

    private final JLabel confirmPasswordLabel;
    private final JPasswordField confirmPasswordField;

    private final JLabel poolSizeLabel;
    private final IntegerSpinner poolSizeSpinner;

    private final JLabel idleTtlLabel;
    private final IntegerSpinner idleTtlSpinner;

    private final JLabel separatorLabel;

    protected final JButton testButton;


    public DbLogServicePanel(EventContext context) {
        super();
        int busyCount = TestConnectionAction.busyCount;

        Assert.notNull(context);

        this.context = context;

        // URL and user name, the two fields isCorrect requires to be non-empty, use MarkedLabel;
        // the other labels are plain JLabel.
        urlLabel = new MarkedLabel();
        urlField = new JTextField();
        usernameLabel = new MarkedLabel();
        usernameField = new JTextField(20);
        passwordLabel = new JLabel();
        passwordField = new JPasswordField(20);
        confirmPasswordLabel = new JLabel();
        confirmPasswordField = new JPasswordField(20);
        poolSizeLabel = new JLabel();
        poolSizeSpinner = new IntegerSpinner(0L, 100L, 1L, 5L);
        idleTtlLabel = new JLabel();
        idleTtlSpinner = new IntegerSpinner(1L, 60L, 1L, 5L);
        separatorLabel = new JLabel();

        // The test action gets this panel as its editor and calls isCorrect and getDescriptor on
        // it when activated.
        testButton = new JButton(new TestConnectionAction(context, this));

        // Runs only after every field exists, because layout, label texts and clipboard binding
        // all use them.
        initComponents();
        if (busyCount != 0) {
            AbstractEvent.flag = !AbstractEvent.flag;
        }
    }

    /**
     * Builds the empty form, then fills it from the descriptor.
     */
    public DbLogServicePanel(EventContext context,
                             DBLogServiceDescriptor descriptor) {
        this(context);
        setDescriptor(descriptor);
    }

    
    public boolean accepts(ServiceDescriptor serviceDescriptor) {
        return serviceDescriptor instanceof DBLogServiceDescriptor;
    }

    /**
     * Builds a new descriptor from the current field values; idle minutes are multiplied out, so 5
     * minutes becomes 300000 ms. The confirmation field is not part of it; isCorrect checks it
     * separately.
     */
    public ServiceDescriptor getDescriptor() {
        return new DBLogServiceDescriptor(
            urlField.getText(),
            usernameField.getText(),
            new String(passwordField.getPassword()),
            poolSizeSpinner.getIntValue(),
            idleTtlSpinner.getLongValue() * MILLIS_PER_MINUTE
        );
    }

    /**
     * Casts without checking, so a ServiceDescriptor of another type raises ClassCastException;
     * callers should check accepts first.
     */
    public void setDescriptor(ServiceDescriptor serviceDescriptor) {
        DBLogServiceDescriptor dbLogServiceDescriptor =
            (DBLogServiceDescriptor)serviceDescriptor;
        urlField.setText(dbLogServiceDescriptor.getUrl());
        usernameField.setText(dbLogServiceDescriptor.getUsername());
        passwordField.setText(dbLogServiceDescriptor.getPassword());
        // Both password fields get the same value, so a freshly loaded form passes the match check
        // in isCorrect.
        confirmPasswordField.setText(dbLogServiceDescriptor.getPassword());
        poolSizeSpinner.setIntValue(dbLogServiceDescriptor.getPoolSize());
        // Integer division drops any part of a minute: 90000 ms shows as 1 minute, and any value
        // under 60000 ms shows as 0.
        idleTtlSpinner.setLongValue(
            dbLogServiceDescriptor.getIdleConnectionTTL() / MILLIS_PER_MINUTE);
    }

    public void reset() {

    }

    
    /**
     * Puts the form back to blank text fields with both spinners at 5.
     */
    public void apply() {
        urlField.setText("");
        usernameField.setText("");
        passwordField.setText("");
        confirmPasswordField.setText("");
        poolSizeSpinner.setIntValue(5);
        idleTtlSpinner.setLongValue(5L);
    }

    /**
     * Checks URL, then user name, then the password match, stopping at the first failure; an empty
     * URL together with mismatched passwords reports only the URL message.
     */
    public boolean isCorrect() {
        try {
            ComponentVerifier.notEmpty(urlField, new StringResource(
                context,
                urlErrorKey).toString());
            ComponentVerifier.notEmpty(usernameField, new StringResource(
                context,
                usernameErrorKey).toString());
            // Compares the two char arrays directly, so neither password is turned into a String
            // for the check.
            ComponentVerifier.isTrue(
                Arrays.equals(passwordField.getPassword(),
                              confirmPasswordField.getPassword()),
                passwordField, new StringResource(context,
                                                  passwordMismatchKey)
                    .toString());
            return true;
        } catch (VerificationException e) {
            // The Notification gets the title key and the already resolved message; focus then
            // moves to the component the failed check names.
            new Notification(context, errorTitleKey, e.getMessage()).show();
            e.getComponent().requestFocus();
            return false;
        }
    }

    @Override
    public String toString() {
        // The panel's display name is labels[11].
        return labels[11];
    }

    private void setLabelTexts() {
        urlLabel.setText(new StringResource(context,
                                            urlLabelKey).toString());
        usernameLabel.setText(new StringResource(context,
                                                 usernameLabelKey).toString());
        passwordLabel.setText(new StringResource(context,
                                                 passwordLabelKey).toString());
        confirmPasswordLabel.setText(new StringResource(context,
                                                        confirmPasswordLabelKey).toString());
        poolSizeLabel.setText(new StringResource(context,
                                                 labels[13]).toString());
        idleTtlLabel.setText(new StringResource(context,
                                                labels[12]).toString());
        separatorLabel.setText(new StringResource(context,
                                                  labels[14]).toString());
    }

    private void initComponents() {
        layoutPanel();
        setLabelTexts();
        bindClipboardMenus();
    }

    private void bindClipboardMenus() {
        // Gives the four text and password fields the shared clipboard popup; the spinners are not
        // bound.
        Registry.getClipboardMenuController().bind(urlField);
        Registry.getClipboardMenuController().bind(usernameField);
        Registry.getClipboardMenuController().bind(passwordField);
        Registry.getClipboardMenuController().bind(confirmPasswordField);
    }

    private void layoutPanel() {
        setLayout(new BorderLayout());
        // labels[9] and labels[10] are the BorderLayout positions of the scrolled fields panel and
        // the button row.
        add(new JScrollPane(createFieldsPanel()), labels[9]);
        add(createButtonPanel(), labels[10]);
    }

    private JPanel createFieldsPanel() {
        // MigLayout takes layout, column and row constraints, here labels[3], labels[2] and
        // labels[4]; labels 0, 1, 5 and 6 are the per-component constraints below.
        JPanel fieldsPanel = new JPanel(new MigLayout(labels[3],
                                                      labels[2],
                                                      labels[4]));
        fieldsPanel.add(urlLabel);
        fieldsPanel.add(urlField, labels[6]);
        fieldsPanel.add(usernameLabel);
        fieldsPanel.add(usernameField, labels[0]);
        fieldsPanel.add(passwordLabel);
        fieldsPanel.add(passwordField, labels[0]);
        fieldsPanel.add(confirmPasswordLabel);
        fieldsPanel.add(confirmPasswordField, labels[0]);
        fieldsPanel.add(poolSizeLabel);
        fieldsPanel.add(poolSizeSpinner, labels[1]);
        fieldsPanel.add(idleTtlLabel);
        fieldsPanel.add(idleTtlSpinner, labels[5]);
        fieldsPanel.add(separatorLabel, labels[1]);
        fieldsPanel.setBorder(UITools.createRecommendedBorder());
        return fieldsPanel;
    }

    private JPanel createButtonPanel() {
        JPanel buttonsPanel = new JPanel(new MigLayout(labels[3],
                                                       labels[8],
                                                       ""));
        buttonsPanel.add(testButton, labels[7]);
        // Adds 12 pixels of space above the test button only.
        buttonsPanel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return buttonsPanel;
    }

    private static char[] toXorChars(String stringValue) {
        char[] charArray = stringValue.toCharArray();
        if (charArray.length < 2) {
            charArray[0] ^= 0x4C;
        }
        return charArray;
    }

    /**
     * XORs each character in place with a key chosen by its index modulo 5, then returns the
     * interned String built from the changed array.
     */
    private static String xorToString(char[] charArray) {
        for (int i = 0, charArrayLength = charArray.length;
             i < charArrayLength;
             i++) {
            int keyCode = 0x59;
            switch (i % 5) {
            case 1:
                keyCode = 0x3A;
                break;
            case 2:
                keyCode = 0x6B;
                break;
            case 3:
                keyCode = 0x1E;
                break;
            case 4:
                keyCode = 0x4C;
                break;
            }
            charArray[i] = (char)(charArray[i] ^ keyCode);
        }
        return new String(charArray).intern();
    }


    /**
     * Strings used above by index: 0, 1, 5 and 6 component constraints, 2 to 4 and 8 MigLayout
     * constraints, 7 the test button's constraint, 9 and 10 BorderLayout positions, 11 the display
     * name, 12 to 14 the idle, pool and separator label keys.
     */
    private final static java.lang.String[] labels = new java.lang.String[]{
        xorToString(toXorChars("")), 
        xorToString(toXorChars("")), 
        xorToString(
            toXorChars("")), 
        xorToString(toXorChars("")), 
        xorToString(
            toXorChars("")), 
        xorToString(toXorChars("")), 
        xorToString(
            toXorChars("")), 
        xorToString(toXorChars("")), 
        xorToString(
            toXorChars("")), 
        xorToString(toXorChars("")), 
        xorToString(toXorChars("")), 
        xorToString(
            toXorChars("")), 
        xorToString(
            toXorChars("")), 
        xorToString(
            toXorChars("")), 
        xorToString(toXorChars("")),};
}
