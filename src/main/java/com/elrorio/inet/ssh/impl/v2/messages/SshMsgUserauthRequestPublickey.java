/*
 * Models the public key authentication request, extending the base request with a key algorithm, a
 * public key blob and an optional signature. The String constructor encodes username, service and
 * algorithm with strings[0], while key and signature stay raw bytes. getParametersString adds the
 * algorithm and hex dumps of the key and, when present, the signature.
 */
package com.elrorio.inet.ssh.impl.v2.messages;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.StringTools;

/**
 * Public key user authentication request. The signature is optional.
 */
public final class SshMsgUserauthRequestPublickey extends SshMsgUserauthRequest {

    /**
     * Must precede METHOD because METHOD is encoded with strings[0] during the same static
     * initialisation.
     */
    private static final String[] strings = new String[]{unmask(mask("")), unmask(mask("")),
            unmask(mask("")), unmask(mask(""))};

    public static final String METHOD_STRING = unmask(mask(""));
    public static final byte[] METHOD = StringTools.encode(SshMsgUserauthRequestPublickey.METHOD_STRING, strings[0]);

    private final byte[] keyAlgorithm;
    private final byte[] publicKey;
    /**
     * May be null, which marks a request sent without a signature. Key algorithm and public key
     * are both null-checked.
     */
    private final byte[] signature;

    public SshMsgUserauthRequestPublickey(ConnectionContext2 session, byte[] username, byte[] service, byte[] keyAlgorithm, byte[] publicKey, byte[] signature) {
        super(session, username, service, METHOD);

        Assert.notNull(keyAlgorithm);
        this.keyAlgorithm = keyAlgorithm;
        Assert.notNull(publicKey);
        this.publicKey = publicKey;
        this.signature = signature;
    }
    
    
    public SshMsgUserauthRequestPublickey(ConnectionContext2 session, String username, String service, String keyAlgorithm, byte[] publicKey, byte[] signature) {
        this(session, StringTools.encode(username, strings[0]), StringTools.encode(service, strings[0]), StringTools.encode(keyAlgorithm, strings[0]), publicKey, signature);
    }

    public byte[] getKeyAlgorithm() {
        return keyAlgorithm;
    }

    public String getKeyAlgorithmString(){
        return StringTools.decode(keyAlgorithm, strings[0]);
    }
    
    public byte[] getPublicKey() {
        return publicKey;
    }

    public byte[] getSignature() {
        return signature;
    }

    @Override
    public String getParametersString() {
        // Appends entry 3 and the decoded algorithm, entry 2 and the key in hex, and entry 1 with
        // the signature in hex only when signature is non-null.
        return super.getParametersString()+strings[3]+getKeyAlgorithmString()+
            strings[2]+HexFormat.formatData(publicKey)+(signature != null ? strings[1]+HexFormat.formatData(signature) : "");
    }

    private static char[] mask(String string) {
        char[] values = string.toCharArray();
        if (values.length < 2) {
            values[0] ^= 0x7d;
        }
        return values;
    }

    /**
     * Undoes the XOR with a five-value key stepping by index modulo 5 and interns the result.
     */
    private static String unmask(char[] values) {
        int i = 0;
        int length = values.length;
        while (i < length) {
            values[i] ^= ((i % 5 == 0) ? 0x21 : (i % 5 == 1) ? 0x0d : (i % 5 == 2) ? 0x2e : (i % 5 == 3) ? 0x5c : 0x7d);
            i++;
        }
        return new String(values).intern();
    }
}
