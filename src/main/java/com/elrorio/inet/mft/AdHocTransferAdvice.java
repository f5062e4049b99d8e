package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.SuppressObfuscation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * An ad hoc transfer sent by an account: the files offered and the message that tells the recipient.
 * A bean, so that the ad hoc transfer store writes it with the XML data writer.
 */
@SuppressObfuscation
public class AdHocTransferAdvice implements Iterable<AdHocTransferObject> {

    private String id;
    private String account;
    private Collection<AdHocTransferObject> transferObjects;
    private String author;
    private String sender;
    private String recipient;
    private String subject;
    private String message;
    /**
     * -1 marks an advice that hasn't been sent.
     */
    private long dispatchTime = -1;
    private boolean sendPasswordSeparately;

    public AdHocTransferAdvice(String id, String account, Collection<AdHocTransferObject> transferObjects) {
        Assert.notNull(id);
        this.id = id;
        Assert.notNull(account);
        this.account = account;
        Assert.notNull(transferObjects);
        this.transferObjects = transferObjects;
    }

    /**
     * The bean needs this no-argument form. The empty id, empty account and empty list keep those
     * fields non-null.
     */
    public AdHocTransferAdvice() {
        this("", "", new ArrayList<AdHocTransferObject>());
    }

    /**
     * Iterates the current collection, including one that replaced the original through
     * setTransferObjects.
     */
    public Iterator<AdHocTransferObject> iterator() {
        return transferObjects.iterator();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /** @return the login of the account that sent the transfer */
    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    /**
     * Returns the stored collection itself, so changes made through it change the advice.
     */
    public Collection<AdHocTransferObject> getTransferObjects() {
        return transferObjects;
    }

    /**
     * Unlike the constructor, the setters don't check for null.
     */
    public void setTransferObjects(Collection<AdHocTransferObject> transferObjects) {
        this.transferObjects = transferObjects;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getRecipient() {
        return recipient;
    }

    public void setRecipient(String recipient) {
        this.recipient = recipient;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /** @return when the advice was sent, in milliseconds, or -1 if it wasn't */
    public long getDispatchTime() {
        return dispatchTime;
    }

    public void setDispatchTime(long dispatchTime) {
        this.dispatchTime = dispatchTime;
    }

    public boolean isSendPasswordSeparately() {
        return sendPasswordSeparately;
    }

    public void setSendPasswordSeparately(boolean sendPasswordSeparately) {
        this.sendPasswordSeparately = sendPasswordSeparately;
    }

    /** @return whether every file of the transfer is revoked */
    public boolean isRevoked() {
        for (AdHocTransferObject transferObject : transferObjects) {
            if (!transferObject.isRevoked()) {
                return false;
            }
        }
        // An empty transfer counts as not revoked. With two files and one revoked, the result is
        // false. With both revoked, it is true.
        return !transferObjects.isEmpty();
    }

    /** @return whether every file of the transfer is expired */
    public boolean isExpired() {
        for (AdHocTransferObject transferObject : transferObjects) {
            if (!transferObject.isExpired()) {
                return false;
            }
        }
        // As with revocation, an empty transfer counts as not expired. Every file must be expired
        // for this to be true.
        return !transferObjects.isEmpty();
    }
}
