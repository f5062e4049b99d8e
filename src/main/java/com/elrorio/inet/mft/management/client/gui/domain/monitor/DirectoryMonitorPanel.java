/*
 * Builds a wizard step panel where a user defines or edits one directory monitor: its name,
 * watched directory, timeout, optional latency, quota and owner, and which kinds of change to
 * watch. The first constructor creates the widgets, loads the domain's account logins into the
 * owner list, then lays out, wires and labels the widgets before applying defaults. The second
 * constructor runs the first and then copies an existing monitor into the widgets and locks the
 * name. Callers read the result through buildMonitor, which converts the shown seconds and
 * megabytes back into the milliseconds and bytes the monitor stores.
 */
package com.elrorio.inet.mft.management.client.gui.domain.monitor;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.client.gui.common.BrowseFileAction;
import com.elrorio.inet.mft.management.client.gui.common.WizardStepPanel;
import com.elrorio.inet.mft.management.client.gui.requests.AccountListRequest;
import com.elrorio.inet.mft.monitor.DirectoryMonitor;
import com.elrorio.inet.mft.monitor.DirectoryQuota;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.VerificationException;

import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.Action;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

class DirectoryMonitorPanel extends WizardStepPanel {

    /**
     * Timeout and latency are shown in seconds but stored in milliseconds, so the default of 600
     * seconds becomes 600000 in buildMonitor.
     */
    private static final long MILLIS_PER_SECOND = 1000;
    private static final long BYTES_PER_MB = 1024 * 1024;
    /**
     * Quotas are shown in megabytes and stored in bytes: 10 in the spinner becomes 10 * 1048576 =
     * 10485760 bytes, and loading divides with integer division, so a stored 1572864 bytes shows
     * as 1.
     */
    private static final long QUOTA_MB_UNIT =  BYTES_PER_MB;
    /**
     * Passed as the last argument when the quota spinner is created.
     */
    private static final long QUOTA_STEP = 100;

    private final JLabel nameLabel;
    private final JTextField nameField;
    private final JLabel pathLabel;
	private final JTextField pathField;
    private final JButton browseButton;
    private final JLabel timeoutLabel;
    private final IntegerSpinner timeoutSpinner;
    private final JCheckBox latencyEnabled;
    private final IntegerSpinner latencySpinner;
	private final JCheckBox quotaEnabled;
    private final IntegerSpinner quotaSpinner;
	private final JCheckBox ownerEnabled;
    private final JComboBox ownerCombo;
    private final JCheckBox monitorAdding;
    private final JCheckBox monitorChanging;
    private final JCheckBox monitorDeleting;
    private final JCheckBox monitorRecursively;

    /**
     * Entries are looked up by position as resource keys, layout constraints and messages across
     * this class, so their order must not change.
     */
    private static final String LABELS[] = {
            xorToString(xorChars("")),
            xorToString(xorChars("")),
            xorToString(xorChars("")),
            xorToString(xorChars("")),
            xorToString(xorChars("")),
            xorToString(xorChars("")),
            xorToString(xorChars("")),
            xorToString(xorChars("")),
            xorToString(xorChars("")),
            xorToString(xorChars("")),
            xorToString(xorChars("")),
            xorToString(xorChars("")),
            xorToString(xorChars("")),
            xorToString(xorChars("")),
            xorToString(xorChars("")),
            xorToString(xorChars("")),
            xorToString(xorChars("")),
            xorToString(xorChars("")),
            xorToString(xorChars("")),
            xorToString(xorChars("")),
            xorToString(xorChars("")),
            xorToString(xorChars("")),
            xorToString(xorChars("")),
            xorToString(xorChars(""))
    };

    public DirectoryMonitorPanel(EventContext context, String domainName) {
        super(context, new JPanel());

        this.nameLabel = new MarkedLabel();
        this.nameField = new JTextField(30);
        this.pathLabel = new MarkedLabel();
        this.pathField = new JTextField(30);
        // Must follow the assignment of pathField, because createBrowseAction hands that field to
        // the browse action.
        this.browseButton = new JButton(createBrowseAction());
        this.timeoutLabel = new JLabel();
        this.timeoutSpinner = new IntegerSpinner(1L, 3600L, 10L);
        this.latencyEnabled = new JCheckBox();
        this.latencySpinner = new IntegerSpinner(1L, 3600L, 5L, 5L);
        this.quotaEnabled = new JCheckBox();
        this.quotaSpinner = new IntegerSpinner(1L, BYTES_PER_MB, 10L, QUOTA_STEP);
        this.ownerEnabled = new JCheckBox();
        // Runs an account list request while the panel is being built, so the combo's items are
        // fixed at construction.
        this.ownerCombo = new JComboBox(loadAccounts(domainName));
        this.monitorAdding = new JCheckBox();
        this.monitorChanging = new JCheckBox();
        this.monitorDeleting = new JCheckBox();
        this.monitorRecursively = new JCheckBox();

        // Widgets are laid out, wired and labelled first; applyDefaults then sets initial values,
        // which the editing constructor may overwrite.
        setupComponents();
        applyDefaults();
    }

