/*
 * Checks drop-zone management messages before they are acted on, running a chain of checks chosen
 * for each message kind. Each check is a BinaryFunction over the message and a ResponseResult. A
 * failing check writes an error key, sometimes with one argument, into the result and returns
 * false, and the chain stops there, so only the first failing check writes to the result. Checks
 * that need data post domain requests through the message's RequestContext, using helpers that
 * turn a Request.RequestException into null or -1. Every check judges against the admin account
 * given at construction.
 */
package com.elrorio.inet.mft.transport.web.accounts.dropzone;

import com.elrorio.inet.mft.DropZoneDescriptor;
import com.elrorio.inet.mft.DropZoneDescriptorsRequest;
import com.elrorio.inet.mft.AccountRequest3;
import com.elrorio.inet.mft.DropZoneLookupRequest;
import com.elrorio.inet.mft.WebTheme;
import com.elrorio.inet.mft.WebThemeRequest;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.DomainAdministration;
import com.elrorio.inet.vfs.PathTools;
import com.elrorio.util.Assert;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.event.Request;
import com.elrorio.util.functor.BinaryFunction;
import com.elrorio.util.functor.UnaryPredicate;

class Validator {

    /**
     * Account that the permission, quota, ownership and theme checks are measured against; set
     * once and never replaced.
     */
    private final Account adminAccount;

    Validator(Account adminAccount) {
        // The checks call methods on this account with no null test of their own, so a null must
        // be refused here rather than later inside a check.
        Assert.notNull(adminAccount);

        this.adminAccount = adminAccount;
    }

    public void validate(final ManageDropZoneMsg msg, final ResponseResult result) {
        // A manage message only needs the domain to allow drop zones; no lookups are posted for
        // it.
        validate(msg, result, isManageAllowed(adminAccount));
    }

    @SuppressWarnings("unchecked")
    public void validate(final AddDropZoneMsg msg, final ResponseResult result) {
        // Order matters: permission comes first, then the quota (which fetches every descriptor),
        // then name, owner account, path and theme. Because the chain stops at the first failure,
        // a caller who is over quota gets the quota error rather than a name error, and no later
        // lookups are posted.
        validate(msg, result,
                isManageAllowed(adminAccount),
                isDropZoneQuotaExceeded(adminAccount),
                isValidName(),
                isValidAccount(adminAccount),
                isValidPath(),
                isUrlBrandingExist(adminAccount));
    }


    public void validate(final EditDropZoneMsg msg, final ResponseResult result) {
        // Unlike the add chain, there is no quota or name check here, so an edit neither counts
        // existing zones nor requires the zone name to be unused.
        validate(msg, result,
                isManageAllowed(adminAccount),
                isValidAccount(adminAccount),
                isValidPath(),
                isUrlBrandingExist(adminAccount));
    }

    @SuppressWarnings("unchecked")
    public void validate(final DeleteDropZoneMsg msg, final ResponseResult result) {
        // Delete checks permission and then requires every listed zone to be owned by the admin;
        // only isManagedItems casts to DeleteDropZoneMsg, so it belongs in this chain alone.
        validate(msg, result, isManageAllowed(adminAccount), isManagedItems(adminAccount));
    }

    @SuppressWarnings("unchecked")
    private void validate(final BaseDropZoneMsg msg, final ResponseResult result, final BinaryFunction<BaseDropZoneMsg, ResponseResult, Boolean>... functions) {
        // Functions run in the given order. With no functions, nothing is checked and the result
        // is left untouched.
        for (BinaryFunction<BaseDropZoneMsg, ResponseResult, Boolean> function : functions) {
            // Each check shown returns a non-null Boolean, which booleanValue relies on. Breaking
            // here skips the remaining checks, so their requests are never posted and their error
            // keys never overwrite the first one.
            if (function.evaluate(msg, result).booleanValue() == false) {
                break;
            }
        }
    }

