/*
 * Swing form for a phone-authentication service's settings: a license directory with a browse
 * button, a password with its confirmation, and a checkbox for international calls. The panel is
 * the view for a PhoneFactorController. init asks the controller to fill the fields from a
 * descriptor. submit hands the panel to the controller, which reads the fields back, validates
 * them and calls the show...Error methods when a check fails. Browse clicks and help-pane links
 * come back into the panel through two small listener classes. Resource names, layout constraints
 * and bundle keys come from a static string table built when the class loads, and visible text is
 * looked up through Resources.
 */
package com.elrorio.inet.mft.subsystems.authentication.phone.phonefactor.gui;

import com.elrorio.inet.mft.PhoneAuthenticationSubview;
import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.subsystems.authentication.phone.gui.CardSubview;
import com.elrorio.util.Assert;
import com.elrorio.util.CancellationException;
import com.elrorio.util.Resources;
import com.elrorio.util.browser.CompoundBrowserFactory;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.longtask.BusyDialog;
import com.elrorio.util.gui.tools.longtask.LongTaskView;
import com.elrorio.util.gui.windows.FileSelectionDialog;
import com.elrorio.util.gui.windows.MessageDialog;

import java.awt.BorderLayout;
import java.io.IOException;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.event.HyperlinkEvent;

import net.miginfocom.swing.MigLayout;

public class PhoneFactorPanel extends JPanel implements PhoneFactorView, CardSubview {

    /**
     * Shared by all instances and loaded once in the static initializer from a class-path
     * resource.
     */
    private static final Icon icon;
    private final PhoneFactorController controller;
    private final Resources resources;
    private final JLabel licenseDirectoryLabel;
    private final JTextField licenseDirectoryField;
    private final JButton browseButton;
    private final JLabel passwordLabel;
    private final JPasswordField passwordField;
    private final JLabel confirmPasswordLabel;
    private final JPasswordField confirmPasswordField;
    private final JCheckBox internationalCallsCheckBox;
    private final JTextPane helpPane;
    /**
     * Busy dialog owned by the application frame and handed out through getBusyView.
     */
    private final LongTaskView busyView;

    /**
     * Static initializers run in textual order, so this table is built before the icon block
     * below. Entries are read by fixed index throughout the class, so reordering them changes
     * which key or constraint each use gets.
     */
    private static final String[] STRINGS = {decodeStrings(toXorChars("")),
            decodeStrings(toXorChars("")), decodeStrings(toXorChars("")),
            decodeStrings(toXorChars("")),
            decodeStrings(toXorChars("")), decodeStrings(toXorChars("")),
            decodeStrings(toXorChars("")),
            decodeStrings(toXorChars("")),
            decodeStrings(toXorChars("")),
            decodeStrings(toXorChars("")), decodeStrings(toXorChars("")),
            decodeStrings(toXorChars("")), decodeStrings(toXorChars("")),
            decodeStrings(toXorChars("")), decodeStrings(toXorChars("")), decodeStrings(toXorChars("")),
            decodeStrings(toXorChars("")), decodeStrings(toXorChars("")),
            decodeStrings(toXorChars("")),
            decodeStrings(toXorChars("")),
            decodeStrings(toXorChars("")),
            decodeStrings(toXorChars("")),
            decodeStrings(toXorChars("")),
            decodeStrings(toXorChars("")),
            decodeStrings(toXorChars("")),
            decodeStrings(toXorChars(""))};

    static {
        // Takes its resource name from the same decoding helper, not from the table.
        icon = new ImageIcon(PhoneFactorPanel.class.getClassLoader()
                .getResource(decodeStrings(toXorChars(""))),
                "");
    }

