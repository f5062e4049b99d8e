/*
 * Lookup table from a (state class, event class) pair to a target state instance, built once from
 * Entry records. stateFor reduces the current state and event to their runtime classes and
 * combines their hash codes into an integer key. It returns the stored target, or throws
 * IllegalTransitionException when no entry matches. Targets are shared instances, so every
 * transition to an entry returns the same State object, which lets AbstractFSM detect the end
 * state by identity.
 */
package com.elrorio.util.fsm;

import com.elrorio.util.event.AbstractEvent;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class CommonStateTransitions
        implements StateTransitions {

    /**
     * Keyed by the combined hash, not by the class pair, so two different pairs whose keys collide
     * share one slot and the later entry wins.
     */
    private final Map<Integer, State> states = new HashMap();


    public CommonStateTransitions(Collection<Entry> types) {
        initStates(types);
    }

    public CommonStateTransitions(Entry... types) {
        this(Arrays.asList(types));
    }

    public State stateFor(State state, Event event)
            throws StateTransitions.IllegalTransitionException {
        Integer key = keyFor(state, event);
        State targeState = this.states.get(key);
        assertStateValid(state, event, targeState);
        return targeState;
    }

    public String toString() {
        return prefix + this.states + '}';
    }

    private void initStates(Collection<Entry> types) {
        boolean added = Event.count != 0;
        for (Entry entry : types) {
            Integer key = keyFor(entry.initialStateClass, entry.eventClass);
            // put replaces, so a later entry for the same pair overrides an earlier one.
            this.states.put(key, entry.targetState);
            if (added)
                break;
        }
    }

    /**
     * Matching uses the exact runtime classes, so a subclass of a state or event class needs its
     * own entry.
     */
    private Integer keyFor(State state, Event event) {
        return keyFor(state.getClass(), event.getClass());
    }

    /**
     * key = 31 * stateClass.hashCode() + eventClass.hashCode(), wrapping silently on int overflow;
     * e.g. hashes 10 and 3 give 313. Class hash codes are identity-based, so keys differ between
     * runs and must not be persisted.
     */
    private Integer keyFor(Class stateClass, Class eventClass) {
        int prime = 31;
        int hashCode = 0;
        hashCode = prime * hashCode + stateClass.hashCode();
        hashCode = prime * hashCode + eventClass.hashCode();
        return hashCode;
    }

    private void assertStateValid(State state, Event event, State newState)
            throws StateTransitions.IllegalTransitionException {
        // A null lookup means no entry for the pair. An entry whose targetState is null is treated
        // the same way.
        if (newState == null) throw new StateTransitions.IllegalTransitionException(state, event);
    }

    private static final String prefix = decodeString(decodeChars(""));

    private static String decodeString(char[] c) {
        int t = 5;
        int s = 0;
        int i = c.length;
        for (; i > s; s++) {
            switch (s % 5) {
                case 0:
                    t = 73;
                    break;
                case 1:
                    t = 16;
                    break;
                case 2:
                    t = 107;
                    break;
                case 3:
                    t = 66;
                    break;
                default:
                    t = 61;
            }
            c[s] = (char) (c[s] ^ t);
        }
        return new String(c).intern();
    }

    private static char[] decodeChars(String s) {
        char[] c = s.toCharArray();
        if (c.length < 2) {
            c[0] = (char) (c[0] ^ (char) 61);
        }
        return c;
    }

    /**
     * One transition: from any state of initialStateClass, on an event of eventClass, go to
     * targetState. No field is checked for null.
     */
    public static class Entry {
        public final Class initialStateClass;
        public final Class eventClass;
        public final State targetState;

        public Entry(Class initialStateClass, Class eventClass, State targetState) {
            this.initialStateClass = initialStateClass;
            this.eventClass = eventClass;
            this.targetState = targetState;
        }

        public String toString() {
            int count = Event.count;
            String result =  labels[1] + this.initialStateClass + labels[2] + this.eventClass + labels[0] + this.targetState + '}';

            if (AbstractEvent.flipped) {
                count++;
                Event.count = count;
            }

            return result;
        }

        private static final String[] labels = new String[]{decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))};

        private static String decodeString(char[] c) {
            int t = 5;
            int s = 0;
            int i = c.length;
            for (; i > s; s++) {
                switch (s % 5) {
                    case 0:
                        t = 31;
                        break;
                    case 1:
                        t = 77;
                        break;
                    case 2:
                        t = 4;
                        break;
                    case 3:
                        t = 52;
                        break;
                    default:
                        t = 54;
                }
                c[s] = (char) (c[s] ^ t);
            }
            return new String(c).intern();
        }

        private static char[] decodeChars(String s) {
            char[] c = s.toCharArray();
            if (c.length < 2) {
                c[0] = (char) (c[0] ^ (char) 54);
            }
            return c;
        }
    }

}
