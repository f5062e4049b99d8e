/*
 * Serves the web pages where an account lists, adds, edits and deletes its drop zones.
 * handle(ResultEvent) binds this one instance on the connection for four message types, and each
 * message handler then renders exactly one view and marks its message handled. Listing fetches the
 * domain's drop zone descriptors, keeps those owned by the account and wraps each in a
 * ManagedItem. Add and edit validate the form, build a DropZoneDescriptor and post it; delete
 * posts one request per name. Every handler reads the static breakFlag once at entry; while it is
 * non-zero, some branches fall through instead of returning, and item loops stop after their first
 * element.
 */
package com.elrorio.inet.mft.transport.web.accounts.dropzone;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ResultEvent;
import com.elrorio.inet.mft.AccountsEvent;
import com.elrorio.inet.mft.DropZoneDescriptor;
import com.elrorio.inet.mft.DropZoneDescriptorsRequest;
import com.elrorio.inet.mft.DropZoneLookupRequest;
import com.elrorio.inet.mft.DropZoneRequest2;
import com.elrorio.inet.mft.NameValueRequest2;
import com.elrorio.inet.mft.WebThemesRequest;
import com.elrorio.inet.mft.WebTheme;
import com.elrorio.inet.mft.subsystems.dropzone.DropZoneRequests;
import com.elrorio.inet.mft.transport.web.accounts.AccountMessageHandler;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.view.InternalResourceView;
import com.elrorio.inet.mft.transport.web.servlet.view.JstlView;
import com.elrorio.inet.mft.transport.web.servlet.view.RedirectView;
import com.elrorio.inet.mft.transport.web.util.WebTools;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.collections.FilterIterator;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.Request;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Level;

/**
 * Implementing all four Handler interfaces lets a single instance be bound as the handler for
 * every drop zone message type on a connection.
 */
