/*
 * Decides whether a client InetAddress may connect by checking it against an ordered list of IP
 * masks. verify turns the address into its literal text and walks the masks in list order, and the
 * first mask that matches settles the outcome: an allowing mask returns normally and any other
 * mask throws AccessDeniedException. An address that no mask matches is denied as well.
 * WildcardIPMask implements IPMask by matching that text against a Wildcard pattern and carries a
 * reason and an allow flag alongside it.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.vfs.IPAccessVerifier;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.SuppressObfuscation;
import com.elrorio.util.Wildcard;

import java.net.InetAddress;
import java.util.LinkedList;
import java.util.List;

/**
 * <p> Allows to define some masks (IP wildcard) that will permit or deny access to particular hosts.
 * The host address in IP format is compared with each mask in turn; the first matching mask decides.
 */

@SuppressObfuscation
public class MaskIPAccessVerifier implements IPAccessVerifier {

    /**
     * The order matters because the first matching mask wins. The list is held by reference and is
     * never null through the constructors or setMasks.
     */
    private List<IPMask> masks;

    private static final String[] messages = new String[]{
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))
    };

    public MaskIPAccessVerifier(List<IPMask> masks) {
        Assert.notNull(masks);
        this.masks = masks;
    }

    /**
     * Starts with an empty list, under which verify denies every address because nothing can
     * match.
     */
    public MaskIPAccessVerifier() {
        this(new LinkedList<IPMask>());
    }

    /**
     * When an earlier denying mask matches, the address is denied even if a later allowing mask
     * would also match. This is why more specific masks belong before broader ones.
     */
    public void verify(InetAddress address) throws AccessDeniedException {
        int flag = Registry.breakFlag;
        // getHostAddress returns the literal IP text without a reverse name lookup, so every mask
        // is matched against numeric addresses and never against host names.
        String hostAddress = address.getHostAddress();
        for (IPMask mask : masks) {
            if (mask.matches(hostAddress)) {
                assertMaskAllowed(mask, hostAddress);
                return;
            }
            if (flag != 0) {
                break;
            }
        }
        // Reached when no mask matched; the message is the same one used for a matching denying
        // mask.
        throw new AccessDeniedException(messages[0] + hostAddress);
    }

    /**
     * Builds a new verifier over the list returned by CollectionTools.copy(masks).
     */
    public IPAccessVerifier copy() {
        return new MaskIPAccessVerifier(CollectionTools.copy(masks));
    }

    public List<IPMask> getMasks() {
        return masks;
    }

    public void setMasks(List<IPMask> masks) {
        Assert.notNull(masks);
        this.masks = masks;
    }

    /**
     * Despite the name, returns every mask, including denying ones, and is the same list that
     * getMasks returns.
     */
    public List<IPMask> getAllowedMasks() {
        return getMasks();
    }

    public void setAllowedMasks(List<IPMask> allowedMasks) {
        setMasks(allowedMasks);
    }

    @Override
    public String toString() {
        return messages[1] + masks + '}';
    }

    /**
     * Called only after mask has matched, and throws exactly when that mask denies access.
     */
    private void assertMaskAllowed(IPMask mask, String hostAddress) throws AccessDeniedException {
        if (!mask.isAllowed()) {
            throw new AccessDeniedException(messages[0] + hostAddress);
        }
    }

    private static char[] decodeChars(String sym) {
        char[] chars = sym.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 'U';
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            chars[i] ^= xorMask(i);
        }
        return new String(chars).intern();
    }

    private static int xorMask(int i) {
        int mask;
        switch (i % 5) {
            case 0: {
                mask = 41;
                break;
            }
            case 1: {
                mask = 22;
                break;
            }
            case 2: {
                mask = 31;
                break;
            }
            case 3: {
                mask = 37;
                break;
            }
            default: {
                mask = 85;
                break;
            }
        }

        return mask;
    }

    @SuppressObfuscation
    public static class WildcardIPMask implements IPMask {

        /**
         * Serves as the default pattern of the no-arg constructor.
         */
        public static final String ANY_HOST_MASK_V4 = decodeString(decodeChars(""));

        public static final String ANY_HOST_MASK_V6 = decodeString(decodeChars(""));

        private String mask;

        private String reason;

        private boolean allowed;

        private static final String[] messages = new String[]{
                decodeString(decodeChars("")),
                decodeString(decodeChars("")),
                decodeString(decodeChars(""))
        };

        /**
         * mask and reason must be non-null, although an empty reason is accepted.
         */
        public WildcardIPMask(String mask, String reason, boolean allowed) {
            Assert.notNull(mask);
            this.mask = mask;
            Assert.notNull(reason);
            this.reason = reason;
            this.allowed = allowed;
        }

        /**
         * Creates an allowing mask with an empty reason.
         */
        @Deprecated
        public WildcardIPMask(String mask) {
            this(mask, "", true);
        }

        /**
         * Creates an allowing mask with pattern ANY_HOST_MASK_V4 and an empty reason.
         */
        public WildcardIPMask() {
            this(ANY_HOST_MASK_V4, "", true);
        }

        /**
         * Builds a fresh Wildcard from the current mask on every call, so a change made through
         * setMask takes effect at the next match.
         */
        public boolean matches(String hostAddress) {
            return new Wildcard(mask).matches(hostAddress);
        }

        public String getMask() {
            return mask;
        }

        public void setMask(String mask) {
            Assert.notNull(mask);
            this.mask = mask;
        }

        public String getReason() {
            return reason;
        }

        public void setReason(String reason) {
            Assert.notNull(reason);
            this.reason = reason;
        }

        public boolean isAllowed() {
            return allowed;
        }

        public void setAllowed(boolean allowed) {
            this.allowed = allowed;
        }

        @Override
        public String toString() {
            return messages[1] + mask + '\'' +
                    messages[0] + reason + '\'' +
                    messages[2] + allowed +
                    '}';
        }

        /**
         * Turns sym into a char array; a one-character input also gets its char XORed with this
         * class's constant.
         */
        private static char[] decodeChars(String sym) {
            char[] chars = sym.toCharArray();
            if (chars.length < 2) {
                chars[0] ^= '`';
            }
            return chars;
        }

        /**
         * XORs each char with the mask for its position and interns the result.
         */
        private static String decodeString(char[] chars) {
            for (int i = 0; i < chars.length; i++) {
                chars[i] ^= xorMask(i);
            }
            return new String(chars).intern();
        }

        /**
         * Picks one of five constants by i % 5; for example, i = 3 gives mask 27, the same as i =
         * 1.
         */
        private static int xorMask(int i) {
            int mask;
            switch (i % 5) {
                case 0: {
                    mask = 74;
                    break;
                }
                case 1: {
                    mask = 27;
                    break;
                }
                case 2: {
                    mask = 59;
                    break;
                }
                case 3: {
                    mask = 27;
                    break;
                }
                default: {
                    mask = 96;
                    break;
                }
            }

            return mask;
        }
    }

    @SuppressObfuscation
    public interface IPMask {
        String getMask();

        String getReason();

        boolean isAllowed();

        boolean matches(String hostAddress);
    }
}
