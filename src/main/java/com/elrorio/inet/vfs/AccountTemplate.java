/*
 * Holds default account settings as bean state and turns them into new Account objects. Both
 * createAccount methods build the account through its five-argument constructor with copied
 * resources, then applyTo copies the remaining settings onto it. copyResources duplicates local
 * folder descriptors, optionally rewriting their real paths through a function, and shares the
 * other descriptors. Company, phone, quotas, administration, the binded key array and the IP
 * verifier are copied per account, so changing them on a created account leaves the template as it
 * was.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.functor.UnaryFunction;

import java.util.Date;

/**
 * The settings that new accounts start from: an account template creates accounts that hold its resources,
 * group, restrictions and contact details. A Java bean, so that it persists as XML.
 */
public class AccountTemplate {

    /**
     * Identifies the template; it is not passed on to created accounts.
     */
    private String name;
    private VirtualFileDescriptor[] resources = new VirtualFileDescriptor[0];
    private String username;
    private String owner = "";
    private Date expirationDate;
    /**
     * A single group: createAccount adds it as the account's only group, or adds none when this is
     * null.
     */
    private String groupName;
    private String[] bindedKeys;
    private boolean enabled = true;
    private boolean secured;
    private boolean passwordChangingAllowed = true;
    private boolean emailFileTransferAllowed;
    private boolean usePhoneAuthentication;
    private boolean ignorePasswordAgingRules;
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
     * Lets every address in by default; each created account gets its own copy.
     */
    private IPAccessVerifier ipAccessVerifier = new IPAccessVerifier.NullVerifier();

    public AccountTemplate() {
    }

    public AccountTemplate(String name, VirtualFileDescriptor[] resources) {
        this.name = name;
        this.resources = resources;
    }

    /** An account with this template's settings, for the given display name, login and password. */
    public Account createAccount(String username, String login, char[] password) {
        // The display name and login come from the arguments. Local folders keep their real paths
        // because no replacer is given, and the expiration Date object is handed over itself, not
        // a copy.
        Account account = new Account(username, login, password, copyResources(null), expirationDate);
        applyTo(account);
        return account;
    }

    /**
     * An account with this template's settings for the given login and password; the real paths of its
     * local folders are passed through the given function (which expands the user's name in them).
     */
    public Account createAccount(String login, String password, UnaryFunction<String, String> pathReplacer) {
        // The login serves as both display name and login, and the password string becomes a char
        // array.
        Account account = new Account(login, login, password.toCharArray(), copyResources(pathReplacer), expirationDate);
        applyTo(account);
        return account;
    }

    /**
     * Returns a new array of the same length. A VirtualLocalFileDescriptor is replaced by a copy
     * made with its copy constructor, with the real path passed through pathReplacer when that is
     * non-null; any other descriptor stays the same object as in the template. For example,
     * resources {remote, local with path P} yield {the same remote, a new local with path
     * pathReplacer.evaluate(P)}.
     */
    private VirtualFileDescriptor[] copyResources(UnaryFunction<String, String> pathReplacer) {
        VirtualFileDescriptor[] copies = new VirtualFileDescriptor[resources.length];
        for (int i = 0; i < resources.length; i++) {
            copies[i] = resources[i];
            if (resources[i] instanceof VirtualLocalFileDescriptor) {
                VirtualLocalFileDescriptor copy = new VirtualLocalFileDescriptor((VirtualLocalFileDescriptor) resources[i]);
                if (pathReplacer != null) {
                    // Only the copy is changed, so the template's own descriptor keeps its path
                    // for the next account.
                    copy.setRealPath(pathReplacer.evaluate(copy.getRealPath()));
                }
                copies[i] = copy;
            }
        }
        return copies;
    }

    /**
     * Sets every account setting that the constructor does not take. Run right after construction,
     * while the group set is still empty, it leaves the account with at most the template's one
     * group. The password reset flag, last login date and options keep the Account defaults of
     * false, null and an empty map.
     */
    private void applyTo(Account account) {
        account.setOwner(owner);
        if (groupName != null) {
            account.addGroup(groupName);
        }
        // The array is cloned so that editing the account's keys leaves the template's array
        // alone.
        account.setBindedKeys(bindedKeys == null ? null : bindedKeys.clone());
        account.setEnabled(enabled);
        account.setSecured(secured);
        account.setPasswordChangingAllowed(passwordChangingAllowed);
        account.setEmailFileTransferAllowed(emailFileTransferAllowed);
        account.setUsePhoneAuthentication(usePhoneAuthentication);
        account.setIgnorePasswordAgingRules(ignorePasswordAgingRules);
        account.setEmailAddress(emailAddress);
        // Company is rebuilt from its name, the only state it has.
        account.setCompany(company == null ? null : new Company(company.getName()));
        account.setPhone(phone == null ? null : new Phone(phone));
        account.setUploadsQuota(uploadsQuota == null ? null : new Quota(uploadsQuota));
        account.setDownloadsQuota(downloadsQuota == null ? null : new Quota(downloadsQuota));
        account.setTransfersQuota(transfersQuota == null ? null : new Quota(transfersQuota));
        account.setMaxUploadsPerSession(maxUploadsPerSession);
        account.setMaxDownloadsPerSession(maxDownloadsPerSession);
        account.setAdministration(administration == null ? null : new DomainAdministration(administration));
        // The login redirection is the same object for the template and every account made from
        // it.
        account.setLoginRedirection(loginRedirection);
        // Each account gets its own verifier through copy(); a null verifier stays null, which
        // Account.verifyAddress treats as no check.
        account.setIpAccessVerifier(ipAccessVerifier == null ? null : ipAccessVerifier.copy());
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public VirtualFileDescriptor[] getResources() {
        // Returns the internal array; changes to it affect accounts created afterwards.
        return resources;
    }

    public void setResources(VirtualFileDescriptor[] resources) {
        this.resources = resources;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(Date expirationDate) {
        this.expirationDate = expirationDate;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String[] getBindedKeys() {
        return bindedKeys;
    }

    public void setBindedKeys(String[] bindedKeys) {
        this.bindedKeys = bindedKeys;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isSecured() {
        return secured;
    }

    public void setSecured(boolean secured) {
        this.secured = secured;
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
}
