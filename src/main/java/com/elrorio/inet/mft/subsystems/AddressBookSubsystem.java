/*
 * Mediates between a contact list view, an add dialog, an edit dialog and four background tasks
 * for one domain's address book. The constructor registers this object as the view's listener and
 * fills the view from the domain's address-book service descriptor. Add and edit both check the
 * license and fill a form from the domain's account logins and the contact. On confirm they
 * validate, read a new Contact, close the dialog and hand the work to a task. Each task calls back
 * (onContactAdded, contactUpdated, onContactsDeleted, onContactsImported) to update the view.
 * Validation failures show a message through the view and throw WrappedException, which the public
 * methods catch and drop; selectedContact carries the contact being edited from showEditDialog to
 * updateContact.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.email.EmailAddress;
import com.elrorio.inet.mft.AddressBookServiceDescriptor;
import com.elrorio.inet.mft.Contact;
import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.subsystems.gui.ErrorReporter;
import com.elrorio.inet.mft.subsystems.management.service.Manager;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.gui.background.swing.BusyDialog;

public class AddressBookSubsystem implements ContactViewCallback, ContactEventSink, DialogCallback, ContactFormListener,
        ContactChangeListener, ContactSourceListener, ContactListener {

    private final String domainName;
    private final ContactView view;
    private final ConfigDialog addForm;
    private final ContentDialog editForm;
    private final StoreContactTask addController;
    private final ContactUpdateTask editController;
    private final DeleteContactsTask deleteController;
    private final ContactLoadTask importController;
    /**
     * Set only by showEditDialog and read by updateContact and validateEdit as the original
     * contact; nothing clears it, so after an edit it still holds the last contact shown.
     */
    private Contact selectedContact;

    /**
     * Takes every collaborator directly; all except the descriptor are null-checked with Assert
     * before being stored, and the descriptor is dereferenced at once, so it must be non-null too.
     * The view gets this object as its listener before loadContacts fills it.
     */
    private AddressBookSubsystem(DomainDescriptor domainDescriptor, ContactView view, ConfigDialog addForm,
                                 ContentDialog editForm, StoreContactTask addController, ContactUpdateTask editController,
                                 DeleteContactsTask deleteController, ContactLoadTask importController) {
        this.domainName = domainDescriptor.getName();
        Assert.notNull(view);
        this.view = view;
        Assert.notNull(addForm);
        this.addForm = addForm;
        Assert.notNull(editForm);
        this.editForm = editForm;
        Assert.notNull(addController);
        this.addController = addController;
        Assert.notNull(editController);
        this.editController = editController;
        Assert.notNull(deleteController);
        this.deleteController = deleteController;
        Assert.notNull(importController);
        this.importController = importController;
        this.view.setListener(this);
        loadContacts(domainDescriptor);
    }

    /**
     * Builds the default collaborators: each task gets its own BusyDialog and ErrorReporter, all
     * parented on Registry.getFrame().
     */
    public AddressBookSubsystem(DomainDescriptor domainDescriptor) {
        this(domainDescriptor,
             new ContactListPanel(domainDescriptor.getName()),
             new ConfigDialog(Registry.getFrame()),
             new ContentDialog(Registry.getFrame()),
             new StoreContactTask(new BusyDialog(Registry.getFrame()), new ErrorReporter(Registry.getFrame())),
             new ContactUpdateTask(new BusyDialog(Registry.getFrame()), new ErrorReporter(Registry.getFrame())),
             new DeleteContactsTask(new BusyDialog(Registry.getFrame()), new ErrorReporter(Registry.getFrame())),
             new ContactLoadTask(new BusyDialog(Registry.getFrame()), new ErrorReporter(Registry.getFrame()))
        );
    }

    /**
     * The license check runs first, so on an unlicensed server the error is shown and the dialog
     * never opens; a null contact leaves every form field blank.
     */
    public void showAddDialog(ContactListPanel contactListPanel) {
        try {
            checkLicense();
            populateForm(addForm, null);
            addForm.show(this);
        } catch (WrappedException e) {
            //  handled by View
        }
    }

    /**
     * selectedContact is assigned after the license check, so a refused edit leaves the previous
     * value in place; it must be set before updateContact runs, which compares against it.
     */
    public void showEditDialog(ContactListPanel contactListPanel, Contact contact) {
        try {
            checkLicense();
            selectedContact = contact;
            populateForm(editForm, contact);
            editForm.showDialog(this);
        } catch (WrappedException e) {
            //  handled by View
        }
    }

    /**
     * Deletion runs in the task; the view changes only when the task calls onContactsDeleted.
     */
    public void deleteContacts(ContactListPanel contactListPanel, Contact... contacts) {
        deleteController.startDeletion(this, domainName, contacts);
    }

    /**
     * The loaded contacts arrive later through onContactsImported.
     */
    public void importContacts(ContactListPanel contactListPanel) {
        importController.load(this, domainName);
    }

    /**
     * The cast succeeds only when the view is a ContactListPanel, as it is with the public
     * constructor.
     */
    public ContactListPanel getView() {
        return (ContactListPanel) view;
    }

    /**
     * Validation runs while the dialog is still open, so a rejected entry leaves it open for
     * correction; only a valid contact closes the dialog and starts storing.
     */
    public void addContact(ConfigDialog dialog) {
        try {
            validateAdd(dialog);
            Contact contact = readContact(dialog);
            dialog.close();
            addController.startStoring(this, domainName, contact);
        } catch (WrappedException e) {
            //   handled by View
        }
    }

    public void cancelAdd(ConfigDialog dialog) {
        dialog.close();
    }

    /**
     * The old contact is taken from selectedContact before the dialog closes and is passed with
     * the new one so the task and contactUpdated can replace it.
     */
    public void updateContact(ContentDialog dialog)  {
        try {
            validateEdit(dialog);
            Contact oldContact = selectedContact;
            Contact newContact = readContact(dialog);
            dialog.closeDialog();
            editController.execute(this, domainName, oldContact, newContact);
        } catch (WrappedException e) {
            //  handled by View
        }
    }

    public void cancelEdit(ContentDialog dialog) {
        dialog.closeDialog();
    }

    public void onContactAdded(StoreContactTask source, Contact contact) {
        view.putContact(contact);
    }

    public void onAddCancelled(StoreContactTask source) {
        //  no action needed
    }

    /**
     * Removing the old entry before putting the new one leaves a single entry even when the name
     * or email changed.
     */
    public void contactUpdated(ContactUpdateTask source, Contact oldContact, Contact newContact) {
        view.removeContact(oldContact);
        view.putContact(newContact);
    }

    public void contactDeleted(ContactUpdateTask source) {
        //  no action needed
    }

    public void onContactsDeleted(DeleteContactsTask source, Contact... contacts) {
        int stopIterating = ContactListPanel.stopIterating;
        for (Contact contact : contacts) {
            view.removeContact(contact);
            if (stopIterating != 0) break;
        }
    }

    public void onDeleteCancelled(DeleteContactsTask source) {
        //  do nothing
    }

    /**
     * setContacts replaces the whole list shown, rather than adding to it.
     */
    public void onContactsImported(ContactLoadTask source, Contact[] contacts) {
        view.setContacts(contacts);
    }

    public void onImportCancelled(ContactLoadTask source) {
        //  no action needed
    }

    /**
     * A domain with no AddressBookServiceDescriptor gets an empty array, so the view is never
     * given null.
     */
    private void loadContacts(DomainDescriptor domainDescriptor) {
        AddressBookServiceDescriptor descriptor = (AddressBookServiceDescriptor) domainDescriptor.findServiceDescriptor(AddressBookServiceDescriptor.class);
        Contact[] contacts = descriptor != null ? descriptor.getContacts() : new Contact[0];
        view.setContacts(contacts);
    }

    /**
     * Looks up the Manager in the Registry under managerKey and returns the domain's account
     * logins in account order; a ManagerException gives an empty array, so the forms still open
     * with no logins to choose from.
     */
    private String[] getAccountLogins(String domain) {
        int stopIterating = ContactListPanel.stopIterating;
        try {
            Manager manager = (Manager) Registry.get(managerKey);
            Account[] accounts = manager.getAccounts(domain);
            String[] logins = new String[accounts.length];
            for (int i = 0; i < accounts.length; i = i + 1) {
                logins[i] = accounts[i].getLogin();
                if (stopIterating != 0) break;
            }
            return logins;
        } catch (Manager.ManagerException e) {
            return new String[0];
        }
    }

    /**
     * Field mapping shared with readContact: description holds the email, path the company,
     * pattern the owner. For a null contact every text field is set blank.
     */
    private void populateForm(PathSettings form, Contact contact) {
        form.setAll(getAccountLogins(domainName));
        form.setName(contact != null ? contact.getName() : "");
        form.setDescription(contact != null ? contact.getEmail() : "");
        form.setPath(contact != null ? contact.getCompany() : "");
        form.setPattern(contact != null ? contact.getOwner() : "");
    }

    /**
     * Reverses populateForm's mapping; the Contact is built from name and email, then company and
     * owner are set.
     */
    private Contact readContact(PathSettings form) {
        Contact contact = new Contact(form.getName(), form.getDescription());
        contact.setCompany(form.getPath());
        contact.setOwner(form.getPattern());
        return contact;
    }

    /**
     * Checks run in order name, email, duplicate, and the first failure stops with its own
     * message.
     */
    private void validateAdd(ConfigDialog form) throws WrappedException {
        validateName(form.getName());
        validateEmails(form.getDescription());
        checkDuplicate(readContact(form));
    }

    /**
     * The duplicate check is skipped when the edited contact equals the original under
     * Contact.equals, so saving an unchanged contact is not rejected as a duplicate of itself.
     */
    private void validateEdit(ContentDialog form) throws WrappedException {
        validateName(form.getName());
        validateEmails(form.getDescription());
        Contact oldContact = selectedContact;
        Contact newContact = readContact(form);
        if (!newContact.equals(oldContact)) {
            checkDuplicate(newContact);
        }
    }

    /**
     * Shows the license type through the view before throwing, so callers need only catch and
     * return.
     */
    private void checkLicense() throws WrappedException {
        if (!Registry.getServerParameters().allowsDescriptor(AddressBookServiceDescriptor.class)) {
            view.showError(Registry.getServerParameters().getLicense().getType());
            throw new WrappedException(this, null);
        }
    }

    /**
     * A name that fails StringTools.isValidString is reported through view.showNoSelection.
     */
    private void validateName(String name) throws WrappedException {
        if (!StringTools.isValidString(name)) {
            view.showNoSelection(name);
            throw new WrappedException(this, null);
        }
    }

    /**
     * Called with one string from a form, so the zero-length branch is reached only by a call with
     * no arguments; that case reports null. Otherwise the first address that is invalid, either as
     * a string or as an EmailAddress, is reported.
     */
    private void validateEmails(String... addresses) throws WrappedException {
        int stopIterating = ContactListPanel.stopIterating;
        if (addresses.length == 0) {
            view.showNotice(null);
            throw new WrappedException(this, null);
        }
        for (String address : addresses) {
            if (!StringTools.isValidString(address) || !new EmailAddress(address).isValid()) {
                view.showNotice(address);
                throw new WrappedException(this, null);
            }
            if (stopIterating != 0) break;
        }
    }

    /**
     * Duplicate detection is delegated to view.hasContact, so it compares against what the view
     * currently holds.
     */
    private void checkDuplicate(Contact newContact) throws WrappedException {
        if (view.hasContact(newContact)) {
            view.showFailure(newContact.getName());
            throw new WrappedException(this, null);
        }
    }

    // First step of decoding the string constant.
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) chars[0] ^= 20;
        return chars;
    }

    // Second step of decoding: XOR with a five-value repeating key.
    private static String xorToString(char ac[]) {
        for (int i = 0; i < ac.length; i++)
            ac[i] = (char) (ac[i] ^ ((char) (i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ?
                                                                                  20 : 112 : 10 : 104 : 122)));
        return new String(ac).intern();
    }

    /**
     * Registry key under which getAccountLogins finds the Manager.
     */
    private static final String managerKey = xorToString(toXorChars(""));
}
