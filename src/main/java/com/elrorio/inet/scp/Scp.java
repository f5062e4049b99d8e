/*
 * Copies single files to and from a remote host over SSH. connect builds one connection client
 * from the given parameters, and each download or upload then runs a read or write operation
 * through that connector. connect must come before any transfer, and disconnect releases the
 * connector. The class is also its own OperationListener, printing each transfer step when
 * debugging is on.
 */
package com.elrorio.inet.scp;

import com.elrorio.inet.scp.messages.MessageCodec;
import com.elrorio.inet.scp.ssh.SshClientConnector;
import com.elrorio.inet.ssh.SshConfiguration;
import com.elrorio.inet.ssh.util.SshParameters;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;

/**
 * An SCP client: each upload or download runs the remote scp command in its own session channel of
 * one SSH connection.
 */
public class Scp implements OperationListener {

    /**
     * A 128 KiB window and 32 KiB packets go to the SSH connector; BUFFER_SIZE is the copy buffer
     * each operation gets.
     */
    private static final int WINDOW_SIZE = 131072;
    private static final int PACKET_SIZE = 32768;
    private static final int BUFFER_SIZE = 32768;

    private final SshParameters parameters;
    private File localDir = new File(".");
    private boolean debug;
    private PrintStream debugStream = System.out;
    /**
     * Null until connect and again after disconnect.
     */
    private ClientConnector connector;

    public Scp(SshParameters parameters) {
        this.parameters = parameters;
    }

    public void connect() throws IOException {
        SshConfiguration configuration = new SshConfiguration();
        // The host-key verifier from the parameters is installed before the connection client is
        // created from the same configuration.
        configuration.getTransportConfiguration().setHostKeyVerifier(parameters.getHostKeyVerifier());
        connector = new SshClientConnector(
            configuration.createConnectionClient(parameters.getConnectionParameters(), parameters.getUser()),
            WINDOW_SIZE, PACKET_SIZE, new CommandLine.Formatter(false), new MessageCodec());
        debug("connected to " + parameters.getSshHostname());
    }

    /**
     * Calling this twice, or before connect, does nothing.
     */
    public void disconnect() {
        if (connector != null) {
            connector.dispose();
            connector = null;
        }
    }

    /** Copies remoteDirectory/remoteFilename into the local directory and answers the local file. */
    public File download(String remoteDirectory, String remoteFilename) throws IOException {
        // An empty directory sends the bare filename, so ("", "a.txt") gives "a.txt" and ("in",
        // "a.txt") gives "in/a.txt". The returned File is built from the name alone, not from what
        // the operation wrote.
        new ReadDirectoryOperation(remoteDirectory.isEmpty() ? remoteFilename : remoteDirectory + "/" + remoteFilename, localDir, false, this, BUFFER_SIZE).execute(connector);
        return new File(localDir, remoteFilename);
    }

    /** Copies the file of that name in the local directory into remoteDirectory. */
    public void upload(String remoteDirectory, String filename) throws IOException {
        File file = new File(localDir, filename);
        InputStream in = new FileInputStream(file);
        // The finally closes the local file even when the transfer throws.
        try {
            new WriteFileOperation(in, remoteDirectory, filename, file.length(), Long.valueOf(file.lastModified()),
                this, BUFFER_SIZE).execute(connector);
        } finally {
            in.close();
        }
    }

    public void setLocalDir(File localDir) {
        this.localDir = localDir;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void setDebugStream(PrintStream debugStream) {
        this.debugStream = debugStream;
    }

    public PrintStream getDebugStream() {
        return debugStream;
    }

    public void onTransferStarted(File file) {
        debug("transfer started: " + file);
    }

    public void onTransferProgress(File file, long transferredBytes, long length) {
        debug("transferred " + transferredBytes + " of " + length + ": " + file);
    }

    public void onTransferCompleted(File file, long length) {
        debug("transfer completed: " + file + ", " + length + " bytes");
    }

    public void onDirectoryCreated(File directory) {
        debug("directory created: " + directory);
    }

    /**
     * Prints only when debug is on and a stream is set; setDebugStream(null) silences all output.
     */
    private void debug(String message) {
        if (debug && debugStream != null) {
            debugStream.println(message);
        }
    }
}
