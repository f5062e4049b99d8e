/*
 * Builds the XML element that describes one active WebDAV lock from a Lock object.
 * LockDiscoveryProperty creates one for each non-null lock it holds. The constructor calls private
 * helpers in a fixed sequence, and each helper appends one child to the inherited children list,
 * so the children come out as scope, type, depth, owner, timeout, token and root. The owner and
 * token children are left out when those fields are null, and the other children are always added.
 * Tag names come from the static strings table, which is filled once when the class loads.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.protocol;

import com.elrorio.inet.mft.transport.web.storage.webdav.Lock;

import java.net.URI;

public class ActiveLockElement extends XmlElement {
    private static final String[] strings;

    /**
     * The helper call order fixes the order of the children in the serialized element, so
     * reordering these calls changes the XML that clients receive.
     */
    public ActiveLockElement(Lock lock) {
        super(strings[2]);

        lockScope(lock);
        lockType(lock);
        depth(lock);
        owner(lock);
        timeout(lock);
        lockToken(lock);
        lockRoot(lock);
    }

    /**
     * A null lock.timeout becomes a null Long passed to TimeoutElement instead of skipping the
     * element, so a timeout child is present for every lock.
     */
    private void timeout(Lock lock) {
        Long timeout = (lock.timeout != null) ? lock.timeout.getValue() : null;
        children.add(new TimeoutElement(timeout));
    }

    private void lockScope(Lock lock) {
        children.add(new LockScopeElement(lock.scope));
    }

    private void lockType(Lock lock) {
        children.add(new LockTypeElement(lock.type));
    }

    private void depth(Lock lock) {
        children.add(new DepthElement(lock.depth));
    }

    private void owner(Lock lock) {
        if (lock.owner != null) {
            children.add(new OwnerElement(lock.owner));
        }
    }

    /**
     * The token goes through URI.create, which throws IllegalArgumentException for a string that
     * is not valid URI syntax, and that exception aborts the whole constructor.
     */
    private void lockToken(Lock lock) {
        if (lock.token != null) {
            XmlElement token = new HrefElement(URI.create(lock.token));
            children.add(new XmlElement(strings[0], token));
        }
    }

    /**
     * The root child is added for every lock: lock.path is parsed the same way as the token and
     * wrapped in an href inside the container named by strings[1].
     */
    private void lockRoot(Lock lock) {
        XmlElement root = new HrefElement(URI.create(lock.path));
        children.add(new XmlElement(strings[1], root));
    }

    private static char[] encode(String str) {
        char[] cs = str.toCharArray();
        if (cs.length < 2) {
            cs[0] ^= 0x5b;
        }
        return cs;
    }

    /**
     * Rewrites the given array in place, XOR-ing each character with a key picked by its index
     * modulo 5, and returns the interned result.
     */
    private static String decode(char[] cs) {
        char[] result = cs;
        for (int i = 0, length = result.length; i < length; i++) {
            result[i] = (char) (result[i] ^ switch (i % 5) {
                case 0 -> 0x5c;
                case 1 -> 0x7c;
                case 2 -> 0x49;
                case 3 -> 0x14;
                default -> 0x5b;
            });
        }
        return new String(result).intern();
    }

    static {
        strings = new String[]{decode(encode("")), decode(encode("")),
                decode(encode(""))};
    }
}
