/*
 * Converts RSA keys and signatures between Java security objects and SSH wire blobs, and signs and
 * verifies data with those keys. When the connection event arrives, handle(ResultEvent) binds this
 * one instance as the handler for five request types on that connection. Each request handler
 * first checks whether the request is for RSA, by key type or by algorithm name, and returns
 * without touching it if not. On success it hands back a result through the request's setter; any
 * exception is logged at WARNING level and no result is set. Key blobs hold the algorithm name,
 * public exponent and modulus; signature blobs hold the algorithm name, then the raw signature
 * bytes.
 */
package com.elrorio.inet.ssh.impl.v2.services;

import com.elrorio.inet.ResultEvent;
import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.DataEventHandler;
import com.elrorio.inet.ssh.types.SshMpint;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.util.Assert;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RSAFormatService implements DataEventHandler, StorePublicKeyRequest.Handler, RestorePublicKeyRequest.Handler, SignDataRequest.Handler, RestoreSignatureRequest.Handler, VerifySignatureRequest.Handler {

    /**
     * Written into, and required at the head of, every key and signature blob; requests naming any
     * other algorithm are ignored.
     */
    private static final String algorithmName = decodeString(decodeChars(""));

    /**
     * keyFactoryAlgorithm builds the PublicKey on restore. signatureAlgorithm is shared by signing
     * and verifying, so signatures made here verify here.
     */
    private static final String keyFactoryAlgorithm = decodeString(decodeChars(""));
    private static final String signatureAlgorithm = decodeString(decodeChars(""));

    /**
     * Log messages and the logger name, plus entry 3, which is the text argument to every
     * SshString read and write so that names encode and decode the same way.
     */
    private static final String[] strings = new String[] {
            // 0
            decodeString(decodeChars("")),

            // 1
            decodeString(decodeChars("")),

            // 2
            decodeString(decodeChars("")),

            // 3
            decodeString(decodeChars("")),

            // 4
            decodeString(decodeChars("")),

            // 5
            decodeString(decodeChars("")),

            // 6
            decodeString(decodeChars("")),

            // 7
            decodeString(decodeChars("")),

            // 8
            decodeString(decodeChars("")),
    };

    /**
     * When this is empty, Signature lookups fall back to the default provider search instead of a
     * named provider.
     */
    private final String providerName;
    private final Logger logger;

    public RSAFormatService(String providerName) {
        Assert.notNull(providerName);
        this.providerName = providerName;
        logger = Logger.getLogger(strings[6]);
    }

    @Override
    public void handle(ResultEvent fire) {
        // Requests fired on this context reach this instance only after these binds, so each
        // connection needs this event first.
        ConnectionContext2 context = fire.getPayload();

        context.bind(StorePublicKeyRequest.class, this);
        context.bind(RestorePublicKeyRequest.class, this);
        context.bind(SignDataRequest.class, this);
        context.bind(RestoreSignatureRequest.class, this);
        context.bind(VerifySignatureRequest.class, this);
    }

    @Override
    public void handle(StorePublicKeyRequest storePublicKey) {
        PublicKey publicKey = storePublicKey.getPublicKey();
        // Non-RSA keys are left for another handler to encode.
        if (!(publicKey instanceof RSAPublicKey)) {
            return;
        }

        ByteArrayOutputStream encode = new ByteArrayOutputStream();
        RSAPublicKey rsaKey = (RSAPublicKey) publicKey;
        try {
            // The field order is name, exponent, modulus, and the restore handler reads in this
            // same order.
            SshString.writeValue(algorithmName, strings[3], encode);
            // toByteArray gives big-endian two's complement with a sign byte where needed. For
            // example, exponent 65537 becomes 01 00 01, and a modulus whose top bit is set gains a
            // leading 00.
            SshMpint.writeValue(rsaKey.getPublicExponent().toByteArray(), encode);
            SshMpint.writeValue(rsaKey.getModulus().toByteArray(), encode);

            // Set only after the whole blob is written, so a failure part-way leaves the request
            // without key data.
            storePublicKey.setKeyData(encode.toByteArray());
        } catch (Throwable t) {
            logger.log(Level.WARNING, strings[4], t);
        }
    }

    @Override
    public void handle(RestorePublicKeyRequest restorePublicKey) {
        // Requests for other algorithms are skipped without reading the blob.
        if (!algorithmName.equals(restorePublicKey.getAlgorithm())) {
            return;
        }

        ByteArrayInputStream in = new ByteArrayInputStream(restorePublicKey.getKeyData());
        try {
            String alg = SshString.readValue(in, strings[3]);
            // The name inside the blob must also match. A mismatch throws, is logged, and leaves
            // the request unhandled.
            Assert.isTrue(alg.equals(algorithmName), strings[8]);

            // new BigInteger reads the mpint bytes as signed, so a leading 00 keeps a large
            // modulus positive.
            BigInteger exponent = new BigInteger(SshMpint.readValue(in));
            BigInteger modulus = new BigInteger(SshMpint.readValue(in));

            // RSAPublicKeySpec takes the modulus first, which is the reverse of the wire order.
            RSAPublicKeySpec pubspec = new RSAPublicKeySpec(modulus, exponent);
            KeyFactory keyFactory = KeyFactory.getInstance(keyFactoryAlgorithm);

            PublicKey publicKey = keyFactory.generatePublic(pubspec);
            // setPublicKey also marks the request handled, which RestorePublicKeyRequest.fire then
            // checks.
            restorePublicKey.setPublicKey(publicKey);

        } catch (Throwable t) {
            logger.log(Level.WARNING, strings[7], t);
        }
    }

    @Override
    public void handle(SignDataRequest signData) {
        PrivateKey privateKey = signData.getPrivateKey();
        if (!(privateKey instanceof RSAPrivateKey)) {
            return;
        }

        ByteArrayOutputStream encode = new ByteArrayOutputStream();
        try {
            Signature s;
            // A non-empty providerName pins the JCA provider; an empty one lets
            // Signature.getInstance choose.
            if (providerName.length() > 0) {
                s = Signature.getInstance(signatureAlgorithm, providerName);
            } else {
                s = Signature.getInstance(signatureAlgorithm);
            }
            s.initSign(privateKey);
            s.update(signData.getData());

            // build signature
            byte[] signature = s.sign();
            // The raw signature is wrapped as algorithm name followed by a string, the layout that
            // unwrapSignature expects.
            SshString.writeValue(algorithmName, strings[3], encode);
            SshString.writeValue(signature, encode);

            signData.setSignature(encode.toByteArray());
        } catch (Throwable t) {
            logger.log(Level.WARNING, strings[5], t);
        }
    }

    @Override
    public void handle(RestoreSignatureRequest restoreSignature) {
        try {
            // There is no key-type check here. Any blob is unwrapped, and one that names another
            // algorithm throws inside unwrapSignature and is only logged.
            restoreSignature.setSignature(unwrapSignature(restoreSignature.getRawData()));
        } catch (Throwable t) {
            logger.log(Level.WARNING, strings[1], t);
        }
    }

    @Override
    public void handle(VerifySignatureRequest verifySignature) {
        PublicKey publicKey = verifySignature.getPublicKey();
        // Non-RSA keys are left for another handler to verify.
        if (!(publicKey instanceof RSAPublicKey)) {
            return;
        }

        try {
            Signature verifier;
            if (providerName.length() > 0) {
                verifier = Signature.getInstance(signatureAlgorithm, providerName);
            }
            else {
                verifier = Signature.getInstance(signatureAlgorithm);
            }
            verifier.initVerify(publicKey);
            verifier.update(verifySignature.getData());
            // Unwrapped after the verifier has been fed the data. A blob with the wrong algorithm
            // name throws here and is logged rather than verified.
            byte[] signature = unwrapSignature(verifySignature.getRawSignature());

            // Only a true result marks the request handled. A false result leaves it unhandled and
            // logs nothing.
            if (verifier.verify(signature)) {
                verifySignature.setHandled();
            }
        } catch (Throwable t) {
            logger.log(Level.WARNING, strings[0], t);
        }
    }

    /**
     * Reads the algorithm name and rejects any other with IOException. Otherwise it returns the
     * following string as the bare signature.
     */
    private byte[] unwrapSignature(byte[] rawSignature) throws Exception {
        ByteArrayInputStream in = new ByteArrayInputStream(rawSignature);
        String alg = SshString.readValue(in, strings[3]);
        if (!alg.equals(algorithmName)) {
            throw new IOException(strings[2]);
        }
        return SshString.readValue(in);
    }

    /**
     * XORs each char in place with mask's five-value cycle, then interns the result. For example,
     * index 8 uses mask(3), which is 'p'.
     */
    private static String decodeString(char[] src) {
        int n = src.length;
        char[] dst = src;
        for (int i = 0; i < n; i++) {
            dst[i] = (char) (dst[i] ^ mask(i));
        }
        return new String(dst).intern();
    }

    private static char mask(int i) {
        switch (i % 5) {
            case 0:  return '2';
            case 1:  return 'y';
            case 2:  return ':';
            case 3:  return 'p';
            default: return '6';
        }
    }

    /**
     * A single-char input is first XORed with '6'. Longer inputs are left to decodeString alone.
     */
    private static char[] decodeChars(String s) {
        char[] dst = s.toCharArray();
        if (dst.length < 2) {
            dst[0] = (char) (dst[0] ^ '6');
        }
        return dst;
    }
}
