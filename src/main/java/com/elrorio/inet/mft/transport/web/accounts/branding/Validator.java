/*
 * Checks theme-branding requests against an account before they are acted on. Each public validate
 * overload picks an ordered list of checks and hands them to a shared loop that stops at the first
 * check returning false. Each check is an anonymous BinaryFunction that reads the request, may
 * post domain requests through the request's RequestContext, and on failure writes an error key
 * (sometimes with an argument) into the ResponseResult, so only the first failing check writes a
 * key. The checks share the findNamed and getUrlBrandingCount lookups and the IsOwnedBy predicate,
 * which compares a theme's owner with the account login.
 */
package com.elrorio.inet.mft.transport.web.accounts.branding;

import com.elrorio.inet.mft.WebTheme;
import com.elrorio.inet.mft.WebThemesRequest;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.multipart.MultipartFile;
import com.elrorio.inet.mft.WebThemeRequest;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.DomainAdministration;
import com.elrorio.util.Assert;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.event.Request;
import com.elrorio.util.functor.BinaryFunction;
import com.elrorio.util.functor.UnaryPredicate;

import java.util.regex.Pattern;

/**
 * Validates UI branding management messages
 */
class Validator {

    /**
     * Both public constants are computed during class initialization by passing a string through
     * the outer toChars and then decode; the name and logo checks below read their own pattern
     * fields rather than these.
     */
    public static final String NAME_PATTERN = decode(toChars(""));
    public static final String IMAGE_PATTERN  = decode(toChars(""));

    /**
     * Account whose domain administration and login drive the permission, quota and ownership
     * checks.
     */
    private final Account account;

    Validator(Account account) {
        // Guards against a null account before it is stored, since the permission, quota and
        // ownership checks dereference it.
        Assert.notNull(account);
        this.account = account;
    }

    public void validate(AddThemeMsg request, ResponseResult response) {
        // Add runs the longest chain: permission, then quota, then name, then logo. For example, a
        // user who is already over quota gets only the quota key, and the name is never looked up.
        validate(request, response, isManageAllowed(account), isBrandingQuotaExceeded(account), isValidName(), isValidLogo());
    }

    public void validate(EditThemeMsg request, ResponseResult response) {
        // Edit skips the quota and name checks but still requires a non-empty image logo, so an
        // edit request without a logo file fails with the logo key.
        validate(request, response, isManageAllowed(account), isValidLogo());
    }

    public void validate(DeleteThemeMsg request, ResponseResult response) {
        // Delete requires permission and then ownership of every theme named in the request.
        validate(request, response, isManageAllowed(account), isManagedThemes(account));
    }

    private void validate(BaseThemeMsg request, ResponseResult response, BinaryFunction<BaseThemeMsg, ResponseResult, Boolean>... functions) {
        // Runs the functions in the given order and stops at the first false. Callers learn the
        // outcome only through the response, because the functions themselves write the error
        // keys.
        for (BinaryFunction<BaseThemeMsg, ResponseResult, Boolean> projection : functions) {
            if (!projection.evaluate(request, response)) {
                break;
            }
        }
    }

    /**
     * Passes only when the account has a domain administration that allows URL branding; a null
     * administration counts as not allowed.
     */
    private BinaryFunction<BaseThemeMsg, ResponseResult, Boolean> isManageAllowed(final Account account) {
        return new BinaryFunction<BaseThemeMsg, ResponseResult, Boolean>() {

            // Built once when this anonymous class initializes; the toChars and decode declared
            // inside the class shadow the outer helpers, so this key uses its own per-index
            // values.
            private static final String notAllowedKey = decode(toChars(""));

            @Override
            public Boolean evaluate(BaseThemeMsg request, ResponseResult response) {
                DomainAdministration administration = account.getAdministration();
                boolean projectAllowed = administration != null && administration.isAllowUrlBranding();
                if (!projectAllowed) {
                    response.setErrorKey(notAllowedKey);
                }

                return projectAllowed;
            }

            // Only a single-character input has its first char XORed with a fixed value; longer
            // input is returned as its plain char array.
            private static char[] toChars(String s) {
                char[] chars = s.toCharArray();
                if (chars.length < 2) {
                    chars[0] ^= 0x55;
                }
                return chars;
            }

            // Decodes an obfuscated string constant
            private static String decode(char[] chars) {
                for (int i = 0; i < chars.length; i++) {
                    int key;
                    // The key repeats with period five over the character index, so index 7 uses
                    // the same key as index 2.
                    switch (i % 5) {
                        case 0:
                            key = 77;
                            break;
                        case 1:
                            key = 102;
                            break;
                        case 2:
                            key = 43;
                            break;
                        case 3:
                            key = 56;
                            break;
                        default:
                            key = 85;
                            break;
                    }
                    chars[i] = (char) (chars[i] ^ key);
                }
                return new String(chars).intern();
            }
        };
    }

