/*
 * Holds the state of a user account as mutable bean properties. An account is built empty for XML
 * decoding, from a display name, login, password and resources, or as a copy of another account.
 * The copy constructor rebuilds most nested parts so the copy can change on its own, while
 * resource descriptors, dates, the login redirection and option values stay shared. verifyAddress
 * delegates to the IP verifier and isExpired compares the expiration date with now. Group checks
 * run against an insertion-ordered set whose first entry serves as the group name.
 */
package com.elrorio.inet.vfs;

import java.net.InetAddress;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * A user account of the virtual file system: its login, password, resources (virtual folders),
 * groups, quotas, restrictions and contact details. A Java bean, so that it persists as XML.
 */
public class Account {

    private String username;
    private String login;
    /**
     * Starts as an empty Password so password(), getPasswordDate and setPassword(char[]) work on
     * an account made by the no-argument constructor.
     */
    private Password password = new Password();
    /**
     * Empty rather than null, because the copy constructor clones this array without a null check.
     */
    private VirtualFileDescriptor[] resources = new VirtualFileDescriptor[0];
    private Date expirationDate;
    private String owner = "";
    /**
     * A LinkedHashSet keeps groups in insertion order and drops duplicates, so getGroupName
     * returns the group added first; setGroups may replace it with a set of another order.
     */
    private Set<String> groups = new LinkedHashSet<String>();
    private String[] bindedKeys;
    private boolean secured;
    private boolean enabled = true;
    private boolean passwordChangingAllowed = true;
    private boolean emailFileTransferAllowed;
    private boolean usePhoneAuthentication;
    private boolean ignorePasswordAgingRules;
    private boolean passwordResetRequired;
    private String emailAddress;
    private Company company;
    private Phone phone;
    private Quota uploadsQuota;
    private Quota downloadsQuota;
    private Quota transfersQuota;
    private Integer maxUploadsPerSession;
    private Integer maxDownloadsPerSession;
    private DomainAdministration administration;
    private LoginRedirection loginRedirection;
    /**
     * By default every address is allowed; a null verifier also allows every address, because
     * verifyAddress skips it.
     */
    private IPAccessVerifier ipAccessVerifier = new IPAccessVerifier.NullVerifier();
    private Date lastLoginDate;
    private Map<String, Object> options = new HashMap<String, Object>();

    public Account() {
    }

    /**
     * Stores the resources array itself, so later writes into the caller's array show in this
     * account; the other fields keep their defaults.
     */
    public Account(String username, String login, char[] password, VirtualFileDescriptor[] resources, Date expirationDate) {
        this.username = username;
        this.login = login;
        this.password = new Password(password);
        this.resources = resources;
        this.expirationDate = expirationDate;
    }

    /**
     * Copies src field by field. Password, groups, binded keys, company, phone, quotas,
     * administration, IP verifier and the options map become new objects. The resources array is a
     * new array holding the same descriptors, and the dates and login redirection are the same
     * objects.
     */
    public Account(Account src) {
        username = src.username;
        login = src.login;
        password = new Password(src.password);
        // Requires src.resources to be non-null, or this throws NullPointerException.
        resources = src.resources.clone();
        expirationDate = src.expirationDate;
        owner = src.owner;
        groups = new LinkedHashSet<String>(src.groups);
        bindedKeys = src.bindedKeys == null ? null : src.bindedKeys.clone();
        secured = src.secured;
        enabled = src.enabled;
        passwordChangingAllowed = src.passwordChangingAllowed;
        emailFileTransferAllowed = src.emailFileTransferAllowed;
        usePhoneAuthentication = src.usePhoneAuthentication;
        ignorePasswordAgingRules = src.ignorePasswordAgingRules;
        passwordResetRequired = src.passwordResetRequired;
        emailAddress = src.emailAddress;
        company = src.company == null ? null : new Company(src.company.getName());
        phone = src.phone == null ? null : new Phone(src.phone);
        uploadsQuota = src.uploadsQuota == null ? null : new Quota(src.uploadsQuota);
        downloadsQuota = src.downloadsQuota == null ? null : new Quota(src.downloadsQuota);
        transfersQuota = src.transfersQuota == null ? null : new Quota(src.transfersQuota);
        maxUploadsPerSession = src.maxUploadsPerSession;
        maxDownloadsPerSession = src.maxDownloadsPerSession;
        administration = src.administration == null ? null : new DomainAdministration(src.administration);
        loginRedirection = src.loginRedirection;
        // Each copy gets its own verifier through copy(), and null stays null.
        ipAccessVerifier = src.ipAccessVerifier == null ? null : src.ipAccessVerifier.copy();
        lastLoginDate = src.lastLoginDate;
        // A shallow map copy: adding or removing keys on one account leaves the other alone, but
        // option values themselves stay shared.
        options = new HashMap<String, Object>(src.options);
    }

    /** Throws when the account may not be used from this address. */
    public void verifyAddress(InetAddress address) throws IPAccessVerifier.AccessDeniedException {
        // A null verifier means no address check at all.
        if (ipAccessVerifier != null) {
            ipAccessVerifier.verify(address);
        }
    }

    public boolean isExpired() {
        // A null date never expires. Otherwise the account counts as expired once the date is not
        // after now, so a date equal to the current millisecond already returns true.
        return expirationDate != null && !expirationDate.after(new Date());
    }

    public boolean isOwnerOf(Account account) {
        // True when this login equals the other account's owner. A null login never owns anything,
        // a null owner on the other side yields false, and account itself must not be null.
        return login != null && login.equals(account.getOwner());
    }

