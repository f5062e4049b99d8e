/*
 * Reads a public key from a text stream. Lines are skipped until one contains strings[1]; the
 * trimmed lines after it, up to one containing strings[3] or the end of the stream, are joined,
 * turned into bytes by Base64Format.parseData and handed to the wrapped DataReader, which decodes
 * the key. Only the first such block is used, and input with no start marker raises an
 * IOException. Every failure is passed through IOTools.ioException.
 */
package com.elrorio.util.keystore.files;

import com.elrorio.util.Assert;
import com.elrorio.util.Base64Format;
import com.elrorio.util.IOTools;
import com.elrorio.util.io.DataReader;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.PublicKey;

public class PemPublicKeyReader implements DataReader<PublicKey> {

    /**
     * Decodes the key bytes extracted from the text; this class only finds and unwraps the block.
     */
    private final DataReader<PublicKey> base;
    
    private static final String[] strings = {
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            };
    
    public PemPublicKeyReader(DataReader<PublicKey> base) {
        // A null delegate is rejected at construction, so read and toString never see one.
        Assert.notNull(base);
        this.base = base;
    }
    
    public PublicKey read(InputStream in) throws IOException {
        // strings[2] is the charset used to turn the stream into text.
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, strings[2]));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.indexOf(strings[1]) != -1) {
                    StringBuffer buffer = new StringBuffer();
                    while ((line = reader.readLine()) != null && line.indexOf(strings[3]) == -1) {
                        buffer.append(line.trim());
                        if (KeyStoreWriter.stopOnFailure) {
                            break;
                        }
                    }
                    // Whitespace around each line has been trimmed, so the parser gets one
                    // continuous string.
                    byte[] data =  Base64Format.parseData(buffer.toString());
                    return base.read(new ByteArrayInputStream(data));
                }
            }
            throw new IOException(strings[4]);
        } catch (Exception e) {
            throw IOTools.ioException(e);
        }
    }

    @Override
    public String toString() {
        // Text is strings[0], then the delegate's own toString, then a closing brace.
        return strings[0] + base + '}';
    }
    
    /**
     * Copies the input into a new array for decodeString to rewrite; only single-character input
     * is also changed here.
     */
    private static char[] prepareChars(String in) {
        char[] chars = in.toCharArray();
        if (chars.length <  2) {
            chars[0] = (char) ((int) chars[0] ^ 0x6e);
        }
        return chars;
    }
    
    // XORs each character with a key chosen by its position
    private static String decodeString(char[] array) {
        int i = 0;
        int max = array.length;
        char[] chars = array;
        
        while (max > i) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 123;
                    break;
                case 1:
                    key = 35;
                    break;
                case 2:
                    key = 56;
                    break;
                case 3:
                    key = 43;
                    break;
                default:
                    key = 110;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        
        // The keys repeat every five positions, and the result is interned.
        return new String(chars).intern();
    }
}