    /**
     * Despite its name, this check returns true when the account is still under quota and false
     * when it has reached or passed it.
     */
    private BinaryFunction<BaseThemeMsg, ResponseResult, Boolean> isBrandingQuotaExceeded(final Account account) {
        return new BinaryFunction<BaseThemeMsg, ResponseResult, Boolean>() {

            private static final String quotaExceededKey = decode(toChars(""));

            @Override
            public Boolean evaluate(BaseThemeMsg request, ResponseResult response) {
                DomainAdministration administration = account.getAdministration();
                // A missing administration or a null maximum means no limit, and the check passes.
                if (administration != null && administration.getMaxUrlBrandings() != null) {
                    int perUserQuota = administration.getMaxUrlBrandings();
                    // Counts only the themes whose owner equals this account's login, not every
                    // theme in the domain.
                    int numberOfWebThemes = getUrlBrandingCount(request.getRequestContext(), new IsOwnedBy(account));
                    // A failed count (-1) is treated as exceeded. With a quota of 3, an owner of 3
                    // themes fails because 3 >= 3, while an owner of 2 passes.
                    if (numberOfWebThemes == -1 || numberOfWebThemes >= perUserQuota) {
                        response.setErrorKey(quotaExceededKey, perUserQuota);
                        return false;
                    }
                }

                return true;
            }

            private static char[] toChars(String s) {
                char[] chars = s.toCharArray();
                if (chars.length < 2) {
                    chars[0] ^= 0x69;
                }
                return chars;
            }

            // Decodes an obfuscated string constant
            private static String decode(char[] chars) {
                for (int i = 0; i < chars.length; i++) {
                    int key;
                    switch (i % 5) {
                        case 0:
                            key = 16;
                            break;
                        case 1:
                            key = 15;
                            break;
                        case 2:
                            key = 68;
                            break;
                        case 3:
                            key = 126;
                            break;
                        default:
                            key = 105;
                            break;
                    }
                    chars[i] = (char) (chars[i] ^ key);
                }
                return new String(chars).intern();
            }
        };
    }

    /**
     * Requires a non-null theme name that matches the pattern and is not already taken by an
     * existing theme.
     */
    private BinaryFunction<BaseThemeMsg, ResponseResult, Boolean> isValidName() {
        return new BinaryFunction<BaseThemeMsg, ResponseResult, Boolean>() {

            private static final String errorKey = decode(toChars(""));
            private static final String namePattern = decode(toChars(""));
            private static final String invalidKey = decode(toChars(""));

            @Override
            public Boolean evaluate(BaseThemeMsg request, ResponseResult response) {
                String themeName = request.getThemeName();
                if (themeName != null && Pattern.matches(namePattern, themeName)) {
                    // findNamed also returns null when the lookup request fails, so a failed
                    // lookup lets the name through as unused.
                    WebTheme theme = findNamed(themeName, request.getRequestContext());
                    if (theme == null) {
                        return true;
                    }
                    // The taken name is passed along with the key so the message can show it.
                    response.setErrorKey(errorKey, themeName);
                } else {
                    // A null name and a name that fails the pattern both get the same invalid key.
                    response.setErrorKey(invalidKey);
                }

                return false;
            }

            private static char[] toChars(String s) {
                char[] chars = s.toCharArray();
                if (chars.length < 2) {
                    chars[0] ^= 0x21;
                }
                return chars;
            }

            // Decodes an obfuscated string constant
            private static String decode(char[] chars) {
                for (int i = 0; i < chars.length; i++) {
                    int key;
                    switch (i % 5) {
                        case 0:
                            key = 94;
                            break;
                        case 1:
                            key = 125;
                            break;
                        case 2:
                            key = 118;
                            break;
                        case 3:
                            key = 73;
                            break;
                        default:
                            key = 33;
                            break;
                    }
                    chars[i] = (char) (chars[i] ^ key);
                }
                return new String(chars).intern();
            }
        };
    }

