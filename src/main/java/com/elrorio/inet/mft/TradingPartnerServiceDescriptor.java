/*
 * Wraps an array of TradingPartner entries as a service descriptor. A null array is rejected on
 * construction and in setPartners. The copy constructor clones the source array so the two
 * descriptors hold separate arrays. toString prefixes a fixed label built at class load.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.ArrayTools;
import com.elrorio.util.Assert;
import com.elrorio.util.SuppressObfuscation;

@SuppressObfuscation
public class TradingPartnerServiceDescriptor implements ServiceDescriptor {

    /**
     * Held by reference: getPartners returns this same array, and setPartners stores the caller's
     * array as given.
     */
    private TradingPartner[] partners;

    private static final String label = decrypt(xorChars("")); //$NON-NLS-1$

    public TradingPartnerServiceDescriptor(TradingPartner[] partners) {
        Assert.notNull(partners);
        this.partners = partners ;
    }

    public TradingPartnerServiceDescriptor() {
        // Starts with an empty array rather than null, so the non-null check passes.
        this(new TradingPartner[] {});
    }

    public TradingPartnerServiceDescriptor(TradingPartnerServiceDescriptor descriptor) {
        // The source descriptor must not be null. The array clone is shallow, so both descriptors
        // still share the same TradingPartner objects, and editing one partner is seen through
        // both.
        this((TradingPartner[]) descriptor.partners.clone());
    }

    public TradingPartner[] getPartners() {
        return partners;
    }

    public void setPartners(TradingPartner[] partners) {
        Assert.notNull(partners);
        this.partners = partners;
    }

    @Override
    public String toString() {
        // The closing brace is appended here, after the partner list.
        return label + ArrayTools.toString(partners) + '}';
    }

    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 75;
        }
        return chars;
    }

    /**
     * XORs cs in place with a key chosen by index modulo 5: 118, 56, 92, 74, 75. For example,
     * index 5 wraps back to 118. The result is interned.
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
                    key = 118;
                    break;
                case 1:
                    key = 56;
                    break;
                case 2:
                    key = 92;
                    break;
                case 3:
                    key = 74;
                    break;
                default:
                    key = 75;
                    break;
            }

            buf[index] = (char)(c ^ key);
        }

        return new String(result).intern();
    }
}
