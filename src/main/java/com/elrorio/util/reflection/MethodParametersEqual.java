/*
 * Matches a method whose parameter types line up with an expected list by handing both arrays to
 * ReflectionTools.match. Explicit mode needs each type to be identical. Non-explicit mode accepts
 * an expected type that is assignable to the parameter, and treats a null entry as a wildcard.
 * MethodInvoker builds explicit instances from declared types and non-explicit ones from argument
 * classes.
 */
package com.elrorio.util.reflection;

import com.elrorio.util.functor.UnaryPredicate;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collection;

/**
 * Implements parameter list comparison matcher.
 */
public class MethodParametersEqual extends UnaryPredicate<Method> {

    /**
     * Chooses identity comparison (true) or assignability comparison (false) inside
     * ReflectionTools.match.
     */
    private final boolean explicit;
    /**
     * The caller's array is stored as is, and it is not copied.
     */
    private final Class[] parameterTypes;

    //<editor-fold desc="decrypted strings">
    private static final String[] labels;
    static {
        labels = new String[] {
                decryptString(stringToChars("")),
                decryptString(stringToChars("")),
        };
    }
    //</editor-fold>

    /**
     * Create list comparator for specified parameter types.
     * @param parameterTypes expected parameter types
     */
    public MethodParametersEqual(boolean explicit, Class... parameterTypes) {
        this.explicit = explicit;
        this.parameterTypes = parameterTypes;
    }

    /**
     * Create list comparator for specified parameter types.
     * @param parameterTypeList expected parameter types
     */
    public MethodParametersEqual(boolean explicit, Collection<Class> parameterTypeList) {
        // The collection's iteration order becomes the parameter order.
        this(explicit, parameterTypeList.toArray(new Class[parameterTypeList.size()]));
    }

    public boolean evaluate(final Method m) {
        // Primitive method parameters are boxed before comparing. For foo(int, Object) with
        // expected [Integer.class, String.class], non-explicit passes because Integer is
        // assignable to Integer and String to Object. Explicit fails because Object is not String.
        return ReflectionTools.match(m.getParameterTypes(), parameterTypes, explicit);
    }

    public String toString() {
        // Prints the second label, the mode, the first label and the expected types as a list.
        return labels[1] + explicit + labels[0] + Arrays.asList(parameterTypes) + '}';
    }



    //<editor-fold desc="String handling methods">
    private static char[] stringToChars(String str){
        char[] result = str.toCharArray();
        if (result.length < 2){
            result[0] = (char)(result[0] ^ 11);
        }
        return result;
    }
    
    /**
     * Each char is XORed with one of five constants selected by index modulo 5; the interned
     * string is returned.
     */
    private static String decryptString(char[] str){
        char[] result = str;
        for(int i = 0, len = result.length;i<len;i++){
            switch(i%5){
                case 0 :{result[i] = (char)(result[i]^7);break;}
                case 1 :{result[i]= (char)(result[i]^21);break;}
                case 2 :{result[i]= (char)(result[i]^53);break;}
                case 3 :{result[i]= (char)(result[i]^56);break;}
                default:{result[i]= (char)(result[i]^11);break;}
            }
        }
        return new String(result).intern();
    }
    //</editor-fold>

}