public class ManageDropZonesHandler extends AccountMessageHandler
    implements ManageDropZoneMsg.Handler, AddDropZoneMsg.Handler, EditDropZoneMsg.Handler, DeleteDropZoneMsg.Handler {

    /**
     * Form parameter names handed to isFormSubmission to tell which button submitted the form.
     */
    private static final String PARAM_ADD_ITEM;
    private static final String PARAM_DELETE_ITEM;
    private static final String PARAM_SAVE;
    private static final String PARAM_CANCEL;

    /**
     * Targets for the InternalResourceView and RedirectView instances built by the handlers.
     */
    private static final String VIEW_MANAGE_ACCOUNT;
    private static final String VIEW_MANAGE_ITEMS;
    private static final String VIEW_ADD_ITEM;
    private static final String VIEW_DELETE_ITEM;

    // While non-zero, the handlers take their alternative branches.
    public static int breakFlag;
    /**
     * Filled in the static block; index 0 is the storage error key, 1 to 4 are connection
     * attribute keys, 6, 9 and 11 are JSP view names, and 5, 7, 8 and 10 are model object names.
     */
    private static final String[] decodedStrings;

    static {
        // Every constant is computed once at class load by passing a literal through prepareChars
        // and then decode.
        String[] strings = new String[12];
        VIEW_ADD_ITEM = decode(prepareChars(""));
        PARAM_CANCEL = decode(prepareChars(""));
        VIEW_DELETE_ITEM = decode(prepareChars(""));
        VIEW_MANAGE_ACCOUNT = decode(prepareChars(""));
        PARAM_ADD_ITEM = decode(prepareChars(""));
        PARAM_DELETE_ITEM = decode(prepareChars(""));
        VIEW_MANAGE_ITEMS = decode(prepareChars(""));
        PARAM_SAVE = decode(prepareChars(""));
        strings[0] = decode(prepareChars(""));
        strings[1] = decode(prepareChars(""));
        strings[2] = decode(prepareChars(""));
        strings[3] = decode(prepareChars(""));
        strings[4] = decode(prepareChars(""));
        strings[5] = decode(prepareChars(""));
        strings[6] = decode(prepareChars(""));
        strings[7] = decode(prepareChars(""));
        strings[8] = decode(prepareChars(""));
        strings[9] = decode(prepareChars(""));
        strings[10] = decode(prepareChars(""));
        strings[11] = decode(prepareChars(""));
        decodedStrings = strings;
    }

    /**
     * For each of the four message classes, the class is stored under its attribute key and this
     * handler is bound to it, so later messages of that type on the connection are dispatched
     * here. When AbstractEvent.flipped is true, the static breakFlag is incremented, which
     * switches every handler to its alternative branches from then on.
     */
    public void handle(ResultEvent resultEvent) {
        // The flag is copied into a local, so one call works with one value even if the static
        // field changes while it runs.
        int breakFlag = ManageDropZonesHandler.breakFlag;
        ConnectionContext2 connection = resultEvent.getPayload();
        connection.setAttribute(decodedStrings[4], ManageDropZoneMsg.class);
        connection.bind(ManageDropZoneMsg.class, this);
        connection.setAttribute(decodedStrings[2], AddDropZoneMsg.class);
        connection.bind(AddDropZoneMsg.class, this);
        connection.setAttribute(decodedStrings[1], EditDropZoneMsg.class);
        connection.bind(EditDropZoneMsg.class, this);
        connection.setAttribute(decodedStrings[3], DeleteDropZoneMsg.class);
        connection.bind(DeleteDropZoneMsg.class, this);
        if (AbstractEvent.flipped) {
            breakFlag++;
            ManageDropZonesHandler.breakFlag = breakFlag;
        }
    }

    /**
     * Validates against the acting account, then picks a page. A validation error re-shows the
     * account view with the result, the add button redirects to the add form, and the delete
     * button forwards to the delete view. Otherwise the account's own drop zones are listed.
     */
    public void handle(ManageDropZoneMsg manageDropZoneMsg) {
        int breakFlag = ManageDropZonesHandler.breakFlag;
        View view = null;
        RequestContext context = manageDropZoneMsg.getRequestContext();
        Account account = getAccount(manageDropZoneMsg.getJob());
        manageDropZoneMsg.validate(new Validator(account));
        // With breakFlag zero, this branch renders and returns. With it non-zero, execution
        // continues and a later assignment replaces this view.
        if (manageDropZoneMsg.getResult().isError()) {
            view = new InternalResourceView(VIEW_MANAGE_ACCOUNT);
            view.addObject(manageDropZoneMsg.getResult());
            if (breakFlag == 0) {
                view.render(manageDropZoneMsg.getRequest(), manageDropZoneMsg.getResponse());
                manageDropZoneMsg.setHandled();
                return;
            }
        }
        // Add is tested before delete, so a submission carrying both parameters goes to the add
        // form while breakFlag is zero.
        boolean addItem = this.isAddItem(manageDropZoneMsg);
        if (addItem) {
            view = new RedirectView(VIEW_ADD_ITEM);
            if (breakFlag == 0) {
                view.render(manageDropZoneMsg.getRequest(), manageDropZoneMsg.getResponse());
                manageDropZoneMsg.setHandled();
                return;
            }
        }
        boolean deleteItem = this.isDeleteItem(manageDropZoneMsg);
        if (deleteItem) {
            view = new InternalResourceView(VIEW_DELETE_ITEM);
            // While breakFlag is non-zero, the delete button shows the manage list instead of the
            // delete view.
            if (breakFlag != 0) {
                Set<ManagedItem> managedItems = this.getManagedItems(manageDropZoneMsg.getDomainName(), account, context);
                view = this.createManageView(managedItems, manageDropZoneMsg);
            }
        } else {
            Set<ManagedItem> managedItems = this.getManagedItems(manageDropZoneMsg.getDomainName(), account, context);
            view = this.createManageView(managedItems, manageDropZoneMsg);
        }
        view.render(manageDropZoneMsg.getRequest(), manageDropZoneMsg.getResponse());
        manageDropZoneMsg.setHandled();
    }

    /**
     * Unlike the other handlers, this one takes the account from the session. Outcomes are: save,
     * valid and stored redirects to the list; save and valid but the post failed re-shows the form
     * with an error key; save and invalid re-shows the form with the validation result; cancel
     * redirects to the list; any other request shows an empty add form.
     */
    public void handle(AddDropZoneMsg addDropZoneMsg) {
        int breakFlag = ManageDropZonesHandler.breakFlag;
        View view;
        RequestContext context = addDropZoneMsg.getRequestContext();
        Account account = this.getAccount(context.getSession());
        // The labelled block lets each branch set the view and jump to the single render and
        // setHandled call at the end.
        done: {
            if (this.isSave(addDropZoneMsg)) {
                addDropZoneMsg.validate(new Validator(account));
                if (!addDropZoneMsg.getResult().isError()) {
                    try {
                        DropZoneDescriptor descriptor = this.create(addDropZoneMsg, account);
                        this.store(descriptor, context);
                        view = new RedirectView(VIEW_MANAGE_ITEMS);
                        break done;
                    } catch (IOException exc) {
                        this.logError(exc);
                        // Setting the error key on the result lets the re-shown form report the
                        // storage failure next to the entered values.
                        addDropZoneMsg.getResult().setErrorKey(decodedStrings[0]);
                        view = this.createAddView(addDropZoneMsg);
                        if (breakFlag == 0) {
                            break done;
                        }
                    }
                }
                // Reached when validation failed, or, with breakFlag non-zero, after a failed
                // store.
                view = this.createAddView(addDropZoneMsg);
                if (breakFlag == 0) {
                    break done;
                }
            }
            // With breakFlag zero, this is reached only when the request was not a save.
            if (this.isCancel(addDropZoneMsg)) {
                view = new RedirectView(VIEW_MANAGE_ITEMS);
                if (breakFlag != 0) {
                    view = this.createAddView(addDropZoneMsg);
                }
            } else {
                view = this.createAddView(addDropZoneMsg);
            }
        }
        view.render(addDropZoneMsg.getRequest(), addDropZoneMsg.getResponse());
        addDropZoneMsg.setHandled();
    }

    /**
     * Follows the same outcomes as the add handler, but re-shows the edit form, which reloads the
     * existing drop zone by name.
     */
    public void handle(EditDropZoneMsg editDropZoneMsg) {
        int breakFlag = ManageDropZonesHandler.breakFlag;
        View view;
        RequestContext request = editDropZoneMsg.getRequestContext();
        Account account = this.getAccount(editDropZoneMsg.getJob());
        done: {
            if (this.isSave(editDropZoneMsg)) {
                editDropZoneMsg.validate(new Validator(account));
                if (!editDropZoneMsg.getResult().isError()) {
                    try {
                        DropZoneDescriptor descriptor = this.create(editDropZoneMsg, account);
                        this.store(descriptor, request);
                        view = new RedirectView(VIEW_MANAGE_ITEMS);
                        break done;
                    } catch (IOException exception) {
                        this.logError(exception);
                        editDropZoneMsg.getResult().setErrorKey(decodedStrings[0]);
                        view = this.createEditView(editDropZoneMsg);
                        if (breakFlag == 0) {
                            break done;
                        }
                    }
                }
                view = this.createEditView(editDropZoneMsg);
                if (breakFlag == 0) {
                    break done;
                }
            }
            if (this.isCancel(editDropZoneMsg)) {
                view = new RedirectView(VIEW_MANAGE_ITEMS);
                if (breakFlag != 0) {
                    view = this.createEditView(editDropZoneMsg);
                }
            } else {
                view = this.createEditView(editDropZoneMsg);
            }
        }
        view.render(editDropZoneMsg.getRequest(), editDropZoneMsg.getResponse());
        editDropZoneMsg.setHandled();
    }

    /**
     * Deletes are attempted only when validation passes, and the browser is always redirected to
     * the list. An IOException for one name is logged and the loop moves on, so one failed delete
     * does not stop the rest. An empty name array deletes nothing. With breakFlag non-zero, only
     * the first name is tried.
     */
    public void handle(DeleteDropZoneMsg deleteDropZoneMsg) {
        int breakFlag = ManageDropZonesHandler.breakFlag;
        RequestContext context = deleteDropZoneMsg.getRequestContext();
        Account account = this.getAccount(deleteDropZoneMsg.getJob());
        deleteDropZoneMsg.validate(new Validator(account));
        if (!deleteDropZoneMsg.getResult().isError()) {
            String[] dropZoneNames = deleteDropZoneMsg.getDropZoneNames();
            int length = dropZoneNames.length;
            for (int i = 0; i < length; i++) {
                String dropZoneName = dropZoneNames[i];
                try {
                    this.delete(dropZoneName, context);
                } catch (IOException exception) {
                    this.logError(exception);
                }
                if (breakFlag != 0) {
                    break;
                }
            }
        }
        RedirectView redirectView = new RedirectView(VIEW_MANAGE_ITEMS);
        redirectView.render(deleteDropZoneMsg.getRequest(), deleteDropZoneMsg.getResponse());
        deleteDropZoneMsg.setHandled();
    }

    /**
     * Copies the form fields into a descriptor. The branding theme is set only when isAssignTheme
     * is true and is null otherwise. The owner is always the acting account's login.
     */
    private DropZoneDescriptor create(BaseDropZoneMsg msg, Account account) throws IOException
    {
        return new DropZoneDescriptor
        (
            msg.getDropZoneName(),
            msg.getAccountName(),
            msg.getVirtualPath(),
            msg.isCreatePath(),
            msg.isOverwriteFile(),
            (msg.isAssignTheme()) ? msg.getUrlBrandingName() : null,
            account.getLogin()
        );
    }

    /**
     * Posts the descriptor for the authenticated user's domain to the application context. A
     * RequestException is rethrown as an IOException that keeps only its message, so callers
     * handle a single exception type.
     */
    private void store(DropZoneDescriptor descriptor, RequestContext context) throws IOException {
        try {
            String domainName = context.getAuthentication().domain;
            WebTools.getWebAppContext(context.getRequest()).getApplicationContext()
                    .post(new DropZoneRequest2(domainName, descriptor));
        } catch (Request.RequestException exception) {
            throw new IOException(exception.getMessage());
        }
    }

    /**
     * Works like store, but posts a NameValueRequest2 that carries the domain and the drop zone
     * name.
     */
    private void delete(String dropZone, RequestContext context) throws IOException {
        try {
            String domain = context.getAuthentication().domain;
            WebTools.getWebAppContext(context.getRequest()).getApplicationContext()
                    .post(new NameValueRequest2(domain, dropZone));
        } catch (Request.RequestException e) {
            throw new IOException(e.getMessage());
        }
    }

    /**
     * Returns null when the lookup request fails.
     */
    private DropZoneDescriptor findNamed(String name, RequestContext context) {
        DropZoneDescriptor req = null;
        try {
            DropZoneLookupRequest request = new DropZoneLookupRequest(name);
            req = context.postDomainRequest(request).getDescriptor();
        } catch (Request.RequestException ignore) {
        }
        return req;
    }

    /**
     * Copies only the descriptors that pass IsOwnedBy for the account and wraps each with the
     * domain name, which is used to build its URL. ManagedItem does not override equals, so the
     * set holds one entry per kept descriptor. A failed request yields an empty set, so the page
     * shows no items instead of an error.
     */
    private Set<ManagedItem> getManagedItems(String domain, Account account, RequestContext context) {
        int breakFlag = ManageDropZonesHandler.breakFlag;
        try {
            DropZoneDescriptorsRequest dropZoneDescriptorsRequest = new DropZoneDescriptorsRequest();
            List<DropZoneDescriptor> filteredDescriptors = Algorithms.copyIf(
                    context.postDomainRequest(dropZoneDescriptorsRequest).getDescriptors(), new IsOwnedBy(account));
            Set<ManagedItem> managedItems = new HashSet<>(filteredDescriptors.size());
            Iterator<DropZoneDescriptor> iterator = filteredDescriptors.iterator();
            while (iterator.hasNext()) {
                DropZoneDescriptor descriptor = iterator.next();
                ManagedItem managedItem = new ManagedItem(descriptor, domain);
                managedItems.add(managedItem);
                if (breakFlag != 0) {
                    break;
                }
            }
            return managedItems;
        } catch (Request.RequestException ignored) {
            return Collections.emptySet();
        }
    }

    /**
     * Fires an AccountsEvent for the request's domain context and returns the accounts it reports.
     */
    private Account[] getDomainAccounts(RequestContext ctx) {
        AccountsEvent domainAccounts = new AccountsEvent(ctx.getDomainContext());
        return domainAccounts.fire().getAccounts();
    }

    /**
     * Collects the accounts the user may manage without owning them or owns outright, then adds
     * the user itself. The TreeSet sorts the logins and drops duplicates, for example owned "b",
     * managed "a" and self "me" give [a, b, me].
     */
    private Collection<String> getManagedAccountNames(RequestContext context, Account me) {
        int breakFlag = ManageDropZonesHandler.breakFlag;
        List<Account> filteredAccounts = Algorithms.copyIf(this.getDomainAccounts(context), (new IsManageNonOwned(me)).or(new IsOwnerOfAccount(me)));
        filteredAccounts.add(me);
        Set<String> balanced = new TreeSet<>();
        Iterator<Account> accountIterator = filteredAccounts.iterator();
        while (accountIterator.hasNext()) {
            balanced.add(accountIterator.next().getLogin());
            if (breakFlag != 0) {
                break;
            }
        }
        return balanced;
    }

    /**
     * FilterIterator applies IsOwnerOfTheme while iterating, so only the user's own themes are
     * named. The names come back sorted, and the result is empty if the themes request fails.
     */
    private Collection<String> getOwnedThemeNames(RequestContext context, Account me) {
        int breakFlag = ManageDropZonesHandler.breakFlag;
        try {
            Collection<WebTheme> webThemes = context.postDomainRequest(new WebThemesRequest()).getThemes();
            Set<String> themeNames = new TreeSet<>();
            Iterator<WebTheme> filter = FilterIterator.iterator(webThemes, new IsOwnerOfTheme(me));
            while (filter.hasNext()) {
                themeNames.add(filter.next().getName());
                if (breakFlag != 0) {
                    break;
                }
            }
            return themeNames;
        } catch (Request.RequestException exc) {
            return Collections.emptySet();
        }
    }

    /**
     * Builds the list page with the login info, the validation result and the items under the
     * model name at index 8.
     */
    private View createManageView(Set<ManagedItem> items, ManageDropZoneMsg message){
        View jstlView = new JstlView(decodedStrings[9]);
        jstlView.addModel(super.createLoginInfoModel(message));
        jstlView.addObject(message.getResult());
        jstlView.addObject(decodedStrings[8], items);
        return jstlView;
    }

    /**
     * The add form gets its choice lists, the managed account names and the owned theme names,
     * both queried afresh on every render.
     */
    private View createAddView(AddDropZoneMsg message){
        RequestContext requestContext = message.getRequestContext();
        Account account = this.getAccount(message.getJob());
        JstlView jstlView = new JstlView(decodedStrings[6]);
        jstlView.addModel(this.createLoginInfoModel(message));
        jstlView.addObject(message.getResult());
        jstlView.addObject(decodedStrings[7], this.getManagedAccountNames(requestContext, account));
        jstlView.addObject(decodedStrings[5], this.getOwnedThemeNames(requestContext, account));
        return jstlView;
    }

    /**
     * Besides the choice lists, the edit form receives the current descriptor, looked up by name
     * and wrapped as a ManagedItem under the model name at index 10.
     */
    private View createEditView(EditDropZoneMsg message){
        DropZoneDescriptor descriptor = null;
        RequestContext requestContext = message.getRequestContext();
        Account account = this.getAccount(message.getJob());
        String dropZoneName = message.getDropZoneName();
        descriptor = this.findNamed(dropZoneName, requestContext);
        JstlView jstlView = new JstlView(decodedStrings[11]);
        jstlView.addModel(this.createLoginInfoModel(message));
        jstlView.addObject(message.getResult());
        jstlView.addObject(decodedStrings[10], new ManagedItem(descriptor, message.getDomainName()));
        jstlView.addObject(decodedStrings[7], this.getManagedAccountNames(requestContext, account));
        jstlView.addObject(decodedStrings[5], this.getOwnedThemeNames(requestContext, account));
        return jstlView;
    }

    /**
     * This helper and the three below delegate to the inherited isFormSubmission with the matching
     * parameter constant.
     */
    private boolean isSave(BaseDropZoneMsg message) {
        return this.isFormSubmission(PARAM_SAVE, message);
    }

    private boolean isCancel(BaseDropZoneMsg message) {
        return this.isFormSubmission(PARAM_CANCEL, message);
    }

    private boolean isAddItem(ManageDropZoneMsg message) {
        return this.isFormSubmission(PARAM_ADD_ITEM, message);
    }

    private boolean isDeleteItem(ManageDropZoneMsg message) {
        return this.isFormSubmission(PARAM_DELETE_ITEM, message);
    }

    /**
     * Logs at WARNING with the exception attached, so the stack trace is kept.
     */
    private void logError(IOException exception){
        logger.log(Level.WARNING, exception.getMessage(), exception);
    }

    // First step of string decoding: single-character strings get their character XOR-ed with 0x48.
    private static char[] prepareChars(String s) {
        char[] charArray = s.toCharArray();
        // Strings of two or more characters pass through this step unchanged and are transformed
        // only by decode.
        if (charArray.length < 2) {
            charArray[0] ^= 0x48;
        }
        return charArray;
    }

    // Second step of string decoding: XOR each character with a key chosen by its position modulo 5.
    private static String decode(char[] charArray) {
        for (int i = 0; i < charArray.length; i++) {
            int mask;
            switch (i % 5) {case 0: mask = 119; break; case 1: mask = 77; break; case 2: mask = 38; break; case 3: mask = 114; break; default: mask = 72; break; }
            charArray[i] = (char) (charArray[i] ^ mask);
        }
        // Interning returns the canonical String, so equal results share one instance.
        return new String(charArray).intern();
    }

    /**
     * Read-only snapshot of a descriptor for the JSP pages, exposed through public final fields
     * and matching getters. As a non-static inner class, each instance also holds a reference to
     * the enclosing handler.
     */
    public class ManagedItem {
        public final String name;
        public final String account;
        public final String path;
        public final boolean createPath;
        public final boolean overwriteFile;
        public final String owner;
        public final String url;
        public final String urlBranding;

        public ManagedItem(DropZoneDescriptor dropZone, String domainName) {
            this.name = dropZone.getZoneName();
            this.account = dropZone.getAccountName();
            this.path = dropZone.getVirtualZoneDirectory();
            this.createPath = dropZone.isCreateDirectoryIfNotExists();
            this.overwriteFile = dropZone.isOverwriteFileIfExists();
            this.owner = dropZone.getOwner();
            // The URL is derived from the domain and zone name by
            // DropZoneRequests.formatSessionKey, not read from the descriptor.
            this.url = DropZoneRequests.formatSessionKey(domainName, dropZone.getZoneName());
            this.urlBranding = dropZone.getUrlBrandingName();
        }

        public String getName() {
            return this.name;
        }

        public String getAccount() {
            return this.account;
        }

        public String getPath() {
            return this.path;
        }

        public boolean isCreatePath() {
            return this.createPath;
        }

        public boolean isOverwriteFile() {
            return this.overwriteFile;
        }

        public String getOwner() {
            return this.owner;
        }

        public String getUrl() {
            return this.url;
        }

        public String getUrlBranding() {
            return this.urlBranding;
        }
    }
}
