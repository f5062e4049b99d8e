/*
 * Captures an account as a view object for the user-administration pages, copying identity,
 * groups, converted resources, IP access masks, contact data, login redirection, quotas and flags
 * in a single valueOf pass. The id is the MD5 hash of the login; equals, hashCode and the nested
 * Finder all depend on it, so two views of the same login count as equal and can be matched back
 * to their account. Only two fields change after construction: a one-way password-change override
 * and the self-account flag.
 */
package com.elrorio.inet.mft.transport.web.accounts.users;

import com.elrorio.inet.util.MD5;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.DirectoryRedirection;
import com.elrorio.inet.vfs.ManagementRedirection;
import com.elrorio.inet.vfs.Phone;
import com.elrorio.inet.vfs.Quota;
import com.elrorio.util.Assert;
import com.elrorio.util.SuppressObfuscation;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.collections.ArrayIterator;
import com.elrorio.util.functor.UnaryFunction;
import com.elrorio.util.functor.UnaryPredicate;

import java.util.Date;
import java.util.Set;

@SuppressObfuscation
public class UserVO {
    /**
     * The MD5 hash of the login; the only field used by equals and hashCode.
     */
    private final String id;
    private String login;
    private String username;
    private String[] groups;
    private ResourceVO[] resources;
    private IpAccessMaskVO[] ipAccesMasks;
    private String emailAddress;
    private String company;
    private String owner;
    private String phoneCode;
    private String phoneNumber;
    private String phoneExtension;
    private String loginDefaultView;
    private Date expirationDate;
    private Quota uploadsQuota;
    private Quota downloadsQuota;
    private Quota transfersQuota;
    private Integer maxUploadsPerSession;
    private Integer maxDownloadsPerSession;
    private boolean enabled;
    private boolean secured;
    private boolean passwordChangingAllowed;
    private boolean passwordChangingForced;
    private boolean adHocTransferAllowed;
    private boolean usePhoneAuthentication;
    private boolean selfAccount;

    /**
     * Copies each account property once. After this call the view keeps references to the
     * account's own quota and date objects.
     */
    public static UserVO valueOf(Account account) {
        UserVO result = new UserVO(generateId(account));
        result.login = account.getLogin();
        result.username = account.getUsername();
        Set groups = account.getGroups();
        // The raw group set is copied into a new array sized to match; a cast is needed because
        // the set has no type parameter.
        result.groups = ((String[]) groups.toArray(new String[groups.size()]));
        // Each resource descriptor is mapped through ResourceVO.Converter, so every resource gets
        // its own path-hash id.
        result.resources = Algorithms.toArray(ArrayIterator.iterator(account.getResources()), ResourceVO.class, new ResourceVO.Converter());
        result.ipAccesMasks = IpAccessMaskVO.toArray(account.getIpAccessVerifier());
        result.emailAddress = account.getEmailAddress();
        // An account without a company yields a null company name rather than an exception.
        result.company = (account.getCompany() != null ? account.getCompany().getName() : null);
        result.owner = account.getOwner();
        Phone phone = account.getPhone();
        // With no phone, all three phone fields become empty strings, so the view never holds null
        // phone parts.
        result.phoneCode = (phone != null ? phone.getCode() : "");
        result.phoneNumber = (phone != null ? phone.getNumber() : "");
        result.phoneExtension = (phone != null ? phone.getExtension() : "");
        // The classes are compared exactly, so a subclass of either redirection type falls through
        // to the empty default view. Index 1 is used for management redirection and index 0 for
        // directory redirection.
        Class redirectionClass = account.getLoginRedirection().getClass();
        result.loginDefaultView = ManagementRedirection.class == redirectionClass ? decodedStrings[1] : DirectoryRedirection.class == redirectionClass ? decodedStrings[0] : "";
        result.expirationDate = account.getExpirationDate();
        result.uploadsQuota = account.getUploadsQuota();
        result.downloadsQuota = account.getDownloadsQuota();
        result.transfersQuota = account.getTransfersQuota();
        result.maxUploadsPerSession = account.getMaxUploadsPerSession();
        result.maxDownloadsPerSession = account.getMaxDownloadsPerSession();
        result.enabled = account.isEnabled();
        result.secured = account.isSecured();
        result.passwordChangingAllowed = account.getPasswordChangingAllowed();
        // Starts false; only forcePasswordChanging can turn it on.
        result.passwordChangingForced = false;
        result.adHocTransferAllowed = account.isEmailFileTransferAllowed();
        result.usePhoneAuthentication = account.isUsePhoneAuthentication();
        return result;
    }

