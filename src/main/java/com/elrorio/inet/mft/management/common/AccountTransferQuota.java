/*
 * Tracks one account's upload, download and combined transfer quotas. A null quota means that kind
 * is not limited. The constructors build the quotas from an Account, or merge earlier tracker
 * state with the account's settings. dataUploaded and dataDownloaded feed byte counts into the
 * matching direction quota and the combined one, each under its own monitor, and fire a
 * quota-exceeded event while a quota is over. The isExceeded checks consult the direction quota
 * and the combined one.
 */
package com.elrorio.inet.mft.management.common;

import com.elrorio.inet.mft.Domain;
import com.elrorio.inet.mft.common.FileDownloadQuotaExceededEvent;
import com.elrorio.inet.mft.common.FileTransferQuotaExceededEvent;
import com.elrorio.inet.mft.common.FileUploadQuotaExceededEvent;
import com.elrorio.inet.mft.security.TransferQuota;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;

public class AccountTransferQuota {
    private String        login;
    private TransferQuota uploadsQuota;
    private TransferQuota downloadsQuota;
    private TransferQuota transfersQuota;
    
    /**
     * Entry 0 is the event message; entries 1 to 4 are the labels for toString.
     */
    private final static String messages[] = {decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare(""))};

    /**
     * Leaves all fields null; the login stays null until setLogin is called.
     */
    public AccountTransferQuota() {
    }
    
    public AccountTransferQuota(Account account) {
        this.login = account.getLogin();
        if (account.getUploadsQuota() != null) {
            this.uploadsQuota = new TransferQuota(account.getUploadsQuota());
        }
        if (account.getDownloadsQuota() != null) {
            this.downloadsQuota = new TransferQuota(account.getDownloadsQuota());
        }
        if (account.getTransfersQuota() != null) {
            this.transfersQuota = new TransferQuota(account.getTransfersQuota());
        }
    }

    /**
     * For each kind the account defines, builds it from the previous tracker's quota and the
     * account setting when the previous one exists, and otherwise from the setting alone. Kinds
     * the account lacks stay null, even if the previous tracker had them.
     */
    public AccountTransferQuota(AccountTransferQuota transferQuota, Account account) {
        this.login = account.getLogin();
        if (account.getUploadsQuota() != null) {
            this.uploadsQuota = (transferQuota.getUploadsQuota() != null) ?
                                            new TransferQuota(transferQuota.getUploadsQuota(), account.getUploadsQuota()) :
                                            new TransferQuota(account.getUploadsQuota());
        }
        if (account.getDownloadsQuota() != null) {
            this.downloadsQuota = (transferQuota.getDownloadsQuota() != null) ?
                                              new TransferQuota(transferQuota.getDownloadsQuota(), account.getDownloadsQuota()) :
                                              new TransferQuota(account.getDownloadsQuota());
        }
        if (account.getTransfersQuota() != null) {
            this.transfersQuota = (transferQuota.getTransfersQuota() != null) ?
                                              new TransferQuota(transferQuota.getTransfersQuota(), account.getTransfersQuota()) :
                                              new TransferQuota(account.getTransfersQuota());
        }
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        Assert.notNull(login);
        this.login = login;
    }

    public TransferQuota getUploadsQuota() {
        return uploadsQuota;
    }

    public void setUploadsQuota(TransferQuota uploadsQuota) {
        this.uploadsQuota = uploadsQuota;
    }

    public TransferQuota getDownloadsQuota() {
        return downloadsQuota;
    }

    public void setDownloadsQuota(TransferQuota downloadsQuota) {
        this.downloadsQuota = downloadsQuota;
    }

    public TransferQuota getTransfersQuota() {
        return transfersQuota;
    }

    public void setTransfersQuota(TransferQuota transfersQuota) {
        this.transfersQuota = transfersQuota;
    }
    
    /**
     * The combined quota counts for both directions. For example, an upload quota under its limit
     * with the transfers quota over it still returns true.
     */
    public boolean isUploadQuotaExceeded() {
        if (uploadsQuota != null && uploadsQuota.isExceeded()) {
            return true;
        }
        if (transfersQuota != null && transfersQuota.isExceeded()) {
            return true;
        }
        return false;
    }

    public boolean isDownloadQuotaExceeded() {
        if (downloadsQuota != null && downloadsQuota.isExceeded()) {
            return true;
        }
        if (transfersQuota != null && transfersQuota.isExceeded()) {
            return true;
        }
        return false;
    }

    public void dataUploaded(long bytes, Domain domain) {
        if (uploadsQuota != null) {
            // Locks the quota object itself, so concurrent updates to the same quota run one at a
            // time.
            synchronized (uploadsQuota) {
                // onTimer always runs before the new bytes are added.
                uploadsQuota.onTimer();
                uploadsQuota.onBytesTransferred(bytes);
                // Fires on every call while the quota stays exceeded, not only on the first
                // crossing.
                if (uploadsQuota.isExceeded()) {
                    new FileUploadQuotaExceededEvent(
                            domain, uploadsQuota.getValue(), messages[0], "", login).fire();
                }
            }
        }
        // The same bytes are counted again in the combined quota, whatever the upload quota's
        // state.
        if (transfersQuota != null) {
            synchronized (transfersQuota) {
                transfersQuota.onTimer();
                transfersQuota.onBytesTransferred(bytes);
                if (transfersQuota.isExceeded()) {
                    new FileTransferQuotaExceededEvent(
                            domain, transfersQuota.getValue(), messages[0], "", login).fire();
                }
            }
        }
    }

    public void dataDownloaded(long bytes, Domain domain) {
        if (downloadsQuota != null) {
            synchronized (downloadsQuota) {
                downloadsQuota.onTimer();
                downloadsQuota.onBytesTransferred(bytes);
                if (downloadsQuota.isExceeded()) {
                    // The download event takes one argument fewer than the upload and transfer
                    // events.
                    new FileDownloadQuotaExceededEvent(
                            domain, downloadsQuota.getValue(), messages[0], login).fire();
                }
            }
        }
        if (transfersQuota != null) {
            synchronized (transfersQuota) {
                transfersQuota.onTimer();
                transfersQuota.onBytesTransferred(bytes);
                if (transfersQuota.isExceeded()) {
                    new FileTransferQuotaExceededEvent(
                            domain, transfersQuota.getValue(), messages[0], "", login).fire();
                }
            }
        }
    }

    @Override
    public String toString() {
        // Null quotas appear as "null" in the text.
        return messages[2] + login + '\'' +
                messages[4] + uploadsQuota +
                messages[3] + downloadsQuota +
                messages[1] + transfersQuota + '}';
    }

    // Messages are stored masked and unmasked when the class is loaded.
    private static char[] prepare(String s) {
        // Same scheme as decode below; only the constant differs.
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 5;
        }
        return chars;
    }

    /**
     * XORs each character with a five-key cycle chosen by position modulo 5, then interns the
     * result.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 27; break;
                case 1: key = 18; break;
                case 2: key = 44; break;
                case 3: key = 113; break;
                default: key = 5; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
