package com.elrorio.filetransfer;

import com.elrorio.inet.ftps.Ftps;

import java.io.File;

/**
 * This class overrides the FtpsTransfer class to use an implicit SSL
 * connection.
 */
public class FtpsImplicitTransfer extends FtpsTransfer {
    /**
     * Creates a FTPSImplicitTransfer instance. This transfer component has
     * overridden the connection type to implicit SSL.
     */
    public FtpsImplicitTransfer() throws FileTransferException {
        super();
        impl.setConnectionType(Ftps.IMPLICIT_SSL);
    }

    /**
     * Creates a FTPSlImplicitTransfer instance with a host, a user name, a
     * password and a port. This transfer component has overridden the
     * connection type to implicit SSL.
     *
     * @param host     the host to transfer with.
     * @param username the user name.
     * @param password the password.
     * @param port     the port number
     */
    public FtpsImplicitTransfer(String host, String username, String password,
                                int port) throws FileTransferException {
        super(host, username, password, port);
        impl.setConnectionType(Ftps.IMPLICIT_SSL);
    }

    /**
     * Creates a FTPSlImplicitTransfer instance with a host, a user name and a
     * password. This transfer component has overridden the connection type to
     * implicit SSL.
     *
     * @param host     the host to transfer with.
     * @param username the user name.
     * @param password the password.
     */
    public FtpsImplicitTransfer(String host, String username, String password)
            throws FileTransferException {
        super(host, username, password);
        impl.setConnectionType(Ftps.IMPLICIT_SSL);
    }

    /**
     * Creates a FTPSlImplicitTransfer instance with a host, a user name, a
     * password and a port (nullable). This transfer component has overridden
     * the connection type to implicit SSL.
     *
     * @param host     the host to transfer with.
     * @param username the user name.
     * @param password the password.
     * @param port     the port number (nullable).
     */
    public FtpsImplicitTransfer(String host, String username, String password,
                                Integer port) throws FileTransferException {
        super(host, username, password, port);
        impl.setConnectionType(Ftps.IMPLICIT_SSL);
    }

    /**
     * Creates a FTPSlImplicitTransfer instance with a host, a user name, a
     * password and a file. This transfer component has overridden the
     * connection type to implicit SSL.
     *
     * @param host     the host to transfer with.
     * @param username the user name.
     * @param password the password.
     * @param proxy    the file passed on to the superclass.
     */
    public FtpsImplicitTransfer(String host, String username, String password,
                                File proxy) throws FileTransferException {
        super(host, username, password, proxy);
        impl.setConnectionType(Ftps.IMPLICIT_SSL);
    }

    @Override
    public FileTransfer copy() {
        return null;
    }
}
