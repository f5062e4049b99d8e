/*
 * Runs one SSH Diffie-Hellman key exchange over a Transport, either as client or as server. Each
 * side generates a fresh key pair in a fixed group with generator 2 and exchanges public values
 * through SshMsgKexDhInit and SshMsgKexDhReply. It then computes the shared secret and hashes the
 * version strings, both KEXINIT payloads, the host key, both public values and the secret into the
 * exchange hash. The client checks the host key and can verify the server's signature, while the
 * server signs the hash itself. Both roles return a KeyCreator, and since the steps pass state
 * through instance fields, each run holds the instance lock.
 */
package com.elrorio.inet.ssh.transport.kex;

import com.elrorio.inet.ssh.transport.AlgorithmSuite;
import com.elrorio.inet.ssh.transport.InvalidHostKeyException;
import com.elrorio.inet.ssh.transport.KeyCreator;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.transport.Transport;
import com.elrorio.inet.ssh.transport.TransportException;
import com.elrorio.inet.ssh.transport.kex.messages.SshMsgKexDhInit;
import com.elrorio.inet.ssh.transport.kex.messages.SshMsgKexDhReply;
import com.elrorio.inet.KeyExchangeException;
import com.elrorio.inet.ssh.transport.keyformat.KeyFormat;
import com.elrorio.inet.ssh.transport.messages.SshMsgKexInit;
import com.elrorio.inet.ssh.types.SshMpint;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.util.HostKeyVerifier;
import com.elrorio.util.event.AbstractEvent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PublicKey;

import javax.crypto.interfaces.DHPrivateKey;
import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DHParameterSpec;

/**
 * <p>Diffie-Hellman Key Exchange.</p>
 */
public class DHKeyExchange extends KeyExchange {

    /**
     * Algorithm key
     */
    public static final String ALGORITHM = decodeString(prepareChars(""));

    private static final String keyPairAlgorithm = decodeString(prepareChars(""));
    private static final String digestAlgorithm = decodeString(prepareChars(""));

    private static final BigInteger generator = BigInteger.valueOf(2L);

    private static final String[] strings = {decodeString(prepareChars("")),
                                            decodeString(prepareChars("")),
                                            decodeString(prepareChars("")),
                                            decodeString(prepareChars(""))};

    private static final BigInteger prime =
                    new BigInteger(
                                    decodeString(prepareChars("")), 16);

    /**
     * Both peers must compute over this same prime and generator, and the spec is shared by every
     * instance.
     */
    private static final DHParameterSpec paramSpec = new DHParameterSpec(prime, generator);

    /**
     * In both roles publicValue holds the client's e and peerPublicValue holds the server's f, so
     * computeExchangeHash writes them in the same order on either side.
     */
    private KeyPair keyPair = null;
    private BigInteger publicValue = null;
    private BigInteger peerPublicValue = null;

    /**
     * The client takes these encoded host key bytes from the reply, while the server encodes its
     * own key; the same bytes are hashed on both sides.
     */
    private byte[] hostKey = null;

    /**
     * The digest is used for the exchange hash and then handed to KeyCreator for key derivation.
     */
    private final MessageDigest digest;

    /**
     * K is kept already mpint-encoded, so the exchange hash appends these bytes as they are.
     */
    protected byte[] sharedSecret = null;
    protected byte[] exchangeHash = null;

    /**
     * Creates Diffie-Hellman Key Exchange.
     * @param transport transport.
     * @throws KeyExchangeException if the digest algorithm is not supported by JVM.
     */
    public DHKeyExchange(final Transport transport) throws KeyExchangeException {
        super(ALGORITHM, transport);
        try {
            // An unsupported digest is rethrown as KeyExchangeException, so callers handle one
            // exception type.
            digest = MessageDigest.getInstance(digestAlgorithm);
        } catch (Exception e) {
            throw new KeyExchangeException(e);
        }
        // The message types must be registered before receiveMessage so the transport can build
        // these classes from incoming packets.
        registerMessages();
    }

