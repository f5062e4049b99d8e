/*
 * Fills an expression context only with function objects, built from a configured list of classes
 * and registered under the names they report; the source argument is not used. For each class that
 * implements Function, it first tries a constructor taking the EventContext given at construction.
 * If that fails, it falls back to the no-argument constructor. A class that still cannot be
 * created is logged at WARNING and skipped, so create does not fail because of a bad class.
 */
package com.elrorio.inet.mft.subsystems.triggers;

import com.elrorio.inet.mft.Function;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.reflection.ObjectCreator;
import com.elrorio.util.workflow.ExpressionContext;

import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FunctionsFactory implements ExpressionContextFactory {

    /**
     * Passed to each function whose class can be built with an EventContext constructor argument.
     */
    private final EventContext domain;

    private final Collection<Class> functionClasses;

    private final Logger logger;

    public FunctionsFactory(EventContext domain, Collection<Class> functionClasses) {
        Assert.notNull(domain);
        this.domain = domain;
        Assert.notNull(functionClasses);
        this.functionClasses = functionClasses;
        logger = Logger.getLogger($strings[0]);
    }

    public ExpressionContext create(Object source) throws CreationException {
        ExpressionContext context = new ExpressionContext();
        // When two functions report the same name, both are passed to setFunction, in list order.
        for (Class functionClass : functionClasses) {
            addFunction(functionClass, context);
            if (CreatorsValueFactory.loopSkipFlag_ != 0)
                break;
        }
        return context;
    }

    public String toString() {
        return $strings[2] + functionClasses + '}';
    }

    private void addFunction(Class clazz, ExpressionContext context) {
        // Classes that do not implement Function are skipped without a log entry.
        if (!Function.class.isAssignableFrom(clazz)) {
            return;
        }
        try {
            Function function = createFunction(clazz);
            // An exception from getName is caught and logged in the same way as a creation
            // failure.
            context.setFunction(function.getName(), function);
        } catch (Exception e) {
            logError(clazz, e);
        }
    }

    private Function createFunction(Class clazz) throws Exception {
        try {
            // Any exception from this attempt triggers the fallback, and only the fallback's
            // exception reaches addFunction.
            return (Function) ObjectCreator.create(clazz, new Class[ ] {EventContext.class}, domain);
        } catch (Exception e) {
            return (Function) ObjectCreator.create(clazz);
        }
    }

    private void logError(Class clazz, Exception e) {
        // The guard skips String.format when WARNING is not logged.
        if (logger.isLoggable((Level.WARNING))) {
            // The class name is formatted into the message, and the exception is attached for its
            // stack trace.
            logger.log(Level.WARNING, String.format($strings[1], clazz.getName()), e);
        }
    }

    private static final String[] $strings = new String[] {
            decode($char("")),
            decode($char("")),
            decode($char(""))};

    private static char[] $char(String s0) {
        char[] c = s0.toCharArray();
        if (c.length < 2) {
            c[0] = (char) (c[0] ^ 0x3c);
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
                    i5 = 0x51;
                    break;
                case 1:
                    i5 = 0xb;
                    break;
                case 2:
                    i5 = 0x1f;
                    break;
                case 3:
                    i5 = 0x44;
                    break;
                default:
                    i5 = 0x3c;
                    break;
            }
            c[i1] = (char) (c1 ^ i5);
        }
        return new String(c).intern();
    }
}
