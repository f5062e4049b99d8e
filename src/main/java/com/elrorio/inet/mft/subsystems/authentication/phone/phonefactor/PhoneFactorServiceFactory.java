/*
 * Builds PhoneFactorService instances from PFServiceDescriptor settings for BaseService. supports
 * accepts only descriptors whose class is exactly PFServiceDescriptor. createService initialises a
 * PFAuth with the license directory, given a trailing separator, and the password, then applies
 * the international-calls flag and wraps the client in a service. There is no default descriptor.
 * The name passed to BaseService is a static string built at class initialisation.
 */
package com.elrorio.inet.mft.subsystems.authentication.phone.phonefactor;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.subsystems.DataFileProvider;
import com.elrorio.inet.mft.subsystems.BaseService;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.service.Service;

import java.io.File;

import net.phonefactor.pfsdk.PFAuth;

public class PhoneFactorServiceFactory extends BaseService {

    private static final String strings=decryptString(xorChars(""));

    public PhoneFactorServiceFactory(String serviceId, DataFileProvider d) {
        super(strings, serviceId, d);
    }

    @Override
    protected boolean supports(ServiceDescriptor d) {
        // Exact class equality excludes subclasses, and d must be non-null because getClass is
        // called on it.
        return PFServiceDescriptor.class == d.getClass();
    }

    @Override
    protected Service<EventContext> createService(ServiceDescriptor d, EventContext context) throws Exception {

        // The cast relies on supports having accepted this descriptor.
        PFServiceDescriptor psd = (PFServiceDescriptor) d;
        PFAuth auth = new PFAuth();
        // The directory must be non-null, since ensureTrailingSeparator calls endsWith on it.
        auth.initialize(ensureTrailingSeparator(psd.getLicenseDirectory()), psd.getPassword());
        auth.setAllowInternationalCalls(psd.isInternationalCallsAllowed());
        return new PhoneFactorService(auth);
    }

    @Override
    protected ServiceDescriptor getDefaultDescriptor() {return null;}

    /**
     * Appends the platform separator only when it is missing; on a system using '/', "pf" becomes
     * "pf/" while "pf/" stays unchanged.
     */
    private String ensureTrailingSeparator(String s) {return s.endsWith("" + File.separatorChar) ? s : s + File.separatorChar;}
    /**
     * Copies the text; when the array is shorter than two chars, its first element is XORed with
     * 0x17.
     */
    private static char[] xorChars(String encoded){

        char[] chars=encoded.toCharArray();
        if(chars.length<2)chars[0]^=0x17;
        return chars;

    }

    /**
     * Keys by index mod 5 are 0x54, 0x03, 0x49, 0x77, 0x17; the array is changed in place and the
     * result is interned.
     */
    private static String decryptString(char[] chars){

        int length=chars.length;
        char[] buf;
        buf = chars;

        for(int i=0;length>i;i++){

            int xorKey;
            switch (i%5){
                case 0:
                    xorKey=0x54;
                    break;
                case 1:
                    xorKey=0x03;
                    break;
                case 2:
                    xorKey=0x49;
                    break;
                case 3:
                    xorKey=0x77;
                    break;
                default:
                    xorKey=0x17;
                    break;

            }
            buf[i]=(char)(buf[i]^xorKey);

        }

        return new String(buf).intern();

    }
}
