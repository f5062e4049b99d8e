/*
 * Creates PasswordComplianceService instances for the BaseService framework from a
 * PasswordServiceDescriptor. supports accepts only that exact class, and createService copies the
 * descriptor's ten settings into the service constructor in order. No default descriptor is
 * supplied. The type name passed to the superclass is computed once at class load by xorChars and
 * then decryptString.
 */
package com.elrorio.inet.mft.subsystems.security.access;

import com.elrorio.inet.mft.management.descriptors.PasswordServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.subsystems.BaseService;
import com.elrorio.inet.mft.subsystems.DataFileProvider;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.service.Service;

public class PasswordComplianceServiceFactory extends BaseService {

    private static final String typeName = decryptString(xorChars(""));

    public PasswordComplianceServiceFactory(String name, DataFileProvider dataFileProvider) {
        super(typeName, name, dataFileProvider);
    }

    @Override
    protected boolean supports(ServiceDescriptor descriptor) {
        // Compares Class objects by identity, so subclasses of PasswordServiceDescriptor are
        // refused and the cast in createService cannot fail on a supported descriptor.
        return PasswordServiceDescriptor.class == descriptor.getClass();
    }

    @Override
    protected ServiceDescriptor getDefaultDescriptor() {
        return null;
    }

    @Override
    protected Service<EventContext> createService(ServiceDescriptor descriptor,
            EventContext eventContext) throws Exception {
        PasswordServiceDescriptor pwDescriptor = (PasswordServiceDescriptor)descriptor;
        // The argument order must match the constructor exactly; the service treats a null in any
        // of its four boxed parameters as that rule being switched off.
        return new PasswordComplianceService(
                pwDescriptor.getMinPasswordLength(),
                pwDescriptor.getMaxPasswordAge(),
                pwDescriptor.getPasswordExpirationNotificationDays(),
                pwDescriptor.getEqualPasswordsHistoryLength(),
                pwDescriptor.isUppercaseRequired(),
                pwDescriptor.isLowercaseRequired(),
                pwDescriptor.isNumericRequired(),
                pwDescriptor.isNonAlphaNumericRequired(),
                pwDescriptor.isNonCompliantPasswordLoginDenied(),
                pwDescriptor.isFirstTimeLoginResetPasswordRequired());
    }

    private static char[] xorChars(String encryptedString) {
        final int rKey = 114;
        char[] encryptedBuff = encryptedString.toCharArray();
        if (encryptedBuff.length < 2) {
            // A one-character input gets an extra XOR with 114 before decryptString runs.
            encryptedBuff[0] = (char) (encryptedBuff[0] ^ rKey);
        }
        return encryptedBuff;
    }

    private static String decryptString(char[] buff) {
        char k;
        for (int i = 0, len = buff.length; i < len; ++i) {
            // Each character is XORed with a key chosen by its index mod 5; buff is edited in
            // place and the result is interned.
            switch (i % 5) {
                case 0:
                    k = '\017';
                    break;
                case 1:
                    k = '\f';
                    break;
                case 2:
                    k = 55;
                    break;
                case 3:
                    k = '\\';
                    break;
                default:
                    k = 114;
                    break;
            }
            buff[i] = (char) (buff[i] ^ k);
        }
        return new String(buff).intern();
    }

}
