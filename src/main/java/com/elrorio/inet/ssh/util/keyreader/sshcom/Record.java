package com.elrorio.inet.ssh.util.keyreader.sshcom;

import com.elrorio.inet.ssh.util.keyreader.CipherFactory;
import com.elrorio.inet.ssh.util.keyreader.FormatException;
import com.elrorio.inet.ssh.util.keyreader.IKeyFactory;
import com.elrorio.util.Assert;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.crypto.Cipher;

public class Record {

    public static final String NO_ENCRYPTION = xorDecode(toXorChars(""));

    private final String algorithm;
    private final String encryptionAlgorithm;
    private final Map comments;
    private final byte[] keyPairData;

    private static final String[] messages = new String[]{
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars(""))
    };

    public Record(String algorithm, String encryptionAlgorithm, Map comments, byte[] keyPairData) {
        Assert.notNull(algorithm);
        Assert.notNull(encryptionAlgorithm);
        Assert.notNull(comments);
        Assert.notNull(keyPairData);

        this.algorithm = algorithm;
        this.encryptionAlgorithm = encryptionAlgorithm;
        this.comments = new HashMap(comments);
        this.keyPairData = (byte[]) keyPairData.clone();
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public boolean isEncrypted() {
        return (!encryptionAlgorithm.equalsIgnoreCase(NO_ENCRYPTION));
    }

    public String getEncryptionAlgorithm() {
        return encryptionAlgorithm;
    }

    public String getComment(String header) {
        return (String) comments.get(header);
    }

    public Iterator comments() {
        return comments.keySet().iterator();
    }

    public byte[] getKeyPairData() {
        return (byte[]) keyPairData.clone();
    }

    public Record decrypt(CipherFactory cipherFactory, IKeyFactory keyFactory) throws FormatException {
        Assert.notNull(cipherFactory);
        Assert.notNull(keyFactory);

        if (!isEncrypted()) return this;
        else {
            try {
                Cipher cipher = cipherFactory.createDecipher(encryptionAlgorithm, keyFactory);
                byte[] keyPairData = cipher.doFinal(this.keyPairData);

                return new Record(algorithm, Record.NO_ENCRYPTION, comments, keyPairData);
            } catch (Exception e) {
                throw new FormatException(e.getMessage());
            }
        }
    }

    public Record encrypt(String algorithm, CipherFactory cipherFactory, IKeyFactory keyFactory) throws FormatException {
        Assert.isValidString(algorithm);
        Assert.notNull(cipherFactory);
        Assert.notNull(keyFactory);

        try {
            Cipher cipher = cipherFactory.createEncipher(algorithm, keyFactory);
            byte[] keyPairData = cipher.doFinal(this.keyPairData);

            return new Record(this.algorithm, algorithm, comments, keyPairData);
        } catch (Exception e) {
            throw new FormatException(e.getMessage());
        }
    }

    @Override
    public String toString() {
        return algorithm + messages[2] + (isEncrypted() ? messages[1] : messages[0]);
    }
    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if(chars.length < 2) chars[0] ^= 'K';
        return chars;
    }
    private static String xorDecode( char[] chars ) {
        for(int i=0,len; (len=chars.length)>i; i++)
            chars[i] ^= (i % 5 == 0) ? '\u0003' : (i% 5 == 1) ? ']' :(i% 5 == 2) ? 's' :(i% 5 == 3) ? 'D' : 'K';
        return new String(chars).intern();
    }
}
