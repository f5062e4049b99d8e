package com.elrorio.inet.mft.transport.web.storage.webdav.protocol;

import com.elrorio.inet.mft.transport.web.storage.webdav.Lock;

import java.util.Arrays;
import java.util.List;

/**
 * Lock discovery property that holds a list of locks and renders one ActiveLockElement child per
 * non-null lock under an element named by the property name.
 */
public class LockDiscoveryProperty extends BaseDavProperty<List<Lock>> {

    private static final String propertyName;

    /**
     * Arrays.asList wraps the varargs array without copying and gives a fixed-size list; calling
     * with no arguments gives an empty list, so toXml returns an element without children.
     */
    public LockDiscoveryProperty(Lock...locks) {
        super(propertyName, Arrays.asList(locks));
    }

    @Override
    public XmlElement toXml() {
        XmlElement element = new XmlElement(name);
        // Null entries in the list are skipped, so they do not reach ActiveLockElement, which
        // reads fields of the lock it is given.
        for (Lock lock : value) {
            if (lock != null) {
                element.children.add(new ActiveLockElement(lock));
            }
        }
        return element;
    }

    private static char[] encode(String str) {
        char[] cs = str.toCharArray();
        if (cs.length < 2) {
            cs[0] ^= 0x78;
        }
        return cs;
    }

    private static String decode(char[] cs) {
        char[] result = cs;
        for (int i = 0, length = result.length; i < length; i++) {
            result[i] = (char) (result[i] ^ switch (i % 5) {
                case 0 -> 0x78;
                case 1 -> 0x02;
                case 2 -> 0x0a;
                case 3 -> 0x36;
                default -> 0x78;
            });
        }
        return new String(result).intern();
    }

    static {
        propertyName = decode(encode(""));
    }
}
