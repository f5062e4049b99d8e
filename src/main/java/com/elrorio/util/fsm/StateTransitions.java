/*
 * Contract that maps a current state and an incoming event to the next state.
 * IllegalTransitionException signals a pair with no mapping and keeps the offending state and
 * event as public fields, so callers can report or recover from them.
 */
package com.elrorio.util.fsm;

public abstract interface StateTransitions {
    /**
     * Must return a non-null state or throw, because AbstractFSM calls onEvent on the result
     * directly.
     */
    public abstract State stateFor(State paramState, Event paramEvent)
            throws StateTransitions.IllegalTransitionException;

    public static class IllegalTransitionException extends FSMException {

        public final State state;
        public final Event event;

        /**
         * Sets no message or cause, so getMessage returns null; the details live in state and
         * event and in toString.
         */
        public IllegalTransitionException(State state, Event event) {
            this.state = state;
            this.event = event;
        }

        /**
         * Builds the text from fixed labels and the two objects' own toString. Unlike Throwable's
         * default, it omits the exception class name.
         */
        public String toString() {
            return labels[0] + this.state + labels[1] + this.event;
        }

        private static final String[] labels = new String[]{decodeString(decodeChars("")), decodeString(decodeChars(""))};

        private static String decodeString(char[] c) {
            int t = 5;
            int s = 0;
            int i = c.length;
            for (; i > s; s++) {
                switch (s % 5) {
                    case 0:
                        t = 19;
                        break;
                    case 1:
                        t = 2;
                        break;
                    case 2:
                        t = 74;
                        break;
                    case 3:
                        t = 111;
                        break;
                    default:
                        t = 120;
                }
                c[s] = (char) (c[s] ^ t);
            }
            return new String(c).intern();
        }

        private static char[] decodeChars(String s) {
            char[] c = s.toCharArray();
            if (c.length < 2) {
                c[0] = (char) (c[0] ^ (char) 120);
            }
            return c;
        }

    }
}
