/*
 * Backs the user-account administration pages: one instance per request wraps the logged-in
 * account and a RequestContext, and turns the ids set through its setters into the managed user,
 * resource, IP mask, template or DLP entry being edited. Lookups go through an AccountDAO for
 * accounts and through domain or application requests for groups, resources, templates, DLP rules,
 * monitors, quotas and the license, with request failures mostly rethrown as DAOException. Several
 * values live in the HTTP session rather than in the instance, so they survive across requests: an
 * editable copy of the managed user, a key provider, a working list of DLP entries and an
 * id-to-login cache. The cache is filled only by getManagedUsersVO, and findUser falls back to a
 * full scan of managed accounts when it misses. Who counts as managed is decided by the IsManaged
 * predicate, which the listing, lookup and password-policy methods all share.
 */
package com.elrorio.inet.mft.transport.web.accounts.users;

import com.elrorio.inet.mft.DlpRule;
import com.elrorio.inet.mft.Domain;
import com.elrorio.inet.mft.MaskIPAccessVerifier;
import com.elrorio.inet.mft.DomainRequest;
import com.elrorio.inet.mft.GroupsEvent;
import com.elrorio.inet.mft.AccountTemplatesRequest;
import com.elrorio.inet.mft.LicenseRequest;
import com.elrorio.inet.mft.NonNegativeIntRequest;
import com.elrorio.inet.mft.management.common.AccountTransferQuota;
import com.elrorio.inet.mft.monitor.DirectoryMonitor;
import com.elrorio.inet.mft.DirectoryMonitorsRequest;
import com.elrorio.inet.mft.PgpKeystoreRequest2;
import com.elrorio.inet.mft.DlpRulesRequest;
import com.elrorio.inet.mft.ResourceArrayRequest;
import com.elrorio.inet.mft.transport.web.DataAccessObject;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.CountEvent;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.inet.vfs.DataLossPrevention;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.IPAccessVerifier;
import com.elrorio.inet.vfs.KeyProvider;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.pgp.PgpKeystore;
import com.elrorio.util.Assert;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.collections.FilterIterator;
import com.elrorio.util.collections.TransformIterator;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.event.Request;
import com.elrorio.util.functor.UnaryFunction;
import com.elrorio.util.functor.UnaryPredicate;
import com.elrorio.util.functor.adapters.Equals;
import com.elrorio.util.resources.ResourceDescriptor;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class ViewHelper {
    public static int loopBreakFlag, mode, invocationCount;

    /**
     * Session attribute keys; their values are shared by every ViewHelper built for the same HTTP
     * session, so state stored under them outlives this instance.
     */
    private static final String MANAGED_USER_KEY = unscrambleToString(scrambleToChars(""));

    private static final String KEY_PROVIDER_KEY = unscrambleToString(scrambleToChars(""));
    private static final String DLP_ENTRIES_KEY = unscrambleToString(scrambleToChars(""));
    private static final String USERS_ID_LOGIN_CACHE_KEY = unscrambleToString(scrambleToChars(""));

    /**
     * Pattern for the per-instance date format whose text getDateFormatPattern hands back to the
     * view.
     */
    private static final String DATE_PATTERN = unscrambleToString(scrambleToChars(""));

    private final RequestContext context;
    private final Account account;
    private final AccountDAO accountDao;
    private final SimpleDateFormat dateFormat;
    /**
     * Selection ids set by the setters for the current request; each managed-item getter returns
     * null while its id is unset.
     */
    private String userId;
    private String ipAccessId;
    private String resourceId;
    private String templateId;
    private String dlpEntryId;

    /**
     * The account may be null, and the methods that depend on it then return null or empty
     * results; only the context is required.
     */
    public ViewHelper(RequestContext context, Account account) {
        Assert.notNull(context);
        this.context = context;
        this.account = account;
        this.accountDao = new AccountDAO(context.getDomainContext());
        this.dateFormat = new SimpleDateFormat(DATE_PATTERN);
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setIpAccessId(String ipAccessId) {
        this.ipAccessId = ipAccessId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public void setDlpEntryId(String dlpEntryId) {
        this.dlpEntryId = dlpEntryId;
    }

    public Account getAccount() {
        return account;
    }

    public String getDateFormatPattern() {
        return dateFormat.toPattern();
    }

    /**
     * Each permission check needs both an administration record on the account and the matching
     * flag on it, so a plain user gets false.
     */
    public boolean isSystemPgpKeyAssignmentAllowed() {
        return isDomainAdministrator(account) && account.getAdministration().isAllowSystemPgpKeyAssignment();
    }

    public boolean isGroupAssignmentAllowed() {
        return isDomainAdministrator(account) && account.getAdministration().isAllowGroupAssignment();
    }

    public boolean isPhoneAuthenticationAllowed() {
        return isDomainAdministrator(account) && account.getAdministration().isAllowSetPhoneAuth();
    }

    public boolean isResourceMappingAllowed() {
        return isDomainAdministrator(account) && account.getAdministration().isAllowResourceMapping();
    }

    /**
     * True only when an administrator with quota sharing enabled owns the selected user; an
     * unknown or unmanageable id gives false.
     */
    public boolean isQuotaShared() {
        if (isDomainAdministrator(account) && userId != null) {
            Account managedUser = findUser(userId);
            return managedUser != null
                    && account.getAdministration().isShareQuotas()
                    && account.isOwnerOf(managedUser);
        }
        return false;
    }

    /**
     * Non-administrators must always give their current password; administrators must give it only
     * when no managed user is selected or when they are editing themselves.
     */
    public boolean isVerifyCurrentPassword() {
        if (isDomainAdministrator(account)) {
            Account user = getManagedUser();
            return user == null || account.equals(user);
        }
        return true;
    }

    public String getDefaultRootPath() {
        return isDomainAdministrator(account) ? account.getAdministration().getRestrictDir() : null;
    }

    /**
     * The TreeSet sorts names and folds duplicates, and the caller receives a read-only view.
     */
    public Set<String> getDomainResourceNames() {
        Set<String> names = new TreeSet<String>();
        for (ResourceDescriptor res : getDomainResources()) {
            names.add(res.getName());
        }
        return Collections.unmodifiableSet(names);
    }

    public Set<String> getDomainGroupNames() {
        Set<String> names = new TreeSet<String>();
        for (Group group : getDomainGroups()) {
            names.add(group.getName());
        }
        return Collections.unmodifiableSet(names);
    }

    /**
     * Unlike the group and resource names, these keep the order and any duplicates returned by the
     * domain request.
     */
    public String[] getAccountTemplateNames() {
        List<String> names = new ArrayList<String>();
        for (AccountTemplate template : getDomainTemplates()) {
            names.add(template.getName());
        }
        return names.toArray(new String[names.size()]);
    }

    /**
     * The full domain rule list is narrowed by adjustDlpRules against the DLP entries in the
     * session.
     */
    public List<String> getDlpRuleNames() {
        List<String> rules = new ArrayList<String>();
        for (DlpRule rule : getDomainDlpRules()) {
            rules.add(rule.getName());
        }
        return adjustDlpRules(rules);
    }

    /**
     * Builds a preview user from the selected template, using the template's username or an empty
     * string when it has none, with empty values for the remaining arguments.
     */
    public UserVO getCannedUserVO() {
        if (templateId == null) {
            return null;
        }
        AccountTemplate template = findTemplate(templateId);
        if (template == null) {
            return null;
        }
        return UserVO.valueOf(template.createAccount(
                template.getUsername() != null ? template.getUsername() : "", "", new char[0]));
    }

    /**
     * Filters all domain monitors lazily, keeping those whose owner equals the managed user's
     * login; null means no user is selected or the id does not resolve.
     */
    public Iterator<DirectoryMonitor> getManagedUserDirectoryMonitors() {
        if (userId == null) {
            return null;
        }
        Account user = findUser(userId);
        if (user == null) {
            return null;
        }
        final String login = user.getLogin();
        return FilterIterator.iterator(getDirectoryMonitors(), new UnaryPredicate<DirectoryMonitor>() {
            @Override
            public boolean evaluate(DirectoryMonitor monitor) {
                return login.equals(monitor.getOwner());
            }
        });
    }

    /**
     * Falls back to a fresh quota object when the application has no entry for the user or the
     * request fails (see getQuotasFor).
     */
    public AccountTransferQuota getManagedUserUsedQuota() {
        if (userId == null) {
            return null;
        }
        Account user = findUser(userId);
        return user != null ? getQuotasFor(user) : null;
    }

    public ResourceVO getManagedResourceVO() {
        VirtualFileDescriptor resource = getManagedResource();
        return resource != null ? ResourceVO.valueOf(resource) : null;
    }

    /**
     * Searches only the DLP entries held in the session, not the stored account, so unsaved edits
     * are found.
     */
    public DlpEntryVO getManagedDlpEntryVO() {
        if (dlpEntryId == null) {
            return null;
        }
        for (DlpEntryVO dlp : getManagedDlpEntriesVO()) {
            if (dlpEntryId.equals(dlp.getId())) {
                return dlp;
            }
        }
        return null;
    }

    public List<DlpEntryVO> getManagedDlpEntriesVO() {
        List<DlpEntryVO> vos = new LinkedList<DlpEntryVO>();
        List<DataLossPrevention.Entry> entries = getDlpEntries();
        if (entries != null) {
            for (DataLossPrevention.Entry entry : entries) {
                vos.add(DlpEntryVO.valueOf(entry));
            }
        }
        return vos;
    }

    /**
     * The mask is looked up in the session copy of the managed user, so masks added but not yet
     * saved are visible.
     */
    public IpAccessMaskVO getManagedIpAccessVO() {
        if (ipAccessId == null) {
            return null;
        }

        MaskIPAccessVerifier.IPMask mask = findIpAccessMask(getManagedUser(), ipAccessId);
        return mask != null ? IpAccessMaskVO.valueOf(mask) : null;
    }

    /**
     * Flags the VO for a forced password change when the administrator manages the user and is not
     * editing their own account.
     */
    public UserVO getManagedUserVO() {
        if (account == null) {
            return null;
        }

        Account managedUser = getManagedUser();
        if (managedUser == null) {
            return null;
        }

        UserVO user = UserVO.valueOf(managedUser);
        if (new IsForcePasswordChanging(account).evaluate(managedUser)) {
            user.forcePasswordChanging();
        }
        return user;
    }
    
    /**
     * Lists every account the administrator manages, marks the administrator's own entry, and
     * rebuilds the id-to-login cache from exactly this list.
     */
    public Collection<UserVO> getManagedUsersVO() {
        if (account == null) {
            return Collections.emptyList();
        }

        List<UserVO> users = toValueObjects(accountsManagedBy(account), new UserVO.Converter());
        UserVO selfAccount = users.get(users.indexOf(UserVO.valueOf(account)));
        if (selfAccount != null) {
            selfAccount.setSelfAccount(true);
        }
        updateIdLoginCache(users);
        return users;
    }

    /**
     * Public aliases come first, then secret ones; an alias present in both appears twice, and a
     * failed keystore request yields an empty list.
     */
    public Collection<String> getPgpSystemKeys() {
        if (!isSystemPgpKeyAssignmentAllowed()) {
            return Collections.emptyList();
        }
        try {
            PgpKeystore keystore = context.postDomainRequest(new PgpKeystoreRequest2()).getKeystore();
            List<String> aliases = new LinkedList<String>();
            aliases.addAll(Arrays.asList(keystore.getPublicAliases()));
            aliases.addAll(Arrays.asList(keystore.getSecretAliases()));
            return aliases;
        } catch (Request.RequestException ignore) {
            return Collections.emptyList();
        }
    }

    /**
     * Matches on the template name, so the id is a template name; the first match in domain order
     * wins.
     */
    public AccountTemplate findTemplate(final String id) {
        return id == null ? null : Algorithms.find(getDomainTemplates(),
                new UnaryPredicate<AccountTemplate>() {
                    @Override
                    public boolean evaluate(AccountTemplate accountTemplate) {
                        return accountTemplate.getName().equals(id);
                    }
                });
    }

    /**
     * Tries the session cache first: a cached login is loaded from the DAO and accepted only if
     * still managed by this account. On a cache miss or rejection it scans all managed accounts
     * with UserVO.Finder.
     */
    protected Account findUser(String id) {
        if (id == null || account == null) {
            return null;
        }
        String login = userIdLoginCache().get(id);
        if (login != null) {
            Account user = accountDao.find(login);
            if (user != null && new IsManaged(account).evaluate(user)) {
                return user;
            }
        }
        return Algorithms.find(accountsManagedBy(account), new UserVO.Finder(id));
    }

    protected VirtualFileDescriptor findResource(Account account, String id) {
        return account != null ? Algorithms.find(account.getResources(), new ResourceVO.Finder(id)) : null;
    }

    protected MaskIPAccessVerifier.IPMask findIpAccessMask(Account account, String id) {
        return account != null
                ? Algorithms.find(getIpAccessMasks(account.getIpAccessVerifier()), new IpAccessMaskVO.Finder(id))
                : null;
    }

    protected DataLossPrevention.Entry findDlpEntry(String id, List<DataLossPrevention.Entry> entries) {
        return Algorithms.find(entries, new DlpEntryVO.Finder(id));
    }

    /**
     * Keeps an editable copy of the selected user in the session. If the stored copy is equal to
     * the freshly found user it is returned as is, keeping edits made in earlier requests;
     * otherwise a new Account built from the user replaces it.
     */
    protected Account getManagedUser() {
        if (userId == null) {
            return null;
        }

        Account user = findUser(userId);
        if (user == null) {
            return null;
        }

        Account oldvalue = (Account) context.getHttpSessionAttribute(MANAGED_USER_KEY);
        if (oldvalue == null || !oldvalue.equals(user)) {
            oldvalue = new Account(user);
            context.setHttpSessionAttribute(MANAGED_USER_KEY, oldvalue);
        }
        return oldvalue;
    }

    /**
     * Clears the session state tied to the managed user; the id-to-login cache is kept.
     */
    protected void removeManagedUser() {
        context.removeHttpSessionAttribute(MANAGED_USER_KEY);
        context.removeHttpSessionAttribute(KEY_PROVIDER_KEY);
        context.removeHttpSessionAttribute(DLP_ENTRIES_KEY);
    }

    protected VirtualFileDescriptor getManagedResource() {
        if (resourceId == null) {
            return null;
        }
        return findResource(getManagedUser(), resourceId);
    }

    protected KeyProvider getKeyProvider() {
        return (KeyProvider) context.getHttpSessionAttribute(KEY_PROVIDER_KEY);
    }

    protected void setKeyProvider(KeyProvider provider) {
        context.setHttpSessionAttribute(KEY_PROVIDER_KEY, provider);
    }

    protected List<DataLossPrevention.Entry> getDlpEntries() {
        return (List<DataLossPrevention.Entry>) context.getHttpSessionAttribute(DLP_ENTRIES_KEY);
    }

    protected void setDlpEntries(List<DataLossPrevention.Entry> entries) {
        context.setHttpSessionAttribute(DLP_ENTRIES_KEY, entries);
    }

    /**
     * Persists an account through the DAO, typically the session copy returned by getManagedUser.
     */
    protected void storeAccount(Account user) {
        accountDao.update(user);
    }

    /**
     * Deletes the account first and then, when requested, recurses into every account it owns, so
     * a whole ownership subtree goes depth first.
     */
    protected void deleteAccount(Account user, boolean deleteChildren) {
        accountDao.delete(user);
        if (deleteChildren) {
            for (Iterator<Account> i = accountsOwnedBy(user); i.hasNext(); ) {
                Account child = i.next();
                deleteAccount(child, deleteChildren);
            }
        }
    }

    /**
     * Counts the domain's users and asks the application to accept that count; any rejection of
     * the request is reported as the license limit being exceeded.
     */
    protected boolean isLicenseUsersCountExceed() {
        try {
            int count = new CountEvent(context.getDomainContext()).dispatch().getCount();
            context.postApplicationRequest(new NonNegativeIntRequest(count));
            return false;
        } catch (Request.RequestException e) {
            return true;
        }
    }

    protected String getLicenseDisplayName() {
        try {
            return context.postApplicationRequest(new LicenseRequest()).getLicense().getType();
        } catch (Request.RequestException e) {
            throw new DataAccessObject.DAOException(e);
        }
    }

    /**
     * Only a MaskIPAccessVerifier exposes masks; any other verifier, including null, gives an
     * empty list, and callers get a read-only view.
     */
    protected List<MaskIPAccessVerifier.IPMask> getIpAccessMasks(IPAccessVerifier verifier) {
        return verifier instanceof MaskIPAccessVerifier
                ? Collections.unmodifiableList(((MaskIPAccessVerifier) verifier).getAllowedMasks())
                : Collections.<MaskIPAccessVerifier.IPMask>emptyList();
    }

    /**
     * A login counts as existing if the session cache holds it, otherwise if any DAO account has
     * exactly that login (case-sensitive).
     */
    protected boolean isAccountExist(final String login) {
        return userIdLoginCache().containsValue(login) || Algorithms.find(accountDao.items(), new UnaryPredicate<Account>() {
            @Override
            public boolean evaluate(Account account) {
                return account.getLogin().equals(login);
            }
        }) != null;
    }

    protected Iterator<Account> accountsOwnedBy(Account account) {
        return FilterIterator.iterator(accountDao.items(), new IsOwner(account));
    }

    protected Iterator<Account> accountsManagedBy(Account account) {
        return FilterIterator.iterator(accountDao.items(), new IsManaged(account));
    }

    /**
     * The counter advances in the loop header, so it ends equal to the number of owned accounts
     * the iterator yields.
     */
    protected int getOwnedUsersCount(Account account) {
        int counter = 0;
        for (Iterator i = accountsOwnedBy(account); i.hasNext(); counter++) {
            i.next();
        }
        return counter;
    }

    private Group[] getDomainGroups() {
        try {
            return new GroupsEvent(context.getDomainContext()).dispatch().getGroups();
        } catch (HandleException e) {
            throw new DataAccessObject.DAOException(e);
        }
    }

    private ResourceDescriptor[] getDomainResources() {
        try {
            return context.postDomainRequest(new ResourceArrayRequest()).getResources();
        } catch (Request.RequestException e) {
            throw new DataAccessObject.DAOException(e);
        }
    }

    private AccountTemplate[] getDomainTemplates() {
        try {
            return context.postDomainRequest(new AccountTemplatesRequest()).getAccountTemplates();
        } catch (Request.RequestException e) {
            throw new DataAccessObject.DAOException(e);
        }
    }

    private List<DlpRule> getDomainDlpRules() {
        try {
            String domainId = context.getDomainContext().getName();
            return context.postApplicationRequest(new DlpRulesRequest(domainId)).getRules();
        } catch (Request.RequestException e) {
            throw new DataAccessObject.DAOException(e);
        }
    }

    private DirectoryMonitor[] getDirectoryMonitors() {
        try {
            return context.postDomainRequest(new DirectoryMonitorsRequest()).getMonitors();
        } catch (Request.RequestException e) {
            throw new DataAccessObject.DAOException(e);
        }
    }

    /**
     * Scans the application's per-login quota map for the user's login; with no match or on
     * request failure it returns a new quota for the user instead of null.
     */
    private AccountTransferQuota getQuotasFor(Account user) {
        try {
            DomainRequest in = new DomainRequest((Domain) context.getDomainContext());
            for (Map.Entry<String, AccountTransferQuota> entry : context.postApplicationRequest(in).getProperties().entrySet()) {
                if (user.getLogin().equals(entry.getKey())) {
                    return entry.getValue();
                }
            }
        } catch (Request.RequestException ignore) {
        }
        return new AccountTransferQuota(user);
    }

    /**
     * Administrator status is defined solely by a non-null administration record.
     */
    private boolean isDomainAdministrator(Account account) {
        return account != null && account.getAdministration() != null;
    }

    /**
     * Copies eagerly, so the lazy filter and transform run once here and the result no longer
     * depends on the DAO.
     */
    private <T, V> List<V> toValueObjects(Iterator<T> source, UnaryFunction<T, V> converter) {
        return Algorithms.copy(TransformIterator.adapt(source, converter));
    }

    /**
     * Created on first use and stored in the session; later callers mutate the same map instance.
     */
    private Map<String, String> userIdLoginCache() {
        Map<String, String> cache = (Map<String, String>) context.getHttpSessionAttribute(USERS_ID_LOGIN_CACHE_KEY);
        if (cache == null) {
            cache = new HashMap<String, String>();
            context.setHttpSessionAttribute(USERS_ID_LOGIN_CACHE_KEY, cache);
        }
        return cache;
    }

    /**
     * Clearing first drops logins of users no longer listed, so stale ids fall back to a scan in
     * findUser.
     */
    private void updateIdLoginCache(List<UserVO> users) {
        Map<String, String> cache = userIdLoginCache();
        cache.clear();
        for (UserVO user : users) {
            cache.put(user.getId(), user.getLogin());
        }
    }

    /**
     * Removes rules already used by a session DLP entry (List.remove drops only the first matching
     * name), then puts the rule of the entry being edited at index 0 so it stays selectable.
     * Example: rules [A, B, C], entries using B and C, editing the C entry gives [C, A].
     */
    private List<String> adjustDlpRules(List<String> rules) {
        List<DataLossPrevention.Entry> entries = getDlpEntries();
        if (entries != null) {
            for (DataLossPrevention.Entry entry : entries) {
                rules.remove(entry.getRuleName());
            }
        }
        DlpEntryVO entry = getManagedDlpEntryVO();
        if (entry != null) {
            rules.add(0, entry.getRule());
        }
        return rules;
    }

    /**
     * Accepts a user when the account is an administrator and either owns the user, is the user,
     * or may manage non-owned accounts; the flags are read once, when the predicate is built.
     */
    private class IsManaged extends UnaryPredicate.And<Account> {

        private IsManaged(Account account) {
            super(new Constant<Account>(account.getAdministration() != null),
                    new IsOwner(account).or(new Equals<Account>(account)).or(
                            new Constant<Account>(account.getAdministration().isManageNonOwned())));
        }
    }

    /**
     * Ownership is decided entirely by the owner's isOwnerOf.
     */
    private class IsOwner extends UnaryPredicate<Account> {

        private final Account owner;

        private IsOwner(Account owner) {
            Assert.notNull(owner);
            this.owner = owner;
        }

        @Override
        public boolean evaluate(Account account) {
            return owner.isOwnerOf(account);
        }
    }

    /**
     * True for a managed user other than the administrator themselves.
     */
    private class IsForcePasswordChanging extends UnaryPredicate.And<Account> {

        private IsForcePasswordChanging(Account account) {
            super(UnaryPredicate.not(new Equals<Account>(account)), new IsManaged(account));
        }
    }

    /**
     * Ignores its argument, letting fixed flags be combined with real tests inside And and or
     * chains.
     */
    private class Constant<T> extends UnaryPredicate<T> {

        private final boolean constant;

        private Constant(boolean constant) {
            this.constant = constant;
        }

        @Override
        public boolean evaluate(T object) {
            return constant;
        }
    }

    // First step of decoding the scrambled string constants.
    private static char[] scrambleToChars(String data) {
        char[] chars = data.toCharArray();
        return chars.length < 2 ? new char[]{(char) (chars[0] ^ 1)} : chars;
    }

    // XORs each character with a repeating five-value key and interns the result.
    private static String unscrambleToString(char[] chars) {
        // Output is the same array as the input, so the characters are changed in place.
        char[] output = chars;
        // Position i takes the key value chosen by i % 5; index 7, for example, uses the case-2
        // value.
        for (int i = 0, length = output.length; i < length; i++) {
            int keyBit;
            switch(i % 5) {
                case 0: keyBit = 0x17; break;
                case 1: keyBit = 0x5d; break;
                case 2: keyBit = 0x31; break;
                case 3: keyBit = 0x7b; break;
                default: keyBit = 0x01;
            }
            output[i] = (char) (output[i] ^ keyBit);
        }
        return new String(output).intern();
    }

}
