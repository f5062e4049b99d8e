/*
 * Keeps a bounded history of trigger runs, in insertion order, as TriggerState records. Each
 * record takes an id from a sequence created with bounds 0 and Integer.MAX_VALUE. New states,
 * whether successful or failed, are appended, and the oldest is dropped once the history exceeds
 * maxSize. Callers can take a snapshot of the history or cancel a state by id. Adding, taking a
 * snapshot and cancelling all synchronize on the manager, so each sees the list in a consistent
 * state.
 */
package com.elrorio.inet.mft.subsystems.triggers;

import com.elrorio.inet.mft.TriggerState;
import com.elrorio.inet.mft.workflow.Trigger;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.Sequence;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.functor.UnaryPredicate;

import java.util.List;

public class TriggerManager {

    /**
     * Checked against 0 by Assert.greater in the constructor.
     */
    private final int maxSize;

    private final List<TriggerState> states;

    private final Sequence sequence;

    public TriggerManager(int maxSize) {
        Assert.greater(maxSize, 0L, $strings[0]);
        this.maxSize = maxSize;
        states = CollectionTools.newLinkedList();
        sequence = new Sequence(0L, (long) Integer.MAX_VALUE);
    }

    public TriggerState add(Trigger trigger, Object subject, int addMessageResultCount) {
        // The subject contributes only its simple class name, and the record holds neither the
        // trigger nor the subject itself.
        return addState(new TriggerState(sequence.nextValue(), trigger.getName(), subject.getClass().getSimpleName(), addMessageResultCount));
    }

    public void addFailed(Trigger trigger, Object subject) {
        // A failed run gets a result count of zero and is marked failed before it is inserted.
        TriggerState state = new TriggerState(sequence.nextValue(), trigger.getName(), subject.getClass().getSimpleName(), 0);
        state.failed();
        addState(state);
    }

    synchronized public TriggerState[] getStates() {
        // Returns a new array, so callers can iterate over it while triggers keep being added.
        return states.toArray(new TriggerState[states.size()]);
    }

    synchronized public void cancel(final long stateId) {
        // A linear search by id; an unknown id, or the id of a state already evicted, is ignored.
        TriggerState state = Algorithms.<TriggerState> find(states, new UnaryPredicate<TriggerState>() {

            @Override
            public boolean evaluate(TriggerState state) {
                return state.getId() == stateId;
            }
        });
        if (state != null) {
            state.cancel();
        }
    }

    public String toString() {
        return $strings[2] + maxSize + $strings[1] + states + '}';
    }

    /**
     * adjustSize is not synchronized and relies on this method holding the lock while it trims the
     * list.
     */
    private synchronized TriggerState addState(TriggerState state) {
        states.add(state);
        adjustSize();
        return state;
    }

    private void adjustSize() {
        // Each add grows the list by one, so removing a single head element keeps the size at or
        // below maxSize. For example, with maxSize 3, a fourth add gives size 4 and drops the
        // oldest state, leaving 3.
        if (states.size() > maxSize) {
            states.remove(0);
        }
    }

    private static final String[] $strings = new String[] {
            decode($char("")),
            decode($char("")),
            decode($char(""))};

    private static char[] $char(String s0) {
        char[] c = s0.toCharArray();
        if (c.length < 2) {
            c[0] = (char) (c[0] ^ 0x57);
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
                    i5 = 0x12;
                    break;
                case 2:
                    i5 = 0x1c;
                    break;
                case 3:
                    i5 = 0x5a;
                    break;
                default:
                    i5 = 0x57;
                    break;
            }
            c[i1] = (char) (c1 ^ i5);
        }
        return new String(c).intern();
    }
}
