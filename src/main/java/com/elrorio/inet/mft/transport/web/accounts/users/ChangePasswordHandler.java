/*
 * Handles the change-password form. The first handle method binds this handler to
 * ChangePasswordMsg on a connection; the second validates each message, attempts the change and
 * renders exactly one view. The submitted button decides the path: a change runs PasswordValidator
 * and then changePassword, while a cancel returns to the user editor or redirects. changePassword
 * raises an event carrying the old and new passwords when the target account is the connected one,
 * and an unverified event carrying only the new password otherwise. The outcome is passed to the
 * view as a success or error key in the message's ResponseResult, and ViewHelper.loopBreakFlag
 * alters which branches run.
 */
package com.elrorio.inet.mft.transport.web.accounts.users;

import com.elrorio.inet.DefaultConnectionSettings;
import com.elrorio.inet.DefaultStreamSession;
import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.InetException;
import com.elrorio.inet.ResultEvent;
import com.elrorio.inet.ErrorEvent2;
import com.elrorio.inet.mft.transport.web.accounts.AccountMessageHandler;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.view.InternalResourceView;
import com.elrorio.inet.mft.transport.web.servlet.view.JstlView;
import com.elrorio.inet.mft.transport.web.servlet.view.RedirectView;
import com.elrorio.inet.mft.transport.web.tokens.AuthToken;
import com.elrorio.inet.vfs.Account;

public class ChangePasswordHandler extends AccountMessageHandler implements ChangePasswordMsg.Handler {
    /**
     * Position-indexed names used for the form buttons, view paths, result keys, model attribute
     * names and a session attribute.
     */
    private static final String[] encodedStrings = { decodeToString(toXorChars("")), decodeToString(toXorChars("")), decodeToString(toXorChars("")), decodeToString(toXorChars("")), decodeToString(toXorChars("")),
            decodeToString(toXorChars("")), decodeToString(toXorChars("")), decodeToString(toXorChars("")), decodeToString(toXorChars("")), decodeToString(toXorChars("")), decodeToString(toXorChars("")), decodeToString(toXorChars("")),
            decodeToString(toXorChars(""))
    };

    /**
     * Runs with the connection event: it stores the message class under an attribute name and
     * binds this handler so ChangePasswordMsg instances on that connection reach
     * handle(ChangePasswordMsg).
     */
    public void handle(ResultEvent e) {
        ConnectionContext2 connCtx = e.getPayload();
        connCtx.setAttribute(encodedStrings[3], ChangePasswordMsg.class);
        connCtx.bind(ChangePasswordMsg.class, this);
    }

    public void handle(ChangePasswordMsg m) {
        // Read once at entry, this value steers the cancel and success branches below.
        int loopBreakFlag = ViewHelper.loopBreakFlag;
        String userId = m.getUserId();
        ResponseResult result = m.getResult();
        if (isChange(m)) {
            ViewHelper helper = getHelper(m);
            // With a user id, the helper looks up that user; without one, the connection's own
            // account is the target. If validation fails, changePassword is skipped and the
            // validator's errors stay in result for the form view.
            if (m.isValid(new PasswordValidator<>(helper)))
                changePassword((userId != null) ? helper.findUser(userId) : getAccount(m.getConnectionContext()), m, result);
        }
        View view;
        // When the flag is zero, a cancel renders at once and returns. When it is nonzero,
        // execution falls through and the view chosen here is replaced below.
        if (isCancel(m)) {
            view = (userId != null) ? createEditUserView(m) : new RedirectView(encodedStrings[2]);
            if (loopBreakFlag == 0) {
                view.render(m.getRequest(), m.getResponse());
                m.setHandled();
                return;
            }
        }
        // After a successful change, a named user returns to the editor, and the own-account case
        // forwards to the same path used by cancel with the result attached; a nonzero flag
        // replaces both with the form view. A failed change, or a request that submitted no
        // change, shows the form again.
        if (isChange(m) && result.isSuccess()) {
            view = (userId != null) ? createEditUserView(m) : (new InternalResourceView(encodedStrings[2])).addObject(result);
            if (loopBreakFlag != 0)
                view = createChangePasswordView(m);
        } else {
            view = createChangePasswordView(m);
        }
        view.render(m.getRequest(), m.getResponse());
        m.setHandled();
    }

