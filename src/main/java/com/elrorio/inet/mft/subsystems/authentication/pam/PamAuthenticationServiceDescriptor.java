/*
 * Mutable holder for PAM service settings: a debug flag and an account template name.
 * PamAuthenticationServiceProvider reads them when it builds a PamAuthenticationService. The
 * no-argument constructor leaves debug off and the template null, and setters fill them
 * afterwards.
 */
package com.elrorio.inet.mft.subsystems.authentication.pam;

import com.elrorio.inet.mft.management.descriptors.AuthenticationServiceDescriptor;
import com.elrorio.util.SuppressObfuscation;

@SuppressObfuscation
public class PamAuthenticationServiceDescriptor implements AuthenticationServiceDescriptor {

    private boolean debugEnabled;
    private String accountTemplate;
    /**
     * Public mutable static field, read at the start of PamAuthenticationService.processRequest
     * and collectGroups.
     */
    public static boolean toggleFlag;

    private static final String encodedString = decodeString( toXorChars( "" ) );

    public PamAuthenticationServiceDescriptor(boolean debugEnabled, String accountTemplate) {
        setDebugEnabled(debugEnabled);
        setAccountTemplate(accountTemplate);
    }

    /**
     * Leaves debugEnabled false and accountTemplate null. A null template turns off account
     * auto-creation in PamAuthenticationService.
     */
    public PamAuthenticationServiceDescriptor() {
    }

    public boolean isDebugEnabled() {
        return debugEnabled;
    }

    public void setDebugEnabled(boolean debugEnabled) {
        this.debugEnabled = debugEnabled;
    }

    /**
     * A null name means missing accounts are rejected instead of created.
     */
    public String getAccountTemplate() {
        return accountTemplate;
    }

    public void setAccountTemplate(String accountTemplate) {
        this.accountTemplate = accountTemplate;
    }

    @Override
    public String toString() {
        // Returns a fixed string, the same for every instance and independent of the settings.
        return encodedString;
    }
    // Single-character strings get an extra XOR before decoding.
    private static char[] toXorChars( final String stringToEncode ) {
        char[] chars = stringToEncode.toCharArray();
        if( chars.length < 2 ) chars[0] ^= 'w';
        return chars;
    }
    // XOR-decodes the characters with a five-value repeating key.
    private static String decodeString(final char[] bytes) {
        final int len = bytes.length;
        char[] chars = bytes.clone();
        for (int i = 0 ; len > i; ++i) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= 20 ;
                    break;
                case 1:
                    chars[i] ^= 47 ;
                    break;
                case 2:
                    chars[i] ^= 48 ;
                    break;
                case 3:
                    chars[i] ^= 87 ;
                    break;
                default:
                    chars[i] ^= 119 ;
                    break;
            }
        }
        return new String(chars).intern();
    }

}
