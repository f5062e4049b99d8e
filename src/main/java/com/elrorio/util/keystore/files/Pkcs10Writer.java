/*
 * Writes a PKCS#10 certification request as text: strings[3], the request's DER encoding formatted
 * by Base64Format.formatData, then strings[2] and strings[1]. The text is converted with charset
 * strings[0] and written in a single call without flushing or closing the stream. There is no try
 * block, so exceptions propagate unchanged, unlike in the other writers of this package.
 */
package com.elrorio.util.keystore.files;

import com.elrorio.util.Base64Format;
import com.elrorio.util.StringTools;
import com.elrorio.util.io.DataWriter;

import java.io.IOException;
import java.io.OutputStream;

import org.bouncycastle.jce.PKCS10CertificationRequest;

public class Pkcs10Writer implements DataWriter<PKCS10CertificationRequest> {

    private static final String[] strings = {
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars(""))
            };
    
    public void write(PKCS10CertificationRequest certReq, OutputStream out) throws IOException {
        StringBuilder builder = new StringBuilder(strings[3]);
        // formatData's output is followed directly by strings[2]; strings[1] is appended after it.
        builder.append(Base64Format.formatData(certReq.getEncoded())).append(strings[2]);
        builder.append(strings[1]);
        out.write(StringTools.encode(builder.toString(), strings[0]));
    }
    
    /**
     * Copies the input into a new array for decodeString to rewrite; only single-character input
     * is also changed here.
     */
    private static char[] prepareChars(String in) {
        char[] chars = in.toCharArray();
        if (chars.length <  2) {
            chars[0] = (char) ((int) chars[0] ^ 0x3e);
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
                    key = 30;
                    break;
                case 1:
                    key = 100;
                    break;
                case 2:
                    key = 41;
                    break;
                case 3:
                    key = 65;
                    break;
                default:
                    key = 62;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        
        // The keys repeat every five positions, and the result is interned.
        return new String(chars).intern();
    }
}