    /**
     * Passes only when the account has an administration that allows drop zones; a null
     * administration counts as not allowed.
     */
    private BinaryFunction<BaseDropZoneMsg, ResponseResult, Boolean> isManageAllowed(final Account account) {
        return new BinaryFunction<BaseDropZoneMsg, ResponseResult, Boolean>() {
            
            // Static, so it is computed once when the anonymous class is initialised and shared by
            // every instance this factory returns.
            private final static String errorKey = decode(toKeyChars(""));

            @Override
            public Boolean evaluate(BaseDropZoneMsg msg, ResponseResult result) {
                DomainAdministration administration = account.getAdministration();
                boolean isAllowed = administration != null && administration.isAllowDropZone();
                if (isAllowed == false) {
                    result.setErrorKey(errorKey);
                }
                return isAllowed;
            }

            // Copies the characters. When the input has fewer than two characters, it also XORs
            // the first character with a fixed mask before decode runs.
            private static char[] toKeyChars(String s) {
                char[] chars = s.toCharArray();
                if (chars.length < 2) {
                    chars[0] ^= 0x21;
                }
                return chars;
            }

            // unmasks the stored error key
            private static String decode(char[] chars) {
                // Each character is XORed with one of five fixed values chosen by i % 5, so the
                // mask pattern repeats every five characters. Because XOR undoes itself, the same
                // loop both masks and unmasks.
                for (int i = 0; i < chars.length; i++) {
                    int key;
                    switch (i % 5) {
                        case 0: key = 72; break;
                        case 1: key = 123; break;
                        case 2: key = 52; break;
                        case 3: key = 67; break;
                        default: key = 33; break;
                    }
                    chars[i] = (char) (chars[i] ^ key);
                }
                // Interning makes equal keys share one String instance.
                return new String(chars).intern();
            }
        };
    }

    /**
     * Counts the drop zones owned by the account and compares the count with the administration's
     * limit. With no administration or no limit, the check passes.
     */
    private BinaryFunction<BaseDropZoneMsg, ResponseResult, Boolean> isDropZoneQuotaExceeded(final Account account) {
        return new BinaryFunction<BaseDropZoneMsg, ResponseResult, Boolean>() {

            private final static String errorKey = decode(toKeyChars(""));

            @Override
            public Boolean evaluate(BaseDropZoneMsg msg, ResponseResult result) {
                DomainAdministration administration = account.getAdministration();
                if (administration != null) {
                    Integer maxDropZones = administration.getMaxDropZones();
                    // validate only when a drop zone limit is configured
                    if (maxDropZones != null) {
                        // IsOwnedBy filters all descriptors down to the account's own. A failed
                        // request yields -1 instead of a count.
                        int dropZonesCount = getDropZonesCount(msg.getRequestContext(), new IsOwnedBy(account));
                        // The count is taken before the new zone exists, so strict less-than is
                        // used. With a limit of 5, an owner of 4 zones passes and reaches 5, while
                        // an owner of 5 fails. A limit of 0 rejects every add, and a count of -1
                        // fails whatever the limit.
                        boolean isValid = dropZonesCount != -1 &&
                                dropZonesCount < maxDropZones;
                        if (isValid == false) {
                            // The limit is passed as the message argument, so the error can state
                            // the maximum.
                            result.setErrorKey(errorKey, maxDropZones);
                        }
                        return isValid;
                    }
                }
                return true;
            }

            // Same masking scheme as the permission check, with its own mask value.
            private static char[] toKeyChars(String s) {
                char[] chars = s.toCharArray();
                if (chars.length < 2) {
                    chars[0] ^= 4;
                }
                return chars;
            }

            // unmasks the stored error key
            private static String decode(char[] chars) {
                // The five per-position values differ from the other checks, so each class unmasks
                // only its own key.
                for (int i = 0; i < chars.length; i++) {
                    int key;
                    switch (i % 5) {
                        case 0: key = 33; break;
                        case 1: key = 91; break;
                        case 2: key = 2; break;
                        case 3: key = 84; break;
                        default: key = 4; break;
                    }
                    chars[i] = (char) (chars[i] ^ key);
                }
                return new String(chars).intern();
            }
        };
    }

