/*
 * Provides a Swing form for creating or viewing a WebDAV resource descriptor. The constructors
 * create every component and then call initialize, which lays them out, sets their labels and
 * binds their listeners. getSelectedDescriptor reads the controls into a new
 * WebDavResourceDescriptor, and setDescriptor copies a descriptor back into them. isCorrect checks
 * the required fields before use and reports the first problem. Label keys, layout constraints and
 * border positions come from a string table built once at class load.
 */
package com.elrorio.inet.mft.management.client.gui.domain.resources.panels;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.RemoteDirectory;
import com.elrorio.inet.mft.management.client.gui.common.BrowseFileAction;
import com.elrorio.inet.mft.management.client.gui.domain.resources.ResourceDescriptorPanel;
import com.elrorio.inet.mft.resources.WebDavResourceDescriptor;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.elements.PortSpinner;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.DisablingController;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.resources.ResourceDescriptor;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

final class WebDavResourcePanel extends ContextPanel implements ResourceDescriptorPanel {

    /**
     * Initial value of the port spinner, whose range is 1 to 65535.
     */
    private static final int DEFAULT_PORT = 80;
    
    private final JLabel nameLabel = new MarkedLabel();
    private final JTextField nameField;
    
    private final JLabel hostLabel;
    private final JTextField hostField;
    
    private final JLabel portLabel;
    private final PortSpinner portSpinner;
    
    private final JLabel pathLabel;
    private final JTextField pathField;
    
    private final JLabel domainLabel;
    private final JTextField domainField;
    
    private final JLabel usernameLabel;
    private final JTextField usernameField;
    
    private final JLabel passwordLabel;
    private final JPasswordField passwordField;
    
    private final JCheckBox remoteDirectoryCheckBox;
    private final JCheckBox sslCheckBox;
    /**
     * When selected, the username and password are not stored: getSelectedDescriptor passes null
     * for both, and isCorrect skips the username check.
     */
    private final JCheckBox credentialsCheckBox;
    private final JButton actionButton;
    
    /**
     * The log directory is stored only while logDirectoryCheckBox is selected; otherwise null is
     * passed.
     */
    private final JCheckBox logDirectoryCheckBox;
    private final JTextField logDirectoryField;
    private final JButton browseButton;

    /**
     * Entries are used by index as resource keys, MigLayout constraints and BorderLayout
     * positions, so reordering them changes which text or constraint each call site receives.
     */
    private static final String[] strings = {
 /* 00 */    decodeString(toXorChars("")),
 /* 01 */    decodeString(toXorChars("")),
 /* 02 */    decodeString(toXorChars("")),
 /* 03 */    decodeString(toXorChars("")),
 /* 04 */    decodeString(toXorChars("")),
 /* 05 */    decodeString(toXorChars("")),
 /* 06 */    decodeString(toXorChars("")),
 /* 07 */    decodeString(toXorChars("")),
 /* 08 */    decodeString(toXorChars("")),
 /* 09 */    decodeString(toXorChars("")),
 /* 10 */    decodeString(toXorChars("")),
 /* 11 */    decodeString(toXorChars("")),
 /* 12 */    decodeString(toXorChars("")),
 /* 13 */    decodeString(toXorChars("")),
 /* 14 */    decodeString(toXorChars("")),
 /* 15 */    decodeString(toXorChars("")),
 /* 16 */    decodeString(toXorChars("")),
 /* 17 */    decodeString(toXorChars("")),
 /* 18 */    decodeString(toXorChars("")),
 /* 19 */    decodeString(toXorChars("")),
 /* 20 */    decodeString(toXorChars("")),
 /* 21 */    decodeString(toXorChars("")),
 /* 22 */    decodeString(toXorChars("")),
 /* 23 */    decodeString(toXorChars("")),
 /* 24 */    decodeString(toXorChars("")),
 /* 25 */    decodeString(toXorChars("")),
 /* 26 */    decodeString(toXorChars("")),
 /* 27 */    decodeString(toXorChars("")),
 /* 28 */    decodeString(toXorChars("")),
 /* 29 */    decodeString(toXorChars("")),
 /* 30 */    decodeString(toXorChars(""))
    };
    
