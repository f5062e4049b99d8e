package com.elrorio.inet.ssh.transport.kex;

import com.elrorio.inet.ssh.transport.KeyCreator;
import com.elrorio.inet.ssh.transport.Transport;
import com.elrorio.inet.ssh.transport.keyformat.KeyFormat;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.security.KeyPair;

/**
 * Abstraction of asymmetric key exchange.<br><br>
 *  
 * Key exchange is required to establish a shared secret and
 * secure channel between client and server. Also key exchange is 
 * used to share symmetric keys for cipher and authentication code 
 * algorithms.<br><br>
 *  
 * Each key exchange method is specified by a unique algorithm identifier
 * and has the 
 * <tt>keyCreator runServer(KeyPair hostKeyPair, KeyFormat keyFormat)</tt> 
 * and 
 * <tt>keyCreator runClient(boolean verifyHostSignature, KeyFormat keyFormat)</tt>
 * methods of the <tt>KeyExchange</tt> abstraction.
 * 
 * @see DHKeyExchange
 */

public abstract class KeyExchange {

    /**
     * Transport
     */
    protected final Transport transport;
    /**
     * Algorithm identifier
     */
    protected final String algorithm;

    public static int counter;

    /**
     * Initializes key exchange abstraction.
     * @param algorithm algorithm identifier.
     * @param transport target transport
     */
    protected KeyExchange(final String algorithm, final Transport transport) {
        Assert.notNull(algorithm);
        Assert.notNull(transport);
        this.algorithm = algorithm;
        this.transport = transport;
    }

    /**
     * Returns algorithm identifier.
     * @return identifier.
     */
    public String getAlgorithm() {
        return algorithm;
    }

    /**
     * Starts key exchange as client-side.<br><br>
     * 
     * This method controls the KEX protocol, by managing KEX messages exchange 
     * with server-side.
     * 
     * @param strictKeyExchange if true server-side key signature will be verified.
     * @param keyFormat key format.
     * @return key creating strategy.
     * @throws IOException in case of network or transport error.
     */
    public abstract KeyCreator runClient(boolean strictKeyExchange, KeyFormat keyFormat) throws IOException;

    /**
     * Starts key exchange as server-side.<br><br>
     * 
     * This method controls the KEX protocol, by managing KEX messages exchange 
     * with client-side.
     * 
     * @param hostKey host key pair.
     * @param keyFormat key format.
     * @return key creating strategy.
     * @throws IOException in case of network or transport error.
     */
    public abstract KeyCreator runServer(KeyPair hostKey, KeyFormat keyFormat) throws IOException;

}
