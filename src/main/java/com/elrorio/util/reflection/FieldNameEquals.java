/*
 * Accepts fields whose entire name matches a regular expression compiled once at construction.
 * Because matches() needs the whole name, "id" accepts only "id", while "id.*" also accepts
 * "idList".
 */
package com.elrorio.util.reflection;

import com.elrorio.util.functor.UnaryPredicate;

import java.lang.reflect.Field;
import java.util.regex.Pattern;

public class FieldNameEquals extends UnaryPredicate<Field> {

    private final Pattern regex;
    private static final String prefix = define(encodeChars(""));

    public FieldNameEquals(String regex) {
        // An invalid pattern throws PatternSyntaxException here instead of at evaluation.
        this.regex = Pattern.compile(regex);
    }

    @Override
    public boolean evaluate(Field field) {
        // Whole-name match: "name" rejects "firstName"; a prefix search needs a pattern such as
        // ".*name".
        return regex.matcher(field.getName()).matches();
    }

    @Override
    public String toString() {
        // Pattern's toString gives back the source expression.
        return prefix + regex + '}';
    }


    private static char[] encodeChars(String s) {
        char[] target = s.toCharArray();
        if (target.length < 2) {
            target[0] ^= 0x27;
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
                    key = 123;
                    break;
                case 1:
                    key = 38;
                    break;
                case 2:
                    key = 122;
                    break;
                case 3:
                    key = 115;
                    break;
                default:
                    key = 39;
                    break;
            }
            target[i] = (char) (target[i] ^ key);
        }
        return new String(target).intern();
    }
}
