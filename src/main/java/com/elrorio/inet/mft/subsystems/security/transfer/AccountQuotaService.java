/*
 * Keeps per-account transfer quotas for each domain and refuses uploads or downloads once an
 * account's quota is exceeded. On start it posts a ClassRequest; a RequestException there leaves
 * the service unstarted. Otherwise it restores saved quotas from the DataFile and listens for
 * domain creation, domain deletion and DomainRequest. Each created domain gets this service
 * registered for account changes, file requests and completed transfers, and a DomainStartedEvent
 * loads that domain's accounts into Quotas. Stopping writes the quotas back to the data file.
 * Quotas maps domain name to account to AccountTransferQuota, and an owner's quota may also sit
 * under its subordinate accounts.
 */
package com.elrorio.inet.mft.subsystems.security.transfer;

import com.elrorio.inet.mft.AccountsEvent;
import com.elrorio.inet.mft.ClassRequest;
import com.elrorio.inet.mft.DirectoryRequestHandler;
import com.elrorio.inet.mft.Domain;
import com.elrorio.inet.mft.DomainRequest;
import com.elrorio.inet.mft.common.DomainStartedEvent;
import com.elrorio.inet.mft.datastore.AccountDeletedEvent;
import com.elrorio.inet.mft.datastore.AccountUpdatedEvent;
import com.elrorio.inet.mft.events.DomainCreatedEvent;
import com.elrorio.inet.mft.events.DomainDeletedEvent;
import com.elrorio.inet.mft.management.common.AccountTransferQuota;
import com.elrorio.inet.mft.security.TransferQuota;
import com.elrorio.inet.mft.transport.events.FileDownloadEvent;
import com.elrorio.inet.mft.transport.events.FileUploadEvent;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.FileAccessRequest;
import com.elrorio.inet.vfs.FileAccessRequestHandler;
import com.elrorio.inet.vfs.FileOperationRequest;
import com.elrorio.inet.vfs.FileOperationRequestHandler;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.io.DataFile;
import com.elrorio.util.service.AbstractService;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AccountQuotaService extends AbstractService<EventContext> implements DomainCreatedEvent.Handler, DomainDeletedEvent.Handler, DomainStartedEvent.Handler, DirectoryRequestHandler, AccountUpdatedEvent.Handler, AccountDeletedEvent.Handler, FileOperationRequestHandler, FileAccessRequestHandler, FileDownloadEvent.Handler, FileUploadEvent.Handler {

    /**
     * Holds the saved domain-to-login-to-quota map between runs; restoreQuotas reads it and
     * storeQuotas writes it.
     */
    private final DataFile<Map> dataFile;
    private final Logger logger;
    /**
     * Null until actualStart succeeds; every handler dereferences it, and handlers are only
     * registered after it is set.
     */
    private Quotas quotas;
    /**
     * Set only after a successful start, so actualStop does nothing when start was denied.
     */
    private boolean started;
    private static final String[] logMessages = {fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")), fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")), fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")), fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")), fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")), fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars(""))};

    public AccountQuotaService(DataFile<Map> dataFile) {
        Assert.notNull(dataFile);
        this.dataFile = dataFile;
        this.logger = Logger.getLogger(logMessages[10]);
        // Runs while quotas is still null, so the CONFIG output written here shows no quotas.
        logServiceCreated();
    }

    /**
     * Registers this service on the new domain for each per-domain event and request it handles;
     * the deletion handler removes exactly the same set.
     */
    public synchronized void handle(DomainCreatedEvent domainCreatedEvent, EventContext context) {
        int flag = AbstractBandwidthService.breakFlag;
        Domain domain = domainCreatedEvent.getDomain();
        domain.bind(DomainStartedEvent.class, this);
        domain.bind(AccountUpdatedEvent.class, this);
        domain.bind(AccountDeletedEvent.class, this);
        domain.attach((Request.RequestHandler) this, FileOperationRequest.class);
        domain.attach((Request.RequestHandler) this, FileAccessRequest.class);
        domain.bind(FileDownloadEvent.class, this);
        domain.bind(FileUploadEvent.class, this);
        if (AbstractEvent.controlFlag) {
            flag++;
            AbstractBandwidthService.breakFlag = flag;
        }
    }

    public synchronized void handle(DomainDeletedEvent domainDeletedEvent, EventContext context) {
        int flag = AbstractBandwidthService.breakFlag;
        Domain domain = domainDeletedEvent.getDomain();
        // The domain's quotas are dropped at once and are not written to the data file here, so
        // they are absent from the next store.
        quotas.remove(domain.getName());
        domain.unbind(DomainStartedEvent.class, this);
        domain.unbind(AccountUpdatedEvent.class, this);
        domain.unbind(AccountDeletedEvent.class, this);
        domain.detach((Request.RequestHandler) this, FileOperationRequest.class);
        domain.detach((Request.RequestHandler) this, FileAccessRequest.class);
        domain.unbind(FileDownloadEvent.class, this);
        domain.unbind(FileUploadEvent.class, this);
        if (flag != 0) {
            AbstractEvent.controlFlag = !AbstractEvent.controlFlag;
        }
    }

    /**
     * Not synchronized, because the Quotas methods synchronize themselves. The accounts come from
     * firing an AccountsEvent. Any failure is only logged and leaves the domain without a quota
     * map, so findQuota returns null for its accounts and none of their transfers are limited.
     */
    public void handle(DomainStartedEvent domainStartedEvent) {
        Domain domain = domainStartedEvent.getDomain();
        try {
            Account[] accounts = new AccountsEvent(domain).fire().getAccounts();
            quotas.add(domain.getName(), accounts);
        } catch (Exception e) {
            logErrorSetupDomainQuotas(e);
        }
    }

    public synchronized void handle(DomainRequest domainRequest, EventContext context) throws Request.RequestException {
        // The reply is a new map keyed by login; an unknown domain yields an empty map.
        domainRequest.setProperties(quotas.getAccountsMap(domainRequest.getDomain()));
    }

    public synchronized void handle(AccountUpdatedEvent accountUpdatedEvent) {
        // Rebuilds the updated account's quota and pushes it to the accounts it owns.
        quotas.add(accountUpdatedEvent.getDomain(), accountUpdatedEvent.getAccount());
    }

    public synchronized void handle(AccountDeletedEvent accountDeletedEvent) {
        // Accounts that shared the deleted account's quota receive new quota objects of their own.
        quotas.remove(accountDeletedEvent.getDomain(), accountDeletedEvent.getAccount());
    }

    public synchronized void handle(FileOperationRequest fileOperationRequest, EventContext eventContext) throws Request.RequestException {
        // The domain is identified by the request's context name. An account with no quota is not
        // limited.
        AccountTransferQuota quota = quotas.findQuota(eventContext.getName(), fileOperationRequest.getAccount());
        if (quota != null && quota.isUploadQuotaExceeded()) {
            // Upload check: a file operation is refused while the account's upload quota is
            // exceeded.
            throw new Request.RequestException(fileOperationRequest, logMessages[7]);
        }
    }

    public synchronized void handle(FileAccessRequest fileAccessRequest, EventContext fileAccessContext) throws Request.RequestException {
        AccountTransferQuota quota = quotas.findQuota(fileAccessContext.getName(), fileAccessRequest.getAccount());
        // Download check: a file access is refused while the account's download quota is exceeded.
        if (quota != null && quota.isDownloadQuotaExceeded()) {
            throw new Request.RequestException(fileAccessRequest, logMessages[1]);
        }
    }

    public synchronized void handle(FileDownloadEvent fileDownloadEvent) {
        AccountTransferQuota quota = quotas.findQuota(fileDownloadEvent.getContext().getName(), fileDownloadEvent.getAccount());
        if (quota != null) {
            // The event's context is cast to Domain, so these events must come from a Domain
            // context.
            quota.dataDownloaded(fileDownloadEvent.getBytes(), (Domain) fileDownloadEvent.getContext());
        }
    }

    public synchronized void handle(FileUploadEvent fileUploadEvent) {
        AccountTransferQuota quota = quotas.findQuota(fileUploadEvent.getContext().getName(), fileUploadEvent.getAccount());
        if (quota != null) {
            quota.dataUploaded(fileUploadEvent.getBytes(), (Domain) fileUploadEvent.getContext());
        }
    }

    @Override
    public String toString() {
        return logMessages[11] + this.dataFile + logMessages[12] + this.quotas + '}';
    }

    @Override
    protected void actualStart() throws Exception {
        try {
            // A RequestException from this request means the service may not run; it then restores
            // nothing, sets no flag and attaches no handlers.
            this.context.post(new ClassRequest(getClass()));
            // Quotas are restored before attach, so the first domain event already finds a
            // non-null Quotas.
            this.quotas = restoreQuotas();
            this.started = true;
            logServiceStarted();
            attach();
        } catch (Request.RequestException exception) {
            logServiceDenied();
        }
    }

    @Override
    protected void actualStop() {
        // Skipping when not started avoids detaching handlers that were never attached and writing
        // a null quotas.
        if (this.started) {
            this.started = false;
            detach();
            storeQuotas();
            logServiceStopped();
        }
    }

    @Override
    protected void actualDispose() {
        logServiceDisposed();
    }

    /**
     * Never returns null. If the file is unreadable or reading throws anything, it falls back to
     * empty Quotas and the saved counts are not used.
     */
    private Quotas restoreQuotas() {
        if (!this.dataFile.readAllowed()) {
            logQuotasFileNotAvailable();
            return new Quotas();
        }
        try {
            Map data = this.dataFile.read();
            // The restored map is kept only as seed data; live quotas are built from it when a
            // domain's accounts are loaded.
            return new Quotas(data);
        } catch (Throwable throwable) {
            logErrorRestoringQuotas(throwable);
            return new Quotas();
        }
    }

    private void storeQuotas() {
        try {
            // Failures are only logged, so a failed write keeps the previous file contents as far
            // as this code can tell.
            this.dataFile.write(this.quotas.getData());
        } catch (Exception exception) {
            logErrorStoringQuotas(exception);
        }
    }

    /**
     * Only domain lifecycle events and DomainRequest are attached on the service context;
     * per-domain handlers are added by the DomainCreatedEvent handler.
     */
    private void attach() {
        this.context.attach((Event.EventHandler) this, DomainCreatedEvent.class);
        this.context.attach((Event.EventHandler) this, DomainDeletedEvent.class);
        this.context.attach((Request.RequestHandler) this, DomainRequest.class);
    }

    private void detach() {
        this.context.detach((Event.EventHandler) this, DomainCreatedEvent.class);
        this.context.detach((Event.EventHandler) this, DomainDeletedEvent.class);
        this.context.detach((Request.RequestHandler) this, DomainRequest.class);
    }

    private void logServiceCreated() {
        if (this.logger.isLoggable(Level.INFO)) {
            this.logger.log(Level.INFO, logMessages[3]);
        }
        if (this.logger.isLoggable(Level.CONFIG)) {
            this.logger.log(Level.CONFIG, toString());
        }
    }

    private void logErrorSetupDomainQuotas(Exception exception) {
        if (this.logger.isLoggable(Level.WARNING)) {
            this.logger.log(Level.WARNING, logMessages[5], exception);
        }
    }

    private void logServiceStarted() {
        if (this.logger.isLoggable(Level.INFO)) {
            this.logger.log(Level.INFO, logMessages[9]);
        }
        if (this.logger.isLoggable(Level.CONFIG)) {
            this.logger.log(Level.CONFIG, logMessages[8] + this.quotas);
        }
    }

    private void logServiceStopped() {
        if (this.logger.isLoggable(Level.INFO)) {
            this.logger.log(Level.INFO, logMessages[6]);
        }
    }

    private void logServiceDisposed() {
        if (this.logger.isLoggable(Level.INFO)) {
            this.logger.log(Level.INFO, logMessages[4]);
        }
    }

    private void logQuotasFileNotAvailable() {
        if (this.logger.isLoggable(Level.CONFIG)) {
            this.logger.log(Level.CONFIG, logMessages[0]);
        }
    }

    private void logErrorRestoringQuotas(Throwable throwable) {
        if (this.logger.isLoggable(Level.WARNING)) {
            this.logger.log(Level.WARNING, logMessages[13], throwable);
        }
    }

    private void logErrorStoringQuotas(Exception exception) {
        if (this.logger.isLoggable(Level.WARNING)) {
            this.logger.log(Level.WARNING, logMessages[2], exception);
        }
    }

    private void logServiceDenied() {
        if (this.logger.isLoggable(Level.CONFIG)) {
            String message = String.format(logMessages[14], new Object[0]);
            this.logger.log(Level.CONFIG, message);
        }
    }

    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x26;
        }
        return chars;
    }

    /**
     * Rebuilds a message text by XOR-ing each char with one of five values chosen by its position
     * modulo 5, then interns the result.
     */
    private static String fromXorChars(char[] chars) {
        for (int i = 0, length = chars.length; i < length; ++i) {
            char c = chars[i];
            switch (i % 5) {
                case 0:
                    c = (char) (c ^ 59);
                    break;
                case 1:
                    c = (char) (c ^ 33);
                    break;
                case 2:
                    c = (char) (c ^ 36);
                    break;
                case 3:
                    c = (char) (c ^ 25);
                    break;
                case 4:
                    c = (char) (c ^ 38);
                    break;
            }
            chars[i] = c;
        }
        return new String(chars).intern();
    }

    /**
     * Live quotas per domain name and account, plus the raw restored map used to seed quotas when
     * a whole domain is loaded. All public methods synchronize on the instance.
     */
    public static class Quotas {

        /**
         * Shape is domain name to login to saved AccountTransferQuota; it is only read when
         * newAccountQuota is called with isOldFormat.
         */
        private final Map oldData;
        /**
         * Several accounts can map to the same AccountTransferQuota object when their owner shares
         * quotas, so a transfer by one counts for all of them.
         */
        private final Map<String, Map<Account, AccountTransferQuota>> data;

        public Quotas(Map oldData) {
            Assert.notNull(oldData);
            this.oldData = oldData;
            this.data = CollectionTools.newMap();
        }

        public Quotas() {
            this(CollectionTools.newMap());
        }

        /**
         * Returns null for an unknown domain or an account with no entry; callers treat null as
         * not limited.
         */
        public synchronized AccountTransferQuota findQuota(String domain, Account account) {
            Map accountsMap = this.data.get(domain);
            return accountsMap != null ? ((AccountTransferQuota) accountsMap.get(account)) : null;
        }

        /**
         * Loads a whole domain. A fresh map replaces any earlier one for the domain before the
         * loop, so findQuota below only sees quotas created in this call, and new quotas are
         * seeded from the restored data rather than from replaced live counts. For each account
         * the owner is searched for in the same array. A missing owner quota is created once. A
         * subordinate then gets the owner's quota object if the owner shares quotas, and its own
         * quota otherwise.
         */
        public synchronized void add(String domain, Account[] accounts) {
            int flag = AbstractBandwidthService.breakFlag;
            Map<Account, AccountTransferQuota> accountsMap = CollectionTools.newMap();
            this.data.put(domain, accountsMap);
            Account[] allAccounts = accounts;
            int count = allAccounts.length;
            for (int index = 0; index < count; ++index) {
                Account account = allAccounts[index];
                Account owner = findOwner(account, accounts);
                AccountTransferQuota ownerQuota = findQuota(domain, owner);
                if (owner != null && ownerQuota == null) {
                    ownerQuota = newAccountQuota(domain, owner, true, false);
                    accountsMap.put(owner, ownerQuota);
                }
                if (account != owner) {
                    AccountTransferQuota quota = shareOwnerQuotas(owner) ? ownerQuota : newAccountQuota(domain, account, true, false);
                    accountsMap.put(account, quota);
                }
                if (flag != 0) {
                    break;
                }
            }
        }

        /**
         * Handles a single account update. Counts are carried over from the live quota through
         * keepValues, as far as limits are unchanged. An account without a valid owner string gets
         * its own quota. Otherwise the owner is looked up among the domain's current accounts,
         * fetched by firing AccountsEvent, and the owner's quota is reused when the owner shares
         * quotas and is not the account itself.
         */
        public synchronized void add(EventContext context, Account account) {
            AccountTransferQuota quota;
            String domain = context.getName();
            ownerLookup:
            {
                if (!StringTools.isValidString(account.getOwner())) {
                    quota = newAccountQuota(domain, account, false, true);
                    if (AbstractBandwidthService.breakFlag == 0) {
                        break ownerLookup;
                    }
                }
                Account owner = findOwner(account, new AccountsEvent(context).fire().getAccounts());
                AccountTransferQuota ownerQuota = findQuota(domain, owner);
                if (shareOwnerQuotas(owner) && !account.equals(owner)) {
                    quota = ownerQuota;
                } else {
                    quota = newAccountQuota(domain, account, false, true);
                }
            }
            Map domainData = this.data.get(domain);
            // The domain has no map before its DomainStartedEvent has loaded it; the update is
            // then dropped.
            if (domainData == null) {
                return;
            }
            domainData.put(account, quota);
            // Every account this one owns is pointed at the same quota object, whether or not
            // quotas are shared.
            setSubordinatesQuota(domainData, account, quota);
        }

        public synchronized void remove(String domain) {
            this.data.remove(domain);
        }

        public synchronized void remove(Domain domain, Account account) {
            Map domainData = this.data.get(domain.getName());
            if (domainData == null) {
                return;
            }
            // If the account had no entry, quota is null here.
            AccountTransferQuota quota = (AccountTransferQuota) domainData.remove(account);
            // Subordinates holding the removed object, compared by identity, are switched to new
            // quota objects of their own.
            removeSubordinatesQuota(domainData, quota);
        }

        public synchronized Map<String, AccountTransferQuota> getAccountsMap(EventContext context) {
            return getAccountsMap(context.getName());
        }

        /**
         * Builds the form that is written to the data file: domain name to login to quota. This is
         * the same shape that the next start reads back as oldData.
         */
        public synchronized Map getData() throws Exception {
            int flag = AbstractBandwidthService.breakFlag;
            Map result = CollectionTools.newMap();
            Set<String> keys = this.data.keySet();
            for (String domain : keys) {
                result.put(domain, getAccountsMap(domain));
                if (flag != 0) {
                    break;
                }
            }
            return result;
        }

        /**
         * Only existing keys are overwritten, so the puts during iteration change values but never
         * add or remove entries.
         */
        private void setSubordinatesQuota(Map<Account, AccountTransferQuota> domainData, Account parent, AccountTransferQuota quota) {
            int flag = AbstractBandwidthService.breakFlag;
            Set<Map.Entry<Account, AccountTransferQuota>> entrySet = domainData.entrySet();
            for (Iterator iterator = entrySet.iterator(); iterator.hasNext(); ) {
                Map.Entry entry = (Map.Entry) iterator.next();
                Account subordinate = (Account) entry.getKey();
                if (parent.isOwnerOf(subordinate)) {
                    domainData.put(subordinate, quota);
                }
                if (flag != 0) {
                    break;
                }
            }
        }

        /**
         * Values are compared by identity, so only accounts sharing that exact object are reset.
         */
        private void removeSubordinatesQuota(Map<Account, AccountTransferQuota> accountsMap, AccountTransferQuota quota) {
            int flag = AbstractBandwidthService.breakFlag;
            Set<Map.Entry<Account, AccountTransferQuota>> entrySet = accountsMap.entrySet();
            for (Iterator iterator = entrySet.iterator(); iterator.hasNext(); ) {
                Map.Entry entry = (Map.Entry) iterator.next();
                if (entry.getValue() == quota) {
                    Account subordinate = (Account) entry.getKey();
                    accountsMap.put(subordinate, new AccountTransferQuota(subordinate));
                }
                if (flag != 0) {
                    break;
                }
            }
        }

        /**
         * Keys become logins, so accounts with equal logins would collapse into one entry. The
         * values are the live quota objects held in data.
         */
        private Map<String, AccountTransferQuota> getAccountsMap(String domain) {
            int flag = AbstractBandwidthService.breakFlag;
            Map accountsMap = this.data.get(domain);
            if (accountsMap == null) {
                return CollectionTools.newMap();
            }
            Map result = CollectionTools.newMap();
            Set<Map.Entry> entrySet = (Set<Map.Entry>) accountsMap.entrySet();
            for (Iterator iterator = entrySet.iterator(); iterator.hasNext(); ) {
                Map.Entry entry = (Map.Entry) iterator.next();
                result.put(((Account) entry.getKey()).getLogin(), entry.getValue());
                if (flag != 0) {
                    break;
                }
            }
            return result;
        }

        /**
         * Linear scan that returns the first account reporting that it owns subordinate, or null
         * if none does.
         */
        private Account findOwner(Account subordinate, Account[] accounts) {
            int flag = AbstractBandwidthService.breakFlag;
            Account[] allAccounts = accounts;
            int count = allAccounts.length;
            for (int index = 0; index < count; ++index) {
                Account parent = allAccounts[index];
                if (parent.isOwnerOf(subordinate)) {
                    return parent;
                }
                if (flag != 0) {
                    break;
                }
            }
            return null;
        }

        /**
         * Null-safe: a missing owner or a missing administration both mean no sharing.
         */
        private boolean shareOwnerQuotas(Account account) {
            return account != null && account.getAdministration() != null && account.getAdministration().isShareQuotas();
        }

        /**
         * isOldFormat seeds the quota from the restored entry for this login, which is cast to
         * AccountTransferQuota and combined with the current account; this is used when a domain
         * is loaded. keepValues copies counts from the live quota and is used on account updates.
         */
        private AccountTransferQuota newAccountQuota(String domain, Account account, boolean isOldFormat, boolean keepValues) {
            AccountTransferQuota existingQuota;
            AccountTransferQuota result;
            Map oldAccountsMap = isOldFormat ? (Map) this.oldData.get(domain) : null;
            Object oldQuotaData = oldAccountsMap != null ? oldAccountsMap.get(account.getLogin()) : null;
            if (oldQuotaData != null) {
                result = new AccountTransferQuota((AccountTransferQuota) oldQuotaData, account);
            } else {
                result = new AccountTransferQuota(account);
            }
            if (keepValues && (existingQuota = findQuota(domain, account)) != null) {
                // The total, upload and download counters are merged independently, so changing
                // one limit only resets that counter.
                mergeTransferredBytes(result.getTransfersQuota(), existingQuota.getTransfersQuota());
                mergeTransferredBytes(result.getUploadsQuota(), existingQuota.getUploadsQuota());
                mergeTransferredBytes(result.getDownloadsQuota(), existingQuota.getDownloadsQuota());
            }
            return result;
        }

        /**
         * Bytes are copied only when limit and reset period both match. Example: old limit 100,
         * period 60, 40 bytes, and new limit 100, period 60, gives 40 bytes on the new quota; with
         * a new limit of 200 the new quota keeps its own count.
         */
        private void mergeTransferredBytes(TransferQuota quotaTo, TransferQuota quotaFrom) {
            if (quotaTo != null && quotaFrom != null && quotaTo.getValue() == quotaFrom.getValue() && quotaTo.getResetPeriod() == quotaFrom.getResetPeriod()) {
                quotaTo.setTransferredBytes(quotaFrom.getTransferredBytes());
            }
        }
    }
}
