/*
 * Provides a form for editing database store settings: connection URL, user name, password with
 * confirmation, pool size and idle time. setDescriptor copies a DBStoreServiceDescriptor into the
 * fields, and getDescriptor builds a new one from them, converting idle time between minutes on
 * screen and milliseconds in the descriptor. The button's SubmitAction calls isCorrect and then
 * getDescriptor before testing the store. Label text comes from resource keys resolved through the
 * EventContext, while layout constraints come from the static string table.
 */
package com.elrorio.inet.mft.management.client.gui.domain.datastore.panels;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.client.gui.common.ServiceDescriptorEditor;
import com.elrorio.inet.mft.management.descriptors.DBStoreServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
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

final class DatabaseStorePanel extends JPanel implements ServiceDescriptorEditor {

    private static final String urlLabelKey;
    private static final String usernameLabelKey;
    private static final String passwordLabelKey;
    private static final String confirmPasswordLabelKey;
    private static final String errorTitleKey;
    private static final String urlErrorKey;
    private static final String usernameErrorKey;
    private static final String passwordMismatchKey;

    /**
     * Converts between the idle-time spinner, which shows minutes, and the descriptor's idle
     * connection TTL, which is in milliseconds.
     */
    private static final long millisPerMinute = 60000L;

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
    private final JLabel idleTimeLabel;
    private final IntegerSpinner idleTimeSpinner;
    private final JLabel idleTimeUnitLabel;
    private final JButton actionButton;

    /**
     * Holds layout constraints and resource keys by index. The static block fills it at class
     * initialization, which is always before any constructor builds a layout from it.
     */
    private static final String[] strings;

    static {
        String[] values = new String[15];
        urlErrorKey = decode(toChars(""));
        errorTitleKey = decode(toChars(""));
        usernameErrorKey = decode(toChars(""));
        passwordMismatchKey = decode(toChars(""));
        passwordLabelKey = decode(toChars(""));
        confirmPasswordLabelKey = decode(toChars(""));
        urlLabelKey = decode(toChars(""));
        usernameLabelKey = decode(toChars(""));
        values[0] = decode(toChars(""));
        values[1] = decode(toChars(""));
        values[2] = decode(toChars(""));
        values[3] = decode(toChars(""));
        values[4] = decode(toChars(""));
        values[5] = decode(toChars(""));
        values[6] = decode(toChars(""));
        values[7] = decode(toChars(""));
        values[8] = decode(toChars(""));
        values[9] = decode(toChars(""));
        values[10] = decode(toChars(""));
        values[11] = decode(toChars(""));
        values[12] = decode(toChars(""));
        values[13] = decode(toChars(""));
        values[14] = decode(toChars(""));
        strings = values;
    }

    /**
     * Every component is created before initialize runs, because layout, label and clipboard setup
     * all read these fields. A null context fails the Assert before anything is built.
     */
    public DatabaseStorePanel(EventContext context) {
        int count = SubmitAction.counter;
        Assert.notNull(context);
        this.context = context;
        this.urlLabel = new MarkedLabel();
        this.urlField = new JTextField();
        this.usernameLabel = new MarkedLabel();
        this.usernameField = new JTextField(20);
        this.passwordLabel = new JLabel();
        this.passwordField = new JPasswordField(20);
        this.confirmPasswordLabel = new JLabel();
        this.confirmPasswordField = new JPasswordField(20);
        this.poolSizeLabel = new JLabel();
        this.poolSizeSpinner = new IntegerSpinner(0L,100L,1L,5L);
        this.idleTimeLabel = new JLabel();
        this.idleTimeSpinner = new IntegerSpinner(1L,60L,1L,5L);
        this.idleTimeUnitLabel = new JLabel();
        // The action keeps a reference to this panel so that a click can validate it and read a
        // descriptor from it.
        this.actionButton = new JButton(new SubmitAction(this.context, this));
        initialize();
        if (count != 0) {
            AbstractEvent.flag = !AbstractEvent.flag;
        }
    }

    public DatabaseStorePanel(EventContext context, DBStoreServiceDescriptor descr) {
        this(context);
        setDescriptor(descr);
    }

    /**
     * Tells callers whether setDescriptor can take a descriptor. setDescriptor casts without
     * checking and throws ClassCastException for any other type.
     */
    public boolean accepts(ServiceDescriptor d) {
        return d instanceof DBStoreServiceDescriptor;
    }

    /**
     * Returns a new descriptor on each call. The password goes from its char array to a String,
     * and idle minutes become milliseconds: a spinner value of 5 gives 5 * 60000 = 300000.
     */
    public ServiceDescriptor getDescriptor() {
        return new DBStoreServiceDescriptor(
                urlField.getText(),
                usernameField.getText(),
                new String(passwordField.getPassword()),
                poolSizeSpinner.getIntValue(),
                idleTimeSpinner.getLongValue() * millisPerMinute);
    }

