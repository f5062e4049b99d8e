/*
 * Gives page templates an account's data, permission flags and mapped drop zones. The account is
 * set after construction and may stay null, in which case the flags are false and the lists empty.
 * Drop zones are fetched from the domain, filtered with IsMappedTo for the account, and converted
 * to DropZoneVO using the domain name and the server root URI. Request and dispatch failures are
 * wrapped in the unchecked DAOException.
 */
package com.elrorio.inet.mft.transport.web.accounts;

import com.elrorio.inet.mft.DropZoneDescriptor;
import com.elrorio.inet.mft.AccountEvent;
import com.elrorio.inet.mft.DropZoneDescriptorsRequest;
import com.elrorio.inet.mft.transport.web.accounts.dropzone.DropZoneVO;
import com.elrorio.inet.mft.transport.web.accounts.dropzone.IsMappedTo;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.SuppressObfuscation;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.collections.FilterIterator;
import com.elrorio.util.collections.TransformIterator;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.event.Request;

import java.net.URI;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

@SuppressObfuscation
public class AccountViewHelper {

    private RequestContext context;
    private Account account;

    public AccountViewHelper(RequestContext context) {
        this.context = context;
    }

    public void setAccount(Account account) {
        this.account = account;
    }

    /**
     * Returns an empty AccountVO when no account is set, so templates always get an object.
     */
    public AccountVO getAccountVO() {
        return account != null ? AccountVO.valueOf(account) : new AccountVO();
    }

    public Collection<DropZoneVO> getMappedDropZones() {
        if (account == null) {
            return Collections.emptyList();
        }
        Iterator<DropZoneDescriptor> descriptors = dropZonesMappedTo(account);
        String domain = context.getDomainContext().getName();
        URI root = URI.create(context.getRequest().getRequestURL().toString()).resolve("/");
        return Algorithms.copy(TransformIterator.adapt(descriptors, new DropZoneVO.Converter(domain, root)));
    }

    /**
     * An account counts as a domain admin exactly when its administration settings are non-null.
     */
    public boolean isDomainAdmin() {
        return account != null && account.getAdministration() != null;
    }

    /**
     * Requires both admin rights and the URL branding permission in the administration settings.
     */
    public boolean isUrlBrandingAllowed() {
        return isDomainAdmin() && account.getAdministration().isAllowUrlBranding();
    }

    public boolean isDropZoneManagementAllowed() {
        return isDomainAdmin() && account.getAdministration().isAllowDropZone();
    }

    /**
     * getPasswordChangingAllowed is a boolean getter, so a set account decides the result
     * directly.
     */
    public boolean isPasswordChangingAllowed() {
        return account != null && account.getPasswordChangingAllowed();
    }

    /**
     * Dispatches an AccountEvent for the account passed in, not for the helper's field. A
     * HandleException is rethrown as DAOException.
     */
    public void storeAccount(Account account) throws DAOException {
        try {
            new AccountEvent(context.getDomainContext(), account).dispatch();
        } catch (HandleException e) {
            throw new DAOException(e);
        }
    }

    /**
     * The filter is lazy: IsMappedTo is applied only as the iterator is consumed.
     */
    protected Iterator<DropZoneDescriptor> dropZonesMappedTo(Account account) {
        return FilterIterator.iterator(getDomainDropZones(), new IsMappedTo(account));
    }

    /**
     * The RequestException is wrapped in the unchecked DAOException, so callers such as
     * getMappedDropZones see no checked exception.
     */
    private Collection<DropZoneDescriptor> getDomainDropZones() {
        try {
            DropZoneDescriptorsRequest request = new DropZoneDescriptorsRequest();
            return context.postDomainRequest(request).getDescriptors();
        } catch (Request.RequestException e) {
            throw new DAOException(e);
        }
    }

    /**
     * A non-static inner class, so creating one needs an enclosing AccountViewHelper.
     */
    public class DAOException extends RuntimeException {

        public DAOException(Throwable cause) {
            super(cause);
        }

    }

    /**
     * A non-static inner checked exception with no fields of its own.
     */
    public class AccountNotFoundException extends Exception {
    }

}
