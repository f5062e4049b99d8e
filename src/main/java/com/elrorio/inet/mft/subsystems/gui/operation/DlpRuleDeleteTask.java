/*
 * Deletes one DLP rule, by its name within a template, through the Manager and notifies a
 * DlpRuleEventListener. deleteRule stores the listener, template name and rule, then calls
 * start(); run() passes rule.getName() to deleteDlpRule. Success calls onRuleChanged with the
 * deleted rule object. Cancellation calls onRuleRemoved, and so does a failure once the error
 * dialog shown by taskError is closed.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

import com.elrorio.inet.mft.DlpRule;
import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.subsystems.gui.ErrorReporter;
import com.elrorio.inet.mft.subsystems.management.service.Manager;
import com.elrorio.util.Assert;
import com.elrorio.util.gui.background.BackgroundTask;
import com.elrorio.util.gui.background.BackgroundTaskView;
import com.elrorio.util.gui.background.swing.BusyDialog;
import com.elrorio.util.gui.error.swing.DetailedErrorDialog;

import java.awt.Component;

/**
 * Task that sends a request for deleting a DLP rule
 * on the management server.
 */
public class DlpRuleDeleteTask extends BackgroundTask implements DetailedErrorDialog.Listener {

    private final ErrorReporter errorReporter;
    private DlpRuleEventListener listener;
    private String templateName;
    private DlpRule rule;

    /**
     * Manager lookup key, built once at class load from keyChars and decodeKey.
     */
    private static final String registryKey = decodeKey(keyChars(""));

    public static DlpRuleDeleteTask create(Component parentComponent) {
        return new DlpRuleDeleteTask(new BusyDialog(parentComponent), new ErrorReporter(parentComponent));
    }

    public DlpRuleDeleteTask(BackgroundTaskView backgroundTaskView, ErrorReporter errorReporter) {
        super(backgroundTaskView);
        Assert.notNull(errorReporter);

        this.errorReporter = errorReporter;
    }

    /**
     * The failure path ends in onRuleRemoved, the same call a cancellation makes, while success
     * uses onRuleChanged.
     */
    public void onClose(DetailedErrorDialog errorDialog) {
        errorDialog.hide();
        listener.onRuleRemoved(this);
    }

    /**
     * All three values are asserted and stored before start(); only the rule's name is sent to the
     * server, but taskCompleted hands back the whole DlpRule object.
     */
    public void deleteRule(DlpRuleEventListener listener, String templateName, DlpRule dlpRule) {
        Assert.notNull(listener);
        this.listener = listener;

        Assert.notNull(templateName);
        this.templateName = templateName;

        Assert.notNull(dlpRule);
        this.rule = dlpRule;

        start();
    }

    @Override
    protected void run() throws Exception {
        Manager manager = (Manager) Registry.get(registryKey);
        // Only the name identifies the rule on the server, so two DlpRule objects with the same
        // name delete the same rule.
        manager.deleteDlpRule(templateName, rule.getName());
    }

    @Override
    protected void taskCompleted() {
        listener.onRuleChanged(this, rule);
    }

    @Override
    protected void taskCancelled() {
        listener.onRuleRemoved(this);
    }

    @Override
    protected void taskError(Exception e) {
        errorReporter.report(e);
        errorReporter.show(this);
    }

    /**
     * Input shorter than two characters has its first character XORed with 0x22; input of two or
     * more characters is returned unchanged.
     */
    private static char[] keyChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length < 2) {
            cs[0] ^= 0x22;
        }
        return cs;
    }

    // Restores the masked registry key.
    private static String decodeKey(char[] cs) {
        int length = cs.length;
        char[] chars = cs;
        for (int i = 0; (length = length) > i; i++) {
            char[] target = chars;
            int index = i;
            char c = target[index];
            int mask;
            // The mask is chosen by index % 5, so index 5 wraps back to case 0 and uses 25. XOR
            // with the same mask cancels, so applying the pass twice gives back the input.
            switch (i % 5) {
                case 0:
                    mask = 25;
                    break;
                case 1:
                    mask = 64;
                    break;
                case 2:
                    mask = 108;
                    break;
                case 3:
                    mask = 29;
                    break;
                default:
                    mask = 34;
                    break;
            }
            target[index] = (char) (c ^ mask);
        }
        // intern() returns the shared canonical instance for this content.
        return new String(chars).intern();
    }
}
