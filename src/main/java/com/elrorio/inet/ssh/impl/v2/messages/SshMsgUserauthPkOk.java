/*
 * Holds the public key acceptance reply for one session: a key algorithm name and the key blob as
 * bytes, plus a mutable id. Like the password change request it is not an SshMsg. asResponse
 * serialises algorithm then key into a SshMsgUserauthRequestResponse with the same session and id.
 * Only the algorithm has a String form, via StringTools and strings[0]. The key is always handled
 * as raw bytes.
 */
package com.elrorio.inet.ssh.impl.v2.messages;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.StringTools;

import java.io.ByteArrayOutputStream;

public final class SshMsgUserauthPkOk {

    private final ConnectionContext2 session;
    /**
     * Starts at 0 and changes only through setId, and asResponse reads it when called.
     */
    private long id;
    /**
     * Algorithm name bytes, decoded by getKeyAlgorithmString with table entry 0.
     */
    private final byte[] keyAlgorithm;
    /**
     * Key blob kept exactly as passed and never decoded as text, and printed only as hex in
     * toString.
     */
    private final byte[] key;
    private static final String[] strings = new String[]{
            unmask(mask("")), unmask(mask("")), unmask(mask(""))
            , unmask(mask(""))

    };

    
    public SshMsgUserauthPkOk(ConnectionContext2 session, byte[] keyAlgorithm, byte[] key) {
        Assert.notNull(session);
        this.session = session;
        Assert.notNull(keyAlgorithm);
        this.keyAlgorithm = keyAlgorithm;
        Assert.notNull(key);
        this.key = key;
    }
    
    
    /**
     * Only the algorithm is encoded from text. The key array is passed straight through to the
     * byte constructor and null-checked there.
     */
    public SshMsgUserauthPkOk(ConnectionContext2 session, String keyAlgorithmString, byte[] key) {
        this(session, StringTools.encode(keyAlgorithmString, strings[0]), key);
    }

    public ConnectionContext2 getSession() {
        return session;
    }
    
    public long getId() {
        return id;
    }
    
    public void setId(long id) {
        this.id = id;
    }
    
    public byte[] getKeyAlgorithm() {
        return keyAlgorithm;
    }

    public String getKeyAlgorithmString(){
        return StringTools.decode(keyAlgorithm, strings[0]);
    }

    public byte[] getKey() {
        return key;
    }

    /**
     * Writes keyAlgorithm before key, each as an SshString value, then builds the response and
     * copies the current id into it. Any failure is wrapped in a RuntimeException.
     */
    public SshMsgUserauthRequestResponse asResponse() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            SshString.writeValue(keyAlgorithm, out);
            SshString.writeValue(key, out);
            SshMsgUserauthRequestResponse response = new SshMsgUserauthRequestResponse(session, out.toByteArray());
            response.setId(id);
            return response;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }    
        
    @Override
    public String toString() {
        // Joins table entries 1, 2 and 3 with the id, the decoded algorithm and the key rendered
        // by HexFormat.formatData.
        return strings[1]+id+ strings[2]+getKeyAlgorithmString()+ strings[3]+ HexFormat.formatData(key);
    }

    private static char[] mask(String string) {
        char[] values = string.toCharArray();
        if (values.length < 2) {
            values[0] ^= 0x32;
        }
        return values;
    }

    /**
     * Applies the five-key XOR cycle by index modulo 5 to every char and interns the result.
     */
    private static String unmask(char[] values) {
        int i = 0;
        int length = values.length;
        while (i < length) {
            values[i] ^= ((i % 5 == 0) ? 0x57 : (i % 5 == 1) ? 0x54 : (i % 5 == 2) ? 0x44 : (i % 5 == 3) ? 0x69 : 0x32);
            i++;
        }
        return new String(values).intern();
    }
}