    public void setDescriptor(ServiceDescriptor d) {
        DBStoreServiceDescriptor jdbcDescriptor = (DBStoreServiceDescriptor)d;
        urlField.setText(jdbcDescriptor.getUrl());
        usernameField.setText(jdbcDescriptor.getUsername());
        passwordField.setText(jdbcDescriptor.getPassword());
        // The confirmation field gets the same password, so a loaded descriptor passes the match
        // check in isCorrect without retyping.
        confirmPasswordField.setText(jdbcDescriptor.getPassword());
        poolSizeSpinner.setIntValue(jdbcDescriptor.getPoolSize());
        // Integer division truncates: a TTL of 90000 ms shows as 1 minute, and reading the form
        // back then gives 60000.
        idleTimeSpinner.setLongValue(jdbcDescriptor.getIdleConnectionTTL()/millisPerMinute);
    }

    /**
     * Does nothing; every field keeps its current value.
     */
    public void reset() {               }

    /**
     * Clears the four text fields and sets the pool size back to 5. The idle-time spinner keeps
     * whatever value it already has.
     */
    public void apply() {
        urlField.setText("");
        usernameField.setText("");
        passwordField.setText("");
        confirmPasswordField.setText("");
        poolSizeSpinner.setIntValue(5);
    }

    /**
     * Checks run in order and stop at the first VerificationException: URL, then user name, then
     * password match. On failure, a notification titled by errorTitleKey shows the exception's
     * message, focus moves to the failing component, and false is returned.
     */
    public boolean isCorrect() {
        try {
            ComponentVerifier.notEmpty(urlField, urlErrorKey);
            ComponentVerifier.notEmpty(usernameField, usernameErrorKey);
            // Arrays.equals compares contents, so two empty password fields count as matching.
            ComponentVerifier.isTrue(
                    Arrays.equals(
                            passwordField.getPassword(),
                            confirmPasswordField.getPassword()),
                    passwordField,
                    passwordMismatchKey);
            return true;
        } catch (VerificationException ex) {
            new Notification(context, errorTitleKey, ex.getMessage()).show();
            ex.getComponent().requestFocus();
            return false;
        }
    }

	@Override
	public String toString(){
		// Returns a fixed entry from the string table instead of Object's default class-and-hash
		// text.
		return	strings[9];
	}

    private void initLabels() {
        urlLabel.setText(new StringResource(context,urlLabelKey).toString());
        usernameLabel.setText(new StringResource(context,usernameLabelKey).toString());
        passwordLabel.setText(new StringResource(context, passwordLabelKey).toString());
        confirmPasswordLabel.setText(new StringResource(context, confirmPasswordLabelKey).toString());
        poolSizeLabel.setText(new StringResource(context, strings[1]).toString());
        idleTimeLabel.setText(new StringResource(context, strings[0]).toString());
        idleTimeUnitLabel.setText(new StringResource(context, strings[2]).toString());
    }

    private void initialize() {
        layoutPanel();
        initLabels();
        bindClipboardMenus();
    }

    private void bindClipboardMenus() {
        Registry.getClipboardMenuController().bind(urlField);
        Registry.getClipboardMenuController().bind(usernameField);
        Registry.getClipboardMenuController().bind(passwordField);
        Registry.getClipboardMenuController().bind(confirmPasswordField);
    }

    private void layoutPanel() {
        setLayout(new BorderLayout());
        // The form sits in a scroll pane so it stays reachable when the panel is smaller than the
        // form. Both BorderLayout positions come from the string table.
        add(new JScrollPane(createFormPanel()),strings[10]);
        add(createButtonPanel(), strings[11]);       
    }

    private  JPanel createFormPanel(){
        JPanel formPanel = new JPanel(new MigLayout(strings[5], strings[4], strings[3]));
        formPanel.add(urlLabel);
        formPanel.add(urlField, strings[7]);
        formPanel.add(usernameLabel);
        formPanel.add(usernameField, strings[8]);
        formPanel.add(passwordLabel);
        formPanel.add(passwordField, strings[8]);
        formPanel.add(confirmPasswordLabel);
        formPanel.add(confirmPasswordField, strings[8]);
        formPanel.add(poolSizeLabel);
        formPanel.add(poolSizeSpinner, strings[8]);
        formPanel.add(idleTimeLabel);
        formPanel.add(idleTimeSpinner, strings[6]);
        formPanel.add(idleTimeUnitLabel);
        return  formPanel;
    }

    private JPanel createButtonPanel(){
        JPanel buttonPanel = new JPanel(new MigLayout(strings[13],strings[14],""));
        buttonPanel.add(actionButton,strings[12]);
        // Leaves 12 pixels of space above the button row and none on the other sides.
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(12,0,0,0));
        return buttonPanel;
    }
    
    // Single-character literals get their one character pre-masked before decoding
    private static char[] toChars(final String s) {
        final char[] charArray = s.toCharArray();
        if (charArray.length < 2) {
            charArray[0] ^= (char)'q';
        }
        return charArray;
    }
    
    // XOR-decodes an encoded string literal with a repeating five-character key
    private static String decode(final char[] array) {
        for (int length = array.length, i = 0; i < length; ++i) {
            // The key character is picked by i % 5, so the pattern repeats every five positions.
            // Applying the same XOR twice gives back the input.
            array[i] ^= ((i % 5 == 0) ? '7' : ((i % 5 == 1) ? ':' : ((i % 5 == 2) ? '%' : ((i % 5 == 3) ? '5' : 'q'))));
        }
        // intern returns the canonical instance, so equal decoded strings share one object.
        return new String(array).intern();
    }
}
