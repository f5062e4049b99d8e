/*
 * Builds an SCP client for SSH-based actions from the inherited connection fields and manages its
 * optional debug output. initClient must run before cleanup, because cleanupLogging reads the
 * debug stream from the client that initClient created. createSshParameters fills in the password,
 * private key, host key verifier and a timeout in milliseconds.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.scp.Scp;
import com.elrorio.inet.ssh.util.SshParameters;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;

import java.io.PrintStream;

public abstract class AbstractScpAction extends AbstractSshAction {

    protected Scp client;

    protected AbstractScpAction(String name) {
        super(name);
    }

    protected void initClient() throws Exception {
        client = new Scp(createSshParameters());
        initLogging();
    }

    protected void initLogging() throws Exception {
        PrintStream debugStream = openDebugStream();
        if (debugStream != null) {
            client.setDebug(true);
            client.setDebugStream(debugStream);
        }
    }

    protected void cleanup() {
        cleanupLogging();
    }

    protected void cleanupLogging() {
        IOTools.close(client.getDebugStream());
    }

    protected SshParameters createSshParameters() throws Exception {
        // A null or blank password is passed on as an empty string.
        SshParameters parameters = new SshParameters(hostname, port, username, StringTools.isValidString(password) ? password : "");
        setupPrivateKey(parameters);
        setupHostKey(parameters);
        parameters.setConnectionTimeout(timeout * TIMEOUT_FACTOR);
        return parameters;
    }
}
