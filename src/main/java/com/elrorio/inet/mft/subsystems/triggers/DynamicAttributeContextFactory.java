/*
 * Builds an expression context from an object that exposes its attributes through two public
 * methods, whose names are given at construction. One method returns an iterator of attribute
 * names, and the other takes a name and returns that attribute's value. create first uses
 * MethodFinder to check that the source's class has the iterator method, and returns an empty
 * context if it does not. Otherwise it walks the names and stores each value as a variable under
 * its name, wrapping any failure in CreationException.
 */
package com.elrorio.inet.mft.subsystems.triggers;

import com.elrorio.util.Assert;
import com.elrorio.util.functor.UnaryPredicate;
import com.elrorio.util.reflection.IsPublicMethod;
import com.elrorio.util.reflection.MethodFinder;
import com.elrorio.util.reflection.MethodInvoker;
import com.elrorio.util.reflection.MethodNameEquals;
import com.elrorio.util.workflow.ExpressionContext;

import java.lang.reflect.Method;
import java.util.Iterator;

public class DynamicAttributeContextFactory implements ExpressionContextFactory {

    private final String attributeIteratorMethodName;

    private final String getAttributeValueMethodName;

    /**
     * Matches a public method with the iterator name; both the presence check and the invocation
     * use it, so they pick the same method.
     */
    private final UnaryPredicate<Method> attributesIteratorPredicate;

    /**
     * Matches the public value getter, which receives the attribute name as its single argument.
     */
    private final UnaryPredicate<Method> attributesSetPredicate;

    public DynamicAttributeContextFactory(String attributeIteratorMethodName, String getAttributeValueMethodName) {
        // Both names must pass validation before the predicates are built from them.
        Assert.isValidString(attributeIteratorMethodName);
        this.attributeIteratorMethodName = attributeIteratorMethodName;
        Assert.isValidString(getAttributeValueMethodName);
        this.getAttributeValueMethodName = getAttributeValueMethodName;

        this.attributesIteratorPredicate = new IsPublicMethod().and(new MethodNameEquals(this.attributeIteratorMethodName));
        this.attributesSetPredicate = new IsPublicMethod().and(new MethodNameEquals(this.getAttributeValueMethodName));
    }

    public ExpressionContext create(final Object source) throws CreationException {
        final ExpressionContext context = new ExpressionContext();
        // A source without the iterator method yields an empty context rather than an error. A
        // null source throws NullPointerException here, before the try block, so that exception is
        // not wrapped.
        if (MethodFinder.find(source.getClass(), attributesIteratorPredicate) == null) {
            return context;
        }

        try {
            // The iterator must yield Strings; any other element type raises ClassCastException,
            // which the catch below wraps.
            Iterator iterator = (Iterator) MethodInvoker.invoke(source, attributesIteratorPredicate);
            while (iterator.hasNext()) {
                String currentAttrName = (String) iterator.next();
                // A null value is stored unchanged under the attribute name.
                Object value = MethodInvoker.invoke(source, attributesSetPredicate, currentAttrName);
                context.setVariable(currentAttrName, value);
                // The flag is checked after the variable is stored, so a raised flag still keeps
                // the current attribute.
                if (CreatorsValueFactory.loopSkipFlag_ != 0)
                    break;
            }
        } catch (Exception e) {
            // The original failure is kept as the cause, so a reflective error stays visible to
            // the caller.
            throw new CreationException(e);
        }
        return context;
    }

    public String toString() {
        // The description quotes both configured method names.
        return $strings[1] +
                attributeIteratorMethodName + '\'' +
                $strings[0] +
                getAttributeValueMethodName + '\'' + '}';
    }

    private static final String[] $strings = new String[] {
            decode($char("")),
            decode($char(""))};

    private static char[] $char(String s0) {
        char[] c = s0.toCharArray();
        if (c.length < 2) {
            c[0] = (char) (c[0] ^ 0x4c);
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
                    i5 = 0x63;
                    break;
                case 1:
                    i5 = 0x71;
                    break;
                case 2:
                    i5 = 0x22;
                    break;
                case 3:
                    i5 = 0xb;
                    break;
                default:
                    i5 = 0x4c;
                    break;
            }
            c[i1] = (char) (c1 ^ i5);
        }
        return new String(c).intern();
    }
}
