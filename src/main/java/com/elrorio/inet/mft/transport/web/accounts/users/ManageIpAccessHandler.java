/*
 * Adds, edits and deletes the wildcard IP access masks of a managed user account behind web admin
 * forms. The ResultEvent handler binds this object to the three message types on the connection
 * context, and later messages come back through the typed handle methods. Add and edit copy the
 * user's current masks, change the copy and install a new MaskIPAccessVerifier built from it. The
 * view that follows depends on the submitted button, the result and the static ViewHelper.mode
 * flag.
 */
package com.elrorio.inet.mft.transport.web.accounts.users;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ResultEvent;
import com.elrorio.inet.mft.MaskIPAccessVerifier;
import com.elrorio.inet.mft.transport.web.accounts.AccountMessageHandler;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.common.WebMsg;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.view.JstlView;
import com.elrorio.inet.mft.transport.web.servlet.view.NoContentView;
import com.elrorio.inet.mft.transport.web.servlet.view.RedirectView;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.IPAccessVerifier;

import java.util.ArrayList;
import java.util.List;

/**
 * One instance serves all three message types, so it keeps no per-request fields and builds a
 * fresh ViewHelper for each message.
 */
public class ManageIpAccessHandler
    extends AccountMessageHandler
    implements AddIpAccessMsg.Handler, EditIpAccessMsg.Handler, DeleteIpAccessMsg.Handler {

    /**
     * Entries are built once at class load; the methods below reach them only by index.
     */
    private static final String[] stringTable = new String[] {
        decodeToString(toXorChars("")),
        decodeToString(toXorChars("")),
        decodeToString(toXorChars("")),
        decodeToString(toXorChars("")),
        decodeToString(toXorChars("")),
        decodeToString(toXorChars("")),
        decodeToString(toXorChars("")),
        decodeToString(toXorChars("")),
        decodeToString(toXorChars("")),
        decodeToString(toXorChars("")),
        decodeToString(toXorChars(""))
    };

    public void handle(ResultEvent event) {
        ConnectionContext2 context = event.getPayload();
        // Each message class is stored as a context attribute and then bound to this handler, so
        // the three message types are routed here.
        context.setAttribute(stringTable[9], AddIpAccessMsg.class);
        context.bind(AddIpAccessMsg.class, this);
        context.setAttribute(stringTable[8], EditIpAccessMsg.class);
        context.bind(EditIpAccessMsg.class, this);
        context.setAttribute(stringTable[10], DeleteIpAccessMsg.class);
        context.bind(DeleteIpAccessMsg.class, this);
    }

    public void handle(AddIpAccessMsg msg) {
        View view;
        ResponseResult result = msg.getResult();
        // Nothing changes on a cancel or a bare page load; only a save submission validates and
        // writes.
        if (isSave(msg)) {
            ViewHelper helper = getHelper(msg);
            if (msg.isValid(new IpAccessValidator<>(helper))) {
                addIpAccess(helper.getManagedUser(), msg, helper);
            }
        }

        // The result's success flag is read only after the save branch has run, so a failed save
        // falls through to the form view with the result still attached.
        if (isCancel(msg) || (isSave(msg) && result.isSuccess())) {
            view = createEditUserView(msg);
            // A nonzero ViewHelper.mode replaces the redirect with the form view, even after a
            // successful save or a cancel.
            if (ViewHelper.mode != 0) {
                view = createAddView(msg);
            }
        } else {
            view = createAddView(msg);
        }
        view.render(msg.getRequest(), msg.getResponse());
        msg.setHandled();
    }

    public void handle(EditIpAccessMsg msg) {
        View view;
        ResponseResult result = msg.getResult();
        if (isSave(msg)) {
            ViewHelper helper = getHelper(msg);
            if (msg.isValid(new IpAccessValidator<>(helper))) {
                editIpAccess(helper.getManagedUser(), msg, helper);
            }
        }

        if (isCancel(msg) || (isSave(msg) && result.isSuccess())) {
            view = createEditUserView(msg);
            if (ViewHelper.mode != 0) {
                view = createEditView(msg);
            }
        } else {
            view = createEditView(msg);
        }
        view.render(msg.getRequest(), msg.getResponse());
        msg.setHandled();
    }

    /**
     * Delete has no save/cancel check: every delete message is validated and applied at once.
     */
    public void handle(DeleteIpAccessMsg msg) {
        ResponseResult result = msg.getResult();
        ViewHelper helper = getHelper(msg);
        if (msg.isValid(new IpAccessValidator<>(helper))) {
            delete(helper.getManagedUser(), msg.getMaskIds(), helper);
        }
        // Success gives an empty response; any failure redirects instead.
        View view = result.isSuccess() ? new NoContentView() : new RedirectView(stringTable[1]);
        view.render(msg.getRequest(), msg.getResponse());
        msg.setHandled();
    }

    private void addIpAccess(Account managedUser, AddIpAccessMsg msg, ViewHelper helper) {
        IPAccessVerifier verifier = managedUser.getIpAccessVerifier();
        // The masks are copied into a new list, and the account only sees the change when a new
        // verifier is set on it.
        List masks = new ArrayList(helper.getIpAccessMasks(verifier));
        // The new mask goes at the end of the list, after every existing mask.
        masks.add(new MaskIPAccessVerifier.WildcardIPMask(msg.getMask(), msg.getReason(), msg.isAllowed()));
        managedUser.setIpAccessVerifier(new MaskIPAccessVerifier(masks));
    }

    private void editIpAccess(Account managedUser, EditIpAccessMsg msg, ViewHelper helper) {
        IPAccessVerifier verifier = managedUser.getIpAccessVerifier();
        List masks = new ArrayList(helper.getIpAccessMasks(verifier));
        // The mask is looked up by id and then located by equality in the copy; an id that
        // resolves to no listed mask gives -1 and leaves the account untouched.
        int i = masks.indexOf(helper.findIpAccessMask(managedUser, msg.getMaskId()));
        if (i != -1) {
            masks.set(i, new MaskIPAccessVerifier.WildcardIPMask(msg.getMask(), msg.getReason(), msg.isAllowed()));
            managedUser.setIpAccessVerifier(new MaskIPAccessVerifier(masks));
        }
    }

    private void delete(Account managedUser, String[] maskIds, ViewHelper helper) {
        // With a nonzero mode, only the first id in maskIds is removed; for example, ids [a, b]
        // delete just a.
        int mode = ViewHelper.mode;
        IPAccessVerifier verifier = managedUser.getIpAccessVerifier();
        List masks = new ArrayList(helper.getIpAccessMasks(verifier));
        for (String maskId : maskIds) {
            masks.remove(helper.findIpAccessMask(managedUser, maskId));
            if (mode != 0) {
                break;
            }
        }
        // An emptied list installs a NullVerifier rather than a MaskIPAccessVerifier with no
        // masks.
        managedUser.setIpAccessVerifier(
            masks.isEmpty() ?
            (IPAccessVerifier) new IPAccessVerifier.NullVerifier() :
            new MaskIPAccessVerifier(masks)
        );
    }

    /**
     * Builds a helper for the account owning the message's job and points it at the user id
     * carried by the message.
     */
    private ViewHelper getHelper(BaseUserMsg msg) {
        Account account = getAccount(msg.getJob());
        ViewHelper helper = new ViewHelper(msg.getRequestContext(), account);
        helper.setUserId(msg.getUserId());
        return helper;
    }

    private View createEditUserView(BaseUserMsg msg) {
        return new RedirectView(stringTable[4]).addObject(stringTable[5], msg.getUserId());
    }

    /**
     * The form model holds the login info, the current result and a fresh helper for the page to
     * read the managed user's masks from.
     */
    private View createFormView(String pageView, BaseUserMsg msg) {
        View view = new JstlView(pageView);
        view.addModel(createLoginInfoModel(msg));
        view.addObject(msg.getResult());
        view.addObject(stringTable[6], getHelper(msg));
        return view;
    }

    private View createAddView(AddIpAccessMsg msg) {
        return createFormView(stringTable[7], msg);
    }

    private View createEditView(EditIpAccessMsg msg) {
        return createFormView(stringTable[2], msg);
    }

    /**
     * Cancel and save are told apart by which named form submission the message carries.
     */
    private boolean isCancel(WebMsg msg) {
        return isFormSubmission(stringTable[3], msg);
    }

    private boolean isSave(WebMsg msg) {
        return isFormSubmission(stringTable[0], msg);
    }

    /**
     * A single char is XORed with 'v'; arrays of two or more chars are returned unchanged.
     */
    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 'v';
            return chars;
        }
        return chars;
    }

    /**
     * XORs each char in place with a key that repeats every five positions, so the caller's array
     * is changed too; index 7, for instance, uses the key at 7 % 5 = 2, which is 19.
     */
    private static String decodeToString(char[] chars) {
        int N = chars.length;
        char[] result = chars;
        for (int i = 0; i < N; i++) {
            char c;
            switch (i % 5) {
                case 0:
                    c = 'y'; // 121
                    break;
                case 1:
                    c = '\021'; //17
                    break;
                case 2:
                    c = '\023'; //19
                    break;
                case 3:
                    c = 'n'; //110
                    break;
                default:
                    c = 'v'; //118
            }
            result[i] ^= c;
        }
        // Interning makes equal decoded strings share one instance.
        return new String(result).intern();
    }

}
