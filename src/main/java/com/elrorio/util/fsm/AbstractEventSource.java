/*
 * Event source that gives events posted from inside the machine priority over external ones.
 * postEvent queues an event in FIFO order. nextEvent drains that queue first and asks the
 * subclass's nextExternalEvent only when it is empty. Any exception from either path reaches
 * callers as an FSMException.
 */
package com.elrorio.util.fsm;

import java.util.LinkedList;
import java.util.Queue;

public abstract class AbstractEventSource
        implements EventSource {

    /**
     * A LinkedList queue, not synchronized. offer on it always succeeds, and it accepts null,
     * which nextEvent cannot tell apart from an empty queue.
     */
    protected final Queue<Event> innerEvents;

    protected AbstractEventSource() {
        this.innerEvents = new LinkedList();
    }

    public Event nextEvent()
            throws FSMException {
        try {
            // A null from poll means the queue is empty, so the external source is asked. For
            // example, with A and B posted, the next three calls return A, B, then an external
            // event.
            Event nextInnerEvent = nextInnerEvent();
            return nextInnerEvent != null ? nextInnerEvent : nextExternalEvent();
        } catch (Exception e) {
            // wrap returns an FSMException as it is and wraps any other exception, so subclasses
            // may throw anything.
            throw FSMException.wrap(e);
        }
    }

    public void postEvent(Event event)
            throws FSMException {
        boolean posted = this.innerEvents.offer(event);
        assertEventPosted(posted);
    }

    /**
     * Called only when no inner event is queued. It may block or throw, and its result goes to the
     * caller unchanged.
     */
    protected abstract Event nextExternalEvent()
            throws Exception;

    private Event nextInnerEvent() {
        return this.innerEvents.poll();
    }

    private void assertEventPosted(boolean posted)
            throws FSMException {
        // Reached only if the queue refuses the event.
        if (!posted) throw new FSMException(messages[0]);
    }

    public String toString() {
        return messages[1] + this.innerEvents + '}';
    }

    private static final String[] messages = new String[]{decodeString(decodeChars("")), decodeString(decodeChars(""))};

    private static String decodeString(char[] c) {
        int t = 5;
        int s = 0;
        int i = c.length;
        for (; i > s; s++) {
            switch (s % 5) {
                case 0:
                    t = 34;
                    break;
                case 1:
                    t = 41;
                    break;
                case 2:
                    t = 49;
                    break;
                case 3:
                    t = 8;
                    break;
                default:
                    t = 105;
            }
            c[s] = (char) (c[s] ^ t);
        }
        return new String(c).intern();
    }

    private static char[] decodeChars(String s) {
        char[] c = s.toCharArray();
        if (c.length < 2) {
            c[0] = (char) (c[0] ^ (char) 105);
        }
        return c;
    }
}