    /**
     * Fills the panel from an existing monitor; options the monitor does not have keep their
     * checkbox unchecked and their spinner or combo at its initial value.
     */
    public DirectoryMonitorPanel(EventContext context, String domainName, DirectoryMonitor monitor) {
        this(context, domainName);

        nameField.setText(monitor.getName());
        pathField.setText(monitor.getPathname());
        // Integer division drops sub-second parts: a stored 1500 ms timeout shows as 1 second and
        // is saved back as 1000.
        timeoutSpinner.setLongValue(monitor.getTimeout() / MILLIS_PER_SECOND);

        Long latencyPeriod = monitor.getLatencyPeriod();
        if (latencyPeriod != null) {
            latencyEnabled.setSelected(true);
            latencySpinner.setLongValue(latencyPeriod / MILLIS_PER_SECOND);
        }

        DirectoryQuota quota = monitor.getQuota();
        if (quota != null) {
            quotaEnabled.setSelected(true);
            quotaSpinner.setLongValue(quota.getValue() / QUOTA_MB_UNIT);
        }

        String owner = monitor.getOwner();
        // A non-editable combo keeps its selection when given an item it does not hold, so the
        // index check ticks the owner box only for a login still in the account list; otherwise
        // buildMonitor returns no owner.
        if (owner != null) {
            ownerCombo.setSelectedItem(owner);
            int index = ((DefaultComboBoxModel) ownerCombo.getModel()).getIndexOf(owner);
            ownerEnabled.setSelected(index != -1);
        }

        monitorAdding.setSelected(monitor.getMonitorAdding());
        monitorChanging.setSelected(monitor.getMonitorChanging());
        monitorDeleting.setSelected(monitor.getMonitorDeleting());
        monitorRecursively.setSelected(monitor.getMonitorRecursively());

        // The name cannot be changed while editing, only while creating.
        nameField.setEnabled(false);
    }

    /**
     * Rechecks the required fields through isCorrect; each unchecked option (quota, latency,
     * owner) becomes null in the new monitor, and a checked one is converted from megabytes or
     * seconds.
     */
    public DirectoryMonitor buildMonitor() {
        Assert.isValidState(isCorrect(), LABELS[18]);

        return new DirectoryMonitor(nameField.getText(),
                pathField.getText(),
                timeoutSpinner.getLongValue() * MILLIS_PER_SECOND,
                monitorAdding.isSelected(),
                monitorChanging.isSelected(),
                monitorDeleting.isSelected(),
                monitorRecursively.isSelected(),
                quotaEnabled.isSelected() ?
                        new DirectoryQuota(quotaSpinner.getLongValue() * QUOTA_MB_UNIT) : null, latencyEnabled.isSelected() ? new Long(latencySpinner.getLongValue() * MILLIS_PER_SECOND) : null, ownerEnabled.isSelected() ?
                ownerCombo.getSelectedItem().toString() : null);
    }

    /**
     * Checks the name first and then the path; on the first empty one it shows a notification with
     * the failure message, moves focus to that field and returns false.
     */
    public boolean isCorrect() {
        try {
            ComponentVerifier.notEmpty(nameField, LABELS[22]);
            ComponentVerifier.notEmpty(pathField, LABELS[20]);
        } catch (VerificationException e) {
			new Notification(context, LABELS[21], e.getMessage()).show();
			e.getComponent().requestFocus();
			return false;
		}
		return true;
    }

    /**
     * The action's label comes from a resource, and the chosen file chooser and the path field are
     * handed to it together.
     */
    private Action createBrowseAction() {
        return new BrowseFileAction(new StringResource(context, LABELS[19]).toString(),
                    '\0', createFileChooser(), pathField);
    }

    private JFileChooser createFileChooser() {
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setDialogTitle(new StringResource(context, LABELS[23]).toString());
        // Restricts the chooser to directories, since the monitor watches a directory path.
        fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        return fileChooser;
    }