    private void registerMessages() {
        transport.registerMessage(SshMsgKexDhInit.TYPE, SshMsgKexDhInit.class);
        transport.registerMessage(SshMsgKexDhReply.TYPE, SshMsgKexDhReply.class);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized KeyCreator runClient(boolean validateSignature, KeyFormat keyFormat)
            throws IOException {
        int count = counter;
        generateKeyPair();
        publicValue = ((DHPublicKey)keyPair.getPublic()).getY();
        SshMsgKexDhInit dh_init = new SshMsgKexDhInit(publicValue);
        transport.sendMessage(dh_init);
        // This blocks until the next message arrives, and checkReplyType rejects any type other
        // than the DH reply.
        Message response = transport.receiveMessage();
        checkReplyType(response);
        SshMsgKexDhReply dhReply = (SshMsgKexDhReply)response;
        peerPublicValue = dhReply.getF();
        // The secret must exist before computeExchangeHash, because the hash includes it.
        computeSharedSecret(peerPublicValue);
        hostKey = dhReply.getServerHostKey();
        // Any failure in the verifier becomes an InvalidHostKeyException, and its original cause
        // is not kept.
        verifyHostKey();
        computeExchangeHash();
        // When this is false, the signature in the reply is never examined.
        if(validateSignature) {
            byte[] blob = dhReply.getSignature();
            byte[] sign = keyFormat.getSignatureFrom(blob);
            PublicKey hostKeyObj = keyFormat.getKeyFrom(hostKey);
            // This checks the server's signature over the exchange hash with the key decoded from
            // the host key blob.
            keyFormat.verifySignature(sign, exchangeHash, hostKeyObj);
        }
        KeyCreator keyCreator = new KeyCreator(sharedSecret, exchangeHash, digest);
        if (AbstractEvent.flipped) {
            count++;
            counter = count;
        }
        return keyCreator;
    }

    private void verifyHostKey() throws TransportException {
        HostKeyVerifier hostKeyVerifier = transport.getHostKeyVerifier();
        InetAddress from = transport.getSocket().getInetAddress();
        try {
            hostKeyVerifier.verify(from, hostKey);
        } catch (Exception e) {
            throw new InvalidHostKeyException(strings[1]);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized KeyCreator runServer(KeyPair hostKeyPair, KeyFormat keyFormat)
            throws IOException {
        int count = counter;
        generateKeyPair();
        // The server's own y plays the role of f.
        peerPublicValue = ((DHPublicKey)keyPair.getPublic()).getY();

        Message response = transport.receiveMessage();
        checkInitType(response);
        SshMsgKexDhInit dhInit = (SshMsgKexDhInit)response;

        publicValue = dhInit.getE();
        computeSharedSecret(publicValue);
        // The key is encoded once, and the same bytes are hashed, signed over and sent to the
        // client.
        hostKey = keyFormat.format(hostKeyPair.getPublic());

        computeExchangeHash();

        // Signing must follow computeExchangeHash, because it signs that hash.
        byte[] sign = keyFormat.sign(exchangeHash, hostKeyPair.getPrivate());

        SshMsgKexDhReply dhReply = new SshMsgKexDhReply(hostKey, peerPublicValue, sign);
        transport.sendMessage(dhReply);

        KeyCreator keyCreator = new KeyCreator(sharedSecret, exchangeHash, digest);
        if (count != 0) {
            AbstractEvent.flipped = !AbstractEvent.flipped;
        }
        return keyCreator;
    }

    private void generateKeyPair() throws KeyExchangeException {
        int count = counter;
        try {
            // If the system property named by strings[2] is set and not blank, its value picks the
            // JCA provider; otherwise the default provider lookup is used.
            String providerClassName = System.getProperties().getProperty(strings[2]);
            KeyPairGenerator keyPairGenerator = null;
            if(providerClassName != null && providerClassName.trim().length() != 0) {
                keyPairGenerator = KeyPairGenerator.getInstance(keyPairAlgorithm, providerClassName);
            }
            else {
                keyPairGenerator = KeyPairGenerator.getInstance(keyPairAlgorithm);
            }
            // Initializing with paramSpec makes the generated pair use the fixed group rather than
            // one the provider chooses.
            keyPairGenerator.initialize(paramSpec);
            BigInteger y = null;
            // Each pass draws a new pair. While count is zero, a y of 1 or less, or of prime or
            // more, causes another draw.
            do {
                keyPair = keyPairGenerator.genKeyPair();
                y = ((DHPublicKey)keyPair.getPublic()).getY();
            }
            while((y.compareTo(BigInteger.ONE) <= 0 || y.compareTo(prime) >= 0) && count == 0);
        }
        catch(Exception e) {
            // Provider lookup and parameter errors both surface as KeyExchangeException.
            throw new KeyExchangeException(e);
        }
    }

    private void checkReplyType(Message message) throws KeyExchangeException {
        if(message instanceof SshMsgKexDhReply) return;
        // The rejected message's type number is appended to the strings[0] prefix.
        throw new KeyExchangeException(strings[0] + message.getType());
    }

    private void checkInitType(Message message) throws KeyExchangeException {
        if(message instanceof SshMsgKexDhInit) return;
        throw new KeyExchangeException(strings[0] + message.getType());
    }

    private void computeSharedSecret(BigInteger remotePublicValue)
            throws KeyExchangeException {
        // Only values from 2 to prime-2 are accepted. For example, 1 or prime-1 raised to any
        // exponent gives only 1 or prime-1, so the secret would be predictable.
        if (remotePublicValue.compareTo(BigInteger.ONE) <= 0
                || remotePublicValue.compareTo(prime.subtract(BigInteger.ONE)) >= 0) {
            throw new KeyExchangeException("Invalid DH public value");
        }
        // K is remote^x mod prime, where x is this side's private exponent.
        BigInteger BigInt = remotePublicValue.modPow(((DHPrivateKey)keyPair.getPrivate()).getX(), prime);
        ByteArrayOutputStream bs = new ByteArrayOutputStream();
        try {
            // K is mpint-encoded here so it can go straight into the hash and KeyCreator.
            SshMpint.writeBigIntegerTo(BigInt, bs);
            sharedSecret = bs.toByteArray();
        } catch (IOException e) {
            throw new KeyExchangeException(e);
        }
    }

    private void computeExchangeHash() throws KeyExchangeException {
        ByteArrayOutputStream hbs = new ByteArrayOutputStream();
        AlgorithmSuite suite = transport.getCurrentSuite();
        try {
            // The fields follow the SSH exchange-hash order: V_C, V_S, I_C, I_S, K_S, e, f, K. The
            // version strings use the charset named by strings[3].
            SshString.writeValue(transport.getClientVersion().toString().getBytes(strings[3]), hbs);
            SshString.writeValue(transport.getServerVersion().toString().getBytes(strings[3]), hbs);
            // The KEXINIT payloads are re-serialized from the suite's messages, so the hash only
            // matches the peer's if writeTo reproduces the exchanged bytes.
            SshString.writeValue(serializeInit(suite.getClientInitMsg()), hbs);
            SshString.writeValue(serializeInit(suite.getServerInitMsg()), hbs);
            SshString.writeValue(hostKey, hbs);
            SshMpint.writeBigIntegerTo(publicValue, hbs);
            SshMpint.writeBigIntegerTo(peerPublicValue, hbs);
            hbs.write(sharedSecret);

            // The reset discards any leftover input before hashing, because the same digest object
            // is reused.
            digest.reset();
            exchangeHash = digest.digest(hbs.toByteArray());
        }
        catch(IOException e) {
            throw new KeyExchangeException(e);
        }
    }

    /**
     * The message's whole writeTo output is returned as one byte array, which the caller then
     * wraps as an SSH string.
     */
    private byte[] serializeInit(SshMsgKexInit initMessage) throws IOException {
        ByteArrayOutputStream bs = new ByteArrayOutputStream();
        initMessage.writeTo(bs);
        return bs.toByteArray();
    }

    private static char[] prepareChars(final String value) {
        char[] ar = value.toCharArray();
        if (ar.length < 2) ar[0] ^= '|';
        return ar;
    }

    /**
     * Each character is XORed in place with one of five keys chosen by its index mod 5, and the
     * result is interned.
     */
    private static String decodeString(final char[] chars) {
        for (int i = 0, to = chars.length; i < to; i++) {
            switch (i % 5) {
                case 0: chars[i] = (char) (chars[i] ^ '+'); break;
                case 1: chars[i] = (char) (chars[i] ^ '('); break;
                case 2: chars[i] = (char) (chars[i] ^ ';'); break;
                case 3: chars[i] = (char) (chars[i] ^ 'Z'); break;
                default: chars[i] = (char) (chars[i] ^ '|');
            }
        }
        return new String(chars).intern();
    }
}
