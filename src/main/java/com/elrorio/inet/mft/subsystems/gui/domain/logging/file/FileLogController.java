package com.elrorio.inet.mft.subsystems.gui.domain.logging.file;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.descriptors.FileLogServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.subsystems.ReplacerFactory;
import com.elrorio.inet.mft.subsystems.gui.domain.logging.LogServiceController;
import com.elrorio.inet.mft.subsystems.gui.domain.logging.LogSettings;
import com.elrorio.inet.mft.subsystems.gui.operation.DomainEventListener;
import com.elrorio.inet.mft.subsystems.gui.operation.ServiceUpdateTask;
import com.elrorio.inet.mft.subsystems.gui.variable.VariableChooser;
import com.elrorio.inet.mft.subsystems.gui.variable.VariableChooserListener;
import com.elrorio.util.Assert;

import java.awt.Component;

public class FileLogController
		implements LogServiceController, FileLogActions, FileLogDialogListener, VariableChooserListener, DomainEventListener {

	private static final String[] messages = {
		decode(encode("")),
		decode(encode("")),
	};

	private final FileLogPanel panel;
	private final LogSettings logSettings;
	private final FileLogDialogs dialogs;
	private final VariableChooser variables;
	private final ServiceUpdateTask serviceSelector;

	private String serviceName;
	private String registryKey;
	private ServiceDescriptor descriptor;

	public static FileLogController create(Component parent,
										   FileLogPanel panel,
										   LogSettings logSettings) {
		return new FileLogController(panel, logSettings,
				new FileLogDialogs(parent), VariableChooser.create(parent), ServiceUpdateTask.create(parent));
	}

	public FileLogController(FileLogPanel panel,
							  LogSettings logSettings,
							  FileLogDialogs dialogs,
							  VariableChooser variables,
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

		loadDescriptor();
		populateView();
		panel.setController(this);
	}

	public void chooseFile() {
		dialogs.chooseFile(this);
	}

	public void showError() {
		variables.show(this, messages);
	}

	public void save() {
		try {
			validate();
			FileLogServiceDescriptor descriptor = createDescriptor();
			serviceSelector.updateService(this, serviceName, this.descriptor, descriptor);

		} catch (ValidationException exception) {
			dialogs.showError(this);
		}
	}

	public void refresh() {
		populateView();
	}

	public void onFileChosen(VariableChooser source, String directory) {
		panel.insertText(ReplacerFactory.wrap(directory));
	}

	public void onVariableChanged(VariableChooser source) {
	}

	public void setDirectory(String directory) {
		panel.setDirectory(directory);
	}

	public void onShow() {
	}

	public void onHide() {
	}

	public void onCompleted(ServiceUpdateTask source) {
		descriptor = createDescriptor();
		saveDescriptor();
	}

	public void onCancelled(ServiceUpdateTask source) {
	}

	private void populateView() {
		if (descriptor instanceof FileLogServiceDescriptor) {
			FileLogServiceDescriptor fileDescriptor = (FileLogServiceDescriptor) descriptor;
			panel.setDirectory(fileDescriptor.getDirectory());
			panel.setStrategyName(fileDescriptor.getStrategyName());
			panel.setFileSize(fileDescriptor.getFileSize());
			logSettings.showPanel(panel);
		}
	}

	private FileLogServiceDescriptor createDescriptor() {
		return new FileLogServiceDescriptor(panel.getDirectory(),
				panel.getStrategyName(), panel.getFileSize());
	}

	private void loadDescriptor() {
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
