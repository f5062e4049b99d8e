/*
 * Matches an Action to a factory that builds its ActionItem, using a supports() check before
 * create(). The nested ComponentFactory groups several factories and sends both calls to the first
 * member whose supports() returns true, in the order given to its constructor. Callers should call
 * create() only for actions where supports() is true, because create() asserts that a matching
 * member exists before it delegates.
 */
package com.elrorio.inet.mft.subsystems.triggers.gui;

import com.elrorio.inet.mft.workflow.Action;
import com.elrorio.util.Assert;

public interface ActionItemFactory {

    boolean supports(Action action);

    ActionItem create(Action action);

    /**
     * Composite over an ordered array of factories. Earlier entries win when more than one member
     * accepts the same action.
     */
    class ComponentFactory implements ActionItemFactory {

        private static final String assertMessage;
        private final ActionItemFactory[] factories;

        static {
            assertMessage = xorDecode(toXorChars(""));
        }

        public ComponentFactory(ActionItemFactory... factories) {
            this.factories = factories;
        }

        @Override
        public boolean supports(Action action) {
            return find(action) != null;
        }

        @Override
        public ActionItem create(Action action) {
            ActionItemFactory factory = find(action);
            // With no matching member, this assertion fails with assertMessage before the
            // delegation on the next line can run on a null factory.
            Assert.isTrue(factory != null, assertMessage);
            return factory.create(action);
        }

        /**
         * Returns the first member whose supports() accepts the action, or null. When
         * NewActionDialog.loopBreakEnabled is true at call time, only the first member is checked,
         * so a match later in the array yields null.
         */
        private ActionItemFactory find(Action action) {

            boolean loopBreakEnabled = NewActionDialog.loopBreakEnabled;
            for (ActionItemFactory factory : this.factories) {
                if (factory.supports(action)) {
                    return factory;
                }
                if (loopBreakEnabled) {
                    break;
                }
            }

            return null;
        }

        private static char[] toXorChars(String s) {
            final char [] xorChars = s.toCharArray();
            if (xorChars.length < 2) xorChars[0] ^= 0x38;
            return xorChars;
        }

        /**
         * Changes the array in place, XORing each char with one of five constants chosen by index
         * mod 5, and returns the interned String.
         */
        private static String xorDecode(char [] xorChars) {
            for (int i = 0, limit=xorChars.length; i < limit; i++) {
                switch ((i % 5)) {
                    case 0: {
                        xorChars[i] ^= 0x05;
                    } break;
                    case 1: {
                        xorChars[i] ^= 0x24;
                    } break;
                    case 2: {
                        xorChars[i] ^= 0x44;
                    } break;
                    case 3: {
                        xorChars[i] ^= 0x35;
                    } break;
                    default: {
                        xorChars[i] ^= 0x38;
                    }
                }
            }
            return new String(xorChars).intern();
        }
    }
}
