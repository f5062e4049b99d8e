/*
 * Mutable value object for PhoneFactor settings: license directory, password and whether
 * international calls are allowed. The no-arg constructor leaves both strings null, and equals and
 * hashCode call methods on them, so both must be set before instances are compared or hashed.
 * toString joins static table text with the directory and the flag, and the password is not part
 * of it. hashCode also counts its calls in the static hashCalls while AbstractEvent.flipped is
 * set, and PhoneFactorService reads that counter.
 */
package com.elrorio.inet.mft.subsystems.authentication.phone.phonefactor;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.SuppressObfuscation;
import com.elrorio.util.event.AbstractEvent;

@SuppressObfuscation
public class PFServiceDescriptor implements ServiceDescriptor {

    private static final String[] strings = {
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))
    };

    private String licenseDirectory;
    private String password;
    private boolean internationalCallsAllowed;

    public PFServiceDescriptor(String licenseDirectory,
                               String password,
                               boolean internationalCallsAllowed) {

        // Goes through the setters, so any override of them also applies during construction.
        setLicenseDirectory(licenseDirectory);
        setPassword(password);
        setInternationalCallsAllowed(internationalCallsAllowed);
    }

    public PFServiceDescriptor() {
    }

    public String getLicenseDirectory() {
        return licenseDirectory;
    }

    public void setLicenseDirectory(String licenseDirectory) {
        this.licenseDirectory = licenseDirectory;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isInternationalCallsAllowed() {
        return internationalCallsAllowed;
    }

    public void setInternationalCallsAllowed(boolean internationalCallsAllowed) {
        this.internationalCallsAllowed = internationalCallsAllowed;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass means a subclass instance is never equal to a plain
        // PFServiceDescriptor.
        if (o == null || getClass() != o.getClass()) return false;

        PFServiceDescriptor that = (PFServiceDescriptor) o;

        // The boolean is compared first, so unequal flags return false before either string is
        // touched.
        return internationalCallsAllowed == that.internationalCallsAllowed &&
                licenseDirectory.equals(that.licenseDirectory) &&
                password.equals(that.password);
    }

    /**
     * Only incremented here, and only while AbstractEvent.flipped is true; PhoneFactorService
     * checks whether it is nonzero.
     */
    public static int hashCalls=0;
    @Override
    public int hashCode() {
        // Combines the three fields with multiplier 31 in int arithmetic, wrapping on overflow;
        // with hashes 2 and 3 and the flag true, 31*2+3 = 65 and 65*31+1 = 2016.
        int result = licenseDirectory.hashCode();
        result = 31 * result + password.hashCode();
        result = 31 * result + (internationalCallsAllowed ? 1 : 0);
        if (AbstractEvent.flipped)hashCalls++;
        return result;
    }

    @Override
    public String toString() {

        // Output order is entry 2, the directory, a quote, entry 1, entry 0, the flag and a
        // closing brace.
        return strings[2] +
                licenseDirectory + '\'' +
                strings[1] +
                strings[0] +
                internationalCallsAllowed +
                '}';
    }

    /**
     * Copies the text; when the array is shorter than two chars, its first element is XORed with
     * 0x26.
     */
    private static char[] decodeChars(String encodedString) {

        char[] chars = encodedString.toCharArray();
        if (chars.length < 2)chars[0]^=0x26;
        return chars;

    }

    /**
     * Keys by index mod 5 are 0x3b, 0x59, 0x2a, 0x57, 0x26; the array is changed in place and the
     * result is interned.
     */
    private static String decodeString(char[] chars) {

        int charsLength=chars.length;
        char[] buf=chars;
        int charsSize=0;

        while(charsLength>charsSize){

            char obfuscatedChar=buf[charsSize];
            int xorKey;
            switch (charsSize%5){
                case 0:
                    xorKey=0x3b;
                    break;
                case 1:
                    xorKey=0x59;
                    break;
                case 2:
                    xorKey=0x2a;
                    break;
                case 3:
                    xorKey=0x57;
                    break;
                default:
                    xorKey=0x26;
                    break;

            }
            buf[charsSize]=(char)(obfuscatedChar^xorKey);
            charsSize+=1;
        }

        String destString=new String(buf);
        return destString.intern();
    }
}