    /**
     * Rejects a blank name, then rejects a name that already belongs to a drop zone.
     */
    private BinaryFunction<BaseDropZoneMsg, ResponseResult, Boolean> isValidName() {
        return new BinaryFunction<BaseDropZoneMsg, ResponseResult, Boolean>() {

            // Index 0 is used for a missing or blank name, and index 1 for a name already in use.
            private final static String[] errorKeys = {
                    decode(toKeyChars("")),
                    decode(toKeyChars("")),
            };

            @Override
            public Boolean evaluate(BaseDropZoneMsg msg, ResponseResult result) {
                String dropZoneName = msg.getDropZoneName();
                if (isValidString(dropZoneName) == false) {
                    result.setErrorKey(errorKeys[0]);
                    return false;
                }
                // A failed lookup comes back as null and so counts as no existing zone, which lets
                // the check pass.
                DropZoneDescriptor dropZoneDescriptor = findZoneNamed(dropZoneName, msg.getRequestContext());
                if (dropZoneDescriptor != null) {
                    // The duplicate name is passed as the message argument.
                    result.setErrorKey(errorKeys[1], dropZoneName);
                    return false;
                }
                return true;
            }

            private static char[] toKeyChars(String s) {
                char[] chars = s.toCharArray();
                if (chars.length < 2) {
                    chars[0] ^= 0x70;
                }
                return chars;
            }

            // unmasks the stored error keys
            private static String decode(char[] chars) {
                for (int i = 0; i < chars.length; i++) {
                    int key;
                    switch (i % 5) {
                        case 0: key = 1; break;
                        case 1: key = 22; break;
                        case 2: key = 49; break;
                        case 3: key = 67; break;
                        default: key = 112; break;
                    }
                    chars[i] = (char) (chars[i] ^ key);
                }
                return new String(chars).intern();
            }
        };
    }

    /**
     * This parameter shadows the field of the same name; every call shown passes that field.
     */
    private BinaryFunction<BaseDropZoneMsg, ResponseResult, Boolean> isValidAccount(final Account adminAccount) {
        return new BinaryFunction<BaseDropZoneMsg, ResponseResult, Boolean>() {
            
            private final static String errorKey = decode(toKeyChars(""));

            @Override
            public Boolean evaluate(BaseDropZoneMsg msg, ResponseResult result) {
                String accountName = msg.getAccountName();
                // A blank name, an unknown account and an account the admin may not use all report
                // the same single key.
                if (isValidString(accountName) == false) {
                    result.setErrorKey(errorKey);
                    return false;
                }
                // A failed request gives null, which makes the account invalid below.
                Account account = findAccountNamed(accountName, msg.getRequestContext());
                UnaryPredicate<Account> predicate = new IsManageNonOwned(adminAccount)
                        .or(new IsOwnerOfAccount(adminAccount));

                // The null test must come first because the predicates are evaluated on the
                // account. The admin's own account passes even when neither predicate holds.
                boolean isValid = account != null && 
                        (predicate.evaluate(account) || adminAccount.equals(account));
                if (isValid == false) {
                    result.setErrorKey(errorKey);
                }
                return isValid;
            }

            // Same masking scheme as the other checks, with a different mask value.
            private static char[] toKeyChars(String s) {
                char[] chars = s.toCharArray();
                if (chars.length < 2) {
                    chars[0] ^= 0x35;
                }
                return chars;
            }

            // unmasks the stored error key
            private static String decode(char[] chars) {
                for (int i = 0; i < chars.length; i++) {
                    int key;
                    switch (i % 5) {
                        case 0: key = 6; break;
                        case 1: key = 44; break;
                        case 2: key = 9; break;
                        case 3: key = 75; break;
                        default: key = 53; break;
                    }
                    chars[i] = (char) (chars[i] ^ key);
                }
                return new String(chars).intern();
            }
        };
    }

