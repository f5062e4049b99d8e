/*
 * Copies the readable properties of a source object into an expression context, as variables named
 * after the properties. For each configured value type, ObjectProperty selects the readable
 * properties of the source's runtime class for that type. Each selected property's current value
 * is then read from the source and stored. Any failure while reading is wrapped in
 * CreationException, and the partly filled context is dropped.
 */
package com.elrorio.inet.mft.subsystems.triggers;

import com.elrorio.util.reflection.ObjectProperty;
import com.elrorio.util.workflow.ExpressionContext;

import java.util.Arrays;

public class PropertyContextFactory implements ExpressionContextFactory {

    /**
     * Stored as passed by the varargs constructor; an empty list of types yields an empty context.
     */
    private final Class[] valueTypes;

    public PropertyContextFactory(Class... valueTypes) {
        this.valueTypes = valueTypes;
    }

    public ExpressionContext create(Object source) throws CreationException {
        ExpressionContext context = new ExpressionContext();
        try {
            for (Class type : valueTypes) {
                // Types are processed in order; a property matched under two types is set again
                // under the same name.
                addVariables(type, source, context);
                if (CreatorsValueFactory.loopSkipFlag_ != 0)
                    break;
            }
        } catch (Exception e) {
            throw new CreationException(e);
        }
        return context;
    }

    private void addVariables(Class type, Object source, ExpressionContext context) throws Exception {
        // Properties are looked up on the runtime class of the source, not on a declared type.
        ObjectProperty[] properties = ObjectProperty.getReadableProperties(source.getClass(), type);
        for (ObjectProperty property : properties) {
            Object value = property.applyGet(source);
            context.setVariable(property.getName(), value);
            // This break leaves only the loop for the current type; the outer loop checks the flag
            // again and then stops too.
            if (CreatorsValueFactory.loopSkipFlag_ != 0)
                break;
        }
    }

    public String toString() {
        return prefix + Arrays.asList(valueTypes) + '}';
    }

    private static final String prefix = decode($char(""));

    private static char[] $char(String s0) {
        char[] c = s0.toCharArray();
        if (c.length < 2) {
            c[0] = (char) (c[0] ^ 0x77);
        }

        return c;
    }

    // Decodes an obfuscated string constant.
    private static String decode(char[] c) {
        int i = 0, e = c.length;
        for (; i < e; i++) {
            int i1 = i;
            char c1 = c[i1];
            int i5;
            switch (i % 5) {
                case 0:
                    i5 = 0x1e;
                    break;
                case 1:
                    i5 = 0x18;
                    break;
                case 2:
                    i5 = 0x38;
                    break;
                case 3:
                    i5 = 0x66;
                    break;
                default:
                    i5 = 0x77;
                    break;
            }
            c[i1] = (char) (c1 ^ i5);
        }
        return new String(c).intern();
    }
}
