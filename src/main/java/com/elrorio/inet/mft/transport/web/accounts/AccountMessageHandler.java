/*
 * Builds the shared pieces that account page handlers need: a login-info model made from the auth
 * token, connection context and HTTP session, plus per-account lookups posted to the domain. The
 * lookups cover directory monitors owned by the account's login, the transfer quota stored under
 * that login, and the allowed IP masks. When a domain request fails, the lookup returns an empty
 * list, a fresh quota or false, so the page can still render. Submitted form fields become Phone
 * and Company values only when they are valid strings. A request counts as a form submission only
 * if it is a POST that was not forwarded.
 */
package com.elrorio.inet.mft.transport.web.accounts;

import com.elrorio.inet.ContextRegistry;
import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.DataEventHandler;
import com.elrorio.inet.mft.Domain;
import com.elrorio.inet.mft.MaskIPAccessVerifier;
import com.elrorio.inet.mft.DomainRequest;
import com.elrorio.inet.mft.AccountRequest;
import com.elrorio.inet.mft.management.common.AccountTransferQuota;
import com.elrorio.inet.mft.monitor.DirectoryMonitor;
import com.elrorio.inet.mft.DirectoryMonitorsRequest;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.WebMsg;
import com.elrorio.inet.mft.transport.web.tokens.AuthToken;
import com.elrorio.inet.mft.transport.web.tokens.AutoLogoutToken;
import com.elrorio.inet.mft.transport.web.util.WebTools;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Company;
import com.elrorio.inet.vfs.IPAccessVerifier;
import com.elrorio.inet.vfs.Phone;
import com.elrorio.inet.vfs.FileSession;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.Request;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public abstract class AccountMessageHandler implements DataEventHandler {

    /**
     * Name of the request parameter that isFormSubmission reads as a second way for a POST to name
     * its action.
     */
    private static final String PARAM_ACTION = decodeToString(toXorChars(""));
    protected final Logger logger = Logger.getLogger(encodedStrings[1]);

    protected AccountMessageHandler() {
    }

    /**
     * Puts three entries in a new map: the account options, the auto-logout token from the HTTP
     * session, and a flag set to TRUE. All three keys come from encodedStrings.
     */
    protected Map<String, Object> createLoginInfoModel(WebMsg webMsg) {
        Map<String, Object> model = new HashMap<String, Object>();
        model.put(encodedStrings[6], getAccountOptions(webMsg));
        model.put(encodedStrings[5], getAutoLogoutToken(webMsg.getRequest()));
        model.put(encodedStrings[4], Boolean.TRUE);
        return model;
    }

    /**
     * The token is stored under the fully qualified name of AutoLogoutToken. request.getSession()
     * creates a session if none exists, and the result is null when no token was stored.
     */
    private AutoLogoutToken getAutoLogoutToken(HttpServletRequest request) {
        String attributeName = AutoLogoutToken.class.getName();
        return (AutoLogoutToken) request.getSession().getAttribute(attributeName);
    }

    /**
     * Returns the connection context attribute unchanged, so it is null when the attribute is
     * unset, and that null is passed on to setShowLoginInfo.
     */
    protected Boolean isShowLoginInfo(ConnectionContext2 context) {
        return (Boolean) context.getAttribute(encodedStrings[0]);
    }

    /**
     * Domain and username come from the request's AuthToken, which must be present. The dashboard
     * link is always hidden and the storage link always shown. Working out the password notice may
     * post a domain request.
     */
    protected AccountOptionsVO getAccountOptions(WebMsg webMsg) {
        int eventCounter = AccountMessageHandler.eventCounter;
        AuthToken token = webMsg.getRequestContext().getAuthentication();
        AccountOptionsVO accountOptionsVO = new AccountOptionsVO();
        accountOptionsVO.setDomain(token.domain);
        accountOptionsVO.setUsername(token.username);
        accountOptionsVO.setShowLoginInfo(isShowLoginInfo(webMsg.getConnectionContext()));
        accountOptionsVO.setShowPasswordExpiresNotice(isShowPasswordExpiresNotice(webMsg));
        accountOptionsVO.setShowDashboardLink(false);
        accountOptionsVO.setShowStorageLink(true);
        if (AbstractEvent.flipped) {
            eventCounter++;
            AccountMessageHandler.eventCounter = eventCounter;
        }
        return accountOptionsVO;
    }

    /**
     * Posts a DirectoryMonitorsRequest, copies the monitors into a mutable list, and removes
     * through the iterator the monitors whose owner differs from the account login. Any exception,
     * including a null login, gives an empty linked list.
     */
    protected List<DirectoryMonitor> getDirectoryMonitors(Account account, Domain domain) {
        int eventCounter = AccountMessageHandler.eventCounter;
        List<DirectoryMonitor> monitors;
        try {
            monitors = CollectionTools.list(domain.post(new DirectoryMonitorsRequest()).getMonitors());
            Iterator<DirectoryMonitor> iterator = monitors.iterator();
            while (iterator.hasNext()) {
                DirectoryMonitor monitor = iterator.next();
                // equals is called on the login, so a monitor with a null owner is removed rather
                // than causing an error.
                if (!account.getLogin().equals(monitor.getOwner())) {
                    iterator.remove();
                }
                if (eventCounter != 0) {
                    break;
                }
            }
        } catch (Exception e) {
            monitors = CollectionTools.newLinkedList();
        }
        return monitors;
    }

    /**
     * Only a MaskIPAccessVerifier exposes masks. Any other verifier, or a null one, fails the
     * instanceof test and yields an immutable empty list.
     */
    protected List<MaskIPAccessVerifier.IPMask> getIpAccessMasks(Account account) {
        IPAccessVerifier accessVerifier = account.getIpAccessVerifier();
        if (accessVerifier instanceof MaskIPAccessVerifier) {
            MaskIPAccessVerifier verifier = (MaskIPAccessVerifier) accessVerifier;
            return verifier.getAllowedMasks();
        }
        return Collections.emptyList();
    }

    /**
     * Posts a DomainRequest to the domain's enclosing context and scans the returned properties
     * for the key equal to the login. For example, with entries "alice" and "bob" and login "bob",
     * bob's quota is returned. If no key matches, or a RequestException occurs, a new
     * AccountTransferQuota for the account is returned. Other exceptions propagate.
     */
    protected AccountTransferQuota getAccountQuota(Account account, Domain domain) {
        int eventCounter = AccountMessageHandler.eventCounter;
        try {
            DomainRequest request = new DomainRequest(domain);
            Map<String, AccountTransferQuota> quotas = domain.getEnclosedContext().post(request).getProperties();
            for (Map.Entry<String, AccountTransferQuota> quotaEntry : quotas.entrySet()) {
                if (account.getLogin().equals(quotaEntry.getKey())) {
                    return quotaEntry.getValue();
                }
                if (eventCounter != 0) {
                    break;
                }
            }
        } catch (Request.RequestException e) {
            // falls back to a fresh quota for the account
        }
        return new AccountTransferQuota(account);
    }

    /**
     * A Phone is built only when both the country code and the number are valid strings; the
     * extension is passed as is and may be null. Each accountMsg getter re-reads the request
     * parameters.
     */
    protected Phone getPhone(AccountMsg accountMsg) {
        String countryCode = accountMsg.getCountryCode();
        String phoneNumber = accountMsg.getPhoneNumber();
        return StringTools.isValidString(countryCode) && StringTools.isValidString(phoneNumber) ? new Phone(countryCode, phoneNumber, accountMsg.getPhoneExtension()) : null;
    }

    /**
     * Returns null when the company name is not a valid string, so callers must allow for no
     * company.
     */
    protected Company getCompany(AccountMsg accountMsg) {
        String company = accountMsg.getCompanyName();
        return StringTools.isValidString(company) ? new Company(company) : null;
    }

    /**
     * For action "save", a non-forwarded POST qualifies if it has a "save" parameter or if its
     * PARAM_ACTION parameter equals "save". action must be non-null.
     */
    public boolean isFormSubmission(String action, WebMsg msg) {
        RequestContext context = msg.getRequestContext();
        return !WebTools.isForwardRequest(context.getRequest())
                && context.isPostMethod()
                && (context.getParameter(action) != null || action.equals(context.getParameter(PARAM_ACTION)));
    }

    /**
     * Returns false without posting anything when the reminder is disabled. Otherwise it posts an
     * AccountRequest for the session's account and uses isActive from the reply. A
     * RequestException is logged as a warning and gives false.
     */
    private boolean isShowPasswordExpiresNotice(WebMsg webMsg) {
        RequestContext context = webMsg.getRequestContext();
        if (isPasswordReminderDisabled(context)) {
            return false;
        }
        try {
            FileSession session = (FileSession) ContextRegistry.OPERATION_CONTEXT.get(webMsg.getConnectionContext());
            return context.postDomainRequest(new AccountRequest(session.account)).isActive();
        } catch (Request.RequestException e) {
            logger.log(Level.WARNING, encodedStrings[2], e);
            return false;
        }
    }

    /**
     * The reminder counts as disabled only when the session attribute is exactly Boolean.FALSE; a
     * missing attribute or TRUE leaves it enabled.
     */
    private boolean isPasswordReminderDisabled(RequestContext context) {
        return Boolean.FALSE.equals(context.getHttpSessionAttribute(encodedStrings[3]));
    }

    /**
     * Throws NullPointerException if no FileSession is found as the operation context.
     */
    protected Account getAccount(ConnectionContext2 context) {
        return getOperationContext(context).account;
    }

    protected FileSession getOperationContext(ConnectionContext2 context) {
        return (FileSession) ContextRegistry.OPERATION_CONTEXT.get(context);
    }

    public static int eventCounter;

    /**
     * Holds the model keys, attribute names and log message used above; the static initializer
     * fills it once.
     */
    private static final String[] encodedStrings;

    private static char[] toXorChars(final String encodedString) {
        final char[] chars = encodedString.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 55;
        }
        return chars;
    }

    /**
     * XORs each character with one of five keys chosen by its position modulo 5, then interns the
     * resulting string.
     */
    private static String decodeToString(char[] xorChars) {
        final int encodedLength = xorChars.length;
        for (int step = 0; step < encodedLength; step++) {
            xorChars[step] ^= step % 5 == 0 ? 119 :
                    step % 5 == 1 ? 91 :
                            step % 5 == 2 ? 21 :
                                    step % 5 == 3 ? 94 :
                                            55;
        }
        return new String(xorChars).intern();
    }

    static {
        // All seven slots are filled at class load, before any instance reads them.
        encodedStrings = new String[7];

        encodedStrings[5] = decodeToString(toXorChars(""));

        encodedStrings[0] = decodeToString(toXorChars(""));

        encodedStrings[1] = decodeToString(toXorChars(""));

        encodedStrings[2] = decodeToString(toXorChars(""));

        encodedStrings[3] = decodeToString(toXorChars(""));

        encodedStrings[6] = decodeToString(toXorChars(""));

        encodedStrings[4] = decodeToString(toXorChars(""));
    }
}
