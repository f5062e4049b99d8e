/*
 * Holds the settings for a JMX service: an enabled flag plus a host and port. The full constructor
 * and the setters check the host with Assert.isValidString and the port with Assert.isValidPort.
 * The no-argument constructor runs neither check and leaves enabled false, host null and port 0,
 * the Java defaults.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;

public class JmxServiceConfiguration {

    private boolean enabled;
    private String host;
    private int port;
    private static final String[] STRINGS = {decode(prepare("")),
            decode(prepare("")), decode(prepare(""))};


    /**
     * Checks run field by field, so a bad port throws after enabled and host are assigned; because
     * the constructor then fails, no instance is returned.
     */
    public JmxServiceConfiguration(boolean enabled, String host, int port) {
        this.enabled = enabled;
        Assert.isValidString(host);
        this.host = host;
        Assert.isValidPort(port);
        this.port = port;
    }


    /**
     * Produces an unvalidated instance with host null and port 0 until the setters are called.
     */
    public JmxServiceConfiguration() {
    }


    public boolean isEnabled() {
        return enabled;
    }


    /**
     * Only the flag changes; host and port keep their values whatever enabled is set to.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }


    public String getHost() {
        return host;
    }


    public void setHost(String host) {
        Assert.isValidString(host);
        this.host = host;
    }


    public int getPort() {
        return port;
    }


    /**
     * Validation precedes assignment, so a rejected port leaves the previous port in place.
     */
    public void setPort(int port) {
        Assert.isValidPort(port);
        this.port = port;
    }


    /**
     * Joins labels with enabled, quoted host and port; a default instance prints host as null.
     */
    public String toString() {
        return STRINGS[1] + enabled +
            STRINGS[2] + host + '\'' +
            STRINGS[0] + port +
            '}';
    }


    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x20;
        }
        return chars;
    }


    // Decodes an obfuscated string constant with a repeating five-value XOR key.
    private static String decode(char[] chars) {
        int length = chars.length;
        for (int i = 0; length > i; i++) {
            char c = chars[i];
            int key;
            switch (i % 5) {
                case 0:
                    key = 73;
                    break;
                case 1:
                    key = 93;
                    break;
                case 2:
                    key = 39;
                    break;
                case 3:
                    key = 78;
                    break;
                default:
                    key = 32;
                    break;
            }
            chars[i] = (char) (c ^ key);
        }
        return new String(chars).intern();
    }

}