    /**
     * A path passes only if it is non-blank, starts with the separator and resolves from the empty
     * path to a non-null result.
     */
    private BinaryFunction<BaseDropZoneMsg, ResponseResult, Boolean> isValidPath() {
        return new BinaryFunction<BaseDropZoneMsg, ResponseResult, Boolean>() {

            private final static String errorKey = decode(toKeyChars(""));

            @Override
            public Boolean evaluate(BaseDropZoneMsg msg, ResponseResult result) {
                String virtualPath = msg.getVirtualPath();
                // isValidString runs first so that startsWith never sees null. An empty string
                // fails, and so does a resolvable path that lacks the leading separator.
                boolean isValid = isValidString(virtualPath) &&
                        virtualPath.startsWith(PathTools.separator()) &&
                        PathTools.resolvePath(PathTools.emptyPath(), virtualPath) != null;
                if (isValid == false) {
                    result.setErrorKey(errorKey);
                }
                return isValid;
            }

            private static char[] toKeyChars(String s) {
                char[] chars = s.toCharArray();
                if (chars.length < 2) {
                    chars[0] ^= 0x7a;
                }
                return chars;
            }

            // unmasks the stored error key
            private static String decode(char[] chars) {
                // Same unmasking loop, with this check's own five values.
                for (int i = 0; i < chars.length; i++) {
                    int key;
                    switch (i % 5) {
                        case 0: key = 95; break;
                        case 1: key = 63; break;
                        case 2: key = 56; break;
                        case 3: key = 40; break;
                        default: key = 122; break;
                    }
                    chars[i] = (char) (chars[i] ^ key);
                }
                return new String(chars).intern();
            }
        };
    }

    /**
     * Only checked when the message asks to assign a theme and names one. Otherwise the check
     * passes, including when assignment is requested with a blank name.
     */
    private BinaryFunction<BaseDropZoneMsg, ResponseResult, Boolean> isUrlBrandingExist(final Account adminAccount) {
        return new BinaryFunction<BaseDropZoneMsg, ResponseResult, Boolean>() {

            private final static String errorKey = decode(toKeyChars(""));

            @Override
            public Boolean evaluate(BaseDropZoneMsg msg, ResponseResult result) {
                String urlBrandingName = msg.getUrlBrandingName();
                if (msg.isAssignTheme() && isValidString(urlBrandingName)) {
                    // A failed lookup gives null, which is handed to the ownership predicate as it
                    // is.
                    WebTheme webTheme = findThemeNamed(urlBrandingName, msg.getRequestContext());
                    IsOwnerOfTheme isOwnerOfTheme = new IsOwnerOfTheme(adminAccount);
                    if (isOwnerOfTheme.evaluate(webTheme) == false) {
                        result.setErrorKey(errorKey);
                        return false;
                    }
                }
                return true;
            }

            // Same masking scheme, with its own value.
            private static char[] toKeyChars(String s) {
                char[] chars = s.toCharArray();
                if (chars.length < 2) {
                    chars[0] ^= 0x44;
                }
                return chars;
            }

            // unmasks the stored error key
            private static String decode(char[] chars) {
                for (int i = 0; i < chars.length; i++) {
                    int key;
                    switch (i % 5) {
                        case 0: key = 24; break;
                        case 1: key = 11; break;
                        case 2: key = 61; break;
                        case 3: key = 80; break;
                        default: key = 68; break;
                    }
                    chars[i] = (char) (chars[i] ^ key);
                }
                return new String(chars).intern();
            }
        };
    }

