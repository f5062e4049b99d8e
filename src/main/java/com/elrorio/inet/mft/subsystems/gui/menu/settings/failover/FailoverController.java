/*
 * Drives the failover settings step. On start it reads a FailoverServiceConfiguration from the
 * Registry, copies its fields into the FailoverSettingsPanel, hands its IP substitutor to the
 * SubstitutorController and reports itself accepted to the SettingsCallback. apply and
 * saveSettings run the same required-field checks, which apply only while the enabled box is
 * ticked, and show any failure through FailoverDialogs. saveSettings, reached from the panel's
 * test button, and revert each build a fresh configuration from the current view and substitutor,
 * then pass it to FailoverSyncTask or SetFailoverConfigTask. start must run before any other call,
 * because it sets the callback, the loaded configuration and the panel listener.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.failover;

import com.elrorio.inet.mft.IPSubstitutor;
import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.common.FailoverServiceConfiguration;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.inet.mft.subsystems.gui.ErrorReporter;
import com.elrorio.inet.mft.subsystems.gui.menu.settings.SettingsCallback;
import com.elrorio.inet.mft.subsystems.gui.menu.settings.SettingsStep;
import com.elrorio.inet.mft.subsystems.gui.operation.FailoverSyncListener;
import com.elrorio.inet.mft.subsystems.gui.operation.FailoverSyncTask;
import com.elrorio.inet.mft.subsystems.gui.operation.ServiceStartListener;
import com.elrorio.inet.mft.subsystems.gui.operation.SetFailoverConfigTask;
import com.elrorio.util.Assert;
import com.elrorio.util.gui.background.swing.BusyDialog;

import java.awt.Component;

/**
 * This one instance is the listener for its own panel, its dialogs and both background tasks, so
 * callbacks from all these collaborators arrive here.
 */
