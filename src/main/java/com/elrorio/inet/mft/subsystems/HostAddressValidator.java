/*
 * Checks a server license's host against the machine that runs it. The host name is resolved to
 * all of its addresses, and the check passes only if one of them is assigned to a local network
 * interface. A license with no host is accepted without a lookup. Any failure is rethrown as a
 * LicenseException, including a lookup error, a cast failure or the no-match case.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.AttributeBag;
import com.elrorio.HostValidator;
import com.elrorio.LicenseException;
import com.elrorio.inet.mft.ServerLicense;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;

public class HostAddressValidator implements HostValidator {
    private static final String message = xorDecode(prepareChars(""));

    public void process(AttributeBag attributes) throws LicenseException {
        try {
            // The cast assumes the bag is a ServerLicense. A ClassCastException is caught below
            // and wrapped like any other failure.
            String host = ((ServerLicense) attributes).getHost();
            // A null host means the license has no host restriction, so validation succeeds at
            // once.
            if (host != null) {
                verifyHostAddress(host);
            }
        } catch (Throwable e) {
            throw LicenseException.wrap(e);
        }
    }

    private void verifyHostAddress(String address) throws Exception {
        // All resolved addresses are kept, so a name with several records matches if any one of
        // them is local. An unknown name throws UnknownHostException, which process wraps.
        List<InetAddress> addresses = Arrays.asList(InetAddress.getAllByName(address));
        Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
        while (interfaces.hasMoreElements()) {
            NetworkInterface ni = interfaces.nextElement();
            Enumeration<InetAddress> interfaceAddresses = ni.getInetAddresses();
            while (interfaceAddresses.hasMoreElements()) {
                if (addresses.contains(interfaceAddresses.nextElement())) {
                    return;
                }
            }
        }
        // Reached only when no address on any interface matched.
        throw new LicenseException(message);
    }

    private static char[] prepareChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x52;
        }
        return chars;
    }

    // Reverses the XOR encoding of the embedded strings with a five-value key cycle.
    private static String xorDecode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 107;
                    break;
                case 1:
                    key = 60;
                    break;
                case 2:
                    key = 70;
                    break;
                case 3:
                    key = 57;
                    break;
                default:
                    key = 82;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
