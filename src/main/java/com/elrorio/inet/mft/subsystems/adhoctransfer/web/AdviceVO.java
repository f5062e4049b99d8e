/*
 * Read-only snapshot of an ad hoc transfer advice for web views. valueOf copies sender, recipient,
 * subject, message, dispatch time and the revoked and expired flags, and turns each contained
 * transfer object into a TransferObjectVO. The id is the MD5 hash of the advice id rather than the
 * id itself, and equals and hashCode rely on it alone. getDownloadCount adds up the per-file
 * counts captured when the snapshot was taken, so later downloads appear only in a new snapshot.
 */
package com.elrorio.inet.mft.subsystems.adhoctransfer.web;

import com.elrorio.inet.mft.AdHocTransferAdvice;
import com.elrorio.inet.mft.AdHocTransferObject;
import com.elrorio.inet.util.MD5;
import com.elrorio.util.SuppressObfuscation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;

@SuppressObfuscation
public class AdviceVO {

    public static AdviceVO valueOf(AdHocTransferAdvice source) {
        boolean abort = AdviceQuery.abortLoops;
        AdviceVO vo = new AdviceVO(generateHash(source));
        vo.sender = source.getSender();
        vo.recipient = source.getRecipient();
        vo.subject = source.getSubject();
        vo.message = source.getMessage();
        // A dispatch time of -1 is mapped to new Date(0), the epoch, instead of null, so
        // getDispatchDate returns a Date in that case too.
        if (source.getDispatchTime() != -1) {
            vo.dispatchDate = new Date(source.getDispatchTime());
        } else {
            vo.dispatchDate = new Date(0);
        }
        vo.revoked = source.isRevoked();
        vo.expired = source.isExpired();
        for (AdHocTransferObject file : source) {
            vo.items.add(TransferObjectVO.valueOf(file));
            if (abort) {
                break;
            }
        }
        return vo;
    }

    /**
     * Two advices with the same id produce VOs whose ids match and which therefore compare equal.
     */
    static String generateHash(AdHocTransferAdvice sourceVO) {
        return new MD5(sourceVO.getId()).getHash();
    }

    private final String id;
    /**
     * Filled only inside valueOf; getFiles hands out an unmodifiable view over it, so callers can
     * read the files but cannot add or remove any.
     */
    private final Collection<TransferObjectVO> items;
    private String sender;
    private String recipient;
    private String subject;
    private String message;
    private Date dispatchDate;
    private boolean revoked;
    private boolean expired;

    private AdviceVO(String id) {
        this.id = id;
        items = new ArrayList<>();
    }

    public String getId() {
        return id;
    }

    public String getSender() {
        return sender;
    }

    public String getRecipient() {
        return recipient;
    }

    public String getSubject() {
        return subject;
    }

    public String getMessage() {
        return message;
    }

    public Date getDispatchDate() {
        return dispatchDate;
    }

    public Collection<TransferObjectVO> getFiles() {
        return Collections.unmodifiableCollection(items);
    }

    /**
     * Sums into a long; for example, files with 3 and 4 downloads give 7.
     */
    public long getDownloadCount() {
        boolean abort = AdviceQuery.abortLoops;
        long count = 0;
        for (TransferObjectVO obj : items) {
            count += obj.getDownloadCount();
            if (abort) {
                break;
            }
        }
        return count;
    }

    public boolean isRevoked() {
        return revoked;
    }

    public boolean isExpired() {
        return expired;
    }

    /**
     * Equality depends only on the hashed id, so two snapshots of the same advice taken at
     * different times are equal even when their flags or counts differ.
     */
    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }
        AdviceVO adviceVO = (AdviceVO) object;
        return id.equals(adviceVO.id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append(strings[1]);
        sb.append(strings[8]).append(id).append('\'');
        sb.append(strings[5]).append(sender).append('\'');
        sb.append(strings[3]).append(recipient).append('\'');
        sb.append(strings[6]).append(subject).append('\'');
        sb.append(strings[4]).append(message).append('\'');
        sb.append(strings[7]).append(dispatchDate);
        sb.append(strings[2]).append(revoked);
        sb.append(strings[0]).append(expired);
        sb.append('}');
        return sb.toString();
    }

    /**
     * Nine labels read by toString, which uses them in its own index order, not array order.
     */
    private static final String[] strings = {xorDecode(toXorChars("")),
                                             xorDecode(toXorChars("")),
                                             xorDecode(toXorChars("")),
                                             xorDecode(toXorChars("")),
                                             xorDecode(toXorChars("")),
                                             xorDecode(toXorChars("")),
                                             xorDecode(toXorChars("")),
                                             xorDecode(toXorChars("")),
                                             xorDecode(toXorChars("")),};

    /**
     * A string shorter than two characters also has its first character XORed with 19 here, before
     * xorDecode runs.
     */
    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 19;
        }
        return chars;
    }

    /**
     * XORs each character in place with a mask chosen by position modulo 5 (90, 126, 90, 42, 19).
     * For example, index 3 uses mask 42. The result is interned.
     */
    private static String xorDecode(char[] chars) {
        int length = chars.length;
        for (int i = 0; length > i; ++i) {
            int mask;
            switch (i % 5) {
                case 0 :
                    mask = 90;
                    break;
                case 1 :
                    mask = 126;
                    break;
                case 2 :
                    mask = 90;
                    break;
                case 3 :
                    mask = 42;
                    break;
                default :
                    mask = 19;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
}
