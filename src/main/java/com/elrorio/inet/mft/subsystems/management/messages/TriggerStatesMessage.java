/*
 * Carries an array of TriggerState values over a management connection to a Handler through
 * accept. The array reference is stored as given, not copied, so later changes to the caller's
 * array show through getStates. Null is rejected by the array constructor and the setter, but not
 * after the no-arg constructor. toString lists the states using ArrayTools between a static prefix
 * and a closing brace.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.TriggerState;
import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.ArrayTools;
import com.elrorio.util.Assert;

public class TriggerStatesMessage implements Message<TriggerStatesMessage.Handler> {

	/**
	 * The caller's array is stored as given, and getStates returns that same reference.
	 */
	private TriggerState[] states;

	private static final String toStringPrefix = xorDecode(toXorChars(""));

	public TriggerStatesMessage(TriggerState[] states) {
		Assert.notNull(states);
		this.states = states;
	}

	public TriggerStatesMessage() {

	}

	/**
	 * The handler's overload for this concrete message type receives it, with the connection
	 * passed through.
	 */
	@Override
	public void accept(Handler handler, ManagementConnection connection) {
		handler.handle(this, connection);
	}

	public TriggerState[] getStates() {
		return states;
	}

	public void setStates(TriggerState[] states) {
		Assert.notNull(states);
		this.states = states;
	}

	@Override
	public String toString() {
		// ArrayTools.toString formats the array elements rather than the array's identity string.
		return toStringPrefix + ArrayTools.toString(states) + '}';
	}


    /**
     * Produces a new char array that xorDecode changes in place.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        // single characters get an extra XOR mask
        if (chars.length < 2) {
            chars[0] ^= 0xD;
        }
        return chars;
    }


    /**
     * The key for each char depends on its index modulo 5. For example, index 3 uses 58 and index
     * 5 wraps back to 35. The decoded string is interned.
     */
    private static String xorDecode(char[] chars) {
        int len = chars.length;
        for (int i = 0; i < len; ++i) {
            chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 35 : i % 5 == 1 ? 108 : i % 5 == 2 ? 47 : i % 5 == 3 ? 58 : 13));
        }
        return new String(chars).intern();
    }

	public interface Handler extends HandlerBase {

		void handle(TriggerStatesMessage message, ManagementConnection connection);

	}

}
