package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

/**
 * A domain request.
 */
public class DomainRequest3 implements Request<DomainRequestHandler2> {

    private final String name;
    private Domain domain;

    private static final String[] strings = {decode(prepare("")),
            decode(prepare(""))};

    /**
     * Creates a domain request.
     * @param name domain name.
     */
    public DomainRequest3(String name) {
        Assert.notNull(name);
        this.name = name;
    }

    /**
     * Accepts a domain request handler passing this request to it.
     * @param handler domain request handler.
     * @param context event context.
     * @return true.
     * @throws com.elrorio.util.event.Request.RequestException for a problem is handling the request.
     */
    public boolean accept(DomainRequestHandler2 handler, EventContext context) throws RequestException {
        handler.handleDomain(this, context);
        return true;
    }

    /**
     * Raises an error to indicate the request was not response to.
     * @throws com.elrorio.util.event.Request.RequestException for a problem is handling the request.
     */
    public void onNotHandled() throws RequestException {
        throw new RequestNotHandledException(this);
    }

    /**
     * @return domain name.
     */
    public String getName() {
        return name;
    }

    /**
     * @return domain.
     */
    public Domain getDomain() {
        return domain;
    }

    /**
     * @param domain domain.
     */
    public void setDomain(Domain domain) {
        Assert.notNull(domain);
        this.domain = domain;
    }

    /**
     * Produces string representation of this object for debugging purposes.
     * @return debug string.
     */
    public String toString() {
        return strings[1] + name + '\'' + strings[0] + domain + '}';
    }

    /**
     * Converts an encoded string constant to characters, masking a single character.
     * @param s encoded string.
     * @return characters.
     */
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x35;
        }
        return chars;
    }

    /**
     * Decodes the characters of a string constant with a repeating XOR key.
     * @param chars encoded characters.
     * @return decoded string.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 20;
                    break;
                case 1:
                    key = 9;
                    break;
                case 2:
                    key = 61;
                    break;
                case 3:
                    key = 111;
                    break;
                default:
                    key = 53;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
