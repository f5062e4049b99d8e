/*
 * Wraps reflective object creation in a function object. evaluate passes a Class to
 * ObjectCreator.create and casts the result to T. Any exception is logged at WARNING with the
 * message given to the constructor and becomes a null return, so callers must handle null.
 */
package com.elrorio.inet.mft.application;

import com.elrorio.util.functor.UnaryFunction;
import com.elrorio.util.reflection.ObjectCreator;

import java.util.logging.Level;
import java.util.logging.Logger;

class ObjectCreatorFunction<T> extends UnaryFunction<Class, T> {
    private final String message;
    private static final String decodedStrings = decodeString(scrambleChars(""));

    public ObjectCreatorFunction(String message) {
        this.message = message;
    }

    @Override
    public T evaluate(Class aClass) {
        try {
            // The cast is unchecked because of erasure, so a mismatched T shows up only where the
            // caller uses the result.
            return (T) ObjectCreator.create(aClass);
        } catch (Exception e) {
            Logger.getLogger(decodedStrings).log(Level.WARNING, message, e);
            return null;
        }
    }

    private static char[] scrambleChars(String source) {
        char[] result = source.toCharArray();
        if (result.length < 2) { result[0] ^= '\r'; }
        return result;
    }

    private static String decodeString(char[] values) {
        for (int i = 0, size = values.length; i < size; i++) {
            // Each char is XORed with a key from a five-value cycle chosen by index mod 5; for
            // example, index 3 uses 28.
            values[i] ^= (char) (i % 5 == 0 ? 18 : i % 5 == 1 ? 55 : i % 5 == 2 ? 30 : i % 5 == 3 ? 28 : '\r');
        }

        return new String(values).intern();
    }

}
