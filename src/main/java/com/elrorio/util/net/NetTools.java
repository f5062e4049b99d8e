package com.elrorio.util.net;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Helpers for host names and addresses.
 */
public class NetTools {

    /**
     * Returns the IP address of a host, or the host as given when it can't be resolved.
     */
    public static String getIP(String host) {
        // Name lookups may block on DNS.
        try {
            return InetAddress.getByName(host).getHostAddress();
        } catch (UnknownHostException e) {
            // An unresolvable host stays as given, so it only matches by its text.
            return host;
        }
    }

    /**
     * Tells whether two host names or addresses name the same host.
     */
    public static boolean sameHost(String host1, String host2) {
        return host1.equalsIgnoreCase(host2) || getIP(host1).equals(getIP(host2));
    }

    /**
     * Tells whether two listening bindings take the same port of the same host; a binding
     * to all addresses (no host or the wildcard address) takes the port on every host.
     */
    public static boolean sameBinding(String host1, int port1, String host2, int port2) {
        // Ports are compared first, so different ports skip all lookups. Example: ("", 80, "db",
        // 80) is true, since an empty host takes every address.
        return port1 == port2 && (anyHost(host1) || anyHost(host2) || sameHost(host1, host2));
    }

    private static boolean anyHost(String host) {
        try {
            return host == null || host.length() == 0 || InetAddress.getByName(host).isAnyLocalAddress();
        } catch (UnknownHostException e) {
            // An unresolvable host is a specific host, not a wildcard.
            return false;
        }
    }
}
