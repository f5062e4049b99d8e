/*
 * Reads a property from an object by calling a public no-argument getter through reflection. The
 * getter's name is a constant prefix followed by the property name with its first letter
 * upper-cased. The Method found is stored in a static map keyed by the object's class, so later
 * calls for that class skip the lookup.
 */
package com.elrorio.inet.mft.transport.web.util;

import com.elrorio.util.CollectionTools;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Map;

public class BeanTools {

    private static Map<Class, Method> cache = CollectionTools.newMap();

    /**
     * Exceptions from the lookup (for example NoSuchMethodException) and from Method.invoke
     * propagate to the caller; obj must be non-null.
     */
    public static Object getPropertyValue(String name, Object obj) throws Exception {
        Method method = getMethod(name, obj.getClass());
        // A public method on a non-public class cannot be invoked reflectively from outside its
        // package unless access checks are suppressed.
        if (!Modifier.isPublic(method.getDeclaringClass().getModifiers()))
            method.setAccessible(true);
        return method.invoke(obj);
    }

    private static Method getMethod(String name, Class type) throws Exception {
        Method method = cache.get(type);
        if (method == null) {
            // For example, the name "size" becomes the prefix plus "Size"; an empty name throws at
            // charAt(0).
            String methodName = getPrefix + Character.toUpperCase(name.charAt(0)) + name.substring(1);

            // Class.getMethod finds only public methods, inherited ones included.
            method = type.getMethod(methodName);
            // The cache is a plain shared map with no locking around this check-then-put.
            cache.put(type, method);
        }

        return method;

    }

    private static final String getPrefix = xorDecode(toXorChars(""));

    /**
     * Holds static helpers only, so no instances are made.
     */
    private BeanTools() {}

    private static char[] toXorChars(String str) {

        char[] result = str.toCharArray();
        if (result.length < 2) {

            result[0] ^= 0x14;

        }

        return result;

    }



    // decodes the XOR-obfuscated string constants
    private static String xorDecode(char[] chars) {

        int length;

        for (int v = 0, limit = chars.length; v < (length = limit); v++) {

            char c = chars[v];

            switch (v % 5) {

                case 0:

                    c ^= 93;

                    break;

                case 1:

                    c ^= 99;

                    break;

                case 2:

                    c ^= 69;

                    break;

                case 3:

                    c ^= 53;

                    break;

                default:

                    c ^= 20;

            }

            chars[v] = c;

        }

        return new String(chars).intern();

    }

}
