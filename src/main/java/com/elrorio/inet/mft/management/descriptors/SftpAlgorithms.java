/*
 * Holds four named string arrays (kexes, ciphers, macs, compressions) as a Configuration. Every
 * constructor goes through the four setters, so each array is checked with Assert.notNull. The
 * arrays are stored and returned by reference, so a caller that changes an array changes this
 * object too. toString joins labels from the static strings table with the ArrayTools rendering of
 * each array.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.ArrayTools;
import com.elrorio.util.Assert;

public class SftpAlgorithms implements Configuration {

    private String[] supportedKexes;
    private String[] supportedCiphers;
    private String[] supportedMacs;
    private String[] supportedCompressions;

    public SftpAlgorithms(String[] kexes, String[] ciphers, String[] macs, String[] compressions) {
        setSupportedKexes(kexes);
        setSupportedCiphers(ciphers);
        setSupportedMacs(macs);
        setSupportedCompressions(compressions);
    }

    /**
     * Reads the source through its getters and passes the same array references to the main
     * constructor, so the two instances share arrays. A null source throws NullPointerException on
     * the first getter call.
     */
    public SftpAlgorithms(SftpAlgorithms algorithms) {
        this(algorithms.getSupportedKexes(), algorithms.getSupportedCiphers(), algorithms.getSupportedMacs(), algorithms.getSupportedCompressions());
    }

    /**
     * Starts with four zero-length arrays, which pass the notNull checks.
     */
    public SftpAlgorithms() {
        this(new String[0], new String[0], new String[0], new String[0]);
    }

    public String[] getSupportedKexes() {
        return supportedKexes;
    }

    public void setSupportedKexes(String[] supportedKexes) {
        // Null is rejected here while an empty array is accepted, and the other three setters
        // follow the same rule.
        Assert.notNull(supportedKexes);
        this.supportedKexes = supportedKexes;
    }

    public String[] getSupportedCiphers() {
        return supportedCiphers;
    }

    public void setSupportedCiphers(String[] supportedCiphers) {
        Assert.notNull(supportedCiphers);
        this.supportedCiphers = supportedCiphers;
    }

    public String[] getSupportedMacs() {
        return supportedMacs;
    }

    public void setSupportedMacs(String[] supportedMacs) {
        Assert.notNull(supportedMacs);
        this.supportedMacs = supportedMacs;
    }

    public String[] getSupportedCompressions() {
        return supportedCompressions;
    }

    public void setSupportedCompressions(String[] supportedCompressions) {
        Assert.notNull(supportedCompressions);
        this.supportedCompressions = supportedCompressions;
    }

    @Override
    public String toString() {
      // Labels are taken from strings in the order 1, 2, 0, 3, and each is followed by
      // ArrayTools.toString of its array; a closing brace ends the text.
      return
        strings[1]+ArrayTools.toString(supportedKexes)+ 
        strings[2]+ArrayTools.toString(supportedCiphers)+ 
        strings[0]         + ArrayTools.toString(supportedMacs)+ 
        strings[3]+ ArrayTools.toString(supportedCompressions)+ '}';
    }

    
    /**
     * Built once when the class initializes; toString reads it only at call time, so declaring it
     * after toString does no harm.
     */
    private static final String[] strings = {
    decodeString(toKeyedChars("")),
    decodeString(toKeyedChars("")),
    decodeString(toKeyedChars("")),
    decodeString(toKeyedChars(""))
    };
    
    /**
     * Turns the text into a char array that decodeString then changes in place; an input shorter
     * than two chars first has element 0 XORed with 'P'.
     */
    private static char[] toKeyedChars(String s) {
        char[] keyedChars = s.toCharArray();
        if (keyedChars.length < 2) keyedChars[0] ^= 'P';
        return keyedChars;
    }

    // XOR-decodes an obfuscated string literal with a repeating five-value key
    private static String decodeString(char[] chars) {
        // The key is picked by position mod 5, so index 7 gives 7 % 5 = 2 and is XORed with 25,
        // and index 10 starts the cycle again with 'F'.
        for (int l = chars.length, i = 0; i < l; i++) {
            chars[i] ^= (i % 5 == 0) ? 'F'
                 :(i % 5 == 1) ? 9
                 :(i % 5 == 2) ? 25
                 :(i % 5 == 3) ? 'G'
                 :'P';
        }

        // Interning makes every equal result share one String instance.
        return new String(chars).intern();
    }
}
