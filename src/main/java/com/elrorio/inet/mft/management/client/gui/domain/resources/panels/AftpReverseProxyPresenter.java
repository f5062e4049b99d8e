/*
 * Connects a reverse-proxy settings panel to a credentials dialog and a connection test task.
 * initialize or load fills the panel's security mode choices and registers this presenter as the
 * panel's handler. submit validates the panel and, when a key file is in use, first asks for
 * credentials through the dialog. It then builds a descriptor from the panel and runs the test
 * task with this presenter as its listener. The panel given to the constructor is the state read
 * on every submit, and onCompleted reports the outcome through the message dialog.
 */
package com.elrorio.inet.mft.management.client.gui.domain.resources.panels;

import com.elrorio.inet.mft.AftpReverseProxyDescriptor;
import com.elrorio.inet.mft.FileKeyProvider;
import com.elrorio.inet.mft.subsystems.gui.operation.FileTaskListener;
import com.elrorio.inet.mft.subsystems.gui.operation.ReverseProxyTestTask;
import com.elrorio.inet.mft.subsystems.gui.MessageDialog2;
import com.elrorio.util.Assert;
import com.elrorio.util.resources.ResourceDescriptor;

public class AftpReverseProxyPresenter implements PanelHandler, CredentialsController, FileTaskListener {
    
    private final AftpReverseProxyPanel2 panel;
    private final CredentialsDialog dialog;
    private final ReverseProxyTestTask task;
    private final MessageDialog2 messageDialog;
    
    /**
     * Every collaborator is checked by Assert.notNull before it is stored, so a null argument
     * stops construction rather than failing at the first submit.
     */
    public AftpReverseProxyPresenter(AftpReverseProxyPanel2 panel, CredentialsDialog dialog, ReverseProxyTestTask task, MessageDialog2 messageDialog) {
        Assert.notNull(panel);
        this.panel = panel;
        Assert.notNull(dialog);
        this.dialog = dialog;
        Assert.notNull(task);
        this.task = task;
        Assert.notNull(messageDialog);
        this.messageDialog = messageDialog;
    }
    
    public void initialize() {
        panel.setSecurityModes(AftpReverseProxyDescriptor.SecurityMode.values());
        panel.setHandler(this);
    }
    
    /**
     * Mode choices are set before populate copies the descriptor into the panel, and the handler
     * is registered last.
     */
    public void load(AftpReverseProxyDescriptor descriptor) {
        panel.setSecurityModes(AftpReverseProxyDescriptor.SecurityMode.values());
        populate(panel, descriptor);
        panel.setHandler(this);
    }
    
    /**
     * Returns silently when the panel reports invalid input. In the key-file branch the dialog's
     * fields are cleared before it is shown, so earlier input does not reappear, and this
     * presenter receives its submit or cancel.
     */
    public void submit(AftpReverseProxyPanel2 source) {
        if (!source.isCorrect())
            return;
        if (source.isUsingKeyFile()) {
            dialog.setUsername("");
            dialog.setPassword("");
            dialog.show(this);
            if (ResourcePanelBase.count == 0)
                return;
        }
        // Reads from the panel held by the presenter, not from source.
        ResourceDescriptor descriptor = createDescriptor(panel);
        task.execute(this, descriptor);
    }
    
    /**
     * Builds the same descriptor as submit, then overwrites its username and password with the
     * dialog's values and sets usingCredentials to false before testing.
     */
    public void submitCredentials(CredentialsDialog credentials) {
        credentials.close();
        AftpReverseProxyDescriptor reverseProxy = (AftpReverseProxyDescriptor) createDescriptor(panel);
        reverseProxy.setUsername(credentials.getUsername());
        reverseProxy.setPassword(credentials.getPassword());
        reverseProxy.setUsingCredentials(false);
        task.execute(this, reverseProxy);
    }
    
    public void cancel(CredentialsDialog credentials) {
        credentials.close();
    }
    
    public void onCancelled(ReverseProxyTestTask test) {
    }
    
    public void onCompleted(ReverseProxyTestTask test) {
        messageDialog.showMessage();
    }
    
    /**
     * A key provider is created only when the security key text is non-empty; otherwise the
     * descriptor gets null. The timeout is boxed into a Long.
     */
    public ResourceDescriptor createDescriptor(AftpReverseProxyPanel2 source) {
        return new AftpReverseProxyDescriptor(
            source.getHost(),
            source.getUsername(),
            source.getPort(),
            Long.valueOf(source.getTimeout()),
            source.getSecurityMode(),
            source.getKeyPath(),
            source.getKeyPassword(),
            source.isUsingKeyFile(),
            source.getSecurityKey().length() > 0 ? new FileKeyProvider(source.getSecurityKey(), source.getSecurityPassword()) : null,
            source.getRemoteDirectory(),
            source.getStartDirectory(),
            source.getIdleTimeout());
    }
    
    /**
     * The descriptor must be an AftpReverseProxyDescriptor, or the cast throws ClassCastException.
     */
    public void populate(AftpReverseProxyPanel2 target, ResourceDescriptor descriptor) {
        AftpReverseProxyDescriptor reverseProxy = (AftpReverseProxyDescriptor) descriptor;
        target.setHost(reverseProxy.getName());
        target.setUsername(reverseProxy.getHost());
        target.setPort(reverseProxy.getPort());
        target.setTimeout(reverseProxy.getTimeoutMillis());
        target.setSecurityMode(reverseProxy.getSecurityMode());
        target.setKeyPath(reverseProxy.getUsername());
        target.setKeyPassword(reverseProxy.getPassword());
        target.setUsingKeyFile(reverseProxy.getUsingCredentials());
        // Both key fields are filled only from a FileKeyProvider. A null or other provider yields
        // empty strings, which createDescriptor turns back into a null provider.
        target.setSecurityKey((reverseProxy.getKeyProvider() instanceof FileKeyProvider) ? ((FileKeyProvider) reverseProxy.getKeyProvider()).getFile() : "");
        target.setSecurityPassword((reverseProxy.getKeyProvider() instanceof FileKeyProvider) ? ((FileKeyProvider) reverseProxy.getKeyProvider()).getFilePassword() : "");
        target.setRemoteDirectory(reverseProxy.getRemoteDirectory());
        target.setStartDirectory(reverseProxy.getLogDirectory());
        target.setIdleTimeout(reverseProxy.getTimeToLive());
    }
    
}
