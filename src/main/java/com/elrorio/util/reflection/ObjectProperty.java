/*
 * Pairs a property name with a type, both taken from a class's public accessor methods. The static
 * factories scan a class through MethodFinder and strip the accessor prefix from each method name.
 * applyGet and applySet rebuild accessor names from the same prefixes and call them through
 * MethodInvoker. Instances order by name alone, while equality and hashing use both name and type.
 */
package com.elrorio.util.reflection;

import com.elrorio.util.Assert;
import com.elrorio.util.functor.UnaryFunction;
import com.elrorio.util.functor.UnaryPredicate;

import java.lang.reflect.Method;

/**
 * Property.
 */
public class ObjectProperty implements Comparable {

    //<editor-fold desc="decrypted strings">
    private static final String GET_PREFIX;
    private static final String IS_PREFIX;
    private static final String SET_PREFIX;
    static {
        // The same prefixes serve both to strip method names into property names and to rebuild
        // accessor names, so the name round-trips between the two.
        GET_PREFIX = decryptString(stringToChars(""));
        IS_PREFIX = decryptString(stringToChars(""));
        SET_PREFIX = decryptString(stringToChars(""));
    }
    //</editor-fold>
    
    /**
     * Gets array of readable properties of specified class.
     * @param clazz class to extract properties from
     * @return extracted properties
     */
    public static ObjectProperty[] getReadableProperties(Class clazz, Class propertyTypeFilter) {
        // Only public getters whose return type equals propertyTypeFilter exactly are kept, so
        // Integer.class does not select a getter returning int.
        Method[] getMethods = MethodFinder.findGetters(clazz, new IsPublicMethod().and(new MethodReturnEquals(propertyTypeFilter)));
        ObjectProperty[] result = new ObjectProperty[getMethods.length];
        for (int i = 0; i < result.length; i++) {
            Method getMethod = getMethods[i];
            String name = getMethod.getName();
            // A name not starting with the get prefix is assumed to carry the is prefix. The
            // remainder keeps its casing verbatim, and it becomes the stored property name.
            String substring = name.substring(name.startsWith(GET_PREFIX) ? GET_PREFIX.length() : IS_PREFIX.length());
            result[i] = new ObjectProperty(substring, getMethod.getReturnType());
        }
        return result;
    }

    /**
     * Gets array of writable properties of specified class.
     * @param clazz class to extract properties from
     * @return extracted properties
     */
    public static ObjectProperty[] getWritableProperties(Class clazz, Class propertyTypeFilter) {
        // A single Class argument becomes a one-element array, so only one-parameter public
        // setters qualify. In explicit mode a primitive parameter is compared as its wrapper, so
        // an int setter passes only with Integer.class.
        Method[] getMethods = MethodFinder.findSetters(clazz, new IsPublicMethod().and(new MethodParametersEqual(true, propertyTypeFilter)));
        ObjectProperty[] result = new ObjectProperty[getMethods.length];
        for (int i = 0; i < result.length; i++) {
            Method getMethod = getMethods[i];
            String substring = getMethod.getName().substring(SET_PREFIX.length());
            // Index 0 exists because the one-element parameter matcher admitted only
            // single-parameter setters.
            result[i] = new ObjectProperty(substring, getMethod.getParameterTypes()[0]);
        }
        return result;
    }

    /**
     * Passes a null type filter on to the two-argument form.
     */
    public static ObjectProperty[] getWritableProperties(Class clazz) {
        return getWritableProperties(clazz, null);
    }

    /**
     * Adapts getName to the UnaryFunction interface wherever a property-to-name mapping function
     * is expected.
     */
    public static class NameExtractor extends UnaryFunction<ObjectProperty, String> {

        public String evaluate(final ObjectProperty property) {
            return property.getName();
        }

    }

    private final String name;
    private final Class propertyType;

    /**
     * Creates property descriptior.
     * @param name property name
     * @param propertyType property type
     */
    public ObjectProperty(String name, Class propertyType) {
        // equals, hashCode and compareTo dereference name and propertyType without null checks, so
        // they rely on these constructor checks.
        Assert.isValidString(name);
        this.name = name;
        Assert.notNull(propertyType);
        this.propertyType = propertyType;
    }

    public int compareTo(final Object o) {
        ObjectProperty objectProperty = (ObjectProperty) o;
        // Compares names only; propertyType plays no part in ordering. An argument that is not an
        // ObjectProperty throws ClassCastException.
        return name.compareTo(objectProperty.name);
    }

    public String getName() {
        return name;
    }

    public Class getPropertyType() {
        return propertyType;
    }

    public void applySet(Object object, Object value) throws PropertyException {
        try {
            String methodName = SET_PREFIX + name;
            // Resolves the setter by name and by the runtime class of value through
            // MethodInvoker's implicit argument matching.
            MethodInvoker.invoke(object, methodName, value);
        } catch (Exception e) {
            // Any failure, including no matching setter, is rethrown with this property attached.
            throw new PropertyException(e, this);
        }
    }

    public Object applyGet(Object object) throws PropertyException {
        // The or is built first and the and applies to it, so the return-type test covers both
        // prefixes. The predicate does not test parameter count, and the invocation passes no
        // arguments.
        UnaryPredicate predicate = new MethodNameEquals(GET_PREFIX + name).or(new MethodNameEquals(IS_PREFIX + name)).and(new MethodReturnEquals(propertyType));
        try {
            // evaluate wraps ReflectionException in IllegalArgumentException, which the catch
            // below wraps again in PropertyException.
            return new MethodInvoker<>(predicate).evaluate(object);
        } catch (Exception e) {
            throw new PropertyException(e, this);
        }
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ObjectProperty property = (ObjectProperty) o;

        if (!name.equals(property.name)) return false;
        return propertyType.equals(property.propertyType);
    }

    public int hashCode() {
        int result;
        result = name.hashCode();
        // Combines both fields with the usual 31 multiplier, matching the two fields equals
        // compares.
        result = 31 * result + propertyType.hashCode();
        return result;
    }

    public String toString() {
        // Returns the bare name, so the type does not appear when the property is printed.
        return name;
    }



    //<editor-fold desc="String handling methods">
    private static char[] stringToChars(String str){
        char[] result = str.toCharArray();
        if (result.length < 2){
            result[0] = (char)(result[0] ^ 102);
        }
        return result;
    }
    
    /**
     * Each char is XORed in place with one of five constants picked by index modulo 5, and the
     * result is interned.
     */
    private static String decryptString(char[] str){
        char[] result = str;
        for(int i = 0, len = result.length;i<len;i++){
            switch(i%5){
                case 0 :{result[i] = (char)(result[i]^97);break;}
                case 1 :{result[i]= (char)(result[i]^102);break;}
                case 2 :{result[i]= (char)(result[i]^119);break;}
                case 3 :{result[i]= (char)(result[i]^44);break;}
                default:{result[i]= (char)(result[i]^102);break;}
            }
        }
        return new String(result).intern();
    }
    //</editor-fold>

}
