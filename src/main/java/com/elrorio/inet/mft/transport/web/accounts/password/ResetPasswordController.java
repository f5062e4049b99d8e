/*
 * Runs the password-reset form reached with a challenge. validate requires a challenge and a
 * non-empty new password that matches its confirmation. onSubmit posts a CredentialsRequest with
 * both values, and on success redirects either to a vetted continue URL or to the success view
 * carrying the result. Any failure is traced to its root cause and mapped to an error key,
 * including a password-policy message assembled from localized character-class names, and the form
 * is shown again. Cancel also honours the continue URL. Every redirect target passes through
 * localRedirectTarget, which keeps only relative URLs or http(s) URLs on the request's own host.
 */
package com.elrorio.inet.mft.transport.web.accounts.password;

import com.elrorio.inet.IndexedRef;
import com.elrorio.inet.PasswordPolicyException;
import com.elrorio.inet.mft.CredentialsRequest;
import com.elrorio.inet.mft.InvalidChallengeException;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.controller.CancellableFormController;
import com.elrorio.inet.mft.transport.web.servlet.view.JstlView;
import com.elrorio.inet.mft.transport.web.servlet.view.RedirectView;
import com.elrorio.inet.mft.transport.web.util.WebTools;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.Request;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Arrays;

public class ResetPasswordController extends CancellableFormController {

    /**
     * Static, so shared by every instance, and read by LostPasswordController's constructor.
     */
    public static boolean enabled;

    public ResetPasswordController() {
        super();
        boolean enabled = ResetPasswordController.enabled;
        setFormView(new JstlView(strings[10]));
        setSuccessView(new RedirectView(strings[9]));
        setCancelView(new RedirectView(""));
        if (AbstractEvent.flag) {
            ResetPasswordController.enabled = !enabled;
        }
    }

    @Override
    protected View onSubmit(RequestContext context, ResponseContext responseContext) {
        ResponseResult result = responseContext.getResult();
        FormData formData = new FormData(context);
        try {
            // resetPassword sets the success key only after the post returns, so a failure never
            // leaves a success message behind.
            resetPassword(formData, context, result);
            // Already filtered by localRedirectTarget, so this is null, a relative URL, or an
            // http(s) URL on the request's host.
            if (formData.continueUrl != null) {
                return new RedirectView(formData.continueUrl);
            } else {
                return resetSuccessView(responseContext);
            }
        } catch (Throwable e) {
            // Any Throwable, errors included, becomes an error key on the redisplayed form instead
            // of propagating.
            processError(e, context, responseContext);
            return showForm(context, responseContext);
        }
    }

    @Override
    protected View onCancel(RequestContext context, ResponseContext responseContext) {
        FormData formData = new FormData(context);
        // Cancel goes to the same vetted continue URL as success, and falls back to the default
        // cancel view when there is none.
        if (formData.continueUrl != null) {
            return new RedirectView(formData.continueUrl);
        }
        return super.onCancel(context, responseContext);
    }

    @Override
    protected void validate(RequestContext context, ResponseResult result) {
        FormData formData = new FormData(context);
        formData.validate(result);
    }

    private void resetPassword(FormData formData, RequestContext context, ResponseResult result) throws Request.RequestException {
        // Both values come straight from the form. Any exception from the post is classified by
        // onSubmit's catch through processError.
        context.postApplicationRequest(new CredentialsRequest(formData.challenge, formData.newPassword));
        result.setSuccessKey(strings[8]);
    }

    private View resetSuccessView(ResponseContext responseContext) {
        return WebTools.deferResponseResult(getSuccessView(), responseContext.getResult());
    }

    private void processError(Throwable throwable, RequestContext context, ResponseContext responseContext) {
        ResponseResult result = responseContext.getResult();
        // Recurses to the innermost cause, so a wrapper is classified by its root. For example, a
        // request exception wrapping a PasswordPolicyException yields the policy message, not the
        // generic one.
        if (throwable.getCause() != null) {
            processError(throwable.getCause(), context, responseContext);
            return;
        }
        try {
            // Rethrowing lets the catch clauses choose the error key by type. Anything not matched
            // earlier falls to the generic key.
            throw throwable;
        } catch (InvalidChallengeException e) {
            result.setErrorKey(strings[7]);
        } catch (IndexedRef e) {
            result.setErrorKey(strings[5]);
        } catch (PasswordPolicyException e) {
            Entry err = formatNonCompliantError(context, e);
            result.setErrorKey(err.getKey(), err.getArgs());
        } catch (Throwable e) {
            result.setErrorKey(strings[6]);
        }
    }

    private Entry formatNonCompliantError(RequestContext context, PasswordPolicyException e) {
        // Four outcomes. With both a minimum length and character requirements, the key gets the
        // length and the class list as two arguments. With only one of them, a one-argument key is
        // used. With neither, the generic error key is used.
        if (e.getMinimumLength() != null && e.hasCharacterRequirements()) {
            return new Entry(strings[13], new Object[]{e.getMinimumLength(), getSpecialCharactersString(context, e)});
        } else if (e.getMinimumLength() != null) {
            return new Entry(strings[12], new Object[]{e.getMinimumLength()});
        } else if (e.hasCharacterRequirements()) {
            return new Entry(strings[11], new Object[]{getSpecialCharactersString(context, e)});
        }
        // Same generic key as unrecognised errors, with no arguments.
        return new Entry(strings[6], new Object[0]);
    }

