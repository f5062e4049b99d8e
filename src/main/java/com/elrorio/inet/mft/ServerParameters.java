/*
 * Holds the fixed settings a server instance runs with: install directory, license, permitted
 * descriptor classes, feature flags, network interfaces and addresses, SSL cipher and protocol
 * lists, and default configurations. The full constructor and every reference setter reject null
 * through Assert.notNull, while the no-argument constructor skips those checks entirely.
 * allowsDescriptor and findConfiguration search the stored arrays through Algorithms.find.
 * toString builds its text from ten static labels, each produced at class load by passing a
 * literal through xorChars and then decrypt.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.util.ArrayTools;
import com.elrorio.util.Assert;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.functor.adapters.Equals;
import com.elrorio.util.functor.adapters.Instance;
import com.elrorio.util.net.NetworkInterfaceInfo;

public class ServerParameters {
    private String installDir;
    private ServerLicense license;

    /**
     * Searched only by allowsDescriptor; the array is stored by reference, so edits to the
     * caller's array show up in later lookups.
     */
    private Class[] allowedDescriptors;
    private boolean clientKeysAllowed;
    private boolean accountQuotaAllowed;

    private NetworkInterfaceInfo[] interfaces;
    private String[] inetAddresses;

    private String[] sslCiphers;
    private String[] sslProtocols;

    /**
     * Searched only by findConfiguration, in array order.
     */
    private Configuration[] defaultConfigurations;

    public static int count;

    /**
     * All ten entries are built during class initialisation, and toString reads every index from 0
     * to 9, so adding or removing a label means changing the indexes there as well.
     */
    private static final String[] labels = new String[]{
        decrypt(xorChars("")),
        decrypt(xorChars("")),
        decrypt(xorChars("")),
        decrypt(xorChars("")),
        decrypt(xorChars("")),
        decrypt(xorChars("")),
        decrypt(xorChars("")),
        decrypt(xorChars("")),
        decrypt(xorChars("")),
        decrypt(xorChars(""))};

    /**
     * Each reference argument is checked before it is assigned, so a null fails at that argument
     * and later fields stay unset. The two booleans take any value. Arrays are kept as given
     * rather than copied, so the getters hand back the caller's own arrays.
     */
    public ServerParameters(String installDir, ServerLicense license, Class[] allowedDescriptors,
                            boolean clientKeysAllowed, boolean accountQuotaAllowed, NetworkInterfaceInfo[] interfaces,
                            String[] inetAddresses, String[] sslCiphers, String[] sslProtocols,
                            Configuration[] defaultConfigurations) {
        Assert.notNull(installDir);
        this.installDir = installDir;

        Assert.notNull(license);
        this.license = license;

        Assert.notNull(allowedDescriptors);
        this.allowedDescriptors = allowedDescriptors;

        this.clientKeysAllowed = clientKeysAllowed;
        this.accountQuotaAllowed = accountQuotaAllowed;

        Assert.notNull(interfaces);
        this.interfaces = interfaces;

        Assert.notNull(inetAddresses);
        this.inetAddresses = inetAddresses;

        Assert.notNull(sslCiphers);
        this.sslCiphers = sslCiphers;

        Assert.notNull(sslProtocols);
        this.sslProtocols = sslProtocols;

        Assert.notNull(defaultConfigurations);
        this.defaultConfigurations = defaultConfigurations;
    }

    /**
     * Leaves every reference field null and both flags false, so getters can return null until the
     * matching setters have run.
     */
    public ServerParameters() {
    }

    public String getInstallDir() {
        return installDir;
    }

    public void setInstallDir(String installDir) {
        Assert.notNull(installDir);
        this.installDir = installDir;
    }

    public ServerLicense getLicense() {
        return license;
    }

    public void setLicense(ServerLicense license) {
        Assert.notNull(license);
        this.license = license;
    }

    public Class[] getAllowedDescriptors() {
        return allowedDescriptors;
    }

    public void setAllowedDescriptors(Class[] allowedDescriptors) {
        Assert.notNull(allowedDescriptors);
        this.allowedDescriptors = allowedDescriptors;
    }

    public boolean allowsDescriptor(Class c) {
        // Reports a match whenever find returns anything non-null for an Equals adapter built from
        // c.
        return Algorithms.find(allowedDescriptors, new Equals(c)) != null;
    }

    public boolean isClientKeysAllowed() {
        return clientKeysAllowed;
    }

    public void setClientKeysAllowed(boolean clientKeysAllowed) {
        this.clientKeysAllowed = clientKeysAllowed;
    }

    public boolean isAccountQuotaAllowed() {
        return accountQuotaAllowed;
    }

    public void setAccountQuotaAllowed(boolean accountQuotaAllowed) {
        this.accountQuotaAllowed = accountQuotaAllowed;
    }

    public NetworkInterfaceInfo[] getInterfaces() {
        return interfaces;
    }

    public void setInterfaces(NetworkInterfaceInfo[] interfaces) {
        Assert.notNull(interfaces);
        this.interfaces = interfaces;
    }

    public String[] getInetAddresses() {
        return inetAddresses;
    }

    public void setInetAddresses(String[] inetAddresses) {
        Assert.notNull(inetAddresses);
        this.inetAddresses = inetAddresses;
    }

    public String[] getSslCiphers() {
        return sslCiphers;
    }

    public void setSslCiphers(String[] sslCiphers) {
        Assert.notNull(sslCiphers);
        this.sslCiphers = sslCiphers;
    }

    public String[] getSslProtocols() {
        return sslProtocols;
    }

    public void setSslProtocols(String[] sslProtocols) {
        Assert.notNull(sslProtocols);
        this.sslProtocols = sslProtocols;
    }

    public Configuration[] getDefaultConfigurations() {
        return defaultConfigurations;
    }

    public void setDefaultConfigurations(Configuration[] defaultConfigurations) {
        Assert.notNull(defaultConfigurations);
        this.defaultConfigurations = defaultConfigurations;
    }

    public Configuration findConfiguration(Class c) {
        // Returns whatever find yields for an Instance adapter on c; callers get no default when
        // nothing in defaultConfigurations matches.
        return Algorithms.find(defaultConfigurations, new Instance(c));
    }

    @Override
    public String toString() {
        // The labels are read in the order 6, 0, 9, 4, 5, 2, 1, 3, 7, 8. A quote is appended after
        // installDir, and a closing brace ends the text.
        return labels[6] + installDir + '\'' + labels[0] + license + labels[9] + ArrayTools.toString(allowedDescriptors)
            + labels[4] + clientKeysAllowed + labels[5] + accountQuotaAllowed + labels[2]
            + ArrayTools.toString(interfaces) + labels[1] + ArrayTools.toString(inetAddresses) + labels[3]
            + ArrayTools.toString(sslCiphers) + labels[7] + ArrayTools.toString(sslProtocols) + labels[8]
            + ArrayTools.toString(defaultConfigurations) + '}';
    }

    /**
     * For an input shorter than two characters, the first character is XORed with 73, the same key
     * decrypt uses at index 4, 9 and so on.
     */
    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 73;
        }
        return chars;
    }

    /**
     * Rewrites cs in place and does not copy it. Each character is XORed with a key chosen by its
     * index modulo 5, cycling through 43, 106, 81, 125 and 73. For example, index 7 gives 7 % 5 =
     * 2, so key 81. The result is interned, so equal outputs share one String instance.
     */
    private static String decrypt(char[] cs) {
        int length = cs.length;
        char[] result = cs;
        for (int i = 0; i < length; i++) {
            char[] buf = result;
            int index = i;
            char c = buf[index];
            int key;
            switch(i % 5) {
                case 0:
                    key = 43;
                    break;
                case 1:
                    key = 106;
                    break;
                case 2:
                    key = 81;
                    break;
                case 3:
                    key = 125;
                    break;
                default:
                    key = 73;
                    break;
            }

            // XOR with the same key reverses itself, so running this pass twice over an array
            // gives back the starting characters.
            buf[index] = (char)(c ^ key);
        }

        return new String(result).intern();
    }
}
