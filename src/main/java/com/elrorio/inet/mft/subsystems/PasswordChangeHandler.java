/*
 * Carries out password changes that arrive as ErrorEvent2 events. It looks up the named account,
 * optionally checks the old password and whether changing is permitted, then validates and stores
 * the new password and announces the change. Every outcome is reported on the event, either by
 * setHandled or by one error object chosen by the failing step, rather than thrown. It binds
 * itself to the given context on construction, and through handle(ResultEvent) to each result
 * payload. Account lookups and follow-up events still go through the constructor's context.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.DataEventHandler;
import com.elrorio.inet.DefaultConnectionSettings;
import com.elrorio.inet.DefaultStreamSession;
import com.elrorio.inet.DefaultTransferSettings;
import com.elrorio.inet.ErrorEvent2;
import com.elrorio.inet.IndexedRef;
import com.elrorio.inet.PasswordComplianceError;
import com.elrorio.inet.ResultEvent;
import com.elrorio.inet.TaskEventHandler;
import com.elrorio.inet.mft.AccountEvent;
import com.elrorio.inet.mft.AccountRequest3;
import com.elrorio.inet.mft.HistoryRepeatedResponse;
import com.elrorio.inet.mft.LoginEvent;
import com.elrorio.inet.mft.PasswordComplianceException;
import com.elrorio.inet.mft.transport.events.UserPasswordChangedEvent;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class PasswordChangeHandler implements DataEventHandler, TaskEventHandler {

    private final EventContext eventContext;

    public PasswordChangeHandler(EventContext eventContext) {
        Assert.notNull(eventContext);
        this.eventContext = eventContext;
        bindEvents();
    }

    @Override
    public void handleEvent(ErrorEvent2 event) {
        Account account = findAccount(eventContext, event.getName());
        // An unknown account and an unexpected failure later on both produce a
        // DefaultTransferSettings error, so the caller cannot tell them apart.
        if (account == null) {
            event.setError(new DefaultTransferSettings());
            return;
        }
        // The old password is compared only when isAllowed is true, and the permission check runs
        // only when isActive is true. Each failing check returns before the new password is used.
        if (event.isAllowed() && !account.password().equals(event.getTarget().toCharArray())) {
            event.setError(new DefaultStreamSession());
            return;
        }
        if (event.isActive() && !account.getPasswordChangingAllowed()) {
            event.setError(new DefaultConnectionSettings());
            return;
        }
        char[] password = event.getMessage().toCharArray();
        try {
            // LoginEvent.execute runs before anything changes, so a compliance or history
            // rejection leaves the account untouched. After it succeeds, the password is set, the
            // reset option removed and the reset flag cleared; then the account event is
            // dispatched and the change is fired.
            new LoginEvent(eventContext, account, password).execute();
            account.setPassword(password);
            account.getOptions().remove(resetOptionKey);
            account.setPasswordResetRequired(false);
            new AccountEvent(eventContext, account).dispatch();
            new UserPasswordChangedEvent(eventContext, "", account, event.getMessage()).fire();
            event.setHandled();
        } catch (PasswordComplianceException e) {
            // A compliance failure reports the required minimum counts back to the caller, and a
            // repeated password reports the history count.
            event.setError(new PasswordComplianceError(e.getMinimumLength(), e.getMinimumUpperCase(),
                    e.getMinimumLowerCase(), e.getMinimumDigits(), e.getMinimumSpecial()));
        } catch (HistoryRepeatedResponse e) {
            event.setError(new IndexedRef(e.getHistoryCount()));
        } catch (Exception e) {
            event.setError(new DefaultTransferSettings());
        }
    }

    @Override
    public void handle(ResultEvent event) {

        // Binds this handler in the result's payload context, so password changes posted there are
        // handled the same way.
        event.getPayload().bind(ErrorEvent2.class, this);
    }

    private void bindEvents() {
        eventContext.bind(ErrorEvent2.class, this);
    }

    private Account findAccount(EventContext context, String username) {
        try {
            // A failed lookup returns null instead of propagating the exception, which handleEvent
            // reports as an unknown account.
            return context.post(new AccountRequest3(username)).getAccount();
        } catch (Request.RequestException e) {
            return null;
        }
    }

    /**
     * Key of the account option removed after a successful change; it is built once when the class
     * is initialized.
     */
    private static final String resetOptionKey = decodeString(decodeChars(""));

    // First stage of decoding an obfuscated string constant.
    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();

        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ 19);
        }

        return chars;
    }

    // Second stage: XORs each char with a repeating five-value key.
    private static String decodeString(char[] chars) {
        char[] buf = chars;

        for (int i = 0, d = buf.length; i < d; i++) {
            char c = buf[i];
            char k;
            switch (i % 5) {
                case 0:
                    k = 12;
                    break;
                case 1:
                    k = 3;
                    break;
                case 2:
                    k = 22;
                    break;
                case 3:
                    k = 110;
                    break;
                case 4:
                default:
                    k = 19;
            }
            buf[i] = (char) (c ^ k);
        }
        return new String(buf).intern();
    }
}
