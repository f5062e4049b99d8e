/*
 * Request that looks up IP access rules for a given name. The name is fixed at construction, a
 * handler's handle call can supply the rules through setRules, and the caller reads them back with
 * getRules. If no handler accepts the request, RequestNotHandledException is thrown.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.ArrayTools;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class IpAccessRulesRequest implements Request<IpAccessRulesHandler> {
    private final String name;
    /**
     * Null until setRules is called. The array reference is stored as given, so later changes the
     * caller makes to that array show up here.
     */
    private IPAccessRule[] rules;
    /**
     * Two pieces used by toString: the first goes before the name and the second before the rules.
     */
    private static final String[] strings = {decode(prepare("")),
            decode(prepare(""))};

    public IpAccessRulesRequest(String name) {
        Assert.notNull(name);
        this.name = name;
    }

    public boolean accept(IpAccessRulesHandler requestHandler, EventContext context) throws RequestException {
        requestHandler.handle(this, context);
        return true;
    }

    public void onNotHandled() throws RequestException {
        throw new RequestNotHandledException(this);
    }

    public String getName() {
        return name;
    }

    public IPAccessRule[] getRules() {
        return rules;
    }

    public void setRules(IPAccessRule[] rules) {
        // A null array is rejected, but an empty array is accepted.
        Assert.notNull(rules);
        this.rules = rules;
    }

    public String toString() {
        // ArrayTools.toString formats the rules array. The name is followed by a quote and the
        // whole result ends with a brace.
        return strings[0] + name + '\'' +
            strings[1] + ArrayTools.toString(rules) +
            '}';
    }

    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            // Only a one-character input has its first char flipped with 0x58. Longer strings pass
            // unchanged.
            chars[0] ^= 0x58;
        }
        return chars;
    }

    // XOR-decodes an encoded string constant with a five-byte key
    private static String decode(char[] chars) {
        // Example: index 5 gives 5 % 5 = 0, so it is XORed with 51.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 51;
                    break;
                case 1:
                    key = 30;
                    break;
                case 2:
                    key = 8;
                    break;
                case 3:
                    key = 80;
                    break;
                default:
                    key = 88;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