public class FailoverController
        implements SettingsStep, FailoverSettingsListener,
        FailoverDialogsListener, FailoverSyncListener, ServiceStartListener {

    private final FailoverSettingsPanel view;
    private final FailoverDialogs dialogs;
    private final SubstitutorController substitutorPanel;
    private final FailoverSyncTask operationBusy;
    private final SetFailoverConfigTask saveOperation;
    /**
     * Set by start. apply, cancel and the save-task callbacks dereference it, so each of them
     * requires start to have run first.
     */
    private SettingsCallback settingsPage;
    /**
     * Snapshot read from the Registry in start. It is used only to fill the view and the
     * substitutor; saves build a new object from the view instead.
     */
    private FailoverServiceConfiguration configuration;
    /**
     * Registry key under which the failover configuration is looked up. It is computed once, at
     * class load.
     */
    private static final String registryKey = decodeString(stringToChars(""));

    /**
     * Wires Swing-backed collaborators to a single parent component, and each task gets its own
     * BusyDialog and ErrorReporter. The substitutor controller works on the given ipPanel and gets
     * its own dialog and message helpers.
     */
    public static FailoverController create(Component parent, FailoverSettingsPanel view, FailoverPanel ipPanel) {
        SubstitutorController substitutorPanel = new SubstitutorController(ipPanel,
                new FailoverDialog(parent), new FailoverMessages(parent));

        return new FailoverController(
                view,
                new FailoverDialogs(parent),
                substitutorPanel,
                new FailoverSyncTask(new BusyDialog(parent), new ErrorReporter(parent)),
                new SetFailoverConfigTask(new BusyDialog(parent), new ErrorReporter(parent)));
    }

    public FailoverController(FailoverSettingsPanel view, FailoverDialogs dialogs, SubstitutorController substitutorPanel,
                              FailoverSyncTask operationBusy, SetFailoverConfigTask saveOperation) {
        // Every collaborator is required up front, so a null fails here rather than on first use.
        Assert.notNull(view);
        this.view = view;
        Assert.notNull(dialogs);
        this.dialogs = dialogs;
        Assert.notNull(substitutorPanel);
        this.substitutorPanel = substitutorPanel;
        Assert.notNull(operationBusy);
        this.operationBusy = operationBusy;
        Assert.notNull(saveOperation);
        this.saveOperation = saveOperation;
    }

    public void start(SettingsCallback settingsPage) {
        Assert.notNull(settingsPage);
        this.settingsPage = settingsPage;

        // Order matters: populateView and bindSubstitutor read configuration, so it must be loaded
        // first. The step is reported accepted only after the view is filled.
        loadConfiguration();
        populateView();
        bindSubstitutor();

        this.settingsPage.onStepAccepted(this);
    }

    public void apply() {
        // The checks throw on the first empty field, so each attempt shows at most one error
        // dialog, checked in the order host, username, password. If all checks pass, the step is
        // reported applied; after any failure's dialog, it is reported skipped.
        try {
            validateInput();
            settingsPage.onStepApplied(this);
        } catch (HostRequiredException hre) {
            dialogs.showHostError(this);
            settingsPage.onStepSkipped(this);
        } catch (UsernameRequiredException ure) {
            dialogs.showUsernameError(this);
            settingsPage.onStepSkipped(this);
        } catch (PasswordRequiredException pre) {
            dialogs.showPasswordError(this);
            settingsPage.onStepSkipped(this);
        }
    }

    public void revert() {
        // Nothing is validated here. Whatever the view holds, including empty fields, is packed
        // into a new configuration and handed to the save task, whose outcome arrives in onSuccess
        // or onFailure.
        FailoverServiceConfiguration operationConfig = buildConfiguration();
        saveOperation.execute(this, operationConfig);
    }

    public void cancel() {
        settingsPage.onStepCancelled(this);
    }

    public void saveSettings() {
        // Runs the same checks as apply, but a failure only shows the dialog and does not notify
        // the settings page. On success, the sync task starts with a configuration built from the
        // current view.
        try {
            validateInput();
            FailoverServiceConfiguration operationConfig = buildConfiguration();
            operationBusy.begin(this, operationConfig);
        } catch (HostRequiredException hre) {
            dialogs.showHostError(this);
        } catch (UsernameRequiredException ure) {
            dialogs.showUsernameError(this);
        } catch (PasswordRequiredException pre) {
            dialogs.showPasswordError(this);
        }
    }

    /**
     * FailoverDialogs calls this after each error dialog is dismissed; here it does nothing.
     */
    public void onLoad() {
    }

    public void onCompleted(FailoverSyncTask operation) {
    }

    public void onCancelled(FailoverSyncTask operation) {
    }

    /**
     * Save-task success is reported to the settings page as the step being reverted.
     */
    public void onSuccess(SetFailoverConfigTask operation) {
        settingsPage.onStepReverted(this);
    }

    /**
     * Save-task failure is reported to the settings page as the step being completed.
     */
    public void onFailure(SetFailoverConfigTask operation) {
        settingsPage.onStepCompleted(this);
    }

    private void loadConfiguration() {
        // The cast expects a FailoverServiceConfiguration under this key; any other type fails
        // here with ClassCastException.
        configuration = (FailoverServiceConfiguration) Registry.get(registryKey);
    }

    private void populateView() {
        // Registers this controller so the panel's test request reaches saveSettings. The timeout
        // is passed in milliseconds, and the panel turns it into whole seconds.
        view.setListener(this);
        view.setEnabled(configuration.isEnabled());
        view.setHost(configuration.getManagerConfiguration().getHost());
        view.setPort(configuration.getManagerConfiguration().getPort());
        view.setTimeout(configuration.getManagerConfiguration().getConnectionTimeout());
        view.setUsername(configuration.getManagerConfiguration().getUsername());
        view.setPassword(configuration.getManagerConfiguration().getPassword());
        view.setForceStart(configuration.isForceStart());
    }

    private void bindSubstitutor() {
        substitutorPanel.setIpSubstitutor(configuration.getIpSubstitutor());
    }

    private void validateInput()
            throws HostRequiredException, UsernameRequiredException, PasswordRequiredException {
        validateHost();
        validateUsername();
        validatePassword();
    }

    private void validateHost()
            throws HostRequiredException {
        String host = view.getHost();
        // The check runs only while the enabled box is ticked, so failover can be saved disabled
        // with an empty host. The username and password checks below follow the same rule.
        if (view.isEnabled()) {
            if (host.length() == 0) {
                throw new HostRequiredException(null);
            }
        }
    }

    private void validateUsername()
            throws UsernameRequiredException {
        String username = view.getUsername();
        if (view.isEnabled()) {
            if (username.length() == 0) {
                throw new UsernameRequiredException(null);
            }
        }
    }

    private void validatePassword()
            throws PasswordRequiredException {
        String password = view.getPassword();
        if (view.isEnabled()) {
            if (password.length() == 0) {
                throw new PasswordRequiredException(null);
            }
        }
    }

    private FailoverServiceConfiguration buildConfiguration() {

        // Every value is read fresh from the view. The timeout arrives in milliseconds, already
        // multiplied up from the spinner's seconds.
        ManagerConfiguration managerConfiguration = new ManagerConfiguration(
                view.getHost(),
                view.getPort(),
                view.getTimeout(),
                view.getUsername(),
                view.getPassword());

        // Taken from the substitutor controller, so its current substitutor is saved rather than
        // the one loaded in start.
        IPSubstitutor ipSubstitutor = substitutorPanel.getIpSubstitutor();

        return new FailoverServiceConfiguration(
                managerConfiguration,
                ipSubstitutor,
                view.isEnabled(),
                view.isForceStart());
    }

    /**
     * A one-character input has its only character XORed with 31 here, then with 74 at index 0 in
     * decodeString.
     */
    private static char[] stringToChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 31;
        }
        return chars;
    }

    // Decodes an obfuscated string constant with a five-key XOR cycle.
    private static String decodeString(char[] chars){
        // The key is picked by index modulo 5; for example, index 7 gives 7 % 5 = 2 and key 45.
        // The array is changed in place, and intern returns the pooled String instance for equal
        // contents.
        for (int i = 0, len = chars.length; i<len; i++){
            chars[i] ^= (i % 5 == 0 ? 74 :
                         i % 5 == 1 ? 34 :
                         i % 5 == 2 ? 45 :
                         i % 5 == 3 ? 44 :
                         31);
        }
        return new String(chars).intern();
    }
}