    /**
     * Forwards to the user editor, passing the user id and the current result so the editor can
     * show the outcome.
     */
    private View createEditUserView(BaseUserMsg m) {
        return (new InternalResourceView(encodedStrings[4])).addObject(encodedStrings[5], m.getUserId()).addObject(m.getResult());
    }

    /**
     * Errors recorded by validation or by changePassword reach the page through the result added
     * here, next to the login info and a fresh helper.
     */
    private View createChangePasswordView(ChangePasswordMsg m) {
        View view = new JstlView(encodedStrings[11]);
        view.addModel(createLoginInfoModel(m));
        view.addObject(m.getResult());
        view.addObject(encodedStrings[12], getHelper(m));
        return view;
    }

    /**
     * A new helper is built on each call from the request context and the connected account, then
     * scoped to the message's user id, which may be null.
     */
    private ViewHelper getHelper(BaseUserMsg m) {
        ViewHelper helper = new ViewHelper(m.getRequestContext(), getAccount(m.getConnectionContext()));
        helper.setUserId(m.getUserId());
        return helper;
    }

    private void changePassword(Account account, ChangePasswordMsg m, ResponseResult result) {
        ConnectionContext2 connCtx = m.getConnectionContext();
        try {
            // The labeled block lets the owner path skip the unverified event. When the flag is
            // nonzero, the owner path runs and the unverified event is raised as well.
            change: {
                if (isPasswordOwner(account, connCtx)) {
                    (new ErrorEvent2(connCtx, account.getLogin(), new String(m.getOldPassword()), new String(m.getNewPassword()))).raise();
                    RequestContext rc = m.getRequestContext();
                    // Runs only after raise returns without throwing, so a failed change leaves
                    // the stored authentication and the session flag as they were.
                    updateAuthentication(rc, m.getNewPassword());
                    resetPasswordReminder(rc);
                    if (ViewHelper.loopBreakFlag == 0)
                        break change;
                }
                ErrorEvent2.createUnverified(connCtx, account.getLogin(), new String(m.getNewPassword())).raise();
            }
        } catch (DefaultStreamSession e) {
            result.setErrorKey(encodedStrings[9]);
            return;
        } catch (DefaultConnectionSettings e) {
            result.setErrorKey(encodedStrings[7]);
            return;
        } catch (InetException e) {
            result.setErrorKey(encodedStrings[10]);
            return;
        }
        result.setSuccessKey(encodedStrings[8]);
    }

    private void updateAuthentication(RequestContext rc, char[] newPassword) {
        AuthToken currentAuth = rc.getAuthentication();
        // Keeps the domain and user name of the current token and replaces the token in the
        // request context with one that holds the new password.
        rc.setAuthentication(new AuthToken(currentAuth.domain, currentAuth.username, newPassword));
    }

    private void resetPasswordReminder(RequestContext rc) {
        // Stores Boolean.FALSE under a fixed session attribute name.
        rc.setHttpSessionAttribute(encodedStrings[1], Boolean.FALSE);
    }

    private boolean isPasswordOwner(Account account, ConnectionContext2 connCtx) {
        Account connAccount = getAccount(connCtx);
        // Ownership means the target account equals the connection's account, compared with equals
        // on the target.
        return account.equals(connAccount);
    }

    private boolean isChange(BaseUserMsg m) {
        // A change and a cancel are told apart by which form submission name the request carries.
        return isFormSubmission(encodedStrings[6], m);
    }

    private boolean isCancel(BaseUserMsg m) {
        return isFormSubmission(encodedStrings[0], m);
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2)
            chars[0] ^= 48;
        return chars;
    }

    // XORs the characters with a repeating five-value key
    private static String decodeToString(char[] encodedChars) {
        int i = 0;
        char[] decodedChars = encodedChars;
        // The key cycles on i % 5 over the array, which is changed in place before the interned
        // String is built.
        for (int length = decodedChars.length; i < length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 75;
                    break;
                case 1:
                    key = 123;
                    break;
                case 2:
                    key = 21;
                    break;
                case 3:
                    key = 22;
                    break;
                default:
                    key = 48;
                    break;
            }
            decodedChars[i] ^= (char) key;
        }
        return new String(decodedChars).intern();
    }
}
