/*
 * Event that asks its handlers for a non-negative count. dispatch runs the handlers through
 * accept, which casts each one to ConfigEventHandler. It then asserts the handled state, and
 * setCount is the only place in this class that sets it.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public final class CountEvent extends AbstractEvent {
    private int count;
    /**
     * Message passed to the non-negative check in setCount.
     */
    private static final String assertMessage = decode(prepare(""));

    public CountEvent(EventContext context) {
        super(context);
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        // Negative values are rejected and zero is allowed. A successful call also marks the event
        // handled, which is what lets dispatch pass its check.
        Assert.greaterOrEqual(count, 0L, assertMessage);
        this.count = count;
        setHandled();
    }

    public CountEvent dispatch() throws HandleException {
        // Handlers must run before assertHandled, so that any setCount call made by a handler is
        // already recorded when the check runs.
        iterateHandlers();
        assertHandled();
        return this;
    }

    /**
     * Every handler reached here must be a ConfigEventHandler, otherwise the cast throws
     * ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((ConfigEventHandler) handler).handleConfigEvent(this);
    }

    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        // Only a one-character input has its first char flipped with 0x64. Longer strings reach
        // decode unchanged.
        if (chars.length < 2) {
            chars[0] ^= 0x64;
        }
        return chars;
    }

    // XOR-decodes an encoded string constant with a five-byte key
    private static String decode(char[] chars) {
        // The key repeats with the index; for example, char 7 gives 7 % 5 = 2 and so is XORed with
        // 76. Interning lets equal results share one String instance.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 1;
                    break;
                case 1:
                    key = 76;
                    break;
                case 2:
                    key = 76;
                    break;
                case 3:
                    key = 101;
                    break;
                default:
                    key = 100;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
