package com.elrorio.inet.mft.subsystems.triggers.params;

import com.elrorio.util.fsm.Event;
import com.elrorio.util.fsm.EventSource;
import com.elrorio.util.fsm.FSMException;

/**
 * {@link CharEvent} represents next character to be parsed.
 */
public class CharEvent extends Event<CharEvent.Handler> {

    public final char ch;

    /**
     * @param ch a character to parse.
     */
    public CharEvent(char ch) {
        super();
        this.ch = ch;
    }

    @Override
    public void accept(Handler nexus, EventSource source) throws FSMException {
        nexus.handle(  this,  source);
    }

    @Override public String toString() {
        return prefix + ch + '}';
    }

    /////////////////////////////////////////////////////////////////////
    // inner types
    /////////////////////////////////////////////////////////////////////

    /**
     * Defines operations for object capable of handling {@link com.elrorio.inet.mft.subsystems.triggers.params.CharEvent} objects.
     */
    public interface Handler extends HandlerBase {
        /**
         * Parses a character represented by {@code charEvent}.
         *
         * @param charEvent next character from the stream.
         * @param eventSource queue holding {@code charEvent}.
         * @throws FSMException
         */
        void handle(CharEvent charEvent, EventSource eventSource) throws FSMException;
    }

    private static final String prefix = unmask(toMaskedChars(""));
	
	private static char[] toMaskedChars(String s) {
		char[] c = s.toCharArray();
		if (c.length < 2)
			c[0] ^= 0x38;
		return c;
	}
	
	private static String unmask(char[] s) {
		for (int i = 0, k = s.length; i < k; i++)
			s[i] ^= i%5 == 0 ? 0x04 : i%5 == 1 ? 0x42 : i%5 == 2 ? 0x27 : i%5 == 3 ? 0x47 : 0x38;
		return new String(s).intern();
	}

}
