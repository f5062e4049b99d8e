/*
 * Name/value pair with four predefined instances whose values are decoded at class load and whose
 * names are the empty string. The public constructor requires a non-null name and a value accepted
 * by Assert.isValidString. No method changes either field after construction.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.Assert;

public final class Keyword {

    public static final Keyword FILE;
    public static final Keyword CURRENT_DIR;
    public static final Keyword PARENT_DIR;
    public static final Keyword DIRECTORY;
    static{
        FILE=new Keyword(decodeText(toKeyChars("")));
        CURRENT_DIR=new Keyword(decodeText(toKeyChars("")));
        PARENT_DIR=new Keyword(decodeText(toKeyChars("")));
        DIRECTORY=new Keyword(decodeText(toKeyChars("")));
    }
    private String name;
    private String value;

    public Keyword(String name, String value) {
        Assert.notNull(name);Assert.isValidString(value);
        this.name = name;this.value = value;}

    /**
     * Used only by the static block. It delegates to the public constructor, so the same value
     * check applies.
     */
    private Keyword(String value) {
        this("",value);}

    public String getName() {return name;}

    public String getValue() {return value;}
    private static char[] toKeyChars(String s){final char[] cs=s.toCharArray();if(cs.length<2)cs[0]^=44;return cs;}
    // XOR-decodes a string constant with a five-part key
    private static String decodeText(final char[] storage){
        final int length=storage.length;
        for(int i=0;length>i;i++){
            final int key;
            switch(i%5){
                case 0:key=111;break;
                case 1:key=55;break;
                case 2:key=11;break;
                case 3:key=19;break;
                default:key=44;break;
            }
            storage[i]^=key;
        }
        return new String(storage).intern();
    }
}