    /**
     * Every component is created before initUi because initUi dereferences all of these fields to
     * lay them out, label them and attach listeners.
     */
    public PhoneFactorPanel(PhoneFactorController controller) {
        super();
        boolean flag = PhoneFactorSubviewController.toggleFlag;

        // A null controller is rejected before any field is assigned.
        Assert.notNull(controller);

        this.controller = controller;
        // The bundle must exist before initUi, since setLabels reads every label through it.
        resources = new Resources(STRINGS[3]);

        licenseDirectoryLabel = new JLabel();
        licenseDirectoryField = new JTextField();
        browseButton = new JButton();

        passwordLabel = new JLabel();
        passwordField = new JPasswordField();
        confirmPasswordLabel = new JLabel();
        confirmPasswordField = new JPasswordField();
        internationalCallsCheckBox = new JCheckBox();
        helpPane = new JTextPane();
        busyView = new BusyDialog(Registry.getFrame());
        setName(STRINGS[2]);
        initUi();

        if (flag) {
            AbstractEvent.flipped = !AbstractEvent.flipped;
        }


    }

    // API implementation

    public String getLicenseDirectory() {
        return licenseDirectoryField.getText();
    }

    public void setLicenseDirectory(String licenseDirectory) {
        licenseDirectoryField.setText(licenseDirectory);
    }

    public String getPassword() {
        // JPasswordField returns a char array, and the controller needs a String so it can test
        // the length and compare with equals.
        return new String(passwordField.getPassword());
    }

    public void setPassword(String password) {
        passwordField.setText(password);
    }

    public String getConfirmPassword() {
        return new String(confirmPasswordField.getPassword());
    }

    public void setConfirmPassword(String password) {
        confirmPasswordField.setText(password);
    }

    public boolean isInternationalCallsAllowed() {
        return internationalCallsCheckBox.isSelected();
    }

    public void setInternationalCallsAllowed(boolean selected) {
        internationalCallsCheckBox.setSelected(selected);
    }

    /**
     * The title is looked up again in the bundle on every call.
     */
    public String getTitle() {
        return resources.getString(STRINGS[10]);
    }

    // PhoneFactorView implementation

    public void showLicenseDirectoryError() {
        // Shows the error and then moves focus to the field that failed. The controller calls this
        // before it rethrows the validation exception.
        MessageDialog.showError(this, resources.getString(STRINGS[7]), resources.getString(STRINGS[25]));
        licenseDirectoryField.requestFocus();
    }

    public void showPasswordError() {
        MessageDialog.showError(this, resources.getString(STRINGS[7]), resources.getString(STRINGS[18]));
        passwordField.requestFocus();
    }

    public void showConfirmPasswordError() {
        MessageDialog.showError(this, resources.getString(STRINGS[7]), resources.getString(STRINGS[6]));
        confirmPasswordField.requestFocus();
    }

    /**
     * A cancelled dialog raises CancellationException, which the controller catches so the field
     * keeps its current text. Otherwise the chosen directory's absolute path is returned.
     */
    @Override
    public String browseLicenseDirectory() throws CancellationException {
        return FileSelectionDialog
                .getDirectory(this, resources.getString(STRINGS[1]), resources.getString(STRINGS[0]))
                .getAbsolutePath();
    }

    public LongTaskView getBusyView() {
        return busyView;
    }

    /**
     * With PhoneFactorSubviewController this returns false, and leaves the fields untouched, for a
     * null descriptor or for any class other than exactly PFServiceDescriptor.
     */
    public boolean init(ServiceDescriptor serviceDescriptor) {
        return controller.populateView(this, serviceDescriptor);
    }

    public ServiceDescriptor submit(EventContext context, String serviceName, ServiceDescriptor serviceDescriptor)
            throws PhoneAuthenticationSubview.SubviewException {
        // Every exception from the controller is wrapped in SubviewException, so callers see a
        // single type. That includes the validation exceptions it rethrows after showing their
        // dialog.
        try {
            return controller.submitDescriptor(this, context, serviceName, serviceDescriptor);
        } catch (Exception e) {
            throw new PhoneAuthenticationSubview.SubviewException(e);
        }

    }

    public JComponent getComponent() {
        return this;
    }

    /**
     * Components are placed first, then labelled, then wired to listeners.
     */
    private void initUi() {
        layoutComponents();
        setLabels();
        addListeners();
    }