    /**
     * editable affects only the name field. The other fields stay editable, and the second
     * constructor passes false.
     */
    public WebDavResourcePanel(EventContext context, boolean editable) {
        super(context);
        nameField = new JTextField(20);
        nameField.setEditable(editable);
        
        hostLabel = new MarkedLabel();
        hostField = new JTextField(20);
        
        portLabel = new JLabel();
        portSpinner = new PortSpinner(1L, 65535L, DEFAULT_PORT);
        
        pathLabel = new JLabel();
        pathField = new JTextField(20);

        domainLabel = new JLabel();
        domainField = new JTextField(20);
        
        usernameLabel = new MarkedLabel();
        usernameField = new JTextField(20);
        
        passwordLabel = new JLabel();
        passwordField = new JPasswordField(20);
        
        sslCheckBox = new JCheckBox();
        sslCheckBox.setSelected(false);
        
        credentialsCheckBox = new JCheckBox();
        credentialsCheckBox.setSelected(false);
        
        remoteDirectoryCheckBox = new JCheckBox();
        // The action receives this panel, so it can act on the form's current contents.
        actionButton = new JButton(new WebDavResourceAction(this.context, this));

        logDirectoryCheckBox = new JCheckBox();
        logDirectoryField = new JTextField(10);
        // The browse action takes its title and mnemonic from resources, with the mnemonic being
        // the first character of the resolved text. It fills logDirectoryField from a
        // directories-only chooser, and it must exist before initialize adds it to the layout.
        browseButton = new JButton(
            new BrowseFileAction(
                new StringResource(this.context, strings[3]).toString(),
                new StringResource(this.context, strings[4]).toString().charAt(0),
                createFileChooser(),
                logDirectoryField));

        // Runs last, because layout and listener binding read all the final fields assigned above.
        initialize();
    }
    
    /**
     * Builds a form with a read-only name, then fills it from the descriptor.
     */
    public WebDavResourcePanel(EventContext context, WebDavResourceDescriptor descriptor) {
        this(context, false);
        setDescriptor(descriptor);
    }
    
    public boolean supports(ResourceDescriptor descriptor) {
        return descriptor instanceof WebDavResourceDescriptor;
    }
    
    /**
     * Creates a new descriptor on every call. For example, with the credentials box ticked and
     * "bob" typed as the username, the descriptor gets null for the username and password and true
     * for usingCredentials. The remote directory becomes a NameDirectory when ticked and
     * NULL_DIRECTORY otherwise.
     */
    public ResourceDescriptor getSelectedDescriptor() {
        return new WebDavResourceDescriptor(
            nameField.getText(), 
            hostField.getText(),
            portSpinner.getIntValue(),
            getPath(),
            domainField.getText(),
            credentialsCheckBox.isSelected() ? null : usernameField.getText(),
            credentialsCheckBox.isSelected() ? null : new String(passwordField.getPassword()),
            sslCheckBox.isSelected(),
            credentialsCheckBox.isSelected(),
            logDirectoryCheckBox.isSelected() ? logDirectoryField.getText() : null,
            remoteDirectoryCheckBox.isSelected() ? new RemoteDirectory.NameDirectory() : RemoteDirectory.NULL_DIRECTORY);
    }
    
