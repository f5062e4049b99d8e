/*
 * Reads a field's value by reflection, finding the field through FieldFinder from a predicate or a
 * name pattern. If the target is a Class, that class is searched and the Class object is passed as
 * the receiver, which suits static fields; otherwise the target's runtime class is searched.
 * Static get wraps every failure in ReflectionException, and evaluate rewraps it in
 * IllegalArgumentException for use as a function.
 */
package com.elrorio.util.reflection;

import com.elrorio.util.Assert;
import com.elrorio.util.functor.UnaryFunction;
import com.elrorio.util.functor.UnaryPredicate;

import java.lang.reflect.Field;

public class FieldGetter<T> extends UnaryFunction<Object, T> {

    private final UnaryPredicate<? super Field> predicate;
    private static final String prefix = define(encodeChars(""));

    public static <T> T get(Object target, UnaryPredicate<? super Field> predicate) throws ReflectionException {
        try {
            // A null target throws NullPointerException at getClass, which the catch below wraps.
            Field field = FieldFinder.find(
               target instanceof Class
                  ? (Class)target
                  : target.getClass(),
                predicate
            );

            // Allows private and protected fields to be read. When no field matched, field is null
            // and the NullPointerException here is wrapped as well.
            field.setAccessible(true);
            // Unchecked cast: a wrong T is not detected here but fails at the caller's use of the
            // result.
            return (T)field.get(target);
        } catch (Exception e) {
            throw new ReflectionException(e);
        }
    }

    public static <T> T get(Object target, String fieldName) throws ReflectionException {
        // The name is treated as a regular expression that must match the whole name, so "a.c"
        // also accepts a field named "abc".
        return get(target, new FieldNameEquals(fieldName));
    }

    public FieldGetter(UnaryPredicate<? super Field> predicate) {
        Assert.notNull(predicate);
        this.predicate = predicate;
    }

    @Override
    public T evaluate(Object target) {
        try {
            return get(target, predicate);
        } catch (Exception e) {
            // Lets evaluate throw without a checked exception; the ReflectionException becomes the
            // cause.
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public String toString() {
        // Prints a prefix from the static field, then the predicate.
        return prefix + predicate + '}';
    }


    private static char[] encodeChars(String s) {
        char[] target = s.toCharArray();
        if (target.length < 2) {
            target[0] ^= 0xb;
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
                    key = 4;
                    break;
                case 1:
                    key = 55;
                    break;
                case 2:
                    key = 41;
                    break;
                case 3:
                    key = 20;
                    break;
                default:
                    key = 11;
                    break;
            }
            target[i] = (char) (target[i] ^ key);
        }
        return new String(target).intern();
    }
}
