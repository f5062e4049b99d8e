/*
 * Defines the contract for building an expression context from a source object. It also holds a
 * composite that merges the contexts of several factories, and the checked exception these
 * factories throw. ComponentFactory asks each child, in collection order, for a context from the
 * same source and adds each result into one combined context. The first exception from any child
 * aborts the whole create call.
 */
package com.elrorio.inet.mft.subsystems.triggers;

import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.workflow.ExpressionContext;

import java.util.Collection;

public interface ExpressionContextFactory {

    ExpressionContext create(Object source) throws CreationException;

    class ComponentFactory implements ExpressionContextFactory {

        /**
         * addFactory writes into this same collection, so factories added after construction take
         * part in later create calls and appear in the caller's collection.
         */
        private final Collection<ExpressionContextFactory> factories;

        public ComponentFactory(Collection<ExpressionContextFactory> factories) {
            Assert.notNull(factories);
            this.factories = factories;
        }

        public ComponentFactory(ExpressionContextFactory... factories) {
            // Varargs form; passing no factories gives a composite whose create returns an empty
            // context.
            this(CollectionTools.list(factories));
        }

        public void addFactory(ExpressionContextFactory factory) {
            // Null factories are rejected here, so create never calls through a null element.
            Assert.notNull(factory);
            factories.add(factory);
        }

        public ExpressionContext create(Object source) throws CreationException {
            ExpressionContext context = new ExpressionContext();
            for (ExpressionContextFactory factory : factories) {
                // A CreationException from any child propagates at once and discards the partly
                // merged context.
                context.add(factory.create(source));
                // The flag is checked after merging, so the current child's context is kept.
                if (CreatorsValueFactory.loopSkipFlag_ != 0)
                    break;
            }
            return context;
        }

        public String toString() {
            // Lists the children through the collection's own toString.
            return prefix + factories + '}';
        }

        private static final String prefix = decode($char(""));

        private static char[] $char(String s0) {
            char[] c = s0.toCharArray();
            if (c.length < 2) {
                c[0] = (char) (c[0] ^ 0xe);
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
                        i5 = 0x7b;
                        break;
                    case 1:
                        i5 = 0x6c;
                        break;
                    case 2:
                        i5 = 0x35;
                        break;
                    case 3:
                        i5 = 0x39;
                        break;
                    default:
                        i5 = 0xe;
                        break;
                }
                c[i1] = (char) (c1 ^ i5);
            }
            return new String(c).intern();
        }
    }

    /**
     * Checked exception thrown by create; the constructors that take a cause let implementations
     * wrap reflection and conversion failures.
     */
    class CreationException extends Exception {

        public CreationException() {
        }

        public CreationException(String message) {
            super(message);
        }

        public CreationException(String message, Throwable cause) {
            super(message, cause);
        }

        public CreationException(Throwable cause) {
            super(cause);
        }
    }
}
