/*
 * Holds a host, port, customer id and license key as a Configuration bean. Both constructors route
 * every value through the setters, so the same Assert checks apply at construction and afterwards:
 * the Strings go through notNull and the port through isValidPort. The no-arg form supplies empty
 * strings and port 18580. equals and hashCode cover all four fields, and toString joins labels
 * from the static strings table with them.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.util.Assert;

public class DocumentViewerConfiguration implements Configuration {

    private String host;
    private int port;
    private String customerId;
    private String licenseKey;
    private static final String[] strings;

    @SuppressWarnings("UnusedDeclaration")
    public DocumentViewerConfiguration() {
        // Delegates to the four-argument constructor, so these defaults pass through the same
        // setter checks as any caller's values.
        this("", 18580, "", "");
    }

    @SuppressWarnings({"UnusedDeclaration", "UnnecessaryThis"})
    public DocumentViewerConfiguration(String host, int port, String customerId, String licenseKey) {
        // Calling the setters keeps each field's check in one place for both construction and
        // later changes.
        setHost(host);
        setPort(port);
        setCustomerId(customerId);
        setLicenseKey(licenseKey);
    }

    @SuppressWarnings("UnusedDeclaration")
    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        Assert.notNull(host);
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        Assert.isValidPort(port);
        this.port = port;
    }

    @SuppressWarnings("UnusedDeclaration")
    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        Assert.notNull(customerId);
        this.customerId = customerId;
    }

    @SuppressWarnings("UnusedDeclaration")
    public String getLicenseKey() {
        return licenseKey;
    }

    public void setLicenseKey(String licenseKey) {
        Assert.notNull(licenseKey);
        this.licenseKey = licenseKey;
    }

    @Override
    public boolean equals(Object o) {
        if (this==o) {
            return true;
        }

        if (o==null || getClass()!=o.getClass()) {
            return false;
        }

        DocumentViewerConfiguration that = (DocumentViewerConfiguration)o;

        // Both constructors and every String setter run Assert.notNull, which is why these equals
        // calls carry no null guard.
        return host.equals(that.host) &&
                port==that.port &&
                customerId.equals(that.customerId) &&
                licenseKey.equals(that.licenseKey);
    }

    @Override
    public int hashCode() {
        // Same four fields as equals, combined with the 31 multiplier so equal objects hash alike.
        int result = host.hashCode();
        result = 31*result + port;
        result = 31*result + customerId.hashCode();
        result = 31*result + licenseKey.hashCode();
        return result;
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes, the port is not.
        return strings[2] + host + '\'' +
                strings[0] + port +
                strings[1] + customerId + '\'' +
                strings[3] + licenseKey + '\'' +
                '}';
    }

    static {
        // Filled once at class initialization through toKeyedChars and then decodeString.
        strings = new String[]{
                decodeString(toKeyedChars("")),
                decodeString(toKeyedChars("")),
                decodeString(toKeyedChars("")),
                decodeString(toKeyedChars(""))
        };
    }

    /**
     * Only for arrays shorter than two chars is the first char XORed with the key decodeString
     * uses at positions 4, 9 and so on.
     */
    private static char[] toKeyedChars(String str) {
        char[] data = str.toCharArray();
        int size = data.length;
        if (size<2) {
            int key = 0x31;
            data[0] ^= key;
        }
        return data;
    }

    /**
     * XORs each char in place with one of five keys chosen by index modulo 5, then interns the
     * result.
     */
    private static String decodeString(char[] data) {
        for (int i=0, length = data.length; i < length; ++i) {
            int key;
            switch (i%5) {
                case 0:
                    key = 0x66;
                    break;
                case 1:
                    key = 0x28;
                    break;
                case 2:
                    key = 0xa;
                    break;
                case 3:
                    key = 0x62;
                    break;
                default:
                    key = 0x31;
                    break;
            }
            data[i] = (char) (data[i] ^ key);
        }
        return (new String(data)).intern();
    }

}
