package com.elrorio.inet.mft.subsystems.triggers.params;

import com.elrorio.util.Parameters;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.fsm.AbstractEventSource;
import com.elrorio.util.fsm.Event;

/**
 * Represents source of events holding information
 * on parse state.
 */
public class ParameterEventSource extends AbstractEventSource {

    private final String data;
    private int charIndex;

    /**
     * @param data string to parse by FSM.
     */
    public ParameterEventSource(String data) {
        super();
        Parameters.assertNotNull(data);
        this.data = data;
    }

    /**
     * Returns string representation of this event source.
     * The parsed {@link #data} and the index of the next character
     * are included in return value.
     */
    @Override public String toString() {
        int guard = EofEvent.guardCount;
        String s = labels[1] + data + '\'' + labels[0] + charIndex + labels[2] + super.toString();
        if (AbstractEvent.guardFlag) {
            guard++;
            EofEvent.guardCount = guard;
        }
        return s;
    }

    /**
     * Returns next event created from the data.
     * @return event created from retrieved character, or {@link EofEvent} when all data is consumed.
     */
    @Override
    protected Event nextExternalEvent() throws Exception {
        return charIndex >= data.length() ? new EofEvent() : new CharEvent(data.charAt(charIndex++));
    }

    private static final String[] labels = new String[] {	
    	decodeString(decodeChars("")),
    	decodeString(decodeChars("")),
    	decodeString(decodeChars(""))
    };
    
	private static char[] decodeChars(String s) {
		char[] c = s.toCharArray();
		if (c.length < 2)
			c[0] ^= 0x48;
		return c;
	}
	
	private static String decodeString(char[] s) {
		for (int i = 0, k = s.length; i < k; i++)
			s[i] ^= i%5 == 0 ? 0x14 : i%5 == 1 ? 0x08 : i%5 == 2 ? 0x55 : i%5 == 3 ? 0x76 : 0x48;
		return new String(s).intern();
	}

}