    /**
     * The descriptor must be a WebDavResourceDescriptor, or the cast throws ClassCastException.
     */
    public void setDescriptor(ResourceDescriptor descriptor) {
        WebDavResourceDescriptor webDav = (WebDavResourceDescriptor) descriptor;
        nameField.setText(webDav.getName());
        hostField.setText(webDav.getHost());
        portSpinner.setIntValue(webDav.getPort());
        pathField.setText(webDav.getPath());
        domainField.setText(webDav.getDomain());
        
        // The username and password are copied into the fields only when the descriptor does not
        // use credentials. When it does, the box is ticked and the fields keep whatever text they
        // already had.
        if (!webDav.getUsingCredentials()) {
            usernameField.setText(webDav.getUsername());
            passwordField.setText(webDav.getPassword());
            
            credentialsCheckBox.setSelected(false);
            usernameField.setEnabled(true);
            passwordField.setEnabled(true);
            if (ResourcePanelBase.count != 0)
                credentialsCheckBox.setSelected(true);
        } else
            credentialsCheckBox.setSelected(true);
        sslCheckBox.setSelected(webDav.getUseSsl());
        // Ticked for any remote directory other than NULL_DIRECTORY, which matches how
        // getSelectedDescriptor encodes the box.
        remoteDirectoryCheckBox.setSelected(!RemoteDirectory.NULL_DIRECTORY.equals(webDav.getRemoteDirectory()));
        
        String logDirectory = webDav.getLogDirectory();
        // The box follows StringTools.isValidString, but the field text is set either way.
        logDirectoryCheckBox.setSelected(StringTools.isValidString(logDirectory));
        logDirectoryField.setText(logDirectory);
        
        // Asks Swing to lay the panel out again after the field contents change.
        revalidate();
    }
    
    /**
     * Checks run in a fixed order: name, host, username (only without the credentials box), then
     * log directory (only when its box is ticked). The first failure throws VerificationException,
     * which is turned into a notification. Focus then moves to the failing component and the
     * method returns false, so only one problem is reported per call.
     */
    public boolean isCorrect() {
        try {
            ComponentVerifier.notEmpty(nameField, strings[13]);
            ComponentVerifier.notEmpty(hostField, strings[15]);
            
            if (!credentialsCheckBox.isSelected())
                ComponentVerifier.notEmpty(usernameField, strings[16]);
            if (logDirectoryCheckBox.isSelected())
                ComponentVerifier.notEmpty(logDirectoryField, strings[12]);
            return true;
        } catch (VerificationException e) {
            new Notification(context, strings[14], e.getMessage()).show();
            e.getComponent().requestFocus();
            return false;
        }
    }
    
    /**
     * Returns a fixed table entry, not anything built from the field values.
     */
    @Override
    public String toString() {
        return strings[19];
    }
    
    /**
     * Layout comes first so components are placed before their labels and listeners are set.
     */
    private void initialize() {
        buildLayout();
        applyLabels();
        bindListeners();
    }

    /**
     * The fields panel and the button panel go into BorderLayout positions taken from the string
     * table.
     */
    private void buildLayout() {
        setLayout(new BorderLayout());
        add(buildFieldsPanel(), strings[18]);
        add(buildButtonPanel(), strings[17]);
        setBorder(UITools.createRecommendedBorder());
    }

    /**
     * Restricted to directories, because the chosen path fills the log directory field.
     */
    private JFileChooser createFileChooser() {
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle(new StringResource(context, strings[5]).toString());
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        return chooser;
    }

    private void applyLabels() {
        nameLabel.setText(new StringResource(context, strings[24]).toString());
        hostLabel.setText(new StringResource(context, strings[26]).toString());
        portLabel.setText(new StringResource(context, strings[30]).toString());
        pathLabel.setText(new StringResource(context, strings[23]).toString());
        domainLabel.setText(new StringResource(context, strings[25]).toString());
        usernameLabel.setText(new StringResource(context, strings[22]).toString());
        passwordLabel.setText(new StringResource(context, strings[28]).toString());
        remoteDirectoryCheckBox.setText(new StringResource(context, strings[21]).toString());
        sslCheckBox.setText(new StringResource(context, strings[20]).toString());
        credentialsCheckBox.setText(new StringResource(context, strings[27]).toString());
        logDirectoryCheckBox.setText(new StringResource(context, strings[29]).toString());
    }

