/*
 * Connects the file-log settings panel to a service descriptor that is kept in the Registry under
 * a key. onRegistered records the service name and key, reads the descriptor, copies its
 * directory, strategy and size into the panel, and then hands itself to the panel so that panel
 * actions come back here. save validates the panel, builds a new FileLogServiceDescriptor from the
 * panel's values and passes the old and new descriptors to the ServiceUpdateTask. When that task
 * reports completion, the descriptor is rebuilt from the panel and written back to the Registry.
 * The dialogs and the variable context report back through the listener interfaces this class
 * implements.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.logging.file;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.descriptors.FileLogServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.subsystems.ReplacerFactory;
import com.elrorio.inet.mft.subsystems.gui.domain.logging.DomainRegistrationListener;
import com.elrorio.inet.mft.subsystems.gui.domain.logging.LogSettingsPanel;
import com.elrorio.inet.mft.subsystems.gui.operation.DomainEventListener;
import com.elrorio.inet.mft.subsystems.gui.operation.ServiceUpdateTask;
import com.elrorio.inet.mft.subsystems.gui.variable.VariableContext;
import com.elrorio.inet.mft.subsystems.gui.variable.VariableListener;
import com.elrorio.util.Assert;

import java.awt.Component;

public class FileLogController
		implements DomainRegistrationListener, FileLogActions, FileLogDialogListener, VariableListener, DomainEventListener {

	private static final String[] messages = {
		decode(encode("")),
		decode(encode("")),
	};

	private final FileLogPanel panel;
	private final LogSettingsPanel logSettings;
	private final FileLogDialogs dialogs;
	private final VariableContext variables;
	private final ServiceUpdateTask serviceSelector;

	/**
	 * Set by onRegistered. save and onCompleted use this and registryKey, so they must not run
	 * before registration.
	 */
	private String serviceName;
	private String registryKey;
	/**
	 * Last descriptor read from or written to the Registry. save passes it as the old value, and
	 * onCompleted replaces it.
	 */
	private ServiceDescriptor descriptor;

	public static FileLogController create(Component parent,
										   FileLogPanel panel,
										   LogSettingsPanel logSettings) {
		return new FileLogController(panel, logSettings,
				new FileLogDialogs(parent), VariableContext.create(parent), ServiceUpdateTask.create(parent));
	}

	public FileLogController(FileLogPanel panel,
							  LogSettingsPanel logSettings,
							  FileLogDialogs dialogs,
							  VariableContext variables,
							  ServiceUpdateTask serviceSelector) {
		Assert.notNull(panel);
		this.panel = panel;
		Assert.notNull(logSettings);
		this.logSettings = logSettings;
		Assert.notNull(dialogs);
		this.dialogs = dialogs;
		Assert.notNull(variables);
		this.variables = variables;
		Assert.notNull(serviceSelector);
		this.serviceSelector = serviceSelector;
	}

	public void onRegistered(String serviceName, String key) {
		Assert.notNull(serviceName);
		this.serviceName = serviceName;
		Assert.notNull(key);
		registryKey = key;

		// The order matters: the descriptor must be loaded before populateView reads it, and the
		// panel gets its controller only after it shows the stored values.
		loadDescriptor();
		populateView();
		panel.setController(this);
	}

	public void chooseFile() {
		dialogs.chooseFile(this);
	}

	public void showError() {
		// The variable chooser reports back through onVariableSelected, which inserts the wrapped
		// value into the panel's last focused text field.
		variables.open(this, messages);
	}

	public void save() {
		try {
			validate();
			FileLogServiceDescriptor descriptor = createDescriptor();
			// The Registry is not written here; it is written only when the task calls
			// onCompleted.
			serviceSelector.updateService(this, serviceName, this.descriptor, descriptor);

		} catch (ValidationException exception) {
			// An empty directory ends up here, and nothing is sent to the update task.
			dialogs.showError(this);
		}
	}

	public void refresh() {
		populateView();
	}

	public void onVariableSelected(VariableContext source, String directory) {
		panel.insertText(ReplacerFactory.wrap(directory));
	}

	public void onVariableClosed(VariableContext source) {
	}

	public void setDirectory(String directory) {
		panel.setDirectory(directory);
	}

	public void onShow() {
	}

	public void onHide() {
	}

	public void onCompleted(ServiceUpdateTask source) {
		// The descriptor is rebuilt from the panel's current values instead of reusing the one
		// built in save, so the panel's state at completion is what gets stored.
		descriptor = createDescriptor();
		saveDescriptor();
	}

	public void onCancelled(ServiceUpdateTask source) {
	}

	private void populateView() {
		// If the Registry returned null or another descriptor type, the panel keeps its current
		// values and its page is not selected.
		if (descriptor instanceof FileLogServiceDescriptor) {
			FileLogServiceDescriptor fileDescriptor = (FileLogServiceDescriptor) descriptor;
			panel.setDirectory(fileDescriptor.getDirectory());
			panel.setStrategyName(fileDescriptor.getStrategyName());
			panel.setFileSize(fileDescriptor.getFileSize());
			logSettings.selectPage(panel);
		}
	}

	private FileLogServiceDescriptor createDescriptor() {
		return new FileLogServiceDescriptor(panel.getDirectory(),
				panel.getStrategyName(), panel.getFileSize());
	}

	private void loadDescriptor() {
		// The cast throws ClassCastException if the stored value is not a ServiceDescriptor.
		descriptor = (ServiceDescriptor) Registry.get(registryKey);
	}

	private void saveDescriptor() {
		Registry.set(registryKey, descriptor);
	}

	private void validate()
			throws ValidationException {
		validateDirectory();
	}

	private void validateDirectory()
			throws ValidationException {
		// Only zero length is rejected, so a directory made of spaces passes. For example, an
		// empty field has length 0, and the ValidationException reaches the catch in save.
		if (panel.getDirectory().length() == 0) {
			throw new ValidationException(null);
		}
	}

	// String obfuscation support

	private static char[] encode(String s) {
		char[] chars = s.toCharArray();
		if (chars.length < 2) {
			chars[0] ^= '}';
		}
		return chars;
	}

	private static String decode(char[] chars) {
		for (int i = 0, charsLength = chars.length; i < charsLength; i++) {
			chars[i] ^= "D1.`}".charAt(i % 05);
		}
		return new String(chars).intern();
	}
}
