/*
 * Assigns a value to a field found by FieldFinder through a predicate or a name pattern. A Class
 * target searches that class and uses the Class object as the receiver, which suits static fields;
 * any other target searches its runtime class. Static set wraps failures in ReflectionException
 * and returns the target. An instance stores one value and writes it into each target passed to
 * evaluate, so the same value can be applied to many objects.
 */
package com.elrorio.util.reflection;

import com.elrorio.util.Assert;
import com.elrorio.util.functor.UnaryFunction;
import com.elrorio.util.functor.UnaryPredicate;

import java.lang.reflect.Field;

public class FieldSetter extends UnaryFunction<Object, Object> {

    private final UnaryPredicate<? super Field> predicate;
    private final Object value;
    private static final String[] strings = new String[] {define(encodeChars("")),define(encodeChars(""))};

    public static Object set(Object target, UnaryPredicate<? super Field> predicate, Object value) throws ReflectionException {
        try {
            // A null target fails at getClass, and that failure is wrapped below.
            Field field = FieldFinder.find(
               target instanceof Class
                  ? (Class)target
                  : target.getClass(),
                predicate
            );

            // Allows private and protected fields; if no field matched, field is null and the
            // resulting exception is wrapped.
            field.setAccessible(true);
            // Field.set unwraps boxed values for primitive fields; a null or mismatched value
            // throws IllegalArgumentException, which is wrapped.
            field.set(target, value);
        } catch (Exception e) {
            throw new ReflectionException(e);
        }
        // Returns the object, or Class, that was changed, so calls can be chained.
        return target;
    }

    public static Object set(Object target, String fieldName, Object value) throws ReflectionException {
        // The name is a whole-name regular expression, as in FieldNameEquals.
        return set(target, new FieldNameEquals(fieldName), value);
    }

    public FieldSetter(UnaryPredicate<? super Field> predicate, Object value) {
        Assert.notNull(predicate);
        this.predicate = predicate;
        // May be null; it is written as-is to every target.
        this.value = value;
    }

    @Override
    public Object evaluate(Object target) {
        try {
            return set(target, predicate, value);
        } catch (Exception e) {
            // Converts the checked ReflectionException so evaluate fits the function signature.
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public String toString() {
        // Prints the predicate and then the value, with separators from the static string table.
        return strings[1] + predicate + strings[0] + value + '}';
    }


    private static char[] encodeChars(String s) {
        char[] target = s.toCharArray();
        if (target.length < 2) {
            target[0] ^= 0x65;
        }
        return target;
    }

    // Decodes the obfuscated string table with a rotating XOR key.
    private static String define(char[] target) {
        // The key is picked by index modulo 5.
        for (int i = 0; i < target.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 62;
                    break;
                case 1:
                    key = 123;
                    break;
                case 2:
                    key = 20;
                    break;
                case 3:
                    key = 108;
                    break;
                default:
                    key = 101;
                    break;
            }
            target[i] = (char) (target[i] ^ key);
        }
        return new String(target).intern();
    }
}
