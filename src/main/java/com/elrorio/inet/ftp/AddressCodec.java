/*
 * Converts a HostAddress to and from text: each address byte, then the port's high byte and low
 * byte, each written as an unsigned decimal and joined by SEPARATOR. parse expects exactly six
 * fields, which is what encode produces for a four-byte address.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

public final class AddressCodec {

    private static final int ADDRESS_LENGTH = 4;

    private static final int ENCODED_LENGTH = 6;

    private static final String SEPARATOR =
            "";

    private static final String messages = decodeString(decodeChars(""));
    
    public static String encode(HostAddress addr) {
        byte[] addrBytes = addr.getAddressBytes();
        int port = addr.getPort();
        StringBuffer sb = new StringBuffer();
        for(int i = 0; i < addrBytes.length; i++) {
            // Masking keeps bytes above 127 positive, so byte -1 is written as 255.
            sb.append(((int)addrBytes[i]) & 0xFF);
            sb.append(SEPARATOR);
        }
        // Port 5000 (0x1388) is written as 19, then 136.
        sb.append((port >> 8) & 0xFF).append(SEPARATOR);
        sb.append(port & 0xFF);
        return sb.toString();
    }

    public static HostAddress parse(String str) {
        String[] nums =
                StringTools.split(str, SEPARATOR, false);
        // Fails before any number is parsed if there are not exactly six fields.
        Assert.areEqual(nums.length, ENCODED_LENGTH, messages);
        byte[] addrBytes = new byte[ADDRESS_LENGTH];
        // The narrowing cast turns 255 back into byte -1; a non-numeric field throws
        // NumberFormatException.
        for(int i = 0; i < addrBytes.length; i++)
            addrBytes[i] = (byte)Integer.parseInt(nums[i]);
        int hi = Integer.parseInt(nums[4]);
        int lo = Integer.parseInt(nums[5]);
        // Rebuilds the port: 19 << 8 | 136 = 5000.
        int port = (hi << 8) | lo;
        return new HostAddress(addrBytes, port);
    }

    private AddressCodec() {
    }

    private static char[] decodeChars(String val) {
        final char[] chars = val.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 72;
            return chars;
        }
        return chars;
    }
    
    /**
     * XORs each character with one of five keys chosen by index modulo 5, then interns the result.
     */
    private static String decodeString(final char[] chars) {
        for (int i = 0, l = chars.length; i < l; i++) {
            final char ch = chars[i];
            final int j = i % 5;
            int enc = -1;
            switch (j) {
                case 0:
                    enc = 39;
                    break;
                case 1:
                    enc = 49;
                    break;
                case 2:
                    enc = 17;
                    break;
                case 3:
                    enc = 79;
                    break;
                default:
                    enc = 72;
                    break;
            }
            chars[i] = (char)(ch ^ enc);
        }
        return new String(chars).intern();
    }
}
