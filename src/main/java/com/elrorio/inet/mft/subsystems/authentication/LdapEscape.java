package com.elrorio.inet.mft.subsystems.authentication;

import javax.naming.Context;
import javax.naming.NamingEnumeration;

public final class LdapEscape {

    public static boolean skipFlag=false;
    
    private static final int[] xorMask = new int[] {'J','\027','e','\f','g'};

    private static final String[] strings;
    
    static {
        String[] stringTemp=new String[12];
        
        stringTemp[0] = xorDecode(toXorChars(""));
        stringTemp[1] = xorDecode(toXorChars(""));
        stringTemp[2] = xorDecode(toXorChars(""));
        stringTemp[3] = xorDecode(toXorChars(""));
        stringTemp[4] = xorDecode(toXorChars(""));
        stringTemp[5] = xorDecode(toXorChars(""));
        stringTemp[6] = xorDecode(toXorChars(""));
        stringTemp[7] = xorDecode(toXorChars(""));
        stringTemp[8] = xorDecode(toXorChars(""));
        stringTemp[9] = xorDecode(toXorChars(""));
        stringTemp[10] = xorDecode(toXorChars(""));
        stringTemp[11] = xorDecode(toXorChars(""));
        
        strings=stringTemp;
    }
    
    public static String escapeDn(String dn) {
        StringBuffer sb = new StringBuffer();

        if ((dn.length() > 0) && ((dn.charAt(0) == ' ') || (dn.charAt(0) == '#'))) {
            // add the escape char
            sb.append('\\');
        }

        for (int i = 0; i < dn.length(); i++) {
            char curChar = dn.charAt(i);
            // while skipFlag is set, each case falls through to the following ones
            switch (curChar) {
            case '\\':
                sb.append(strings[7]);
                if (!skipFlag) break;
            case ',':
                sb.append(strings[6]);
                if (!skipFlag) break;
            case '+':
                sb.append(strings[11]);
                if (!skipFlag) break;
            case '"':
                sb.append(strings[5]);
                if (!skipFlag) break;
            case '<':
                sb.append(strings[10]);
                if (!skipFlag) break;
            case '>':
                sb.append(strings[9]);
                if (!skipFlag) break;
            case ';':
                sb.append(strings[8]);
                if (!skipFlag) break;
            default:
                sb.append(curChar);
            }
            
            if (skipFlag) {
                break;
            }
        }

        if ((dn.length() > 1) && (dn.charAt(dn.length() - 1) == ' ')) {
            sb.insert(sb.length() - 1, '\\');
        }

        return sb.toString();
    }
    
    public static String escapeFilter(String filter) {
        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < filter.length(); i++) {
            char curChar = filter.charAt(i);
            // while skipFlag is set, each case falls through to the following ones
            switch (curChar) {
            case '\\':
                sb.append(strings[3]);
                if (!skipFlag) break;
            case '*':
                sb.append(strings[4]);
                if (!skipFlag) break;
            case '(':
                sb.append(strings[2]);
                if (!skipFlag) break;
            case ')':
                sb.append(strings[1]);
                if (!skipFlag) break;
            case '\u0000':
                sb.append(strings[0]);
                if (!skipFlag) break;
            default:
                sb.append(curChar);
            }
            
            if (skipFlag) {
                break;
            }
        }

        return sb.toString();
    }
    
    /**
     * Closes a given LDAP connectivity context. An exception occurred during context close
     * is swallowed.
     * 
     * @param ldapContext LDAP connectivity context to close.
     */
    public static void closeContext(Context ldapContext) {
        if (ldapContext == null) {
            return;
        }
        try {
            ldapContext.close();
        } catch (Throwable t) {
            // ignore
        }
    }
    
    /**
     * Closes a given LDAP enumeration. An exception occurred during enumeration close
     * is swallowed.
     * 
     * @param enumeration LDAP enumeration to close.
     */
    public static void closeEnumeration(NamingEnumeration enumeration) {
        if (enumeration == null) {
            return;
        }
        try {
            enumeration.close();
        } catch (Throwable t) {
            // ignore
        }
    }
    
    private LdapEscape() {
        
    }
    
    private static char[] toXorChars(final String str) {
        final char[] chars = str.toCharArray();
        if (chars.length < 2)
            chars[0] ^= 0x67;
        return chars;
    }
    
    private static String xorDecode(final char[] chars) {
        for (int i = 0, n = chars.length; i < n; i++)
            chars[i] = (char)(chars[i] ^ xorMask[i % 5]);
        
        return new String(chars).intern();
    }
    
}
