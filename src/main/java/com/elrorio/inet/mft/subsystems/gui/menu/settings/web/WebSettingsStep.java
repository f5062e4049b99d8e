/*
 * Connects the connection panel to the stored document viewer configuration as one settings step.
 * start fetches the configuration from the registry, copies its host, port, customer id and
 * license key into the panel, and reports acceptance. revert rebuilds a configuration from the
 * panel's current inputs and hands it to a background task, whose completion or cancellation is
 * forwarded to the settings callback. The callback saved by start is shared by every later method,
 * so start must run before apply, cancel or any task notification.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.web;

import com.elrorio.inet.mft.DocumentViewerConfiguration;
import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.subsystems.gui.ErrorReporter;
import com.elrorio.inet.mft.subsystems.gui.menu.settings.SettingsCallback;
import com.elrorio.inet.mft.subsystems.gui.menu.settings.SettingsStep;
import com.elrorio.inet.mft.subsystems.gui.operation.ServiceConfigListener;
import com.elrorio.inet.mft.subsystems.gui.operation.SetDocumentViewerConfigurationTask;
import com.elrorio.util.Assert;
import com.elrorio.util.gui.background.swing.BusyDialog;

import java.awt.Component;

public class WebSettingsStep implements SettingsStep, ServiceConfigListener {
    private final WebConnectionPanel panel;
    private final SetDocumentViewerConfigurationTask task;
    /**
     * Null until start runs; apply, cancel and the task events all dereference it.
     */
    private SettingsCallback callback;
    /**
     * Filled by start from the registry and read only by populatePanel.
     */
    private DocumentViewerConfiguration configuration;
    private static final String registryKey;

    static {
        registryKey = decodeString(encodeChars(""));
    }

    /**
     * Wires a task with a busy dialog and an error reporter, both created for the given parent
     * component.
     */
    public static WebSettingsStep create(Component parent, WebConnectionPanel panel) {
        BusyDialog busyDialog = new BusyDialog(parent);
        ErrorReporter errorReporter = new ErrorReporter(parent);
        SetDocumentViewerConfigurationTask task = new SetDocumentViewerConfigurationTask(busyDialog, errorReporter);
        return new WebSettingsStep(panel, task);
    }

    public WebSettingsStep(WebConnectionPanel panel, SetDocumentViewerConfigurationTask task) {
        Assert.notNull(panel);
        this.panel = panel;
        Assert.notNull(task);
        this.task = task;
    }

    @Override
    public void start(SettingsCallback callback) {
        Assert.notNull(callback);
        this.callback = callback;
        this.loadConfiguration();
        this.populatePanel();
        this.callback.onStepAccepted(this);
    }

    @Override
    public void apply() {
        this.callback.onStepApplied(this);
    }

    @Override
    public void revert() {
        DocumentViewerConfiguration configuration = this.buildConfiguration();
        this.task.launch(this, configuration);
    }

    @Override
    public void cancel() {
        this.callback.onStepCancelled(this);
    }

    @Override
    public void onCompleted(SetDocumentViewerConfigurationTask task) {
        this.callback.onStepReverted(this);
    }

    @Override
    public void onCancelled(SetDocumentViewerConfigurationTask task) {
        this.callback.onStepCompleted(this);
    }

    private void loadConfiguration() {
        // The registry value is cast to DocumentViewerConfiguration, so any other type stored
        // under this key throws ClassCastException.
        configuration = (DocumentViewerConfiguration) Registry.get(registryKey);
    }

    private void populatePanel() {
        panel.setHost(this.configuration.getHost());
        panel.setPort(this.configuration.getPort());
        panel.setCustomerId(this.configuration.getCustomerId());
        panel.setLicenseKey(this.configuration.getLicenseKey());
    }

    public DocumentViewerConfiguration buildConfiguration() {
        return new DocumentViewerConfiguration(panel.getHost(), panel.getPort(), panel.getCustomerId(), panel.getLicenseKey());
    }

    // XOR-decodes an obfuscated string literal
    private static String decodeString(char[] chars) {
        int length = chars.length;
        for (int i = 0; i < length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 52;
                    break;
                case 1:
                    key = 35;
                    break;
                case 2:
                    key = 116;
                    break;
                case 3:
                    key = 89;
                    break;
                default:
                    key = 39;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    // single-character literals get an extra XOR on their first character
    private static char[] encodeChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 39;
        }
        return chars;
    }
}
