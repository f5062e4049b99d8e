/*
 * Converts a TransportAddress to a pipe-delimited string and back. format writes |type|host|port|,
 * where the type is 1 for an IPv4 address, 2 for an IPv6 address, and empty when the host is empty
 * or of any other kind. parse splits on the pipe and reads the host and port, ignoring the type.
 * In both directions any exception is wrapped in a FormatException.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.StringTools;
import com.elrorio.util.net.TransportAddress;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;

public class TransportAddressFormatter implements PortAddressFormat {

    private static final String SEPARATOR = "|";

    /**
     * With an empty host and port 21 this produces "|||21|", because getHostType returns "" before
     * any address lookup is made.
     */
    public String format(TransportAddress port) throws FormatException {
        try {
            StringBuffer buffer = new StringBuffer();
            buffer.append(SEPARATOR);
            buffer.append(getHostType(port));
            buffer.append(SEPARATOR);
            buffer.append(port.getHost());
            buffer.append(SEPARATOR);
            buffer.append(port.getPort());
            buffer.append(SEPARATOR);
            return buffer.toString();
        } catch (Exception ex) {
            throw new FormatException(ex);
        }
    }

    public TransportAddress parse(String string) throws FormatException {
        try {
            // The host is read from token index 2 and the port from index 3; a missing token or a
            // port that is not a number throws, and the exception is wrapped below.
            String[] tokens = StringTools.split(string, SEPARATOR, true);
            return new TransportAddress(tokens[2], Integer.parseInt(tokens[3]));
        } catch (Exception ex) {
            throw new FormatException(ex);
        }
    }

    private String getHostType(TransportAddress port) throws Exception {
        // Returning early here means asInetAddress is never called for an empty host.
        if (port.getHost().length() == 0) {
            return "";
        }

        InetAddress inetAddress = port.asInetAddress();
        return inetAddress instanceof Inet4Address ? "1" : inetAddress instanceof Inet6Address ? "2" : "";
    }

}
