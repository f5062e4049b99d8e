/*
 * Handles the web requests that add, edit, delete and reorder a managed user's virtual paths, and
 * the request that picks the PGP key source for a path. The ResultEvent handler binds this object
 * to each message class in the connection context. Each message handler then builds a ViewHelper
 * from the request and runs a VirtualPathValidator through msg.isValid. On success it rewrites the
 * user's resource array through setupResources. Every change copies Account.getResources into a
 * list, edits the copy and writes a new array back; the handler then picks a view, renders it and
 * marks the message handled.
 */
package com.elrorio.inet.mft.transport.web.accounts.users;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ResultEvent;
import com.elrorio.inet.mft.FileKeyProvider;
import com.elrorio.inet.mft.PgpFileKeyProvider;
import com.elrorio.inet.mft.ServerKeyProvider;
import com.elrorio.inet.mft.resources.VirtualRemoteFileDescriptor;
import com.elrorio.inet.mft.transport.web.accounts.AccountMessageHandler;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.view.JstlView;
import com.elrorio.inet.mft.transport.web.servlet.view.NoContentView;
import com.elrorio.inet.mft.transport.web.servlet.view.RedirectView;
import com.elrorio.inet.vfs.AccessPermissions;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.DataLossPrevention;
import com.elrorio.inet.vfs.KeyProvider;
import com.elrorio.inet.vfs.PathTools;
import com.elrorio.inet.vfs.PgpEncryption;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ManageVirtualPathsHandler extends AccountMessageHandler
        implements
            AddVirtualPathMsg.Handler,
            EditVirtualPathMsg.Handler,
            DeleteVirtualPathMsg.Handler,
            OrderVirtualPathsMsg.Handler,
            SetPgpEncryptionMsg.Handler {

    /**
     * The payload is the connection context. For each of the five message classes it stores the
     * class under an attribute key taken from strings and binds this handler, so later messages of
     * that type reach the matching handle method.
     */
    public void handle(ResultEvent resultEvent) {
        ConnectionContext2 context = resultEvent.getPayload();
        context.setAttribute(strings[8], AddVirtualPathMsg.class);
        context.bind(AddVirtualPathMsg.class, this);
        context.setAttribute(strings[9], EditVirtualPathMsg.class);
        context.bind(EditVirtualPathMsg.class, this);
        context.setAttribute(strings[10], DeleteVirtualPathMsg.class);
        context.bind(DeleteVirtualPathMsg.class, this);
        context.setAttribute(strings[12], OrderVirtualPathsMsg.class);
        context.bind(OrderVirtualPathsMsg.class, this);
        context.setAttribute(strings[11], SetPgpEncryptionMsg.class);
        context.bind(SetPgpEncryptionMsg.class, this);
    }

    /**
     * The account is touched only when both the save button was used and validation passed.
     * Validation errors go into the same ResponseResult read below, so a failed save leaves the
     * result unsuccessful and the add form is shown again with its errors.
     */
    public void handle(AddVirtualPathMsg msg) {
        ResponseResult result = msg.getResult();
        if (isSave(msg)) {
            ViewHelper helper = getHelper(msg);
            VirtualPathValidator validator = new VirtualPathValidator(helper);
            if (msg.isValid(validator)) {
                addPath(helper.getManagedUser(), newDescriptor(msg), helper);
            }
        }
        View view;
        // A cancel, or a save whose result stayed successful, redirects back to the user page.
        // Every other case (the first display or a failed save) shows the add form again with a
        // fresh empty DLP entry list. A nonzero ViewHelper.loopBreakFlag also turns the redirect
        // into the add form.
        if (isCancel(msg) || (isSave(msg) && result.isSuccess())) {
            view = createEditUserView(msg);
            if (ViewHelper.loopBreakFlag != 0) {
                initDlpEntries(msg);
                view = createAddFormView(msg);
            }
        } else {
            initDlpEntries(msg);
            view = createAddFormView(msg);
        }
        view.render(msg.getRequest(), msg.getResponse());
        msg.setHandled();
    }

    /**
     * Follows the add flow, but the new descriptor replaces the one found by msg.getPathId(), so
     * the path keeps its place in the user's list. EditVirtualPathMsg is accepted by
     * newDescriptor(AddVirtualPathMsg), so it carries the same form fields.
     */
    public void handle(EditVirtualPathMsg msg) {
        ResponseResult result = msg.getResult();
        if (isSave(msg)) {
            ViewHelper helper = getHelper(msg);
            VirtualPathValidator validator = new VirtualPathValidator(helper);
            if (msg.isValid(validator)) {
                Account user = helper.getManagedUser();
                VirtualFileDescriptor descriptor = newDescriptor(msg);
                editPath(user, msg.getPathId(), descriptor, helper);
            }
        }
        View view;
        if (isCancel(msg) || (isSave(msg) && result.isSuccess())) {
            view = createEditUserView(msg);
            if (ViewHelper.loopBreakFlag != 0) {
                initDlpEntries(msg);
                view = createEditFormView(msg);
            }
        } else {
            // Before the edit form is shown, the helper's DLP entries are seeded from the resource
            // being edited, and only when that resource is a local descriptor.
            initDlpEntries(msg);
            view = createEditFormView(msg);
        }
        view.render(msg.getRequest(), msg.getResponse());
        msg.setHandled();
    }

    /**
     * Delete has no save or cancel step and acts at once. Success answers with a NoContentView. A
     * failed validation or a failed delete redirects to the user page instead.
     */
    public void handle(DeleteVirtualPathMsg msg) {
        ResponseResult result = msg.getResult();
        ViewHelper helper = getHelper(msg);
        VirtualPathValidator validator = new VirtualPathValidator(helper);
        if (msg.isValid(validator)) {
            deletePath(helper.getManagedUser(), msg.getPathIds(), helper);
        }
        View view = result.isSuccess() ? new NoContentView() : createEditUserView(msg);
        view.render(msg.getRequest(), msg.getResponse());
        msg.setHandled();
    }

    /**
     * Reordering works like delete: it acts at once and answers with no content on success, or
     * with a redirect to the user page otherwise.
     */
    public void handle(OrderVirtualPathsMsg msg) {
        ResponseResult result = msg.getResult();
        ViewHelper helper = getHelper(msg);
        VirtualPathValidator validator = new VirtualPathValidator(helper);
        if (msg.isValid(validator)) {
            orderPaths(helper.getManagedUser(), msg.getPathIdsOrder(), helper);
        }
        View view = result.isSuccess() ? new NoContentView() : createEditUserView(msg);
        view.render(msg.getRequest(), msg.getResponse());
        msg.setHandled();
    }

    /**
     * The chosen provider is handed to the ViewHelper and not to any descriptor. newDescriptor
     * later asks a fresh helper for it and falls back to FileKeyProvider when the helper returns
     * null.
     */
    public void handle(SetPgpEncryptionMsg msg) {
        ResponseResult result = msg.getResult();
        if (isSave(msg)) {
            ViewHelper helper = getHelper(msg);
            VirtualPathValidator validator = new VirtualPathValidator(helper);
            if (msg.isValid(validator)) {
                KeyProvider keyProvider = createKeyProvider(msg);
                helper.setKeyProvider(keyProvider);
            }
        }
        // A successful save shows the success view carrying the result. Anything else, including
        // the first display, shows the PGP form, and so does any case where
        // ViewHelper.loopBreakFlag is nonzero.
        View view = isSave(msg) && result.isSuccess() ? createPgpEncryptionSuccessView(msg) : createPgpEncryptionFormView(msg);
        if (ViewHelper.loopBreakFlag != 0) {
            view = createPgpEncryptionFormView(msg);
        }
        view.render(msg.getRequest(), msg.getResponse());
        msg.setHandled();
    }

    /**
     * Appends, so a new path always goes to the end of the user's list. The Arrays.asList view is
     * fixed-size and would reject add, which is why it is wrapped in an ArrayList.
     */
    private void addPath(Account managedUser, VirtualFileDescriptor newDescriptor, ViewHelper helper) {
        List<VirtualFileDescriptor> descriptors = new ArrayList<VirtualFileDescriptor>(Arrays.asList(managedUser.getResources()));
        descriptors.add(newDescriptor);
        setupResources(managedUser, descriptors);
    }

    private void editPath(Account managedUser, String pathId, VirtualFileDescriptor newDescriptor, ViewHelper helper) {
        List<VirtualFileDescriptor> descriptors = new ArrayList<VirtualFileDescriptor>(Arrays.asList(managedUser.getResources()));
        // findResource gives the current descriptor for the id, and indexOf matches it by equals.
        // If no match is found (index -1), the list is written back unchanged.
        int editIndex = descriptors.indexOf(helper.findResource(managedUser, pathId));
        if (editIndex != -1) {
            descriptors.set(editIndex, newDescriptor);
        }
        setupResources(managedUser, descriptors);
    }

    /**
     * Each id is looked up and removed once, and remove leaves the collection as it is when the
     * looked-up element is not in it. When ViewHelper.loopBreakFlag is nonzero, only the first id
     * is processed.
     */
    private void deletePath(Account managedUser, String[] deleteResIds, ViewHelper helper) {
        int loopBreakFlag = ViewHelper.loopBreakFlag;
        Collection<VirtualFileDescriptor> deletedResources = new ArrayList<VirtualFileDescriptor>(Arrays.asList(managedUser.getResources()));
        for (String deleteResId : deleteResIds) {
            deletedResources.remove(helper.findResource(managedUser, deleteResId));
            if (loopBreakFlag != 0) {
                break;
            }
        }
        setupResources(managedUser, deletedResources);
    }

    /**
     * Moves each requested resource into slot i by swapping it with whatever sits there. For
     * example, [A,B,C] with order [C,A,B]: at i=0, C sits at 2 and is swapped to give [C,B,A]; at
     * i=1, A sits at 2 and is swapped to give [C,A,B]; at i=2, B is already in place.
     */
    private void orderPaths(Account managedUser, String[] resIdsOrder, ViewHelper helper) {
        int loopBreakFlag = ViewHelper.loopBreakFlag;
        List<VirtualFileDescriptor> resources = new ArrayList<VirtualFileDescriptor>(Arrays.asList(managedUser.getResources()));
        for (int i = 0; i < resIdsOrder.length; i++) {
            String orderedResource = resIdsOrder[i];
            int index = resources.indexOf(helper.findResource(managedUser, orderedResource));
            if (index != i) {
                Collections.swap(resources, i, index);
            }
            if (loopBreakFlag != 0) {
                break;
            }
        }
        setupResources(managedUser, resources);
    }

    /**
     * A user key takes precedence over a system key. When neither is selected, FileKeyProvider is
     * used, which is the same default newDescriptor falls back to.
     */
    private KeyProvider createKeyProvider(SetPgpEncryptionMsg msg) {
        KeyProvider keyProvider;
        if (msg.isUserKeySelected()) {
            keyProvider = new PgpFileKeyProvider();
        } else if (msg.isSystemKeySelected()) {
            keyProvider = new ServerKeyProvider(msg.getSystemKey());
        } else {
            keyProvider = new FileKeyProvider();
        }
        return keyProvider;
    }

    /**
     * Writes back a fresh array in the collection's iteration order, so the appended, replaced,
     * removed or swapped positions become the user's new resource order.
     */
    private void setupResources(Account managedUser, Collection<VirtualFileDescriptor> descriptors) {
        managedUser.setResources(descriptors.toArray(new VirtualFileDescriptor[descriptors.size()]));
    }

    /**
     * Builds a new ViewHelper on each call, from the request context and the account of the
     * message's job, and scopes it to the user id taken from the request.
     */
    private ViewHelper getHelper(BaseUserMsg msg) {
        ViewHelper helper = new ViewHelper(msg.getRequestContext(), getAccount(msg.getJob()));
        helper.setUserId(msg.getUserId());
        return helper;
    }

    /**
     * This overload also scopes the helper to the path id. Java chooses it at compile time
     * whenever the argument's static type is a BaseVirtualPathMsg.
     */
    private ViewHelper getHelper(BaseVirtualPathMsg msg) {
        ViewHelper helper = getHelper((BaseUserMsg) (msg));
        helper.setResourceId(msg.getPathId());
        return helper;
    }

    /**
     * Redirects to the user page with the user id added as a parameter, so the page reopens on the
     * same user.
     */
    private View createEditUserView(BaseUserMsg msg) {
        return new RedirectView(strings[2]).addObject(strings[3], msg.getUserId());
    }

    private View createAddFormView(BaseUserMsg msg) {
        return createFormView(strings[1], msg);
    }

    private View createEditFormView(BaseUserMsg msg) {
        return createFormView(strings[5], msg);
    }

    private View createPgpEncryptionFormView(BaseUserMsg msg) {
        return createFormView(strings[13], msg);
    }

    private View createPgpEncryptionSuccessView(BaseUserMsg msg) {
        return new JstlView(strings[4]).addObject(msg.getResult());
    }

    /**
     * A form view gets the login info model, the ResponseResult with any validation errors, and a
     * fresh ViewHelper under a model key.
     */
    private View createFormView(String viewName, BaseUserMsg msg) {
        JstlView view = new JstlView(viewName);
        view.addModel(createLoginInfoModel(msg));
        view.addObject(msg.getResult());
        view.addObject(strings[6], getHelper(msg));
        return view;
    }

    /**
     * Cancel and save are told apart only by which submission key the inherited isFormSubmission
     * finds in the request.
     */
    private boolean isCancel(BaseUserMsg msg) {
        return isFormSubmission(strings[0], msg);
    }

    private boolean isSave(BaseUserMsg msg) {
        return isFormSubmission(strings[7], msg);
    }

    /**
     * The submitted path is resolved against PathTools.emptyPath(). If it resolves to the empty
     * path itself, a separator is appended, so the root is never stored bare.
     */
    private VirtualFileDescriptor newDescriptor(AddVirtualPathMsg msg) {
        String realPath = PathTools.resolvePath(PathTools.emptyPath(), msg.getPath());
        if (realPath.equals(PathTools.emptyPath())) {
            realPath += PathTools.separator();
        }
        AccessPermissions permissions = new AccessPermissions();
        permissions.setFileDownloadingAllowed(msg.isFileDownloadingAllowed());
        permissions.setFileUploadingAllowed(msg.isFileUploadingAllowed());
        permissions.setFileAppendingAllowed(msg.isFileAppendingAllowed());
        permissions.setFileDeletionAllowed(msg.isFileDeletionAllowed());
        permissions.setFileRenamingAllowed(msg.isFileRenamingAllowed());
        permissions.setFileListingAllowed(msg.isFileListingAllowed());
        permissions.setDirectoryMakingAllowed(msg.isDirectoryMakingAllowed());
        permissions.setDirectoryDeletionAllowed(msg.isDirectoryDeletionAllowed());
        permissions.setDirectoriesListingAllowed(msg.isDirectoriesListingAllowed());
        permissions.setSubdirectoriesBrowsingAllowed(msg.isSubDirectoriesBrowsingAllowed());
        // A remote descriptor takes the resource name and is never indexable. Only local
        // descriptors get a real path, create-if-missing, indexing, PGP and DLP settings.
        if (msg.isRemoteFile()) {
            VirtualRemoteFileDescriptor descriptor = new VirtualRemoteFileDescriptor();
            descriptor.setPath(realPath);
            descriptor.setName(msg.getResource());
            descriptor.setAccessPermissions(permissions);
            descriptor.setIndexable(false);
            descriptor.setSecured(msg.isSecured());
            descriptor.setDenied(msg.isDenied());
            return descriptor;
        } else {
            VirtualLocalFileDescriptor descriptor = new VirtualLocalFileDescriptor();
            descriptor.setPath(realPath);
            descriptor.setRealPath(msg.getRealPath());
            descriptor.setAccessPermissions(permissions);
            descriptor.setCreateIfNotExists(msg.isCreateIfNotExists());
            descriptor.setIndexable(msg.isIndexable());
            descriptor.setPgpEncryption(new PgpEncryption(getKeyProvider(msg), msg.isPgpEncryptUploads()));
            descriptor.setDataLossPrevention(new DataLossPrevention(getDlpEntries(msg), msg.isDlpEnabled()));
            descriptor.setSecured(msg.isSecured());
            descriptor.setDenied(msg.isDenied());
            return descriptor;
        }
    }

    /**
     * Falls back to FileKeyProvider when no key source was chosen earlier through
     * SetPgpEncryptionMsg.
     */
    private KeyProvider getKeyProvider(AddVirtualPathMsg msg) {
        KeyProvider provider = getHelper(msg).getKeyProvider();
        return provider != null ? provider : new FileKeyProvider();
    }

    /**
     * Returns a new empty list when the helper has no entries, so DataLossPrevention never gets
     * null from here.
     */
    private List<DataLossPrevention.Entry> getDlpEntries(AddVirtualPathMsg msg) {
        List<DataLossPrevention.Entry> entries = getHelper(msg).getDlpEntries();
        return entries != null ? entries : new LinkedList<DataLossPrevention.Entry>();
    }

    /**
     * The add form always starts from an empty DLP entry list, which drops any entries from an
     * earlier form.
     */
    private void initDlpEntries(AddVirtualPathMsg msg) {
        getHelper(msg).setDlpEntries(new LinkedList<DataLossPrevention.Entry>());
    }

    /**
     * The entries are copied into a new LinkedList, so changes made on the form work on the copy
     * and not on the stored descriptor's list. A remote resource leaves the helper's entries
     * untouched.
     */
    private void initDlpEntries(EditVirtualPathMsg msg) {
        ViewHelper helper = getHelper(msg);
        VirtualFileDescriptor resource = helper.getManagedResource();
        if (resource instanceof VirtualLocalFileDescriptor) {
            List<DataLossPrevention.Entry> entries = ((VirtualLocalFileDescriptor) resource).getDataLossPrevention().getEntries();
            helper.setDlpEntries(new LinkedList<DataLossPrevention.Entry>(entries));
        }
    }

    /**
     * Returns the string's chars in a new array, which decodeToString then overwrites in place. A
     * one-char input has that char XORed with 0x61 first.
     */
    private static char[] toXorChars(String s) {
        char[] result = s.toCharArray();
        if (result.length < 2) result[0] ^= (0x61);
        return result;
    }

    // XORs each char with a five-element repeating key to recover the stored string
    private static String decodeToString(char[] workArr) {
        for (int i = 0, n = workArr.length; i < n; i++) {
            workArr[i] = (char) (workArr[i] ^ ((i % 5) == 0 ? 58 : (i % 5) == 1 ? 51 : (i % 5) == 2 ? 20 : (i % 5) == 3 ? 119 : 97));
        }
        return new String(workArr).intern();
    }

    /**
     * Holds the attribute keys, view names, model keys and button names that the methods above use
     * by index. It is built once when the class loads, and each element is interned.
     */
    private static final String[] strings = {decodeToString(toXorChars("")), decodeToString(toXorChars("")), decodeToString(toXorChars("")), decodeToString(toXorChars("")), decodeToString(
            toXorChars("")), decodeToString(toXorChars("")), decodeToString(toXorChars("")), decodeToString(toXorChars("")), decodeToString(toXorChars(
            "")), decodeToString(toXorChars("")), decodeToString(toXorChars("")), decodeToString(toXorChars("")), decodeToString(toXorChars("")), decodeToString(
            toXorChars(""))};
}
