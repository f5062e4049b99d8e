/*
 * Defines how property editors are made: a factory reports whether it can handle a descriptor and
 * then builds a PropertyPanel for it. ComponentFactory combines several factories and hands each
 * call to one that accepts the descriptor, with the Supports predicate doing the check. When no
 * factory matches, creation fails with the checked CreationException.
 */
package com.elrorio.inet.mft.subsystems.triggers.gui.items;

import com.elrorio.inet.mft.workflow.Action;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.functor.UnaryPredicate;
import com.elrorio.util.reflection.PropertyDescriptor;

public interface PropertyPanelFactory {

    /**
     * create is meant to be called only for descriptors that supports accepted; the panel classes'
     * create methods cast the field type on that assumption.
     */
    boolean supports(PropertyDescriptor descriptor);
    PropertyPanel create(PropertyDescriptor descriptor, Action action) throws CreationException;

    public static class ComponentFactory implements PropertyPanelFactory {

        private final PropertyPanelFactory[] factories;

        /**
         * Decoded once at class load and put in front of the descriptor's string form in the
         * failure message.
         */
        private static final String errorPrefix = decodeXor(toXorChars(""));

        public ComponentFactory(PropertyPanelFactory... factories) {
            // The varargs array is stored as given, so a caller that passes an array explicitly
            // shares it with this factory.
            this.factories = factories;
        }

        public boolean supports(PropertyDescriptor descriptor) {
            // A descriptor counts as supported when Algorithms.find returns a non-null factory for
            // the Supports predicate.
            return Algorithms.find(factories, new Supports(descriptor)) != null;
        }

        public PropertyPanel create(PropertyDescriptor descriptor, Action action)
                throws CreationException {

            final PropertyPanelFactory factory = Algorithms.find(factories, new Supports(descriptor));
            // A null from Algorithms.find means no factory accepted the descriptor. The exception
            // message is errorPrefix followed by the descriptor's toString.
            if (factory == null) throw new CreationException(errorPrefix + descriptor);

            return factory.create(descriptor, action);
        }

        private static char[] toXorChars(String input) {
            final char[] chars = input.toCharArray();
            // Inputs shorter than two characters get their first character XORed with 0x5b, the
            // same as defaultKey, before decoding.
            if (chars.length < 2) chars[0] ^= 0x5b;
            return chars;
        }

        // XOR-decodes the characters with a repeating five-key cycle
        private static String decodeXor(char[] encoded) {
            final StringBuilder builder = new StringBuilder();
            for (int i = 0, len = encoded.length; i < len; i++) {
                final char c = encoded[i];
                final char defaultKey = (char) 0x5b;
                // The key is picked by position modulo 5. For example, index 2 uses 0x62 and index
                // 9 gives 9 % 5 = 4, which falls to defaultKey.
                switch (i % 5) {
                    case 0:
                        builder.append((char) (c ^ 0x46));
                        break;
                    case 1:
                        builder.append((char) (c ^ 0x01));
                        break;
                    case 2:
                        builder.append((char) (c ^ 0x62));
                        break;
                    case 3:
                        builder.append((char) (c ^ 0x0b));
                        break;
                    default:
                        builder.append((char) (c ^ defaultKey));
                        break;
                }
            }
            return builder.toString().intern();
        }
    }

    /**
     * Wraps one descriptor so that factory.supports can be used as a UnaryPredicate in the
     * Algorithms.find search.
     */
    static class Supports extends UnaryPredicate<PropertyPanelFactory> {
        private final PropertyDescriptor descriptor;

        public Supports(PropertyDescriptor descriptor) {
            this.descriptor = descriptor;
        }

        public boolean evaluate(PropertyPanelFactory factory) {
            return factory.supports(descriptor);
        }
    }

    /**
     * Checked, so callers of create must handle a failure. The four constructors match those of
     * Exception.
     */
    public static class CreationException extends Exception {

        public CreationException() {
            super();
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
