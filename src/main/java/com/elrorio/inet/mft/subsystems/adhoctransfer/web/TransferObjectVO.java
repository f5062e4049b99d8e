/*
 * Read-only snapshot of one transferred file for web views. valueOf splits the file's path into a
 * base name and a parent path, and copies the expiration date, download count and revoked and
 * expired flags. It sets the id to the MD5 hash of the object's id, and equals and hashCode use
 * only that hash. Values are captured once, so AdviceVO download totals built from these objects
 * show the state at snapshot time.
 */
package com.elrorio.inet.mft.subsystems.adhoctransfer.web;

import com.elrorio.inet.mft.AdHocTransferObject;
import com.elrorio.inet.util.MD5;
import com.elrorio.inet.vfs.PathTools;
import com.elrorio.util.SuppressObfuscation;

import java.util.Date;

@SuppressObfuscation
public class TransferObjectVO {

    public static TransferObjectVO valueOf(AdHocTransferObject transferObject) {
        TransferObjectVO vo = new TransferObjectVO(generateHash(transferObject));
        // Name and path both come from the same getPath value: the base name is kept here and the
        // parent part below.
        vo.name = PathTools.baseName(transferObject.getPath());
        vo.path = PathTools.parentOf(transferObject.getPath());
        // The Date reference is stored as returned and handed back as the same instance by
        // getExpirationDate, so a caller changing it alters this snapshot too.
        vo.expirationDate = transferObject.getTransferLimits().getExpirationDate();
        vo.downloadCount = transferObject.getDownloadCount();
        vo.revoked = transferObject.isRevoked();
        vo.expired = transferObject.isExpired();
        return vo;
    }

    static String generateHash(AdHocTransferObject sourceVO) {
        return new MD5(sourceVO.getId()).getHash();
    }

    private final String id;
    private String name;
    private String path;
    private Date expirationDate;
    private boolean revoked;
    private boolean expired;
    private long downloadCount;

    private TransferObjectVO(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public long getDownloadCount() {
        return downloadCount;
    }

    public boolean isRevoked() {
        return revoked;
    }

    public boolean isExpired() {
        return expired;
    }

    /**
     * Equality depends only on the hashed id, so snapshots of the same file taken at different
     * times compare equal.
     */
    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }
        TransferObjectVO adviceVO = (TransferObjectVO) object;
        return id.equals(adviceVO.id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append(strings[6]);
        sb.append(strings[5]).append(id).append('\'');
        sb.append(strings[1]).append(name).append('\'');
        sb.append(strings[7]).append(path).append('\'');
        sb.append(strings[3]).append(downloadCount);
        sb.append(strings[0]).append(expirationDate);
        sb.append(strings[2]).append(revoked);
        sb.append(strings[4]).append(expired);
        sb.append('}');
        return sb.toString();
    }

    /**
     * Eight labels read by toString in its own index order.
     */
    private static final String[] strings = {xorDecode(toXorChars("")),
                                             xorDecode(toXorChars("")),
                                             xorDecode(toXorChars("")),
                                             xorDecode(toXorChars("")),
                                             xorDecode(toXorChars("")),
                                             xorDecode(toXorChars("")),
                                             xorDecode(toXorChars("")),
                                             xorDecode(toXorChars(""))};

    /**
     * A string shorter than two characters also has its first character XORed with 22 here, before
     * xorDecode runs.
     */
    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 22;
        }
        return chars;
    }

    /**
     * XORs each character in place with a mask chosen by position modulo 5 (102, 27, 16, 74, 22).
     * For example, index 9 uses mask 22. The result is interned.
     */
    private static String xorDecode(char[] chars) {
        int length = chars.length;
        for (int i = 0; length > i; ++i) {
            int mask;
            switch (i % 5) {
                case 0 :
                    mask = 102;
                    break;
                case 1 :
                    mask = 27;
                    break;
                case 2 :
                    mask = 16;
                    break;
                case 3 :
                    mask = 74;
                    break;
                default :
                    mask = 22;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
}
