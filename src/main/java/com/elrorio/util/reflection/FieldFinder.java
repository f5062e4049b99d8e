/*
 * Locates a field accepted by a predicate. It checks the class's own declared fields first and
 * then each superclass in turn. A match declared lower in the hierarchy therefore wins over one
 * higher up. FieldGetter and FieldSetter use the static find to resolve the field they access.
 */
package com.elrorio.util.reflection;

import com.elrorio.util.Assert;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.functor.UnaryFunction;
import com.elrorio.util.functor.UnaryPredicate;

import java.lang.reflect.Field;

public class FieldFinder extends UnaryFunction<Class, Field> {

    private final UnaryPredicate<? super Field> predicate;
    private static final String prefix = define(encodeChars(""));

    public static Field find(Class c, UnaryPredicate<? super Field> predicate) {
        // Ends the recursion. getSuperclass returns null above Object and for interfaces, so a
        // search that matches nothing returns null.
        if (null == c) {
            return null;
        }

        // Declared fields include private ones but not inherited ones; the recursion below covers
        // inheritance.
        Field f = Algorithms.find(c.getDeclaredFields(), predicate);
        // Example: with B extends A and the match only in A, the call on B finds nothing and the
        // call on A returns it. A field in neither class gives null after Object.
        return f != null ? f : find(c.getSuperclass(), predicate);
    }

    public FieldFinder(UnaryPredicate<? super Field> predicate) {
        Assert.notNull(predicate);
        this.predicate = predicate;
    }

    @Override
    public Field evaluate(Class c) {
        return find(c, predicate);
    }

    @Override
    public String toString() {
        // Prints a prefix from the static field, then the predicate.
        return prefix + predicate + '}';
    }


    private static char[] encodeChars(String s) {
        char[] target = s.toCharArray();
        if (target.length < 2) {
            target[0] ^= 6;
        }
        return target;
    }

    // Decodes the obfuscated string with a rotating XOR key.
    private static String define(char[] target) {
        // The key is picked by index modulo 5.
        for (int i = 0; i < target.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 98;
                    break;
                case 1:
                    key = 94;
                    break;
                case 2:
                    key = 19;
                    break;
                case 3:
                    key = 51;
                    break;
                default:
                    key = 6;
                    break;
            }
            target[i] = (char) (target[i] ^ key);
        }
        return new String(target).intern();
    }
}
