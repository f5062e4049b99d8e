/*
 * Bundles the settings for a failover service: a ManagerConfiguration, an IPSubstitutor, and
 * enabled and forceStart flags. The full constructor and the setters guard both references with
 * Assert.notNull. The no-argument constructor fills only ipSubstitutor, with a NullSubstitutor.
 * equals and hashCode cover all four fields, and toString labels them with strings decoded once at
 * class load.
 */
package com.elrorio.inet.mft.management.common;

import com.elrorio.inet.mft.IPSubstitutor;
import com.elrorio.util.Assert;
import com.elrorio.util.SuppressObfuscation;

@SuppressObfuscation
public class FailoverServiceConfiguration {

    private ManagerConfiguration managerConfiguration;
    private IPSubstitutor ipSubstitutor;
    private boolean enabled;
    private boolean forceStart;
    private static final String[] encodedStrings;

    public FailoverServiceConfiguration(ManagerConfiguration manager, IPSubstitutor ipSubstitutor, boolean enabled, boolean forceStart) {
        Assert.notNull(manager);
        this.managerConfiguration = manager;
        Assert.notNull(ipSubstitutor);
        this.ipSubstitutor = ipSubstitutor;
        this.enabled = enabled;
        this.forceStart = forceStart;
    }

    /**
     * managerConfiguration stays null here, so setManagerConfiguration must run before hashCode or
     * equals is used, because both dereference that field.
     */
    public FailoverServiceConfiguration() {
        this.ipSubstitutor = new IPSubstitutor.NullSubstitutor();
    }

    public ManagerConfiguration getManagerConfiguration() {
        return managerConfiguration;
    }

    public void setManagerConfiguration(ManagerConfiguration manager) {
        Assert.notNull(manager);
        this.managerConfiguration = manager;
    }

    public IPSubstitutor getIpSubstitutor() {
        return ipSubstitutor;
    }

    public void setIpSubstitutor(IPSubstitutor ipSubstitutor) {
        Assert.notNull(ipSubstitutor);
        this.ipSubstitutor = ipSubstitutor;
    }

    public void setSubstitution(String newValue) {
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isForceStart() {
        return forceStart;
    }

    public void setForceStart(boolean forceStart) {
        this.forceStart = forceStart;
    }

    @Override
    @SuppressWarnings({"SimplifiableIfStatement"})
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass rather than using instanceof means a subclass instance never equals a
        // plain instance, even when all fields match.
        if (o == null || getClass() != o.getClass()) return false;

        FailoverServiceConfiguration that = (FailoverServiceConfiguration) o;

        // The two boolean comparisons run before the delegated equals calls, so a difference in a
        // flag returns without touching the referenced objects.
        if (enabled != that.enabled) return false;
        if (forceStart != that.forceStart) return false;
        if (!ipSubstitutor.equals(that.ipSubstitutor)) return false;
        if (!managerConfiguration.equals(that.managerConfiguration)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Folds the same four fields that equals compares, each step multiplying by 31, so equal
        // objects get equal hashes. A flag adds 1 when true and 0 when false at its step.
        int result = managerConfiguration.hashCode();
        result = 31 * result + ipSubstitutor.hashCode();
        result = 31 * result + (enabled ? 1 : 0);
        result = 31 * result + (forceStart ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
      // Fields appear in the order manager, substitutor, enabled, forceStart, and each follows a
      // label from the decoded table.
      return encodedStrings[2] + managerConfiguration +
      encodedStrings[0] + ipSubstitutor +
      encodedStrings[1] + enabled +
      encodedStrings[3] + forceStart +
      '}';
   }

    static {
        String[] strings = new String[4];
        strings[0] = decodeString(xorChars(""));
        strings[1] = decodeString(xorChars(""));
        strings[2] = decodeString(xorChars(""));
        strings[3] = decodeString(xorChars(""));
        encodedStrings = strings;
    }

    // Single-character strings get an extra XOR before decoding
    private static char[] xorChars(String key) {
        // A one-character input is XORed with 67 here, and then again with 73 at position 0 in
        // decodeString.
        char[] result = key.toCharArray();
        if (result.length < 2) {
            result[0] ^= 67;
        }

        return result;
    }

    // XORs each character with a repeating five-value key
    private static String decodeString(char[] value) {
        // The key for position i is KEYS[i % 5]. For example, position 6 uses KEYS[1], which is 8.
        char[] KEYS = {73, 8, 127, 60, 67};
        char[] chars = value;
        int length = value.length;

        for(int i = 0; (length = length) > i; ++i) {
            char c = chars[i];
            int index = i % KEYS.length;
            chars[i] = (char)(c ^ KEYS[index]);
        }

        return (new String(chars)).intern();
    }
}
