/*
 * Searches one class's constructors for one that a predicate accepts. It can be called through
 * static find or through an instance that holds the predicate. Constructors are not inherited, so
 * only those declared by the class itself are searched, non-public ones included. A null class
 * yields null.
 */
package com.elrorio.util.reflection;

import com.elrorio.util.Assert;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.functor.UnaryFunction;
import com.elrorio.util.functor.UnaryPredicate;

import java.lang.reflect.Constructor;

public class ConstructorFinder extends UnaryFunction<Class, Constructor> {

    private final UnaryPredicate<? super Constructor> predicate;
    private static final String prefix = define(encodeChars(""));

    public static Constructor find(Class c, UnaryPredicate<? super Constructor> predicate) {
        // A null class gives null instead of an exception, so evaluate can be applied to values
        // that may be missing.
        if (null == c) {
            return null;
        }
        // getDeclaredConstructors returns public and non-public constructors alike, but not those
        // of any superclass.
        return Algorithms.find(c.getDeclaredConstructors(), predicate);
    }

    public ConstructorFinder(UnaryPredicate<? super Constructor> predicate) {
        // Required because evaluate hands the predicate straight to find.
        Assert.notNull(predicate);
        this.predicate = predicate;
    }

    @Override
    public Constructor evaluate(Class c) {
        return find(c, predicate);
    }

    @Override
    public String toString() {
        // Prints a prefix from the static field, then the predicate's own toString.
        return prefix + predicate + '}';
    }


    private static char[] encodeChars(String s) {
        char[] target = s.toCharArray();
        if (target.length < 2) {
            target[0] ^= 0x45;
        }
        return target;
    }

    // Decodes the obfuscated string with a rotating XOR key.
    private static String define(char[] target) {
        // The key is picked by index modulo 5 and the decoded text is interned.
        for (int i = 0; i < target.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 100;
                    break;
                case 1:
                    key = 108;
                    break;
                case 2:
                    key = 55;
                    break;
                case 3:
                    key = 37;
                    break;
                default:
                    key = 69;
                    break;
            }
            target[i] = (char) (target[i] ^ key);
        }
        return new String(target).intern();
    }
}
