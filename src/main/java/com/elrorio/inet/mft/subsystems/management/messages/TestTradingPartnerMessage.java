/*
 * Wraps a TradingPartner as a management message and dispatches it to a Handler through accept.
 * accept calls handler.handle with this message and the given connection. The partner is null
 * after the no-arg constructor, but the other constructor and setPartner require a non-null value.
 * toString combines a static prefix, built once at class load, with the partner and a closing
 * brace.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.TradingPartner;
import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;

public class TestTradingPartnerMessage implements Message<TestTradingPartnerMessage.Handler> {

	/**
	 * Set by the constructor or setPartner, both of which assert non-null.
	 */
	private TradingPartner partner;

	private static final String toStringPrefix = xorDecode(toXorChars(""));

	public TestTradingPartnerMessage(TradingPartner partner) {
		Assert.notNull(partner);
		this.partner = partner;
	}

	public TestTradingPartnerMessage() {

	}

	/**
	 * Visitor-style dispatch to the handler's method for this message type.
	 */
	@Override
	public void accept(Handler handler, ManagementConnection connection) {
		handler.handle(this, connection);
	}

	public TradingPartner getPartner() {
		return partner;
	}

	public void setPartner(TradingPartner partner) {
		Assert.notNull(partner);
		this.partner = partner;
	}

	@Override
	public String toString() {
		// Shows "null" for the partner if it was never set.
		return toStringPrefix + partner + '}';
	}


    /**
     * Returns a new char array from the string for xorDecode to overwrite.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        // single characters get an extra XOR mask
        if (chars.length < 2) {
            chars[0] ^= 0xA;
        }
        return chars;
    }


    /**
     * Replaces each char with itself XORed with a key chosen by index modulo 5. For example, index
     * 6 gives 6 % 5 = 1 and uses 42. The decoded String is interned.
     */
    private static String xorDecode(char[] chars) {
        int len = chars.length;
        for (int i = 0; i < len; ++i) {
            chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 65 : i % 5 == 1 ? 42 : i % 5 == 2 ? 115 : i % 5 == 3 ? 78 : 10));
        }
        return new String(chars).intern();
    }

	public interface Handler extends HandlerBase {

		void handle(TestTradingPartnerMessage message, ManagementConnection connection);

	}

}
