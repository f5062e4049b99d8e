/*
 * Runs the lost-password form: validate checks that a domain and a username were submitted, and
 * onSubmit resolves the named domain and the account in it, checks that the account may change its
 * password and has a valid email address, then posts an AccountRequest5 carrying an expiry date
 * and the request URL. Lookup failures come back as null and are rejected by
 * assertOperationAllowed through OperationException, which is answered with the same success
 * message as a real reset. Only a failure while posting the reset request produces an error. The
 * expiry window comes from a servlet init parameter read in init.
 */
package com.elrorio.inet.mft.transport.web.accounts.password;

import com.elrorio.inet.email.EmailAddress;
import com.elrorio.inet.mft.AccountRequest3;
import com.elrorio.inet.mft.AccountRequest5;
import com.elrorio.inet.mft.Domain;
import com.elrorio.inet.mft.DomainRequest3;
import com.elrorio.inet.mft.transport.web.accounts.LoginViewHelper;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.controller.CancellableFormController;
import com.elrorio.inet.mft.transport.web.servlet.view.JstlView;
import com.elrorio.inet.mft.transport.web.servlet.view.RedirectView;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.Request;

import java.net.URI;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;

public class LostPasswordController extends CancellableFormController {

    private static final int DEFAULT_EXPIRES_DAYS = 10;
    /**
     * Days added to the current time to get the reset expiry. Set once in init and read by
     * FormData.calculateExpirationDate.
     */
    private int expiresAfterDays;

    public LostPasswordController() {
        super();
        boolean enabled = ResetPasswordController.enabled;
        setFormView(new JstlView(strings[5]));
        setSuccessView(new JstlView(strings[4]));
        setCancelView(new RedirectView(""));
        if (enabled) {
            AbstractEvent.flag = !AbstractEvent.flag;
        }
    }

    @Override
    public void init(ServletConfig config) throws ServletException {
        String expiresAfterDaysStr = config.getInitParameter(strings[6]);
        // A missing parameter gives DEFAULT_EXPIRES_DAYS (10). A non-numeric value makes
        // Integer.parseInt throw NumberFormatException out of init. A negative value is accepted
        // and gives an expiry in the past.
        expiresAfterDays = expiresAfterDaysStr != null ? Integer.parseInt(expiresAfterDaysStr) : DEFAULT_EXPIRES_DAYS;
        super.init(config);
    }

    @Override
    protected View onSubmit(RequestContext context, ResponseContext responseContext) {
        // The reset outcome is written into the response result before super.onSubmit runs, so it
        // is already set when that call chooses what to return.
        resetLostPassword(context, responseContext);
        return super.onSubmit(context, responseContext);
    }

    private void resetLostPassword(RequestContext context, ResponseContext responseContext) {
        ResponseResult result = responseContext.getResult();

        // These lookups never throw. A missing domain or account comes back as null and is turned
        // into OperationException by assertOperationAllowed, so every not-allowed case takes one
        // path.
        FormData formData = new FormData(context);
        Domain domain = findDomainNamed(formData.domain);
        Account account = findAccount(domain, formData.username);
        try {
            assertOperationAllowed(domain, account);
            // Posted to the account's own domain with an expiry expiresAfterDays from now and the
            // URL of the current request.
            domain.post(new AccountRequest5(account, formData.calculateExpirationDate(), URI.create(formData.requestUrl)));
            result.setSuccessKey(strings[0], formData.username);
        } catch (OperationException e) {
            // Reported as success even when the reset is not allowed
            result.setSuccessKey(strings[0], formData.username);
        } catch (Request.RequestException e) {
            // Only a failure while posting the reset request reaches here. It is logged and shown
            // as an error instead of the success message.
            logger.log(Level.WARNING, strings[1], e);
            result.setErrorKey(strings[2]);
        }
    }

    @Override
    protected Map<String, Object> referenceData(RequestContext context, ResponseContext responseContext) {
        Map<String, Object> model = new HashMap<String, Object>();
        // Gives the views a LoginViewHelper built from the current request.
        model.put(strings[3], new LoginViewHelper(context));
        return model;
    }

    @Override
    protected void validate(RequestContext context, ResponseResult result) {
        // Validation reads the same parameters as submit, through a fresh FormData.
        FormData formData = new FormData(context);
        formData.validate(result);
    }

    private void assertOperationAllowed(Domain domain, Account account) throws OperationException {
        // The checks run left to right and each guards the next: domain and account must be
        // non-null before the account is queried, and the email address must be non-null before it
        // is parsed and checked.
        if (domain == null || account == null || !account.getPasswordChangingAllowed()
                || account.getEmailAddress() == null || !new EmailAddress(account.getEmailAddress()).isValid()) {
            throw new OperationException();
        }
    }

    private Account findAccount(Domain domain, String name) {
        if (domain == null) {
            return null;
        }
        try {
            return domain.post(new AccountRequest3(name)).getAccount();
        } catch (Exception e) {
            return null;
        }
    }

    private Domain findDomainNamed(String name) {
        try {
            return getApplicationContext().post(new DomainRequest3(name)).getDomain();
        } catch (Request.RequestException e) {
            return null;
        }
    }

    /**
     * Thrown only by assertOperationAllowed and caught in resetLostPassword, so it never leaves
     * this class.
     */
    private class OperationException extends Exception { }

    /**
     * Snapshot of the submitted form. Its own strings table shadows the outer one, so indexes
     * inside FormData refer to FormData.strings.
     */
    private final class FormData {
        public final String domain;
        public final String username;
        public final String requestUrl;

        private FormData(RequestContext context) {
            domain = context.getParameter(strings[2], null);
            username = context.getParameter(strings[3], null);
            // getRequestURL gives the URL without its query string.
            requestUrl = context.getRequest().getRequestURL().toString();
        }

        public void validate(ResponseResult result) {
            // Only the first problem is reported: a missing domain hides a missing username.
            if (domain == null) {
                result.setErrorKey(strings[0]);
            } else if (username == null) {
                result.setErrorKey(strings[1]);
            }
        }

        public Date calculateExpirationDate() {
            // Example: with expiresAfterDays 10, a request made now expires ten calendar days
            // later at the same time of day, in the default time zone.
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DATE, expiresAfterDays);
            return calendar.getTime();
        }

        private static final String[] strings = new String[]{
                decode(unmask("")),
                decode(unmask("")),
                decode(unmask("")),
                decode(unmask("")),
        };

        private static char[] unmask(String s) {
            char[] chars = s.toCharArray();
            if (chars.length < 2) {
                chars[0] ^= 0x52;
            }
            return chars;
        }

        // Decodes a masked string literal with a repeating XOR key
        private static String decode(char[] chars) {
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 103;
                        break;
                    case 1:
                        key = 20;
                        break;
                    case 2:
                        key = 9;
                        break;
                    case 3:
                        key = 88;
                        break;
                    default:
                        key = 82;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            return new String(chars).intern();
        }
    }

    /**
     * Model and message keys, view names and the init parameter name used above, built once when
     * the class loads.
     */
    private static final String[] strings = new String[]{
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
            chars[0] ^= 0x2f;
        }
        return chars;
    }

    // Decodes a masked string literal with a repeating XOR key
    private static String decode(char[] chars) {
        // The key cycles with the character position, so indexes 0, 5 and 10 share one key.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 92;
                    break;
                case 1:
                    key = 38;
                    break;
                case 2:
                    key = 69;
                    break;
                case 3:
                    key = 16;
                    break;
                default:
                    key = 47;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes equal decoded values share one String instance.
        return new String(chars).intern();
    }
}
