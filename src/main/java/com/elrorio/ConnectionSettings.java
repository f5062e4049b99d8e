/*
 * Holds the host, credentials, remote path, protocol code, optional port and local File for one
 * remote endpoint, and turns them into a FileTransfer in createTransfer. A port of -1 means no
 * explicit port: createTransfer then leaves each transfer's own port alone, and getDefaultPort
 * picks a number from the protocol. The setters can be called in any order, because createTransfer
 * reads the fields only when it runs. The copy constructor gives a separate set of string values
 * but shares the same File.
 */
package com.elrorio;

import com.elrorio.filetransfer.FileTransfer;
import com.elrorio.filetransfer.FileTransferException;
import com.elrorio.filetransfer.FtpTransfer;
import com.elrorio.filetransfer.FtpsImplicitTransfer;
import com.elrorio.filetransfer.FtpsTransfer;
import com.elrorio.filetransfer.SftpTransfer;
import com.elrorio.inet.ssh.util.SshParameters;
import com.elrorio.util.event.AbstractEvent;

import java.io.File;

public class ConnectionSettings {
    String host;
    String user;
    String password;
    File localFile = null;
    String path;
    /**
     * -1 is the "not set" value that createTransfer and getDefaultPort both test for.
     */
    int port = -1;
    /**
     * Should hold one of the PROTOCOL_ constants; any other value falls to the default branches,
     * which give an FTP transfer and port 21.
     */
    int protocol = PROTOCOL_FTP;

    public static final int PROTOCOL_FTP          = 0;
    public static final int PROTOCOL_FTPS_IMPLICIT= 1;
    public static final int PROTOCOL_FTPS         = 2;
    public static final int PROTOCOL_SFTP         = 3;

    public ConnectionSettings(String host, String user, String password) {
        this(host, user, password, "");
    }
    
    public ConnectionSettings(String host, String user, String password, String path) {
        this.host = host;
        this.user = user;
        this.password = password;
        this.path = path;
    }

    /**
     * Each string field is copied with new String, so a null host, user, password or path in src
     * throws NullPointerException; localFile is shared rather than copied.
     */
    public ConnectionSettings(ConnectionSettings src) {
        boolean flip = TransferManager.loopFlag;
        this.host = new String(src.host);
        this.user = new String(src.user);
        this.password = new String(src.password);
        this.path = new String(src.path);
        this.localFile = src.localFile;
        this.protocol = src.protocol;
        this.port = src.port;
        if ( AbstractEvent.flipped )
            TransferManager.loopFlag = !flip;
    }
    
    public void setLocalFile(File localFile) {
        this.localFile = localFile;
    }

    public String getHost() {
        return host;
    }

    public String getUser() {
        return user;
    }

    public String getPassword() {
        return password;
    }

    public File getLocalFile() {
        return localFile;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
    
    public int getProtocol() {
        return protocol;
    }
    
    public String getProtocolName() {
        switch(protocol) {
            case PROTOCOL_FTP: return decode(toKeyChars(""));
            case PROTOCOL_FTPS: return decode(toKeyChars(""));
            case PROTOCOL_SFTP: return decode(toKeyChars(""));
            case PROTOCOL_FTPS_IMPLICIT: return decode(toKeyChars(""));
        }
        return decode(toKeyChars(""));
    }
    
    public void setProtocol(int protocol) {
        this.protocol = protocol;
    }
    
    /**
     * Picks the transfer class from the current protocol, and unknown codes fall back to plain
     * FTP. For SFTP the explicit port is put into SshParameters before the transfer is built, and
     * it is set again by the shared step after the switch.
     */
    public FileTransfer createTransfer() throws FileTransferException {
        FileTransfer transfer = null;
        switch(protocol) {
            case PROTOCOL_FTP: {
                transfer = new FtpTransfer(getHost(), getUser(), getPassword());
                break;
            }
            case PROTOCOL_FTPS: {
                transfer = new FtpsTransfer(getHost(), getUser(), getPassword());
                break;
            }
            case PROTOCOL_SFTP: {
                SshParameters sshParameters = new SshParameters(getHost(), getUser(), getPassword());
                if(port != -1)
                    sshParameters.setSshPort(port);
                transfer = new SftpTransfer(sshParameters);
                break;
            }
            case PROTOCOL_FTPS_IMPLICIT: {
                transfer = new FtpsImplicitTransfer(getHost(), getUser(), getPassword());
                break;
            }
            default:
                transfer = new FtpTransfer(getHost(), getUser(), getPassword());
        }
        // This runs after the switch, so an explicit port overrides the built-in default of every
        // transfer type; with -1 each transfer keeps whatever port its constructor chose.
        if(port != -1)
            transfer.setPort(port);
        return transfer;
    }
    
    /**
     * Returns the explicit port when one is set, otherwise a port chosen by protocol: with port
     * -1, PROTOCOL_FTPS_IMPLICIT gives 990 and PROTOCOL_SFTP gives 22, while FTP, explicit FTPS
     * and unknown codes all give 21.
     */
    public int getDefaultPort() {
        switch(port) {
            case -1: {
                if(getProtocol() == PROTOCOL_FTP)        return 21;
                if(getProtocol() == PROTOCOL_SFTP)        return 22;
                if(getProtocol() == PROTOCOL_FTPS_IMPLICIT)        return 990;
                if(getProtocol() == PROTOCOL_FTPS)        return 21;
                return 21;
            }
            default: return port;
        }
    }
    
    /**
     * No range check is made; passing -1 puts the port back to unset.
     */
    public void setPort(int port) {
        this.port = port;
    }

    // First step of the string deobfuscation: single characters get an extra XOR
    private static char[] toKeyChars( String s ) {
        char[] chars= s.toCharArray();
        if ( chars.length < 2 ) chars[0] ^= 0x6b;
        return chars;
    }

    // XORs every character with a key that repeats every five positions
    private static String decode( char[] chars ) {
        for (int i = 0, max = chars.length; max > i; i++) {
            char c = chars[i];
            chars[i] = (char) (c ^ (char) ((char) (i % 5) != 0 ? (char) ((char) (i % 5) != 1 ? (char) ((char) (i % 5) != 2 ? (char) ((char) (i % 5) != 3 ? 'k' : 'V') : '7' ) : 'G' ) : 'g' ));
        }
        return new String(chars).intern();
    }
}