    public boolean isMemberOfGroup(String group) {
        return groups.contains(group);
    }

    public void addGroup(String group) {
        groups.add(group);
    }

    public void removeGroup(String group) {
        groups.remove(group);
    }

    /** The first group of the account, or null when it has none. */
    public String getGroupName() {
        // Takes the first element the set's iterator yields, which with the default LinkedHashSet
        // is the earliest group added; after addGroup("a") then addGroup("b") this returns "a".
        return groups.isEmpty() ? null : groups.iterator().next();
    }

    /**
     * Returns the same Password object as getPassword, so changes made through it change this
     * account.
     */
    public Password password() {
        return password;
    }

    public Password getPassword() {
        return password;
    }

    public void setPassword(Password password) {
        this.password = password;
    }

    /**
     * Changes the current Password object in place rather than replacing it, so anything holding
     * that object from password() or getPassword() sees the change.
     */
    public void setPassword(char[] password) {
        this.password.setPassword(password);
    }

    /**
     * Read from the Password object and not stored here, so it follows whatever Password the
     * account holds.
     */
    public Date getPasswordDate() {
        return password.getCreationDate();
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    /**
     * Returns the internal array, not a copy; writing into it changes this account.
     */
    public VirtualFileDescriptor[] getResources() {
        return resources;
    }

    public void setResources(VirtualFileDescriptor[] resources) {
        this.resources = resources;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(Date expirationDate) {
        this.expirationDate = expirationDate;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    /**
     * Returns the live set, so adding to it has the same effect as addGroup.
     */
    public Set<String> getGroups() {
        return groups;
    }

    public void setGroups(Set<String> groups) {
        this.groups = groups;
    }

    public String[] getBindedKeys() {
        return bindedKeys;
    }

    public void setBindedKeys(String[] bindedKeys) {
        this.bindedKeys = bindedKeys;
    }

    public boolean isSecured() {
        return secured;
    }

    public void setSecured(boolean secured) {
        this.secured = secured;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean getPasswordChangingAllowed() {
        return passwordChangingAllowed;
    }

    public void setPasswordChangingAllowed(boolean passwordChangingAllowed) {
        this.passwordChangingAllowed = passwordChangingAllowed;
    }

    public boolean isEmailFileTransferAllowed() {
        return emailFileTransferAllowed;
    }

    public void setEmailFileTransferAllowed(boolean emailFileTransferAllowed) {
        this.emailFileTransferAllowed = emailFileTransferAllowed;
    }

    public boolean isUsePhoneAuthentication() {
        return usePhoneAuthentication;
    }

    public void setUsePhoneAuthentication(boolean usePhoneAuthentication) {
        this.usePhoneAuthentication = usePhoneAuthentication;
    }

    public boolean isIgnorePasswordAgingRules() {
        return ignorePasswordAgingRules;
    }

    public void setIgnorePasswordAgingRules(boolean ignorePasswordAgingRules) {
        this.ignorePasswordAgingRules = ignorePasswordAgingRules;
    }

    public boolean isPasswordResetRequired() {
        return passwordResetRequired;
    }

    public void setPasswordResetRequired(boolean passwordResetRequired) {
        this.passwordResetRequired = passwordResetRequired;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public Company getCompany() {
        return company;
    }

    public void setCompany(Company company) {
        this.company = company;
    }

    public Phone getPhone() {
        return phone;
    }

    public void setPhone(Phone phone) {
        this.phone = phone;
    }

    public Quota getUploadsQuota() {
        return uploadsQuota;
    }

    public void setUploadsQuota(Quota uploadsQuota) {
        this.uploadsQuota = uploadsQuota;
    }

    public Quota getDownloadsQuota() {
        return downloadsQuota;
    }

    public void setDownloadsQuota(Quota downloadsQuota) {
        this.downloadsQuota = downloadsQuota;
    }

    public Quota getTransfersQuota() {
        return transfersQuota;
    }

    public void setTransfersQuota(Quota transfersQuota) {
        this.transfersQuota = transfersQuota;
    }

    public Integer getMaxUploadsPerSession() {
        return maxUploadsPerSession;
    }

    public void setMaxUploadsPerSession(Integer maxUploadsPerSession) {
        this.maxUploadsPerSession = maxUploadsPerSession;
    }

    public Integer getMaxDownloadsPerSession() {
        return maxDownloadsPerSession;
    }

    public void setMaxDownloadsPerSession(Integer maxDownloadsPerSession) {
        this.maxDownloadsPerSession = maxDownloadsPerSession;
    }

    public DomainAdministration getAdministration() {
        return administration;
    }

    public void setAdministration(DomainAdministration administration) {
        this.administration = administration;
    }

    public LoginRedirection getLoginRedirection() {
        return loginRedirection;
    }

    public void setLoginRedirection(LoginRedirection loginRedirection) {
        this.loginRedirection = loginRedirection;
    }

    public IPAccessVerifier getIpAccessVerifier() {
        return ipAccessVerifier;
    }

    public void setIpAccessVerifier(IPAccessVerifier ipAccessVerifier) {
        this.ipAccessVerifier = ipAccessVerifier;
    }

    public Date getLastLoginDate() {
        return lastLoginDate;
    }

    public void setLastLoginDate(Date lastLoginDate) {
        this.lastLoginDate = lastLoginDate;
    }

    /**
     * Returns the live map; changes made through it stay in this account.
     */
    public Map<String, Object> getOptions() {
        return options;
    }

    public void setOptions(Map<String, Object> options) {
        this.options = options;
    }
}
