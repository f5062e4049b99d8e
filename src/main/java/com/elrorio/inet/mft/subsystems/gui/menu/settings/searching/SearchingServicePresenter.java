package com.elrorio.inet.mft.subsystems.gui.menu.settings.searching;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.subsystems.gui.menu.settings.SettingsStep;
import com.elrorio.inet.mft.subsystems.gui.menu.settings.SettingsCallback;
import com.elrorio.inet.mft.subsystems.gui.operation.SearchingConfigSaveTask;
import com.elrorio.inet.mft.subsystems.gui.operation.FileIndexingTask;
import com.elrorio.inet.mft.subsystems.gui.operation.SearchingConfigSaveTaskListener;
import com.elrorio.inet.mft.subsystems.gui.operation.GroupOperationListener;
import com.elrorio.inet.mft.subsystems.searching.SearchingServiceConfiguration;
import com.elrorio.util.Assert;

import java.awt.Component;

/**
 * The presenter for {@link SearchingSettingsPanel}.
 */
public class SearchingServicePresenter implements SettingsStep, SearchingSettingsListener, GroupOperationListener, SearchingConfigSaveTaskListener {

    private final SearchingSettingsPanel form;
    private final FileIndexingTask busyOperation;
    private final SearchingConfigSaveTask confirmOperation;

    private SettingsCallback settingsContainer;
    private SearchingServiceConfiguration configuration;
    private static final String configurationKey = SearchingServicePresenter.unscrambleString(SearchingServicePresenter.scrambleChars(""));

    /**
     * Creates a new instance with the specified component as parent.
     *
     * @param parent the parent component
     * @param form the form to be controlled
     *
     * @return a new instance of <code>SearchingServicePresenter</code>
     */
    public static SearchingServicePresenter create(Component parent, SearchingSettingsPanel form) {
        return new SearchingServicePresenter(form, FileIndexingTask.create(parent), SearchingConfigSaveTask.create(parent));
    }

    /**
     * Creates a new instance with the specified collaborators.
     *
     * @param form the form to be controlled
     * @param busyOperation the operation started by the form's action button
     * @param confirmOperation the operation saving the settings
     */
    public SearchingServicePresenter(SearchingSettingsPanel form, FileIndexingTask busyOperation,
      SearchingConfigSaveTask confirmOperation) {
        Assert.notNull(form);
        this.form = form;
        Assert.notNull(busyOperation);
        this.busyOperation = busyOperation;
        Assert.notNull(confirmOperation);
        this.confirmOperation = confirmOperation;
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
     * Reports the settings as valid.
     */
    public void apply() {
        settingsContainer.onStepApplied(this);
    }

    /**
     * Saves the form settings.
     */
    public void revert() {
        SearchingServiceConfiguration updatedConfiguration = readConfiguration();
        confirmOperation.execute(this, updatedConfiguration);
    }

    /**
     * Cancels the settings step.
     */
    public void cancel() {
        settingsContainer.onStepCancelled(this);
    }

    /**
     * Invoked when the form's action button is used; runs the {@link FileIndexingTask}.
     */
    public void onAction() {
        busyOperation.execute(this);
    }

    /**
     * Callback invoked when the group operation succeeds.
     *
     * @param task the group operation task
     */
    public void onSuccess(FileIndexingTask task) {}

    /**
     * Callback invoked when the group operation fails.
     *
     * @param task the group operation task
     */
    public void onFailure(FileIndexingTask task) {}

    /**
     * Invoked when the {@link SearchingConfigSaveTask} operation succeeded.
     *
     * @param op the operation
     */
    public void onOperationSucceeded(SearchingConfigSaveTask op) {
        settingsContainer.onStepReverted(this);
    }

    /**
     * Invoked when the {@link SearchingConfigSaveTask} operation failed.
     *
     * @param op the operation
     */
    public void onOperationFailed(SearchingConfigSaveTask op) {
        settingsContainer.onStepCompleted(this);
    }

    private void loadConfiguration() {
        this.configuration = (SearchingServiceConfiguration) Registry.get(configurationKey);
    }

    private void populateForm() {
        form.setListener(this);
        form.setIndexingPeriod(configuration.getIndexingPeriod());
        form.setMaxThreadCount(configuration.getMaxThreadCount());
        form.setUpdateFileIndexUponUpload(configuration.isUpdateFileIndexUponUpload());
        form.setUpdateFileIndexUponRename(configuration.isUpdateFileIndexUponRename());
        form.setUpdateAccountIndexUponUpdating(configuration.isUpdateAccountIndexUponUpdating());
        form.setUpdateGroupIndexUponUpdating(configuration.isUpdateGroupIndexUponUpdating());
    }

    private SearchingServiceConfiguration readConfiguration() {
        return new SearchingServiceConfiguration(
          form.getIndexingPeriod(),
          form.isUpdateFileIndexUponUpload(),
          form.isUpdateFileIndexUponRename(),
          form.isUpdateAccountIndexUponUpdating(),
          form.isUpdateGroupIndexUponUpdating(),
          form.getMaxThreadCount());
    }
	private static char[] scrambleChars(String s){
		char[] chars = s.toCharArray();
		if(chars.length < 2)
			chars[0] ^= 63;
		return chars;
	}

	private static String unscrambleString(char[] chars) {
		int length = chars.length;
		char[] buffer = chars;
		for(int i=0; length > i; ++i) {
			switch(i % 5) {
				case 0 : buffer[i] ^= 8; break;
				case 1 : buffer[i] ^= 7; break;
	            case 2 : buffer[i] ^= 100; break;
	            case 3 : buffer[i] ^= 116; break;
	            default: buffer[i] ^= 63;       
			}
		}
		return (new String(buffer)).intern();
	}
}