    /**
     * Requires an uploaded logo of non-zero size whose content type matches the image pattern; any
     * other case sets the same invalid key.
     */
    private BinaryFunction<BaseThemeMsg, ResponseResult, Boolean> isValidLogo() {
        return new BinaryFunction<BaseThemeMsg, ResponseResult, Boolean>() {

            private static final String invalidKey   = decode(toChars(""));
            private static final String imagePattern   = decode(toChars(""));

            @Override
            public Boolean evaluate(BaseThemeMsg request, ResponseResult response) {
                MultipartFile logo = request.getLogoFile();
                // A zero-size upload is treated the same as no upload.
                if (logo != null && logo.getSize() != 0) {
                    // The content type is null-checked first because Pattern.matches cannot take a
                    // null input.
                    if (logo.getContentType() != null && Pattern.matches(imagePattern, logo.getContentType())) {
                        return true;
                    }

                    response.setErrorKey(invalidKey);
                    return false;
                }

                response.setErrorKey(invalidKey);
                return false;
            }

            private static char[] toChars(String s) {
                char[] chars = s.toCharArray();
                if (chars.length < 2) {
                    chars[0] ^= 0x43;
                }
                return chars;
            }

            // Decodes an obfuscated string constant
            private static String decode(char[] chars) {
                for (int i = 0; i < chars.length; i++) {
                    int key;
                    switch (i % 5) {
                        case 0:
                            key = 116;
                            break;
                        case 1:
                            key = 108;
                            break;
                        case 2:
                            key = 56;
                            break;
                        case 3:
                            key = 118;
                            break;
                        default:
                            key = 67;
                            break;
                    }
                    chars[i] = (char) (chars[i] ^ key);
                }
                return new String(chars).intern();
            }
        };
    }

    /**
     * Passes when every named theme exists and is owned by the account; an empty list of names
     * passes.
     */
    private BinaryFunction<BaseThemeMsg, ResponseResult, Boolean> isManagedThemes(final Account account) {
        // Built once per call of isManagedThemes, so the login is read when the check is created
        // rather than on each evaluation.
        final UnaryPredicate<WebTheme> ownerPredicate = new IsOwnedBy(account);
        return new BinaryFunction<BaseThemeMsg, ResponseResult, Boolean>() {

            private static final String notOwnedKey = decode(toChars(""));

            @Override
            public Boolean evaluate(BaseThemeMsg request, ResponseResult response) {
                RequestContext context = request.getRequestContext();
                // The cast holds because validate(DeleteThemeMsg) is the only caller that passes
                // this check.
                for (String themeNameToDel : ((DeleteThemeMsg) request).getThemeNames()) {
                    WebTheme themeToDel = findNamed(themeNameToDel, context);
                    // A theme that cannot be found comes back as null, which IsOwnedBy rejects, so
                    // a missing theme fails as not owned.
                    if (!ownerPredicate.evaluate(themeToDel)) {
                        response.setErrorKey(notOwnedKey);
                        return false;
                    }
                }

                return true;
            }

            private static char[] toChars(String s) {
                char[] chars = s.toCharArray();
                if (chars.length < 2) {
                    chars[0] ^= 0x62;
                }
                return chars;
            }

            // Decodes an obfuscated string constant
            private static String decode(char[] chars) {
                for (int i = 0; i < chars.length; i++) {
                    int key;
                    switch (i % 5) {
                        case 0:
                            key = 90;
                            break;
                        case 1:
                            key = 17;
                            break;
                        case 2:
                            key = 102;
                            break;
                        case 3:
                            key = 70;
                            break;
                        default:
                            key = 98;
                            break;
                    }
                    chars[i] = (char) (chars[i] ^ key);
                }
                return new String(chars).intern();
            }
        };
    }

    /**
     * Looks up one theme by name through a domain request and maps a RequestException to null, so
     * callers cannot tell "not found" from "lookup failed".
     */
    private WebTheme findNamed(String themeName, RequestContext context) {
        try {
            WebThemeRequest wtr = new WebThemeRequest(themeName);
            return context.postDomainRequest(wtr).getTheme();
        } catch (Request.RequestException e) {
            return null;
        }
    }

    /**
     * Fetches every theme in the domain, keeps those accepted by the predicate via
     * Algorithms.copyIf, and returns how many remain.
     */
    private int getUrlBrandingCount(RequestContext context, UnaryPredicate<WebTheme> ip) {
        try {
            WebThemesRequest wtr = new WebThemesRequest();
            return Algorithms.copyIf(context.postDomainRequest(wtr).getThemes(), ip).size();
        } catch (Request.RequestException e) {
            // -1 marks a failed request; the quota check treats it as over the limit.
            return -1;
        }
    }

    /**
     * Same single-character rule as the nested helpers, but with the outer class's own value; used
     * only by the public constants.
     */
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x4a;
        }
        return chars;
    }

    // Decodes an obfuscated string constant
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The outer key cycle uses its own five values, again selected by index modulo 5.
            switch (i % 5) {
                case 0:
                    key = 125;
                    break;
                case 1:
                    key = 72;
                    break;
                case 2:
                    key = 63;
                    break;
                case 3:
                    key = 85;
                    break;
                default:
                    key = 74;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Matches a theme to the login captured when the predicate is built.
     */
    private static class IsOwnedBy extends UnaryPredicate<WebTheme> {

        private final String owner;

        private IsOwnedBy(Account user) {
            owner = user.getLogin();
        }

        @Override
        public boolean evaluate(WebTheme projection) {
            // A null theme and a theme whose owner differs from the login are both rejected, and a
            // theme with a null owner never matches.
            return projection != null && owner.equals(projection.getOwner());
        }

    }

}
