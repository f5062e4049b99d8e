/*
 * Runs an authentication test for the descriptor being edited in a ServiceDescriptorEditor panel.
 * When the action fires, it checks that the panel is valid, clears the credentials dialog and
 * shows it with this object as the listener. execute then closes the dialog and passes the panel's
 * current descriptor, the user name, the password and the domain to TestAuthenticationTask, with
 * this object as its listener. On success it shows a message dialog; on failure it does nothing.
 */
package com.elrorio.inet.mft.management.client.gui.domain.authentication.panels;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.client.gui.common.ServiceDescriptorEditor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.subsystems.gui.ActionDialog;
import com.elrorio.inet.mft.subsystems.gui.MessageDialog2;
import com.elrorio.inet.mft.subsystems.gui.operation.TestAuthenticationTask;
import com.elrorio.inet.mft.subsystems.gui.operation.ServiceStopListener;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.background.swing.BusyDialog;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.Component;
import java.awt.event.ActionEvent;

public class AccountTemplateBrowseAction extends ContextAction implements CredentialsListener, ServiceStopListener {
    public static int controlFlag, breakFlag, flowCounter;


    /**
     * Name and description are built once at class initialization and passed to the ContextAction
     * constructor.
     */
    private static final String ACTION_NAME = xorToString(xorChars(""));
    private static final String ACTION_DESCRIPTION = xorToString(xorChars(""));
    private final ServiceDescriptorEditor panel;
    private final CredentialsDialog dialog;
    private final TestAuthenticationTask operation;
    private final MessageDialog2 resultsView;

    public static int counter = 0;

    /**
     * The panel is cast to Component for the credentials dialog and the results view, so it must
     * be an AWT component as well as a ServiceDescriptorEditor or the constructor throws
     * ClassCastException.
     */
    public AccountTemplateBrowseAction(EventContext context, ServiceDescriptorEditor panel) {
        super(context, ACTION_NAME, ACTION_DESCRIPTION);
        Assert.notNull(panel);
        this.panel = panel;
        this.dialog = new CredentialsDialog((Component) panel);
        // One task, busy dialog and action dialog serve every run of this action, all owned by the
        // application frame from Registry.
        this.operation = new TestAuthenticationTask(new BusyDialog(Registry.getFrame()), new ActionDialog(Registry.getFrame()));
        this.resultsView = new MessageDialog2((Component) this.panel);
    }

    public void actionPerformed(ActionEvent e) {
        // An invalid editor stops the action before any dialog is shown.
        if (!panel.isCorrect())
            return;
        // Clears the three fields before each showing, so credentials from the last run are not
        // carried over.
        dialog.setUserName("");
        dialog.setPassword("");
        dialog.setDomain("");
        dialog.show(this);
    }

    /**
     * Closes the dialog before the test starts, then reads the descriptor from the panel at this
     * moment, so edits made while the dialog was open are included.
     */
    public void execute(CredentialsDialog dialog) {
        dialog.close();
        ServiceDescriptor descriptor = panel.getDescriptor();
        String userName = dialog.getUserName();
        String password = dialog.getPassword();
        String domain = dialog.getDomain();
        operation.execute(this, descriptor, userName, password, domain);
    }

    /**
     * Cancelling only closes the dialog; no test is started.
     */
    public void cancel(CredentialsDialog dialog) {
        dialog.close();
    }

    /**
     * Shows the same MessageDialog2 instance on every success.
     */
    public void onSuccess(TestAuthenticationTask operation) {
        resultsView.showMessage();
    }

    public void onFailure(TestAuthenticationTask bruteForceConfirmOperation) {
    }

    // XOR-decodes the string constants.
    private static char[] xorChars(String input) {
        char chars[] = input.toCharArray();
        if (chars.length < 2)
            chars[0] = (char) (chars[0] ^ 0x7b);
        return chars;
    }

    private static String xorToString(char input[]) {
        int length = input.length;
        char chars[] = input;
        for (int i = 0; length > i; i++) {
            char c = chars[i];
            int key = 0;
            switch (i % 5) {
                case 0:
                    key = 16;
                    break;

                case 1:
                    key = 1;
                    break;

                case 2:
                    key = 44;
                    break;

                case 3:
                    key = 86;
                    break;

                default:
                    key = 123;
                    break;
            }
            chars[i] = (char) (c ^ key);
        }
        return new String(chars).intern();
    }

}
