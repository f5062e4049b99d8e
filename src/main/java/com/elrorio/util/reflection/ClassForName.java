/*
 * Resolves a class name to a Class through Class.forName and can be passed wherever a unary
 * function is expected. A missing class either raises a RuntimeException that wraps the
 * ClassNotFoundException or, when rethrowing is off, is logged as a warning and returns null.
 * Callers in the logging mode must check for null. Other failures from Class.forName propagate
 * unchanged.
 */
package com.elrorio.util.reflection;

import com.elrorio.util.functor.UnaryFunction;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Gets a <code>Class</code> instance for the given class name. Returns
 * <code>null</code> if class not found and errors are not rethrown.
 */
public class ClassForName extends UnaryFunction<String, Class> {

    /**
     * Fixed at construction; true turns a missing class into an unchecked exception instead of a
     * null result.
     */
    private final boolean rethrowError;
    private static final String[] strings = new String[] {define(encodeChars("")),define(encodeChars(""))};


    public ClassForName(boolean rethrowError) {
        this.rethrowError = rethrowError;
    }

    @Override
    public Class evaluate(String name) {
        try {
            // Uses the class loader of this class and initializes the class it finds, so static
            // initializers run on the first lookup.
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            return processError(e);
        }
    }


    private Class processError(ClassNotFoundException e) {
        if (rethrowError) {
            throw new RuntimeException(e);
        }
        // The logger name and the message come from the static table; the exception is attached so
        // its stack trace is logged with the warning.
        Logger.getLogger(strings[0]).log(Level.WARNING, strings[1], e);
        return null;
    }

    private static char[] encodeChars(String s) {
        char[] target = s.toCharArray();
        if (target.length < 2) {
            target[0] ^= 0x57;
        }
        return target;
    }

    // Decodes the obfuscated string table with a rotating XOR key.
    private static String define(char[] target) {
        // The key is picked by index modulo 5, for example index 4 takes the default case.
        for (int i = 0; i < target.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 124;
                    break;
                case 1:
                    key = 21;
                    break;
                case 2:
                    key = 96;
                    break;
                case 3:
                    key = 56;
                    break;
                default:
                    key = 87;
                    break;
            }
            target[i] = (char) (target[i] ^ key);
        }
        return new String(target).intern();
    }
}
