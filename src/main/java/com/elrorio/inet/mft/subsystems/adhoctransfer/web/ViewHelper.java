/*
 * Backing object for web views of ad hoc transfers, issuing requests through a RequestContext. It
 * posts application requests for the email configuration and its resources, and domain requests
 * for contacts and the advice list. A RequestException from these lookups is wrapped in
 * ViewHelperException, while isEmailTransferAllowed returns false instead. With an account it
 * lists the advices that account may access as AdviceVOs, and with both an account and a transfer
 * hash it looks up one advice by hash. Most getters post fresh requests on each call, so repeated
 * calls fetch the data again.
 */
package com.elrorio.inet.mft.subsystems.adhoctransfer.web;

import com.elrorio.inet.mft.AdHocTransferAdvice;
import com.elrorio.inet.mft.AdHocTransferDetails;
import com.elrorio.inet.mft.AdHocTransferObject;
import com.elrorio.inet.mft.AdviceListRequest;
import com.elrorio.inet.mft.Contact;
import com.elrorio.inet.mft.ContactsRequest;
import com.elrorio.inet.mft.EmailConfigRequest;
import com.elrorio.inet.mft.NoOpRequest;
import com.elrorio.inet.mft.management.common.EmailServiceConfiguration;
import com.elrorio.inet.mft.management.common.LinkExpiresRange;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.SuppressObfuscation;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.collections.TransformIterator;
import com.elrorio.util.event.Request;
import com.elrorio.util.functor.UnaryPredicate;

import java.util.Collection;
import java.util.Collections;
import java.util.Properties;

@SuppressObfuscation
public class ViewHelper {

    /**
     * The context must be non-null. The account stays null with this constructor, so
     * getManagedItemsVO returns an empty list and getManagedTransferVO returns null.
     */
    public ViewHelper(RequestContext context) {
        Assert.notNull(context);
        this.context = context;
    }

    public ViewHelper(RequestContext context, Account account) {
        this(context);
        this.account = account;
    }

    public void setTransferHash(String transferHash) {
        this.transferHash = transferHash;
    }

    /**
     * The sender is the account's email address when an account is set and the address passes
     * isValidString; otherwise it is the configured sender. Configuration and resources each post
     * their own EmailConfigRequest.
     */
    public AdHocTransferDetails getDefaults() {
        EmailServiceConfiguration config = getEmailServiceConfiguration();
        String subject = getEmailServiceResources().getProperty(strings);
        String from = account != null && StringTools.isValidString(account.getEmailAddress()) ? account.getEmailAddress() : config.getSender();
        AdHocTransferDetails details = new AdHocTransferDetails();
        details.setMaxDownloads(config.getMaxDownloadsDefault());
        details.setSender(from);
        details.setSubject(subject);
        return details;
    }

    public LinkExpiresRange getLinkExpiresRange() {
        return getEmailServiceConfiguration().getLinkExpiresRange();
    }

    public Collection<AdviceVO> getManagedItemsVO() {
        if (account == null) {
            return Collections.emptyList();
        } else {
            // copyIf keeps only the advices that pass AdviceAccessPredicate for this account
            // before they are turned into value objects.
            return toValueObjects(Algorithms.copyIf(getAdvices(), new AdviceAccessPredicate(this, account)));
        }
    }

    public AdviceVO getManagedTransferVO() {
        if (account == null || transferHash == null) {
            return null;
        }
        return AdviceVO.valueOf(findAdvice(transferHash));
    }

    /**
     * Posting a NoOpRequest probes whether the application accepts requests. A RequestException
     * gives false, and any other exception propagates.
     */
    public boolean isEmailTransferAllowed() {
        try {
            context.postApplicationRequest(new NoOpRequest());
            return true;
        } catch (Request.RequestException e) {
            return false;
        }
    }

    public boolean isRequestPasswordFromUser() {
        EmailServiceConfiguration config = getEmailServiceConfiguration();
        // Both conditions must hold: password protection is enabled and the protection type is 2.
        return config.isEnablePasswordProtection() && 2 == config.getPasswordProtectionType();
    }

    protected AdHocTransferAdvice findAdvice(String transferHash) {
        return Algorithms.find(getAdvices(), new AdviceHashPredicate(transferHash), null);
    }

    protected UnaryPredicate<AdHocTransferObject> transferObjectFilter(String[] transferIds) {
        return new TransferObjectIdsPredicate(this, transferIds);
    }

    /**
     * Unlike the configuration lookups, which wrap e.getCause(), domain request failures wrap the
     * exception itself.
     */
    protected Collection<Contact> getDomainContacts() {
        try {
            return context.postDomainRequest(new ContactsRequest()).getContacts();
        } catch (Request.RequestException e) {
            throw new ViewHelperException(this, e);
        }
    }

    protected EmailServiceConfiguration getEmailServiceConfiguration() {
        try {
            return context.postApplicationRequest(new EmailConfigRequest()).getConfiguration();
        } catch (Request.RequestException e) {
            throw new ViewHelperException(this, e.getCause());
        }
    }

    private Properties getEmailServiceResources() {
        try {
            return context.postApplicationRequest(new EmailConfigRequest()).getProperties();
        } catch (Request.RequestException e) {
            throw new ViewHelperException(this, e.getCause());
        }
    }

    private Collection<AdHocTransferAdvice> getAdvices() {
        try {
            return context.postDomainRequest(new AdviceListRequest()).getAdvices();
        } catch (Request.RequestException e) {
            throw new ViewHelperException(this, e);
        }
    }

    private Collection<AdviceVO> toValueObjects(Collection<AdHocTransferAdvice> advices) {
        // Each advice is mapped through AdviceToVoFunction while the iterator is walked, and
        // Algorithms.copy collects the results.
        return Algorithms.copy(TransformIterator.iterator(advices, new AdviceToVoFunction(this)));
    }

    /**
     * The context is set once in the constructor; account and transferHash are optional and gate
     * the managed-item getters.
     */
    private RequestContext context;
    private Account account;
    private String transferHash;

    /**
     * Property key read from the email service resources to get the default subject.
     */
    private static final String strings = xorDecode(toXorChars(""));

    /**
     * A string shorter than two characters also has its first character XORed with 118 here,
     * before xorDecode runs.
     */
    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 118;
        }
        return chars;
    }

    /**
     * XORs each character in place with a mask chosen by position modulo 5 (77, 93, 72, 34, 118).
     * For example, index 5 wraps to mask 77. The result is interned.
     */
    private static String xorDecode(char[] chars) {
        int length = chars.length;
        for (int i = 0; length > i; ++i) {
            int mask;
            switch (i % 5) {
                case 0 :
                    mask = 77;
                    break;
                case 1 :
                    mask = 93;
                    break;
                case 2 :
                    mask = 72;
                    break;
                case 3 :
                    mask = 34;
                    break;
                default :
                    mask = 118;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
}