    private String getSpecialCharactersString(RequestContext context, PasswordPolicyException e) {
        TaggedProperties properties = getMessages(context);
        // Joins the localized names of the required character classes, putting the separator only
        // between entries. For example, requiring upper case and digits gives the upper-case text,
        // the separator, then the digits text. Requiring nothing gives an empty string.
        StringBuffer specialCharactersBuffer = new StringBuffer();
        if (e.requiresUpperCase()) {
            specialCharactersBuffer.append(properties.getProperty(strings[4]));
        }
        if (e.requiresLowerCase()) {
            specialCharactersBuffer.append(specialCharactersBuffer.length() > 0 ? strings[1] : "")
                    .append(properties.getProperty(strings[2]));
        }
        if (e.requiresDigits()) {
            specialCharactersBuffer.append(specialCharactersBuffer.length() > 0 ? strings[1] : "")
                    .append(properties.getProperty(strings[0]));
        }
        if (e.requiresSpecialCharacters()) {
            specialCharactersBuffer.append(specialCharactersBuffer.length() > 0 ? strings[1] : "")
                    .append(properties.getProperty(strings[3]));
        }
        return specialCharactersBuffer.toString();
    }

    /**
     * Snapshot of the reset form. Its own strings table shadows the outer one inside this class.
     */
    private final class FormData {
        public final String challenge;
        public final char[] newPassword;
        public final char[] passwordConfirm;
        public final String continueUrl;

        private FormData(RequestContext context) {
            challenge = context.getParameter("", null);
            // Missing password fields become empty arrays, never null, so validate can compare
            // them directly. The password is kept as a char array, not a String.
            newPassword = context.getParameter(strings[4], "").toCharArray();
            passwordConfirm = context.getParameter(strings[3], "").toCharArray();
            // The continue URL is vetted once here, so onSubmit and onCancel both use the filtered
            // value.
            continueUrl = localRedirectTarget(context.getParameter(strings[2], null), context);
        }

        public void validate(ResponseResult result) {
            // Stops at the first problem: a missing challenge first, then an empty or unconfirmed
            // password, both cases reported under one key.
            if (challenge == null) {
                result.setErrorKey(strings[0]);
            } else if (newPassword.length == 0 || !Arrays.equals(newPassword, passwordConfirm)) {
                result.setErrorKey(strings[1]);
            }
        }

        private static final String[] strings = new String[]{
                decode(unmask("")),
                decode(unmask("")),
                decode(unmask("")),
                decode(unmask("")),
                decode(unmask("")),
        };

        private static char[] unmask(String s) {
            char[] chars = s.toCharArray();
            if (chars.length < 2) {
                chars[0] ^= 2;
            }
            return chars;
        }

        // Decodes a masked string literal with a repeating XOR key
        private static String decode(char[] chars) {
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 45;
                        break;
                    case 1:
                        key = 53;
                        break;
                    case 2:
                        key = 85;
                        break;
                    case 3:
                        key = 63;
                        break;
                    default:
                        key = 2;
                        break;
                }
                // The key depends on i % 5, the same cycle as the outer decode but with its own
                // values.
                chars[i] = (char) (chars[i] ^ key);
            }
            return new String(chars).intern();
        }
    }

    /**
     * Returns the URL only when it stays on this site, and otherwise returns null. Callers read
     * null as no continue URL.
     */
    private static String localRedirectTarget(String url, RequestContext context) {
        if (url == null) {
            return null;
        }
        try {
            URI target = new URI(url);
            // No scheme and no authority means a relative reference, which is accepted as given. A
            // target that starts with two slashes has an authority and goes on to the host check.
            if (target.getScheme() == null && target.getRawAuthority() == null) {
                return url;
            }
            URI base = new URI(context.getRequest().getRequestURL().toString());
            String scheme = target.getScheme();
            // Only http or https with a host equal, ignoring case, to the request's host passes.
            // Ports are not compared. A scheme-relative target fails here because its scheme is
            // null.
            if (scheme != null && ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
                    && target.getHost() != null && target.getHost().equalsIgnoreCase(base.getHost())) {
                return url;
            }
        } catch (URISyntaxException e) {
            // An unparseable target, or an unparseable request URL, is rejected the same way as a
            // foreign host.
            return null;
        }
        return null;
    }

    /**
     * Pairs a message key with its format arguments for ResponseResult.setErrorKey.
     */
    private static class Entry {
        private final String key;
        private final Object[] args;

        private Entry(String key, Object... args) {
            this.key = key;
            this.args = args;
        }

        public String getKey() {
            return key;
        }

        public Object[] getArgs() {
            // Callers get an empty array instead of null, which happens only if null is passed
            // explicitly for the varargs.
            return args != null ? args : new Object[0];
        }
    }

    /**
     * Message keys, view names and property keys used by the outer class, built once when the
     * class loads.
     */
    private static final String[] strings = new String[]{
            decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")),
    };

    private static char[] unmask(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x2b;
        }
        return chars;
    }

    // Decodes a masked string literal with a repeating XOR key
    private static String decode(char[] chars) {
        // Position i uses the key picked by i % 5, so indexes 0 and 5 share one key.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 45;
                    break;
                case 1:
                    key = 117;
                    break;
                case 2:
                    key = 92;
                    break;
                case 3:
                    key = 14;
                    break;
                default:
                    key = 43;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes equal decoded values share one String instance.
        return new String(chars).intern();
    }
}
