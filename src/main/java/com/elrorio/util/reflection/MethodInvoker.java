package com.elrorio.util.reflection;

import com.elrorio.util.Assert;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.collections.TransformIterator;
import com.elrorio.util.functor.UnaryFunction;
import com.elrorio.util.functor.UnaryPredicate;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

/**
 * Generic method invoke function with overloading support.
 */
public class MethodInvoker<T> extends UnaryFunction<Object, T> {

    private final UnaryPredicate<? super Method> predicate;
    private final Object[] args;

    //<editor-fold desc="decrypted strings">
    private static final String[] strings;
    static {
        strings = new String[] {
                decryptString(stringToChars("")),
                decryptString(stringToChars("")),
                decryptString(stringToChars("")),
                decryptString(stringToChars("")),
                decryptString(stringToChars(""))
        };
    }
    //</editor-fold>

    /**
     * Invokes method that matches with predicate on specified object.
     * @param object object to invoke method on
     * @param predicate matching predicate
     * @param arguments method arguments
     * @param <T> method return type
     * @return return value of invoked method
     * @throws ReflectionException if method invocation failed
     */
    public static <T> T invoke(Object object, UnaryPredicate<? super Method> predicate, Object... arguments) throws ReflectionException {
        try {
            Class clazz = (object instanceof Class) ? (Class)object : object.getClass();
            Method method = MethodFinder.find(clazz, predicate);
            method.setAccessible(true);
            return (T)method.invoke(object, arguments);
        } catch (Exception e) {
            throw new ReflectionException(e);
        }
    }

    /**
     * @see #invoke(Object, com.elrorio.util.functor.UnaryPredicate, Object[])
     */
    public static <T> T invoke(Object object, String methodName, Class[] paramTypes, Object... arguments) throws ReflectionException {
        return invoke(object, new MethodNameEquals(methodName).and(new MethodParametersEqual(true, paramTypes)), arguments);
    }

    /**
     * Invokes method specified by method name and with implicit matching of arguments with method parameter types.
     * @param object object to invoke method on
     * @param methodName name of method to invoke
     * @param arguments method arguments
     * @param <T> method return type
     * @return return value of invoked method
     * @throws ReflectionException if method invokation failed
     */
    public static <T> T invoke(Object object, String methodName, Object... arguments) throws ReflectionException {
        List<Class> paramTypes = Algorithms.copy(TransformIterator.iterator(arguments, new ObjectClass()));
        return invoke(object, new MethodNameEquals(methodName).and(new MethodParametersEqual(false, paramTypes)), arguments);
    }

    public static void setProperty(Object object, String name, Object value) throws ReflectionException {
        String methodName = strings[0] + name;
        invoke(object, methodName, value );
    }

    public static <T> T getProperty(Object object, String name, Object value) throws ReflectionException {
        String getMethod = strings[2] + name;
        String isMethod = strings[1] + name;
        return invoke(object, new MethodNameEquals(getMethod).or(new MethodNameEquals(isMethod)), value);
    }

    /**
     * Creates method invoker that invokes the method matching specified predicate with given arguments.
     * @param predicate matching predicate
     * @param args method arguments
     */
    public MethodInvoker(UnaryPredicate<? super Method> predicate, Object... args) {
        Assert.notNull(predicate);
        this.predicate = predicate;
        this.args = args;
    }

    public T evaluate(final Object obj) {
        try {
            return invoke(obj, predicate, args);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    public String toString() {
        return strings[4] + predicate + strings[3] + Arrays.asList(args) + '}';
    }



    //<editor-fold desc="String handling methods">
    private static char[] stringToChars(String str){
        char[] result = str.toCharArray();
        if (result.length < 2){
            result[0] = (char)(result[0] ^ 60);
        }
        return result;
    }
    
    private static String decryptString(char[] str){
        char[] result = str;
        for(int i = 0, len = result.length;i<len;i++){
            switch(i%5){
                case 0 :{result[i] = (char)(result[i]^86);break;}
                case 1 :{result[i]= (char)(result[i]^5);break;}
                case 2 :{result[i]= (char)(result[i]^36);break;}
                case 3 :{result[i]= (char)(result[i]^3);break;}
                default:{result[i]= (char)(result[i]^60);break;}
            }
        }
        return new String(result).intern();
    }
    //</editor-fold>

}
