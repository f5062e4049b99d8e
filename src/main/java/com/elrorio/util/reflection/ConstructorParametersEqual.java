/*
 * Tests whether a constructor's parameter types match a given list, delegating the comparison to
 * ReflectionTools.match along with an explicit flag. An instance can be passed to
 * ConstructorFinder to select a constructor by signature. The list comes from varargs or from a
 * collection converted to an array.
 */
package com.elrorio.util.reflection;

import com.elrorio.util.functor.UnaryPredicate;

import java.lang.reflect.Constructor;
import java.util.Arrays;
import java.util.Collection;

/**
 * Tests if a constructor has parameterTypes by types.
 */
public class ConstructorParametersEqual extends UnaryPredicate<Constructor> {

    /**
     * Passed unchanged to ReflectionTools.match, which defines how it affects matching.
     */
    private final boolean explicit;
    /**
     * Held as given. Calling the varargs constructor with no types stores an empty array, while an
     * explicit null stores null.
     */
    private final Class[] parameterTypes;
    private static final String[] strings = new String[] {define(encodeChars("")),define(encodeChars(""))};

    public ConstructorParametersEqual(boolean explicit, Class... parameterTypes) {
        this.explicit = explicit;
        this.parameterTypes = parameterTypes;
    }

    public ConstructorParametersEqual(boolean explicit, Collection<Class> parameters) {
        // The collection is copied in its iteration order; a null collection throws
        // NullPointerException at size().
        this(explicit, parameters.toArray(new Class[parameters.size()]));
    }

    @Override
    public boolean evaluate(Constructor constructor) {
        // The constructor's declared types go first and the expected types second; order matters
        // if match treats them differently.
        return ReflectionTools.match(constructor.getParameterTypes(), parameterTypes, explicit);
    }

    @Override
    public String toString() {
        // Arrays.asList gives the type list a readable bracketed form.
        return strings[1] + explicit + strings[0] + Arrays.asList(parameterTypes) + '}';
    }

    private static char[] encodeChars(String s) {
        char[] target = s.toCharArray();
        if (target.length < 2) {
            target[0] ^= 0x78;
        }
        return target;
    }

    // Decodes the obfuscated string table with a rotating XOR key.
    private static String define(char[] target) {
        // The key is picked by index modulo 5 for each character.
        for (int i = 0; i < target.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 42;
                    break;
                case 1:
                    key = 69;
                    break;
                case 2:
                    key = 27;
                    break;
                case 3:
                    key = 86;
                    break;
                default:
                    key = 120;
                    break;
            }
            target[i] = (char) (target[i] ^ key);
        }
        return new String(target).intern();
    }
}
