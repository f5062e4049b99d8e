/*
 * Presents an AftpReverseProxyDescriptor through the ResourceInfo interface. Name, host, username
 * and the descriptor itself come straight from it, and the port is turned into decimal text. The
 * connection type and the details come from a string table built once at class load by
 * decodeString(toXorChars(...)). One table entry also names the Resources bundle opened in the
 * constructor.
 */
package com.elrorio.inet.mft.management.client.gui.domain.resources.panels;

import com.elrorio.inet.mft.AftpReverseProxyDescriptor;
import com.elrorio.inet.mft.management.client.gui.domain.resources.ResourceInfo;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.resources.ResourceDescriptor;

public class AftpReverseProxyResourceInfo implements ResourceInfo {

    private final AftpReverseProxyDescriptor descriptor;
    private final Resources resources;
    
    private static final String[] strings = {
        /* 00 */ decodeString(toXorChars("")),
        /* 01 */ decodeString(toXorChars("")),
        /* 02 */ decodeString(toXorChars(""))
    };

    public AftpReverseProxyResourceInfo(AftpReverseProxyDescriptor descriptor) {
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
        this.resources = new Resources(strings[2]);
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
        return strings[1];
    }
    
    public String getUsername() {
        return descriptor.getUsername();
    }
    
    public String getDetails() {
        // Looks up a resource key made of a fixed prefix plus the security mode's enum constant
        // name, so each mode needs its own entry in the bundle.
        return resources.getString(strings[0] + descriptor.getSecurityMode().name());
    }
    
    public ResourceDescriptor getDescriptor() {
        return descriptor;
    }

    /**
     * A one-character string has that character XORed with 3 before decodeString runs, so 'A' (65)
     * becomes 66 and decodeString then turns it into 97, 'a'. Longer strings pass through
     * unchanged.
     */
    private static char[] toXorChars(String s) {
        char[] xorChars = s.toCharArray();
        if (xorChars.length < 2)
            xorChars[0] = (char) (xorChars[0] ^ '\003');
        return xorChars;
    }

    /**
     * XORs each character with a key that repeats every five positions (35, 112, 120, 53, 3). The
     * result is interned so equal strings share one instance.
     */
    private static String decodeString(char[] chars) {
        int i, len = chars.length;
        for (i = 0; len > i; i++)
            chars[i] = (char) (chars[i] ^ (char) (
                       (i % 5 == 0) ? 35 :
                       (i % 5 == 1) ? 112 :
                       (i % 5 == 2) ? 120 :
                       (i % 5 == 3) ? 53 : 3));
        return new String(chars).intern();
    }
}
