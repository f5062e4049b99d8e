/*
 * Matches a method by how many parameters it declares, ignoring their types. The count is checked
 * once at construction, and each evaluation compares it with the method's parameter array length.
 */
package com.elrorio.util.reflection;

import com.elrorio.util.Assert;
import com.elrorio.util.functor.UnaryPredicate;

import java.lang.reflect.Method;

/**
 * Implements method matcher by comparing parameter counts.
 */
public class MethodParameterCountEqual extends UnaryPredicate<Method> {

    private final int count;

    //<editor-fold desc="decrypted strings">
    private static final String[] messages;
    static {
        messages = new String[] {
                decryptString(stringToChars("")),
                decryptString(stringToChars("")),
        };
    }
    //</editor-fold>

    /**
     * Creates matcher for specified number of parameters.
     * @param count number of parameters to match with
     */
    public MethodParameterCountEqual(int count) {
        // A negative count could never equal an array length, so it is rejected up front with the
        // second message string.
        Assert.greaterOrEqual(count, 0L, messages[1]);
        this.count = count;
    }

    public boolean evaluate(final Method m) {
        // getParameterTypes() builds a new array on each call; a varargs parameter counts as one,
        // because reflection sees it as a single array parameter.
        return m.getParameterTypes().length == count;
    }

    public String toString() {
        // Renders the first message string, the count and a closing brace.
        return messages[0] + count + '}';
    }



    //<editor-fold desc="String handling methods">
    private static char[] stringToChars(String str){
        char[] result = str.toCharArray();
        if (result.length < 2){
            result[0] = (char)(result[0] ^ 68);
        }
        return result;
    }
    
    /**
     * XORs each char in place with one of five constants chosen by index modulo 5, then interns
     * the resulting string.
     */
    private static String decryptString(char[] str){
        char[] result = str;
        for(int i = 0, len = result.length;i<len;i++){
            switch(i%5){
                case 0 :{result[i] = (char)(result[i]^78);break;}
                case 1 :{result[i]= (char)(result[i]^23);break;}
                case 2 :{result[i]= (char)(result[i]^2);break;}
                case 3 :{result[i]= (char)(result[i]^58);break;}
                default:{result[i]= (char)(result[i]^68);break;}
            }
        }
        return new String(result).intern();
    }
    //</editor-fold>

}
