/*
 * Renders the body of an ordering clause: the names of one or more fields joined by a separator,
 * followed by a fragment chosen by the ascending flag. Select adds this text to its query through
 * toString.
 */
package com.elrorio.util.db.sql;

import com.elrorio.util.Assert;

public class Order {
    
    private final Field[] fields;
    private final boolean ascending;
    
    /**
     * Index 0 is the message for the constructor check, 2 separates field names, and 1 or 3 ends
     * the text for ascending or descending order.
     */
    private static final String[] sqlFragments = { decode(mask("")),
        decode(mask("")), 
        decode(mask("")), 
        decode(mask(""))};    
    
    public Order(Field[] fields, boolean ascending) {
        // At least one field is required, so an empty array fails here and no text without field
        // names is ever produced.
        Assert.greater(fields.length, 0L, sqlFragments[0]);
        this.fields = fields;
        this.ascending = ascending;
    }
    
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < fields.length; i++) {
            if (i > 0) {
                sb.append(sqlFragments[2]);
            }
            sb.append(fields[i].getName());
        }
        // For fields a and b with ascending true, the result is a, fragment 2, b, then fragment 1.
        sb.append(ascending ? sqlFragments[1] : sqlFragments[3]);
        return sb.toString();
    }

    // Restores the masked string constants.
    private static char[] mask(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x7e;
        }
        return chars;
    }

    /**
     * XORs each char in place with a key picked by index mod 5, then returns the interned String.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 14;
                    break;
                case 1:
                    key = 55;
                    break;
                case 2:
                    key = 5;
                    break;
                case 3:
                    key = 118;
                    break;
                default:
                    key = 126;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
