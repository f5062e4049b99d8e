/*
 * verify returns without looking at host or key and never throws, so no host key is refused.
 */
package com.elrorio.inet.ssh.transport;

import com.elrorio.inet.ssh.util.HostKeyVerifier;

import java.net.InetAddress;

/** Accepts every host key. */
public class NullHostKeyVerifier implements HostKeyVerifier {

    public void verify(InetAddress host, byte[] key) {
    }
}