    /**
     * Resolves each caption through the event context's resources, including the header's two
     * message parts.
     */
    private void setLabelTexts() {
        nameLabel.setText(new StringResource(context, LABELS[10]).toString());
        pathLabel.setText(new StringResource(context, LABELS[14]).toString());
        timeoutLabel.setText(new StringResource(context, LABELS[12]).toString());
        monitorAdding.setText(new StringResource(context, LABELS[17]).toString());
        monitorChanging.setText(new StringResource(context, LABELS[11]).toString());
        monitorDeleting.setText(new StringResource(context, LABELS[9]).toString());
        monitorRecursively.setText(new StringResource(context, LABELS[7]).toString());
        quotaEnabled.setText(new StringResource(context, LABELS[8]).toString());
        latencyEnabled.setText(new StringResource(context, LABELS[6]).toString());
        ownerEnabled.setText(new StringResource(context, LABELS[13]).toString());

        header.setMessage(new StringResource(context, LABELS[16]).toString(),
                new StringResource(context, LABELS[15]).toString());
    }

    private void setupComponents() {
        layoutComponents();
        // Runs before the enabling controllers are bound, so an empty account list leaves the
        // owner checkbox and combo disabled from the start.
        disableOwnerIfEmpty();
        bindControllers();
        setLabelTexts();
    }

    private void bindControllers() {
        // Each controller receives a checkbox and the component it governs; the controllers are
        // not kept in fields.
        new EnablingController(latencyEnabled, new JComponent[] {latencySpinner});
        new EnablingController(quotaEnabled, new JComponent[] {quotaSpinner});
        new EnablingController(ownerEnabled, new JComponent[] {ownerCombo});

        // Only the two text fields get the shared clipboard menu.
        Registry.getClipboardMenuController().bind(nameField);
        Registry.getClipboardMenuController().bind(pathField);
    }

    private void disableOwnerIfEmpty() {
        // Without accounts the owner box cannot be ticked, so buildMonitor never calls toString on
        // a null combo selection.
        if (ownerCombo.getModel().getSize() == 0) {
            ownerEnabled.setEnabled(false);
            ownerCombo.setEnabled(false);
        }
    }

    private void layoutComponents() {
        // Rows and columns come from constraint strings in LABELS; components are added row by row
        // in display order, with the four change checkboxes at the end.
        body.setLayout(new MigLayout("", LABELS[4], LABELS[5]));
        body.add(nameLabel);
        body.add(nameField, LABELS[0]);
        body.add(pathLabel);
        body.add(pathField, LABELS[3]);
        body.add(browseButton, LABELS[2]);
        body.add(timeoutLabel);
        body.add(timeoutSpinner, LABELS[2]);
        body.add(latencyEnabled);
        body.add(latencySpinner, LABELS[2]);
        body.add(ownerEnabled);
        body.add(ownerCombo, LABELS[2]);
        body.add(quotaEnabled);
        body.add(quotaSpinner, LABELS[2]);
        body.add(monitorAdding, LABELS[1]);
        body.add(monitorChanging, LABELS[1]);
        body.add(monitorDeleting, LABELS[1]);
        body.add(monitorRecursively, LABELS[1]);
    }

    private void applyDefaults() {
        // Default timeout is 600 seconds; adding, changing and deleting are watched by default,
        // while recursive watching is off.
        timeoutSpinner.setIntValue(600);
        monitorAdding.setSelected(true);
        monitorChanging.setSelected(true);
        monitorDeleting.setSelected(true);
    }

    private String[] loadAccounts(String domainName) {
        // A TreeSet sorts the logins and drops duplicates, so logins b, a, b give the combo a, b.
        SortedSet accountsSet = new TreeSet();

        AccountListRequest request = new AccountListRequest(this.context, domainName);

        Account[] localAccounts = request.execute().getAccounts();
        for (int i = 0; i < localAccounts.length; i++)
            accountsSet.add(localAccounts[i].getLogin());

        // Converts the raw set into a String array, the form the JComboBox constructor takes for
        // its items.
        return (String[]) accountsSet.toArray(new String[accountsSet.size()]);
    }

    private static char[] xorChars(String s) {
        char[] c = s.toCharArray();
        if (c.length < 2)
            c[0] = (char) (c[0] ^ 0x12);
        return c;
    }

    // Decodes an obfuscated string constant with a repeating five-value key.
    private static String xorToString(char[] s) {
        for (int i = 0, l = s.length; i < l; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 84;
                    break;
                case 1:
                    key = 96;
                    break;
                case 2:
                    key = 61;
                    break;
                case 3:
                    key = 65;
                    break;
                default:
                    key = 18;
                    break;
            }
            s[i] = (char) (s[i] ^ key);
        }
        return new String(s).intern();
    }
}
