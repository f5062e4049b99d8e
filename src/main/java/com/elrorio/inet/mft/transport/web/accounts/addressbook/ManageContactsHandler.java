/*
 * Serves the address book pages for a logged-in account. On a ResultEvent it registers each
 * contact message class and binds itself as that class's handler. Later, each handle overload
 * validates its message, changes contacts through an AddressBookHelper, renders a view and marks
 * the message handled. Validation and storage errors are collected in the message's
 * ResponseResult, which decides between redisplaying a form and redirecting to the contact list.
 * Button names, view names, log texts and error keys come from a static table decoded once when
 * the class initializes.
 */
package com.elrorio.inet.mft.transport.web.accounts.addressbook;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ResultEvent;
import com.elrorio.inet.mft.Contact;
import com.elrorio.inet.mft.transport.web.accounts.AccountMessageHandler;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.view.InternalResourceView;
import com.elrorio.inet.mft.transport.web.servlet.view.JstlView;
import com.elrorio.inet.mft.transport.web.servlet.view.RedirectView;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.DomainAdministration;

import java.util.logging.Level;

public class ManageContactsHandler extends AccountMessageHandler implements
        ContactListMsg.Handler,
        ManageContactsMsg.Handler,
        AddContactMsg.Handler,
        AddContactInlineMsg.Handler,
        EditContactMsg.Handler,
        DeleteContactMsg.Handler {

    public void handle(ResultEvent event) {
        ConnectionContext2 context = event.getPayload();

        // Each message class is stored under its own attribute name and bound to this instance, so
        // all six message types arrive at the handle overloads below.
        context.setAttribute(strings[19], ContactListMsg.class);
        context.bind(ContactListMsg.class, this);

        context.setAttribute(strings[21], ManageContactsMsg.class);
        context.bind(ManageContactsMsg.class, this);

        context.setAttribute(strings[22], AddContactMsg.class);
        context.bind(AddContactMsg.class, this);

        context.setAttribute(strings[23], AddContactInlineMsg.class);
        context.bind(AddContactInlineMsg.class, this);

        context.setAttribute(strings[20], EditContactMsg.class);
        context.bind(EditContactMsg.class, this);

        context.setAttribute(strings[18], DeleteContactMsg.class);
        context.bind(DeleteContactMsg.class, this);
    }

    public void handle(ContactListMsg msg) {
        msg.validate(new Validator(getHelper(msg)));
        View view;
        if (msg.getResult().isSuccess()) {
            view = createView(strings[8], msg);
        } else {
            // When validation fails the list page is not rendered; the client is redirected
            // instead.
            view = new RedirectView("");
        }
        view.render(msg.getRequest(), msg.getResponse());
        msg.setHandled();
    }

    public void handle(ManageContactsMsg msg) {
        View view;
        // The buttons are tested in order, so a request carrying both an add and a delete
        // submission counts as add; neither of these branches validates, only the plain page view
        // does.
        if (isAddContact(msg)) {
            view = new RedirectView(strings[12]);
        } else if (isDeleteContact(msg)) {
            view = new InternalResourceView(strings[13]);
        } else {
            msg.validate(new Validator(getHelper(msg)));
            view = createManageFormView(msg);
        }
        view.render(msg.getRequest(), msg.getResponse());
        msg.setHandled();
    }

    public void handle(AddContactMsg msg) {
        View view;

        ResponseResult result = msg.getResult();
        // Only a save submission validates and stores; a first visit or a cancel skips both.
        if (isSave(msg)) {
            AddressBookHelper helper = getHelper(msg);
            msg.validate(new Validator(helper));

            if (result.isSuccess()) {
                Account account = getAccount(msg.getJob());
                addContact(newContact(msg.getContactVO(), account), helper, result);
            }
        }

        // The result is read after addContact, so anything addContact records in it takes part in
        // this choice; a save that failed validation redisplays the form with its errors.
        if (isCancel(msg) || (isSave(msg) && result.isSuccess())) {
            view = createManageContactsRedirectView();
        } else {
            view = createAddFormView(msg);
        }

        view.render(msg.getRequest(), msg.getResponse());
        msg.setHandled();
    }

    public void handle(AddContactInlineMsg msg) {
        View view;

        ResponseResult result = msg.getResult();
        if (isSave(msg)) {
            AddressBookHelper helper = getHelper(msg);
            msg.validate(new Validator(helper));

            if (result.isSuccess()) {
                Account account = getAccount(msg.getJob());
                addContact(newContact(msg.getContactVO(), account), helper, result);
            }
        }

        // There is no cancel branch, so any request other than a successful save shows the inline
        // form again.
        if (isSave(msg) && result.isSuccess()) {
            view = createAddInlineSuccessView(msg);
        } else {
            view = createAddInlineFormView(msg);
        }

        view.render(msg.getRequest(), msg.getResponse());
        msg.setHandled();
    }

    public void handle(EditContactMsg msg) {
        View view;

        ResponseResult result = msg.getResult();
        AddressBookHelper helper = getHelper(msg);
        // A GET carrying a contact hash opens the form: the contact found by that hash becomes the
        // helper's managed object, which a later save replaces.
        if (isForm(msg)) {
            msg.validate(new Validator(helper));
            helper.setManagedObject(helper.findContact(msg.getContactHash()));
        } else if (isSave(msg)) {
            msg.validate(new Validator(helper));

            if (result.isSuccess()) {
                final Account account = getAccount(msg.getJob());
                // The managed object set when the form was opened is the contact being replaced.
                editContact(helper.getManagedObject(), newContact(msg.getContactVO(), account), helper, result);
            }
        }

        if (isCancel(msg) || (isSave(msg) && result.isSuccess())) {
            // A cancel or a successful save ends the edit, so the managed object is dropped.
            helper.clearManagedObject();
        }

        // The form is shown again unless the user cancelled, saved successfully, or opened the
        // form and failed validation; for example, a GET whose hash fails validation falls through
        // to the redirect.
        if (!isCancel(msg) &&
                !(isSave(msg) && result.isSuccess()) &&
                !(isForm(msg) && result.isError())) {
            view = createEditFormView(msg);
        } else {
            view = createManageContactsRedirectView();
        }

        view.render(msg.getRequest(), msg.getResponse());
        msg.setHandled();
    }

    public void handle(DeleteContactMsg msg) {
        final ResponseResult result = msg.getResult();
        AddressBookHelper helper = getHelper(msg);

        msg.validate(new Validator(helper));

        // Nothing is deleted if validation fails; otherwise each selected hash is deleted
        // separately, and the redirect happens in either case.
        if (result.isSuccess()) {
            for (String hash : msg.getContactHashes()) {
                deleteContact(hash, helper);
            }
        }

        createManageContactsRedirectView().render(msg.getRequest(), msg.getResponse());
        msg.setHandled();
    }

    private Contact newContact(ContactVO contactVO, Account account) {
        Contact contact = new Contact(contactVO.getName(), contactVO.getEmailAddress());
        contact.setCompany(contactVO.getCompany());

        final DomainAdministration administration = account.getAdministration();
        // A contact becomes public only when the value object asks for it and the account's domain
        // administration exists and allows managing public contacts. In every other case,
        // including a public request without that permission, the stored contact is owned by the
        // account's login.
        if (contactVO.isPublic() &&
                administration != null && administration.isAllowManagePublicContact()) {
            contact.setPublic();
        } else {
            contact.setOwner(account.getLogin());
        }
        return contact;
    }

    private void addContact(Contact contact, AddressBookHelper helper, ResponseResult result) {
        try {
            helper.storeContact(contact);
        } catch (AddressBookHelper.DAOException e) {
            logger.log(Level.WARNING, strings[11] + contact, e);
            result.setErrorKey(strings[7]);
        }
    }

    private void editContact(Contact oldContact, Contact newContact, AddressBookHelper helper, ResponseResult result) {
        try {
            // Replacing a contact is a delete followed by a store; one catch covers both, logging
            // the old contact and setting the same error key as addContact.
            helper.deleteContact(oldContact);
            helper.storeContact(newContact);
        } catch (AddressBookHelper.DAOException e) {
            logger.log(Level.WARNING, strings[6] + oldContact, e);
            result.setErrorKey(strings[7]);
        }
    }

    private void deleteContact(String contactHash, AddressBookHelper helper) {
        Contact contact = helper.findContact(contactHash);
        try {
            helper.deleteContact(contact);
        } catch (AddressBookHelper.DAOException e) {
            logger.log(Level.WARNING, strings[5] + contact.getName(), e);
        }
    }

    private View createManageContactsRedirectView() {
        return new RedirectView(strings[9]);
    }

    private View createManageFormView(ManageContactsMsg msg) {
        return createView(strings[14], msg);
    }

    private View createAddFormView(AddContactMsg msg) {
        return createView(strings[10], msg);
    }

    private View createAddInlineFormView(AddContactInlineMsg msg) {
        return createView(strings[24], msg);
    }

    private View createAddInlineSuccessView(AddContactInlineMsg msg) {
        return createView(strings[16], msg);
    }

    private View createEditFormView(EditContactMsg msg) {
        return createView(strings[17], msg);
    }

    /**
     * Every page model carries the login info, the message's result, a freshly built helper and
     * the account login, each under a fixed name.
     */
    private View createView(String viewName, BaseContactMsg msg) {
        View view = new JstlView(viewName);

        view.addModel(createLoginInfoModel(msg));
        view.addObject(msg.getResult());
        view.addObject(strings[3], getHelper(msg));
        view.addObject(strings[2], getAccount(msg.getJob()).getLogin());

        return view;
    }

    private AddressBookHelper getHelper(BaseContactMsg msg) {
        // A new helper is built on each call from the request context and the message's account,
        // so handle and createView each use their own instance.
        AddressBookHelper helper = new AddressBookHelper(msg.getRequestContext());
        helper.setAccount(getAccount(msg.getJob()));
        return helper;
    }

    /**
     * isAddContact, isDeleteContact, isSave and isCancel each test whether the request was
     * submitted with one named button.
     */
    private boolean isAddContact(BaseContactMsg msg) {
        return isFormSubmission(strings[0], msg);
    }

    private boolean isDeleteContact(BaseContactMsg msg) {
        return isFormSubmission(strings[15], msg);
    }

    private boolean isSave(BaseContactMsg msg) {
        return isFormSubmission(strings[4], msg);
    }

    private boolean isCancel(BaseContactMsg msg) {
        return isFormSubmission(strings[1], msg);
    }

    private boolean isForm(EditContactMsg msg) {
        // Both a GET and a non-null contact hash are needed; a POST that carries a hash is not a
        // form request.
        return msg.getRequestContext().isGetMethod() &&
                msg.getContactHash() != null;
    }

    private static final String[] strings = {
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
            decodeToString(toXorChars("")),
            decodeToString(toXorChars("")),
            decodeToString(toXorChars("")),
            decodeToString(toXorChars("")),
            decodeToString(toXorChars(""))
    };

    // XORs each character with a repeating five-value key
    private static String decodeToString(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            chars[i] = (char) (chars[i] ^ xorKey(i));
        }
        // intern returns the pooled String, so equal decoded texts share one instance.
        return (new String(chars)).intern();
    }

    private static int xorKey(int i) {
        switch (i % 5) {
            case 0:
                return 't';
            case 1:
                return '#';
            case 2:
                return '\u0014';
            case 3:
                return 'J';
            default:
                return '\u007f';
        }
    }

    private static char[] toXorChars(String stringToXor) {
        char[] xorChars = stringToXor.toCharArray();
        if (xorChars.length < 2) {
            xorChars[0] ^= 127;
        }
        return xorChars;
    }
}
