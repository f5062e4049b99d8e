/*
 * Lock entry element that pairs one lock scope with one lock type. The constructor appends a scope
 * child and then a type child, in that order, under a tag fixed when the class loads.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.protocol;

import com.elrorio.inet.mft.transport.web.storage.webdav.Lock;

public class LockEntryElement extends XmlElement {

    private static final String tagName;

    public LockEntryElement(Lock.Scope scope, Lock.Type type) {
        super(tagName);
        children.add(new LockScopeElement(scope));
        children.add(new LockTypeElement(type));
    }

    private static char[] encode(String str) {
        char[] cs = str.toCharArray();
        if (cs.length < 2) {
            cs[0] ^= 0x5b;
        }
        return cs;
    }

    private static String decode(char[] cs) {
        char[] result = cs;
        for (int i = 0, length = result.length; i < length; i++) {
            result[i] = (char) (result[i] ^ switch (i % 5) {
                case 0 -> 0x27;
                case 1 -> 0x04;
                case 2 -> 0x75;
                case 3 -> 0x35;
                default -> 0x5b;
            });
        }
        return new String(result).intern();
    }

    static {
        tagName = decode(encode(""));
    }
}
