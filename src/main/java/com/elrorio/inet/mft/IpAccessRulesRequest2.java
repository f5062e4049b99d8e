/*
 * Request object that pairs a name with an array of IP access rules and passes itself to an
 * IpAccessRulesRequestHandler. accept calls the handler and then reports the request as handled.
 * onNotHandled throws RequestNotHandledException, so a request that no handler took ends in an
 * exception.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.ArrayTools;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class IpAccessRulesRequest2 implements Request<IpAccessRulesRequestHandler> {

    private final String name;
    private final IPAccessRule[] ipAccessRules;

    /**
     * Both arguments must be non-null; the array reference is stored as passed in.
     */
    public IpAccessRulesRequest2(String name, IPAccessRule[] ipAccessRules) {

        Assert.notNull(name);
        this.name = name;
        Assert.notNull(ipAccessRules);
        this.ipAccessRules = ipAccessRules;
    }

    /**
     * Returns true whatever the handler did; a RequestException thrown by the handler propagates
     * to the caller instead.
     */
    public boolean accept(IpAccessRulesRequestHandler handler, EventContext context) throws RequestException {
        handler.handle(this, context);
        return true;
    }

    public void onNotHandled() throws RequestException {
        throw new RequestNotHandledException(this);
    }

    public String getName() {
        return name;
    }

    public IPAccessRule[] getIpAccessRules() {
        return ipAccessRules;
    }

    @Override
    public String toString() {
        return strings[1] + name + '\'' +
                strings[0] + ArrayTools.toString(ipAccessRules) +
                '}';
    }

    // XOR-decodes a string constant with a five-value repeating key.
    private static String decode(char[] chars) {
        // Changes the passed array in place and picks the key by idx % 5, so index 7 takes the
        // same case as index 2 and the key pattern repeats every five characters.
        for (int idx = 0, len = chars.length; len > idx; idx++) {
            switch (idx % 5) {
                case 0:
                    chars[idx] ^= 0x0b;
                    break;
                case 1:
                    chars[idx] ^= 0x44;
                    break;
                case 2:
                    chars[idx] ^= 0x77;
                    break;
                case 3:
                    chars[idx] ^= 0x7b;
                    break;
                default:
                    chars[idx] ^= 0x08;
                    break;
            }
        }
        // Interning makes every caller share one pooled String instance for the constant.
        return new String(chars).intern();
    }

    private static char[] toChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x08;
        }
        return chars;
    }

    /**
     * Built once during class initialization; toString puts entry 1 before the name and entry 0
     * before the rules.
     */
    private static final String[] strings = {
            decode(toChars("")),
            decode(toChars(""))
    };
}
