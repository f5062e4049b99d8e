/*
 * Records whether a WebDAV service accepts plain HTTP and HTTPS. toString joins two label
 * constants, built once in the static block, with the two flags.
 */
package com.elrorio.inet.mft.management.descriptors;

public class WebDavServiceDescriptor implements TransportServiceDescriptor {

    private boolean httpAllowed;
    private boolean httpsAllowed;
    private static final String encodedStrings[];

    static {
        String strings[] = new String[2];
        strings[0] = xorToString(toXorChars(""));
        strings[1] = xorToString(toXorChars(""));
        encodedStrings = strings;
    }

    public WebDavServiceDescriptor(boolean httpAllowed, boolean httpsAllowed) {
        setHttpAllowed(httpAllowed);
        setHttpsAllowed(httpsAllowed);
    }

    /**
     * Leaves both protocols disallowed, since boolean fields start false.
     */
    public WebDavServiceDescriptor() {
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
        // Any two instances compare equal whatever their flags, and so does an instance of any
        // subclass.
        return obj instanceof WebDavServiceDescriptor;
    }

    @Override
    public String toString() {
        // Label 0 precedes the HTTP flag and label 1 the HTTPS flag.
        return (new StringBuilder()).append(encodedStrings[0]).append(httpAllowed).append(encodedStrings[1]).append(httpsAllowed).append('}').toString();
    }

    private static char[] toXorChars(String s) {
        char result[] = s.toCharArray();
        // Only a one-character array is changed, with 0x7e, the same value xorToString applies at
        // positions 4, 9 and so on.
        if (result.length < 2)
            result[0] ^= 0x7e;
        return result;
    }

    // Decodes an obfuscated string constant with a repeating five-value XOR key.
    private static String xorToString(char chars[]) {
        int n = chars.length;
        for (int i = 0; i < n; i++) {
            int key;
            // The key is chosen by position mod 5: position 6 gives 6 % 5 = 1, so key 14.
            switch (i % 5) {
            case 0:
                key = 105;
                break;

            case 1:
                key = 14;
                break;

            case 2:
                key = 42;
                break;

            case 3:
                key = 87;
                break;

            default:
                key = 126;
                break;
            }
            int index = i;
            chars[index] = (char)(chars[index] ^ key);
        }

        return (new String(chars)).intern();
    }
}
