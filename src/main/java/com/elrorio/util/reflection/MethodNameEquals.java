/*
 * Matches a reflected method when its whole name matches a regular expression compiled once at
 * construction. MethodInvoker and ObjectProperty combine instances with and/or to pick accessors
 * by name, often next to parameter or return-type matchers.
 */
package com.elrorio.util.reflection;

import com.elrorio.util.functor.UnaryPredicate;

import java.lang.reflect.Method;
import java.util.regex.Pattern;

/**
 * Implements name comparison matcher.
 */
public class MethodNameEquals extends UnaryPredicate<Method> {

    /**
     * Compiled once so each evaluation only runs a matcher; because the name is a pattern, regex
     * metacharacters such as '$' in a method name are not taken literally.
     */
    private final Pattern regex;

    //<editor-fold desc="decrypted strings">
    private static final String prefix;
    static {
        prefix = decryptString(stringToChars(""));
    }
    //</editor-fold>
    
    /**
     * Creates name matcher.
     * @param regex regular expression to match with
     */
    public MethodNameEquals(String regex) {
        // An invalid pattern throws PatternSyntaxException here, at construction, rather than
        // later during matching.
        this.regex = Pattern.compile(regex);
    }

    public boolean evaluate(final Method m) {
        // matches() needs the entire name to match, so the pattern "get" accepts only a method
        // named exactly get, not getName.
        return regex.matcher(m.getName()).matches();
    }

    public String toString() {
        return prefix + regex + '\'' + '}';
    }



    //<editor-fold desc="String handling methods">
    private static char[] stringToChars(String str){
        char[] result = str.toCharArray();
        if (result.length < 2){
            result[0] = (char)(result[0] ^ 119);
        }
        return result;
    }
    
    /**
     * Each char is XORed in place with one of five constants picked by its index modulo 5, and the
     * interned result is returned.
     */
    private static String decryptString(char[] str){
        char[] result = str;
        for(int i = 0, len = result.length;i<len;i++){
            switch(i%5){
                case 0 :{result[i] = (char)(result[i]^84);break;}
                case 1 :{result[i]= (char)(result[i]^73);break;}
                case 2 :{result[i]= (char)(result[i]^82);break;}
                case 3 :{result[i]= (char)(result[i]^120);break;}
                default:{result[i]= (char)(result[i]^119);break;}
            }
        }
        return new String(result).intern();
    }
    //</editor-fold>

}
