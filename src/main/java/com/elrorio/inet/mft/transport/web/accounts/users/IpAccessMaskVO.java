/*
 * Read-only view of one IP mask rule for the web pages. It copies the mask text, reason and
 * allowed flag from an IPMask and derives an id by hashing the mask text with MD5. Converter turns
 * masks into view objects in bulk. Finder matches an IPMask against an id by recomputing the same
 * hash, so ids can be compared across requests without being stored anywhere.
 */
package com.elrorio.inet.mft.transport.web.accounts.users;

import com.elrorio.inet.mft.MaskIPAccessVerifier;
import com.elrorio.inet.mft.MaskIPAccessVerifier.IPMask;
import com.elrorio.inet.util.MD5;
import com.elrorio.inet.vfs.IPAccessVerifier;
import com.elrorio.util.Assert;
import com.elrorio.util.SuppressObfuscation;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.functor.UnaryFunction;
import com.elrorio.util.functor.UnaryPredicate;

@SuppressObfuscation
public class IpAccessMaskVO {

    private final String id;
    private String mask;
    private String reason;
    private boolean allowed;

    /**
     * The values are copied once; later changes to ipMask do not show up in this object.
     */
    public static IpAccessMaskVO valueOf(IPMask ipMask) {
        IpAccessMaskVO result = new IpAccessMaskVO(generateId(ipMask));
        result.mask = ipMask.getMask();
        result.reason = ipMask.getReason();
        result.allowed = ipMask.isAllowed();

        return result;
    }

    public static IpAccessMaskVO[] toArray(IPAccessVerifier verifier) {
        // Only a MaskIPAccessVerifier or a subclass supplies masks; every other verifier yields an
        // empty array, never null. A verifier with three allowed masks gives three objects in
        // iterator order.
        if (MaskIPAccessVerifier.class.isAssignableFrom(verifier.getClass())) {
            return Algorithms.toArray(
              ((MaskIPAccessVerifier) verifier).getAllowedMasks().iterator(),
              IpAccessMaskVO.class,
              new Converter());
        }

        return new IpAccessMaskVO[0];
    }

    /**
     * The id depends only on the mask text, so changing the reason or the allowed flag keeps the
     * id, while masks with identical text share one id.
     */
    private static String generateId(IPMask ipMask) {
        MD5 hashHelper = new MD5(ipMask.getMask());

        return hashHelper.getHash();
    }

    private IpAccessMaskVO(String id) {
        // Every instance must carry an id that passes Assert.isValidString, because Finder and the
        // pages identify masks by it.
        Assert.isValidString(id);

        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getMask() {
        return mask;
    }

    public String getReason() {
        return reason;
    }

    public boolean isAllowed() {
        return allowed;
    }

    public static class Converter extends UnaryFunction<IPMask, IpAccessMaskVO> {

        @Override
        public IpAccessMaskVO evaluate(IPMask mask) {
            return valueOf(mask);
        }

    }

    /**
     * Tests each candidate by hashing its mask text and comparing the hash with the stored id, so
     * it finds only masks whose text is unchanged since the id was issued.
     */
    public static final class Finder extends UnaryPredicate<IPMask> {

        private final String id;

        public Finder(String id) {
            Assert.notNull(id);

            this.id = id;
        }

        @Override
        public boolean evaluate(IPMask mask) {
            return id.equals(generateId(mask));
        }

    }

}