    /**
     * The two controllers tie each checkbox to the components it governs. The clipboard menu is
     * bound to every text field, including the password field, but not to the port spinner.
     */
    private void bindListeners() {
        new DisablingController(credentialsCheckBox, new JComponent[] {usernameField, passwordField});
        new EnablingController(logDirectoryCheckBox, new JComponent[] {logDirectoryField, browseButton});
        Registry.getClipboardMenuController().bind(nameField);
        Registry.getClipboardMenuController().bind(hostField);
        Registry.getClipboardMenuController().bind(pathField);
        Registry.getClipboardMenuController().bind(domainField);
        Registry.getClipboardMenuController().bind(usernameField);
        Registry.getClipboardMenuController().bind(logDirectoryField);
        Registry.getClipboardMenuController().bind(passwordField);
    }

    /**
     * Components are added in label and field order, with constraints from the table controlling
     * wrapping and growth. The form is wrapped in a scroll pane so it stays usable when the panel
     * is smaller than its content.
     */
    private JComponent buildFieldsPanel() {
        JPanel panel = new JPanel(new MigLayout("", strings[10], strings[9]));
        panel.add(nameLabel);
        panel.add(nameField, strings[7]);
        panel.add(hostLabel);
        panel.add(hostField, strings[7]);
        panel.add(portLabel);
        panel.add(portSpinner, strings[8]);
        panel.add(pathLabel);
        panel.add(pathField, strings[7]);
        panel.add(domainLabel);
        panel.add(domainField, strings[7]);
        panel.add(usernameLabel);
        panel.add(usernameField, strings[7]);
        panel.add(passwordLabel);
        panel.add(passwordField, strings[7]);
        panel.add(credentialsCheckBox, strings[6]);
        panel.add(sslCheckBox, strings[6]);
        panel.add(remoteDirectoryCheckBox, strings[6]);
        panel.add(logDirectoryCheckBox);
        panel.add(logDirectoryField, strings[11]);
        panel.add(browseButton, strings[8]);

        return new JScrollPane(panel);
    }

    /**
     * The 12-pixel empty top border separates the action button from the fields above.
     */
    private JPanel buildButtonPanel() {
        JPanel panel = new JPanel(new MigLayout(strings[1], strings[0], ""));
        panel.add(actionButton, strings[2]);
        panel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return panel;
    }

    /**
     * getSelectedDescriptor stores this result rather than the raw field text, so the descriptor
     * keeps the form with its leading prefix characters removed.
     */
    private String getPath() {
        int i = ResourcePanelBase.count;
        String path = pathField.getText();
        // removes the leading prefix characters from the path
        while (path.startsWith("")) {
            path = path.substring(1, path.length());
            if (i != 0) break;
        }
        
        return path;
    }
    
    /**
     * A one-character string has that character XORed with 0x7e (126) before decodeString runs.
     * Longer strings pass through unchanged.
     */
    private static char[] toXorChars(String s) {
        char[] xorChars = s.toCharArray();
        if (xorChars.length < 2) {
            xorChars[0] = (char) (xorChars[0] ^ 0x7e);
        }
        return xorChars;
    }

    /**
     * XORs each character with a key that repeats every five positions (59, 66, 127, 19, 126) and
     * interns the result, so table entries with equal text are the same instance.
     */
    private static String decodeString(char[] chars) {
        int i, len = chars.length;
        for (i = 0; len > i; i++) {
            chars[i] = (char) (chars[i] ^ (char)(
                    ((i % 5 == 0) ? 59 :
                    ((i % 5 == 1) ? 66 :
                    ((i % 5 == 2) ? 127 :
                    ((i % 5 == 3) ? 19 :
                    126))))));
        }
        return new String(chars).intern();
    }

}