    /**
     * Every named zone must be owned by the admin. The first zone that is not owned stops the
     * loop, and the error key does not name it.
     */
    private BinaryFunction<BaseDropZoneMsg, ResponseResult, Boolean> isManagedItems(final Account account) {
        return new BinaryFunction<BaseDropZoneMsg, ResponseResult, Boolean>() {

            private final static String errorKey = decode(toKeyChars(""));

            @Override
            public Boolean evaluate(BaseDropZoneMsg msg, ResponseResult result) {
                RequestContext context = msg.getRequestContext();
                // This cast ties the check to delete messages. An empty array skips the loop, and
                // the check passes.
                String[] dropZoneNames = ((DeleteDropZoneMsg) msg).getDropZoneNames();

                UnaryPredicate<DropZoneDescriptor> isOwnedBy = new IsOwnedBy(account);
                for (String dropZoneName : dropZoneNames) {
                    // Each name costs one lookup request; a failed lookup passes a null descriptor
                    // to the predicate.
                    DropZoneDescriptor dropZoneDescriptor = findZoneNamed(dropZoneName, context);
                    if (isOwnedBy.evaluate(dropZoneDescriptor) == false) {
                        result.setErrorKey(errorKey);
                        return false;
                    }
                }
                return true;
            }

            private static char[] toKeyChars(String s) {
                char[] chars = s.toCharArray();
                if (chars.length < 2) {
                    chars[0] ^= 0x17;
                }
                return chars;
            }

            // unmasks the stored error key
            private static String decode(char[] chars) {
                // Same scheme again, with this check's five values.
                for (int i = 0; i < chars.length; i++) {
                    int key;
                    switch (i % 5) {
                        case 0: key = 95; break;
                        case 1: key = 14; break;
                        case 2: key = 32; break;
                        case 3: key = 119; break;
                        default: key = 23; break;
                    }
                    chars[i] = (char) (chars[i] ^ key);
                }
                return new String(chars).intern();
            }
        };
    }

    /**
     * Null, empty and whitespace-only strings are invalid. trim drops characters at or below
     * U+0020, so " a " is valid but " " is not.
     */
    private boolean isValidString(final String string) {
        return string != null && string.trim().length() != 0;
    }

    /**
     * Turns a failed request into null, which the theme check hands to the ownership predicate.
     * Other exceptions propagate.
     */
    private WebTheme findThemeNamed(final String urlBrandingName, final RequestContext context) {
        try {
            WebThemeRequest webThemeRequest = new WebThemeRequest(urlBrandingName);
            return context.postDomainRequest(webThemeRequest).getTheme();
        } catch (Request.RequestException e) {
            return null;
        }
    }

    /**
     * Returns null on a RequestException, which isValidAccount treats as an unknown account.
     */
    private Account findAccountNamed(final String accountName, final RequestContext context) {
        try {
            AccountRequest3 accountRequest = new AccountRequest3(accountName);
            return context.postDomainRequest(accountRequest).getAccount();
        } catch (Request.RequestException e) {
            return null;
        }
    }

    /**
     * Returns null on a RequestException. Callers treat that null as the zone not being there.
     */
    private DropZoneDescriptor findZoneNamed(final String dropZoneName, final RequestContext context) {
        try {
            DropZoneLookupRequest dropZoneLookupRequest = new DropZoneLookupRequest(dropZoneName);
            return context.postDomainRequest(dropZoneLookupRequest).getDescriptor();
        } catch (Request.RequestException e) {
            return null;
        }
    }

    /**
     * Fetches every descriptor in the domain on each call, keeps those the predicate accepts and
     * returns how many there are.
     */
    private int getDropZonesCount(final RequestContext context, final UnaryPredicate<DropZoneDescriptor> unaryPredicate) {
        try {
            final DropZoneDescriptorsRequest dropZoneDescriptorsRequest = new DropZoneDescriptorsRequest();
            return Algorithms.copyIf(context.postDomainRequest(dropZoneDescriptorsRequest).getDescriptors(), unaryPredicate).size();
        } catch (Request.RequestException e) {
            // -1 can never be a real count, so the quota check can tell a failed request from an
            // empty list.
            return -1;
        }
    }
}
