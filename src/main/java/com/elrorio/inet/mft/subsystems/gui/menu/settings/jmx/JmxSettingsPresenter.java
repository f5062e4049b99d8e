/*
 * Drives one settings step for a JMX service. On start it reads the stored JmxServiceConfiguration
 * from Registry, fills JmxSettingsView with the server's addresses plus the stored host, port and
 * enabled state, and reports acceptance to the SettingsCallback. revert builds a new configuration
 * from the view and hands it to SetJmxConfigTask with this presenter as listener. The task's
 * onSuccess and onFailure results are then forwarded to the same callback. start must run first,
 * because apply, cancel and the task callbacks all use the host it stores.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.jmx;

import com.elrorio.inet.mft.JmxServiceConfiguration;
import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.subsystems.gui.menu.settings.SettingsCallback;
import com.elrorio.inet.mft.subsystems.gui.menu.settings.SettingsStep;
import com.elrorio.inet.mft.subsystems.gui.operation.FileIndexListener;
import com.elrorio.inet.mft.subsystems.gui.operation.SetJmxConfigTask;
import com.elrorio.util.Assert;

import java.awt.Component;

public class JmxSettingsPresenter implements SettingsStep, FileIndexListener {

	private final JmxSettingsView view;
	/**
	 * Task that applies a configuration asynchronously and reports back through onSuccess or
	 * onFailure.
	 */
	private final SetJmxConfigTask context;

	private SettingsCallback host;
	/**
	 * Stored copy read in start; populateView dereferences it, so the registry entry under
	 * registryKey must hold a JmxServiceConfiguration.
	 */
	private JmxServiceConfiguration configuration;

	private static final String registryKey = decode(toChars(""));


	/**
	 * Factory that builds the task against the given parent component, for callers that have no
	 * task of their own.
	 */
	public static JmxSettingsPresenter create(Component parent, JmxSettingsView view) {
		return new JmxSettingsPresenter(view, SetJmxConfigTask.create(parent));
	}

	public JmxSettingsPresenter(JmxSettingsView view, SetJmxConfigTask context) {
		Assert.notNull(view);
		this.view = view;
		Assert.notNull(context);
		this.context = context;
	}

	public void start(SettingsCallback callback) {
		Assert.notNull(callback);
		host = callback;
		loadConfiguration();
		populateView();
		// Acceptance is reported right after the view is filled, without waiting for user input.
		host.onStepAccepted(this);
	}

	public void apply() {
		host.onStepApplied(this);
	}

	public void revert() {
		// Takes the current view values, not the stored copy, so unsaved edits in the view are
		// what gets sent.
		JmxServiceConfiguration configuration = buildConfiguration();
		context.execute(this, configuration);
	}

	public void cancel() {
		host.onStepCancelled(this);
	}

	public void onSuccess(SetJmxConfigTask task) {
		host.onStepReverted(this);
	}

	public void onFailure(SetJmxConfigTask task) {
		host.onStepCompleted(this);
	}

	private void loadConfiguration() {
		configuration = (JmxServiceConfiguration) Registry.get(registryKey);
	}

	private void populateView() {
		// Addresses are set before selectAddress so the combo holds the list when the stored host
		// is chosen.
		view.setAddresses(Registry.getServerParameters().getInetAddresses());
		view.selectAddress(configuration.getHost());
		view.setPort(configuration.getPort());
		view.setEnabled(configuration.isEnabled());
	}

	private JmxServiceConfiguration buildConfiguration() {
		return new JmxServiceConfiguration(view.isEnabled(), view.getSelectedAddress(), view.getPort());
	}

	// Masks a single-character value before decoding.
	private static char[] toChars(String value) {
		char[] chars = value.toCharArray();
		if (chars.length < 2) {
			chars[0] ^= 0x6f;
		}
		return chars;
	}

	// Decodes an XOR-masked string.
	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			// Each character is XORed with one of five keys chosen by i % 5; for example, index 3
			// uses 112 and index 5 wraps back to 32.
			switch (i % 5) {
				case 0:
					key = 32;
					break;
				case 1:
					key = 109;
					break;
				case 2:
					key = 107;
					break;
				case 3:
					key = 112;
					break;
				default:
					key = 111;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
