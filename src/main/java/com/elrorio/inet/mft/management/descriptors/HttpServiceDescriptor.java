/*
 * Holds two switches, whether plain HTTP and whether HTTPS access is allowed, as a
 * TransportServiceDescriptor. Both constructors go through the setters, with the no-argument one
 * turning both switches off, and toString prints the two flags between label strings that a static
 * table builds with xorDecode.
 */
package com.elrorio.inet.mft.management.descriptors;

public class HttpServiceDescriptor implements TransportServiceDescriptor {

    private boolean httpAllowed;
    private boolean httpsAllowed;

    public HttpServiceDescriptor(boolean httpAllowed, boolean httpsAllowed) {
        // Construction and later updates share one path through the setters.
        setHttpAllowed(httpAllowed);
        setHttpsAllowed(httpsAllowed);
    }

    public HttpServiceDescriptor() {
        this(false, false);
    }

    public boolean getHttpAllowed() {
        return httpAllowed;
    }

    public void setHttpAllowed(boolean httpAllowed) {
        this.httpAllowed = httpAllowed;
    }

    public boolean getHttpsAllowed() {
        return httpsAllowed;
    }

    public void setHttpsAllowed(boolean httpsAllowed) {
        this.httpsAllowed = httpsAllowed;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof HttpServiceDescriptor;
    }

    @Override
    public String toString() {
        // Entry 0 labels httpAllowed and entry 1 labels httpsAllowed.
        return encodedStrings[0] + httpAllowed + encodedStrings[1] + httpsAllowed + '}';
    }

    private static char[] prepareChars(String data) {
        char[] chars = data.toCharArray();
        if (chars.length < 2) {
            // A one-character input is XORed with 0x15 here and with 0x77 in xorDecode.
            chars[0] ^= 0x15;
        }
        return chars;
    }

    // Decodes an obfuscated string constant with a repeating five-value XOR key.
    private static String xorDecode(char[] chars) {
        int i = 0;
        for (int length = chars.length; i < length; i++) {
            char ch = chars[i];
            int key;
            switch (i % 5) {
                case 0:
                    key = 0x77;
                    break;
                case 1:
                    key = 0xb;
                    break;
                case 2:
                    key = 0xa;
                    break;
                case 3:
                    key = 0x12;
                    break;
                default:
                    key = 0x15;
                    break;
            }
            chars[i] = (char) (ch ^ key);
        }
        // Interned so that equal results share one instance.
        return new String(chars).intern();
    }

    /**
     * Declared after the methods, but static methods need no initialized fields, so calling
     * xorDecode here at class load works.
     */
    private static final String[] encodedStrings = new String[]{xorDecode(prepareChars("")), xorDecode(prepareChars(""))};
}
