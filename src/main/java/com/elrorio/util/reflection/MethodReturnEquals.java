/*
 * Matches a method whose declared return type equals a given class exactly, with no subtype or
 * boxing leniency. ObjectProperty uses it to filter getters by property type.
 */
package com.elrorio.util.reflection;

import com.elrorio.util.functor.UnaryPredicate;

import java.lang.reflect.Method;

/**
 * Implements method return type matcher.
 */
public class MethodReturnEquals extends UnaryPredicate<Method> {

    /**
     * Not checked for null. getReturnType never returns null, so a null here makes every method
     * fail the match.
     */
    private final Class returnType;

    //<editor-fold desc="decrypted strings">
    private static final String prefix;
    static {
        prefix = decryptString(stringToChars(""));
    }
    //</editor-fold>

    /**
     * Creates matcher.
     * @param returnType a method must have return type equal to this one to pass matching
     */
    public MethodReturnEquals(Class returnType) {
        this.returnType = returnType;
    }

    public boolean evaluate(final Method method) {
        // Exact equality: a getter returning int passes only with int.class, not Integer.class,
        // and one returning ArrayList does not pass with List.class.
        return method.getReturnType().equals(returnType);
    }

    public String toString() {
        // Shows the fixed prefix, the class's own toString and a closing brace.
        return prefix + returnType + '}';
    }



    //<editor-fold desc="String handling methods">
    private static char[] stringToChars(String str){
        char[] result = str.toCharArray();
        if (result.length < 2){
            result[0] = (char)(result[0] ^ 28);
        }
        return result;
    }
    
    /**
     * XORs each char in place with one of five constants picked by index modulo 5 and interns the
     * result.
     */
    private static String decryptString(char[] str){
        char[] result = str;
        for(int i = 0, len = result.length;i<len;i++){
            switch(i%5){
                case 0 :{result[i] = (char)(result[i]^15);break;}
                case 1 :{result[i]= (char)(result[i]^90);break;}
                case 2 :{result[i]= (char)(result[i]^108);break;}
                case 3 :{result[i]= (char)(result[i]^106);break;}
                default:{result[i]= (char)(result[i]^28);break;}
            }
        }
        return new String(result).intern();
    }
    //</editor-fold>

}
