/*
 * Mutable settings bean for NTLM authentication: the Windows host, the domain and an optional
 * account template. The provider accepts this exact class and reads the three values to build a
 * service. Setters check host and domain, while the template is left unchecked. Two public static
 * flags are shared by every instance; the service reads flipState.
 */
package com.elrorio.inet.mft.subsystems.authentication.ntlm;

import com.elrorio.inet.mft.management.descriptors.AuthenticationServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.SuppressObfuscation;

@SuppressObfuscation
public class NtlmServiceDescriptor implements AuthenticationServiceDescriptor {
    public static boolean toggleFlag;

    private String host;
    private String windowsDomain;
    private String accountTemplate;
    /**
     * Static and public, so it is shared by all descriptors and read by NtlmAuthenticationService.
     */
    public static boolean flipState;
    private static final String[] strings = {xorDecode(toXorChars("")), xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))};

    public NtlmServiceDescriptor(String host, String windowsDomain, String accountTemplate) {
        // Routes through the setters so that host and domain get the same checks as later updates.
        this.setHost(host);
        this.setWindowsDomain(windowsDomain);
        this.setAccountTemplate(accountTemplate);
    }

    /**
     * Leaves every field null until the setters are called.
     */
    public NtlmServiceDescriptor() {
    }

    public String getHost() {
        return this.host;
    }

    public void setHost(String host) {
        Assert.isValidString(host);
        this.host = host;
    }

    public String getWindowsDomain() {
        return this.windowsDomain;
    }

    public void setWindowsDomain(String windowsDomain) {
        Assert.isValidString(windowsDomain);
        this.windowsDomain = windowsDomain;
    }

    public String getAccountTemplate() {
        return this.accountTemplate;
    }

    public void setAccountTemplate(String accountTemplate) {
        // Not validated; a null template means the service never creates accounts.
        this.accountTemplate = accountTemplate;
    }

    @Override
    public String toString() {
        // Lists host, domain and template in single quotes; each label comes from the strings
        // table.
        return strings[2] + this.host + '\'' + strings[0] + this.windowsDomain + '\'' + strings[1] + this.accountTemplate + '\'' + "";
    }

    // XOR obfuscation helper methods
    private static char[] toXorChars(String string) {
        // Only a one-character string has its single char XORed with '\r' before decoding.
        char[] buff = string.toCharArray();
        if (buff.length < 2) {
            buff[0] = (char) (buff[0] ^ '\r');
        }
        return buff;
    }

    /**
     * Keys 18, 80, 81, 99 and 13 cycle by index modulo 5. For example, index 3 is XORed with 99.
     */
    private static String xorDecode(char[] buff) {
        int length = buff.length;
        for (int i = 0; i < length; ++i) {
            int k;
            char c = buff[i];
            switch (i % 5) {
                case 0: {
                    k = 18;
                    break;
                }
                case 1: {
                    k = 80;
                    break;
                }
                case 2: {
                    k = 81;
                    break;
                }
                case 3: {
                    k = 99;
                    break;
                }
                default: {
                    k = 13;
                }
            }
            buff[i] = (char) (c ^ k);
        }
        return new String(buff).intern();
    }
}