    /**
     * Hashes the login, so an account whose login changes gets a new id and an old Finder no
     * longer matches it.
     */
    private static String generateId(Account account) {
        return new MD5(account.getLogin()).getHash();
    }

    /**
     * Rejects an id that Assert.isValidString considers invalid before storing it.
     */
    private UserVO(String id) {
        Assert.isValidString(id);
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getLogin() {
        return login;
    }

    public String getUsername() {
        return username;
    }

    public String[] getGroups() {
        return groups;
    }

    public ResourceVO[] getResources() {
        return resources;
    }

    public IpAccessMaskVO[] getIpAccess() {
        return ipAccesMasks;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public String getCompany() {
        return company;
    }

    public String getOwner() {
        return owner;
    }

    public String getPhoneCode() {
        return phoneCode;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getPhoneExtension() {
        return phoneExtension;
    }

    public String getLoginDefaultView() {
        return loginDefaultView;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public Quota getUploadsQuota() {
        return uploadsQuota;
    }

    public Quota getDownloadsQuota() {
        return downloadsQuota;
    }

    public Quota getTransfersQuota() {
        return transfersQuota;
    }

    public Integer getMaxUploadsPerSession() {
        return maxUploadsPerSession;
    }

    public Integer getMaxDownloadsPerSession() {
        return maxDownloadsPerSession;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isSecured() {
        return secured;
    }

    /**
     * Either the account's own setting or the forced override grants permission. For example,
     * allowed=false with forcePasswordChanging() called returns true.
     */
    public boolean isPasswordChangingAllowed() {
        return (passwordChangingAllowed || passwordChangingForced);
    }

    /**
     * There is no method that clears the override once it is set.
     */
    public void forcePasswordChanging() {
        passwordChangingForced = true;
    }

    public boolean isAdHocTransferAllowed() {
        return adHocTransferAllowed;
    }

    public boolean isUsePhoneAuthentication() {
        return usePhoneAuthentication;
    }

    public boolean isSelfAccount() {
        return selfAccount;
    }

    /**
     * valueOf never sets this flag, so it is false until a caller marks the view as the current
     * user's own account.
     */
    public void setSelfAccount(boolean selfAccount) {
        this.selfAccount = selfAccount;
    }

    /**
     * Identity is the login hash alone, so views with different snapshot data but the same login
     * are equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof UserVO)) return false;
        UserVO that = (UserVO) obj;
        return id.equals(that.id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 8;
        }
        return chars;
    }

    // XOR-decodes an encoded string constant with a repeating 5-value key
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 97;
                    break;
                case 1:
                    key = 126;
                    break;
                case 2:
                    key = 36;
                    break;
                case 3:
                    key = 53;
                    break;
                default:
                    key = 8;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public static class Converter extends UnaryFunction<Account, UserVO> {
        @Override
        public UserVO evaluate(Account account) {
            return valueOf(account);
        }
    }

    /**
     * Static fields initialise in textual order, and this table follows the methods above; decode
     * and toChars read no other static state.
     */
    private static final String decodedStrings[] =
            new String[]{
                         decode(toChars("")),
                         decode(toChars(""))
            };

    /**
     * Recomputes the login hash of each candidate account and compares it with the stored id.
     */
    public static final class Finder
            extends UnaryPredicate<Account> {
        private final String id;

        public Finder(String id) {
            Assert.notNull(id);
            this.id = id;
        }

        @Override
        public boolean evaluate(Account account) {
            return id.equals(UserVO.generateId(account));
        }
    }

}
