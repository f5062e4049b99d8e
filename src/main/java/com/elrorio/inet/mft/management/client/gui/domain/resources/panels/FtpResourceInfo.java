/*
 * Presents an FtpResourceDescriptor through the ResourceInfo interface. Most values are returned
 * straight from the descriptor, and the port is returned as decimal text. The details show a fixed
 * label only for passive connections and are empty otherwise. That label is built once at class
 * load with the same per-character XOR scheme, using its own key.
 */
package com.elrorio.inet.mft.management.client.gui.domain.resources.panels;

import com.elrorio.inet.mft.management.client.gui.domain.resources.ResourceInfo;
import com.elrorio.inet.mft.resources.FtpResourceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.resources.ResourceDescriptor;

class FtpResourceInfo implements ResourceInfo {
    
    private final FtpResourceDescriptor descriptor;

    /**
     * Built once when the class loads and shared by every instance.
     */
    private static final String passiveLabel = decodeString(toXorChars(""));
    
    public FtpResourceInfo(FtpResourceDescriptor descriptor) {
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }
    
    public String getName() {
        return descriptor.getName();
    }
    
    public String getHost() {
        return descriptor.getHost();
    }
    
    public String getPort() {
        return Integer.toString(descriptor.getPort());
    }
    
    public String getConnectionType() {
        return descriptor.getConnectionType();
    }
    
    public String getUsername() {
        return descriptor.getUsername();
    }
    
    public String getDetails() {
        // An active connection gets an empty string, never null.
        return descriptor.getPassive()? passiveLabel : "";
    }
    
    public ResourceDescriptor getDescriptor() {
        return descriptor;
    }

    /**
     * A one-character string has that character XORed with 'M' (77) before decodeString runs.
     * Longer strings pass through unchanged.
     */
    private static char[] toXorChars(String s) {
        char[] xorChars = s.toCharArray();
        if (xorChars.length < 2)
            xorChars[0] = (char) (xorChars[0] ^ 'M');
        return xorChars;
    }

    /**
     * XORs each character with a key that repeats every five positions (104, 36, 100, 4, 77) and
     * interns the result.
     */
    private static String decodeString(char[] chars) {
        int i, len = chars.length;
        for (i = 0; len > i; i++)
            chars[i] = (char) (chars[i] ^ (char) (
                       (i % 5 == 0) ? 104 :
                       (i % 5 == 1) ? 36 :
                       (i % 5 == 2) ? 100 :
                       (i % 5 == 3) ? 4 : 77));
        return new String(chars).intern();
    }
}