    private void layoutComponents() {
        // The form fills the outer BorderLayout through a scroll pane, so it can scroll when the
        // card is small.
        setLayout(new BorderLayout(0, 0));

        JPanel panel = new JPanel(new MigLayout(STRINGS[13], STRINGS[12], STRINGS[11]));


        // Components go into the MigLayout grid in the order they are added, so changing this
        // order moves them to different cells.
        panel.add(licenseDirectoryLabel);
        panel.add(licenseDirectoryField);
        panel.add(browseButton, STRINGS[17]);

        panel.add(passwordLabel);
        panel.add(passwordField, STRINGS[16]);
        panel.add(confirmPasswordLabel);
        panel.add(confirmPasswordField, STRINGS[16]);


        panel.add(internationalCallsCheckBox, STRINGS[15]);

        panel.setBorder(UITools.createRecommendedBorder());

        add(new JScrollPane(panel), STRINGS[14]);
    }


    private void setLabels() {
        licenseDirectoryLabel.setText(resources.getString(STRINGS[24]));
        browseButton.setText(resources.getString(STRINGS[23]));
        // The mnemonic comes from the bundle so that it can match the localized button text.
        browseButton.setMnemonic(resources.getChar(STRINGS[22]));
        passwordLabel.setText(resources.getString(STRINGS[21]));
        confirmPasswordLabel.setText(resources.getString(STRINGS[20]));
        internationalCallsCheckBox.setText(resources.getString(STRINGS[19]));
    }

    /**
     * If the help page cannot be loaded, the pane shows fallback text from the bundle instead.
     */
    private void loadHelpPage() {
        try {
            helpPane.setPage(this.getClass().getResource(STRINGS[9]));
        } catch (IOException e) {
            helpPane.setText(resources.getString(STRINGS[8]));
        }
    }

    // Listeners

    private void addListeners() {
        // Each listener keeps a reference to this panel and calls back into it. The three editable
        // fields are bound to the shared clipboard menu controller.
        browseButton.addActionListener(new ActionButtonListener(this));
        helpPane.addHyperlinkListener(new HyperlinkHandler(this));
        Registry.getClipboardMenuController().bind(licenseDirectoryField);
        Registry.getClipboardMenuController().bind(passwordField);
        Registry.getClipboardMenuController().bind(confirmPasswordField);
    }

    /**
     * Goes through the controller, which calls browseLicenseDirectory and then setLicenseDirectory
     * back on this view.
     */
    final void onBrowseAction() {
        controller.browseLicenseDirectory(this);

    }

    void onHyperlinkActivated(HyperlinkEvent event) {
        // Hyperlink listeners also get ENTERED and EXITED events when the mouse hovers over a
        // link, and only ACTIVATED should open a browser.
        if (event.getEventType() != HyperlinkEvent.EventType.ACTIVATED) {
            return;
        }

        // Any failure while creating the browser or displaying the URL is shown in a dialog with
        // the URL and the exception text. It is not thrown back to the event thread.
        try {
            CompoundBrowserFactory
                    .defaultFactory()
                    .create()
                    .display(event.getURL());
        } catch (Exception e) {
            MessageDialog.showError(
                    this,
                    resources.getString(STRINGS[5]),
                    resources.getString(STRINGS[4], event.getURL(), e.toString()));
        }
    }

    private static char[] toXorChars(String s) {
        // When the array has fewer than two chars, its first char is XORed with a fixed mask.
        // Longer arrays are returned unchanged.
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x52;
        }
        return chars;
    }

    // Reverses the character masking applied to the string table.
    private static String decodeStrings(char[] chars) {
        // Changes the given array in place. Each position is XORed with one of five fixed keys
        // chosen by its index mod 5; for example, index 7 uses the same key as index 2. The result
        // is interned, so equal entries share one String instance.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 74;
                    break;
                case 1:
                    key = 115;
                    break;
                case 2:
                    key = 10;
                    break;
                case 3:
                    key = 91;
                    break;
                default:
                    key = 82;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }



}
