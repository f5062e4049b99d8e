package com.elrorio.inet.mft.subsystems.gui.menu.settings.managerservice;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.ServerManagementServiceConfiguration;
import com.elrorio.inet.mft.subsystems.gui.ErrorReporter;
import com.elrorio.inet.mft.subsystems.gui.menu.settings.SettingsCallback;
import com.elrorio.inet.mft.subsystems.gui.menu.settings.SettingsStep;
import com.elrorio.inet.mft.subsystems.gui.operation.ServerConfigurationTask;
import com.elrorio.inet.mft.subsystems.gui.operation.ServerConfigurationTaskListener;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.gui.background.swing.BusyDialog;

import java.awt.Component;

/**
 * The presenter for {@link ServerManagementForm}.
 */
public class ServerManagementServicePresenter implements SettingsStep, ErrorDialogListener, ServerConfigurationTaskListener {

    private final ServerManagementForm form;
    private final ServiceErrorDialog errorDialog;
    private final ServerConfigurationTask configurationTask;

    private SettingsCallback settingsContainer;
    private ServerManagementServiceConfiguration configuration;
	public static int instanceCount;
	private static final String configurationKey = ServerManagementServicePresenter.unscrambleString(ServerManagementServicePresenter.scrambleChars(""));
	
	/**
	 * Creates a new instance with the specified error reporting component.
	 *
	 * @param parent the parent component
     * @param form the form to be controlled by this presenter
	 *
	 * @return a new instance of <code>ServerManagementServicePresenter</code>
	 */
	public static ServerManagementServicePresenter create(Component parent, ServerManagementForm form){
		int count = ServerManagementServicePresenter.instanceCount;
		ServerManagementServicePresenter serverManagementServicePresenter = new ServerManagementServicePresenter(
				form, new ServiceErrorDialog(parent), new ServerConfigurationTask(new BusyDialog(parent),
                new ErrorReporter(parent)));
		if (AbstractEvent.flag) {
			count++;
			ServerManagementServicePresenter.instanceCount = count;
		}
		return serverManagementServicePresenter;
	}

    /**
     * Creates a new instance with the specified collaborators.
     *
     * @param form the form to be controlled
     * @param errorDialog the error dialog
     * @param configurationTask the server configuration task
     */
    public ServerManagementServicePresenter(ServerManagementForm form, ServiceErrorDialog errorDialog, ServerConfigurationTask configurationTask) {
        Assert.notNull(form);
        this.form = form;
        Assert.notNull(errorDialog);
        this.errorDialog = errorDialog;
        Assert.notNull(configurationTask);
        this.configurationTask = configurationTask;
    }

    /**
     * Starts the presenter.
     *
     * @param callback the callback to be used
     */
    public void start(SettingsCallback callback) {
        Assert.notNull(callback);
        this.settingsContainer = callback;

        loadConfiguration();
        populateForm();

        callback.onStepAccepted(this);
    }

    /**
     * Validates the form and reports the result to the callback.
     */
    public void apply() {
        try {
            validateForm();
            settingsContainer.onStepApplied(this);
        } catch (ValidationException e) {
            errorDialog.showError(this);
            settingsContainer.onStepSkipped(this);
        }
    }

    /**
     * Saves the form settings when they differ from the loaded configuration.
     */
    public void revert() {
        ServerManagementServiceConfiguration current = configuration;
        ServerManagementServiceConfiguration updated = readConfiguration();

        if (!current.equals(updated)) {
            configurationTask.execute(this, updated);
            if (instanceCount == 0) {
                return;
            }
        }
        settingsContainer.onStepReverted(this);
    }

    /**
     * Cancels the settings step.
     */
    public void cancel() {
        settingsContainer.onStepCancelled(this);
    }

    /**
     * Invoked after the error dialog has been shown; does nothing.
     */
    public void refresh() {}

    /**
     * Invoked when the {@link ServerConfigurationTask} operation succeeded.
     *
     * @param op the operation
     */
    public void onOperationSucceeded(ServerConfigurationTask op) {
        settingsContainer.onStepReverted(this);
    }

    /**
     * Invoked when the {@link ServerConfigurationTask} operation failed.
     *
     * @param op the operation
     */
    public void onOperationFailed(ServerConfigurationTask op) {
        settingsContainer.onStepCompleted(this);
    }

    private void loadConfiguration() {
        this.configuration = (ServerManagementServiceConfiguration) Registry.get(configurationKey);
    }

    private void populateForm() {
        form.setHosts(Registry.getServerParameters().getInetAddresses());
        form.setHost(configuration.getHost());
        form.setPort(configuration.getPort());
        form.setTimeoutMillis(configuration.getConnectionTimeoutMillis());
    }

    private ServerManagementServiceConfiguration readConfiguration() {
        return new ServerManagementServiceConfiguration(form.getHost(), form.getPort(), form.getTimeoutMillis());
    }

    private void validateForm() throws ValidationException {
        if (form.getHost().length() == 0) {
            throw new ValidationException(null);
        }
    }
	private static char[] scrambleChars(String s){
		char[] chars = s.toCharArray();
		if(chars.length < 2)
			chars[0] ^= 62;
		return chars;
	}

	private static String unscrambleString(char[] chars) {
		int length = chars.length;
		char[] buffer = chars;
		for(int i=0; length > i; ++i) {
			switch(i % 5) {
				case 0 : buffer[i] ^= 7; break;
				case 1 : buffer[i] ^= 16; break;
	            case 2 : buffer[i] ^= 66; break;
	            case 3 : buffer[i] ^= 16; break;
	            default: buffer[i] ^= 62;       
			}
		}
		return (new String(buffer)).intern();
	}
}
