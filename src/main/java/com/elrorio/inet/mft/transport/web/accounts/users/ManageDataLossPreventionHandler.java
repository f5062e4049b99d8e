/*
 * Manages the DLP entries of a user's virtual path: add, edit, delete, reorder and the settings
 * list. On a ResultEvent it binds itself on the connection for all five message classes. Each
 * message handler builds a ViewHelper from the request, validates with a VirtualPathValidator, and
 * changes in place the entry list that helper.getDlpEntries returns. It then renders a view and
 * marks the message handled. A cancel sets that list to null through the helper before the
 * settings page is shown again.
 */
package com.elrorio.inet.mft.transport.web.accounts.users;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ResultEvent;
import com.elrorio.inet.mft.transport.web.accounts.AccountMessageHandler;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.view.InternalResourceView;
import com.elrorio.inet.mft.transport.web.servlet.view.JstlView;
import com.elrorio.inet.mft.transport.web.servlet.view.NoContentView;
import com.elrorio.inet.vfs.DataLossPrevention;

import java.util.Collections;
import java.util.List;

public class ManageDataLossPreventionHandler extends AccountMessageHandler
  implements
  AddDlpEntryMsg.Handler,
  EditDlpEntryMsg.Handler,
  DeleteDlpEntryMsg.Handler,
  OrderDlpEntryMsg.Handler,
  DataLossPreventionMsg.Handler {

    /**
     * Index roles: 0 settings view, 1 to 5 connection attribute names, 6 save key, 7 delete key, 8
     * cancel key, 9 helper model key, 10 add form, 11 success view, 12 and 13 order keys, 14 order
     * forward path, 15 delete forward path, 16 edit form.
     */
    private static final String[]
      encodedStrings = { decodeToString(toXorChars("")),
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

    public void handle(ResultEvent event) {
        ConnectionContext2 connection = event.getPayload();
        // Each message class gets an attribute name and a binding to this handler. A new message
        // type needs both lines, and this class must implement its Handler interface, or the
        // message's accept cast fails.
        connection.setAttribute(encodedStrings[4], AddDlpEntryMsg.class);
        connection.bind(AddDlpEntryMsg.class, this);
        connection.setAttribute(encodedStrings[5], EditDlpEntryMsg.class);
        connection.bind(EditDlpEntryMsg.class, this);
        connection.setAttribute(encodedStrings[1], DeleteDlpEntryMsg.class);
        connection.bind(DeleteDlpEntryMsg.class, this);
        connection.setAttribute(encodedStrings[2], OrderDlpEntryMsg.class);
        connection.bind(OrderDlpEntryMsg.class, this);
        connection.setAttribute(encodedStrings[3], DataLossPreventionMsg.class);
        connection.bind(DataLossPreventionMsg.class, this);
    }

    /**
     * Only a save submission validates and changes the list; any other request just shows the add
     * form again.
     */
    public void handle(AddDlpEntryMsg msg) {
        ResponseResult result = msg.getResult();
        if (isSave(msg)) {
            ViewHelper helper = getHelper(msg);
            VirtualPathValidator<? extends AddDlpEntryMsg> validator = new VirtualPathValidator<AddDlpEntryMsg>(helper);
            if (msg.isValid(validator)) {
                DataLossPrevention.Entry entry = newEntry(msg);
                addEntry(entry, helper);
            }
        }

        // The success view needs both a save and a result that is still successful; otherwise the
        // form is rendered again with the result attached. For example, a save that fails
        // validation leaves the form in place.
        View nextView = isSave(msg) &&
                        result.isSuccess() ? createAddSuccessView(msg) : createAddFormView(msg);
        nextView.render(msg.getRequest(), msg.getResponse());
        msg.setHandled();
    }

    public void handle(EditDlpEntryMsg msg) {
        ResponseResult result = msg.getResult();
        if (isSave(msg)) {
            final ViewHelper helper = getHelper(msg);
            // Typed for AddDlpEntryMsg because the edit message extends it and reuses exactly the
            // same checks.
            final VirtualPathValidator<? extends AddDlpEntryMsg> validator = new VirtualPathValidator<AddDlpEntryMsg>(
              helper);
            if (msg.isValid(validator)) {
                final DataLossPrevention.Entry entry = newEntry(msg);
                final String entryId = msg.getEntryId();
                // The replacement is built from the same parameters as an add, and editEntry puts
                // it at the old entry's position so the order is kept.
                editEntry(entryId, entry, helper);
            }
        }

        View nextView = isSave(msg) &&
                        result.isSuccess() ? createEditSuccessView(msg) : createEditFormView(msg);
        nextView.render(msg.getRequest(), msg.getResponse());
        msg.setHandled();
    }

    public void handle(DeleteDlpEntryMsg msg) {
        ViewHelper helper = getHelper(msg);
        // Unlike add and edit there is no save gate: every delete request that passes validation
        // removes its entries, and the settings list is shown again.
        if (msg.isValid(new VirtualPathValidator<>(helper))) {
            deleteEntries(msg.getEntryIds(), helper);
        }

        View nextView = createDlpSettingsView(msg);
        nextView.render(msg.getRequest(), msg.getResponse());
        msg.setHandled();
    }

    public void handle(OrderDlpEntryMsg msg) {
        ResponseResult result = msg.getResult();

        ViewHelper helper = getHelper(msg);
        if (msg.isValid(new VirtualPathValidator<>(helper))) {
            orderEntries(msg.getEntryIdsOrder(), helper);
        }

        // A successful reorder renders no content; a failed one renders the full settings page,
        // which carries the result.
        View nextView = result.isSuccess() ? new NoContentView() : createDlpSettingsView(msg);
        nextView.render(msg.getRequest(), msg.getResponse());
        msg.setHandled();
    }

    public void handle(DataLossPreventionMsg msg) {

        View nextView;
        ViewHelper helper = getHelper(msg);

        // Delete and order actions posted from the settings page are forwarded internally to the
        // paths at indices 15 and 14, where the dedicated delete and order messages do the work.
        if (isDeleteEntry(msg)) {
            nextView = new InternalResourceView(encodedStrings[15]);
            nextView.render(msg.getRequest(), msg.getResponse());
            msg.setHandled();
            return;
        }

        if (isOrderEntries(msg)) {
            nextView = new InternalResourceView(encodedStrings[14]);
            nextView.render(msg.getRequest(), msg.getResponse());
            msg.setHandled();
            return;
        }

        if (isCancel(msg)) {
            // Cancel discards the list held by the helper before redisplaying; every other request
            // shows the list unchanged.
            helper.setDlpEntries(null);
            nextView = createDlpSettingsView(msg);
        } else
        {
            nextView = createDlpSettingsView(msg);
        }

        nextView.render(msg.getRequest(), msg.getResponse());
        msg.setHandled();
    }

    private void addEntry(DataLossPrevention.Entry entry, ViewHelper helper) {
        // Appends at the end, so a new entry comes last until it is reordered.
        helper.getDlpEntries().add(entry);
    }

    private void editEntry(String entryId, DataLossPrevention.Entry newEntry, ViewHelper helper) {
        final List<DataLossPrevention.Entry> dlpEntries = helper.getDlpEntries();
        DataLossPrevention.Entry target = helper.findDlpEntry(entryId, dlpEntries);
        // If the lookup result is not in the list, indexOf gives -1 and the list stays unchanged.
        int idx = dlpEntries.indexOf(target);
        if (idx != -1) {
            dlpEntries.set(idx, newEntry);
        }
    }

    private void deleteEntries(String[] entryIds, ViewHelper helper) {
        List<DataLossPrevention.Entry> dlpEntries = helper.getDlpEntries();
        // Each id is looked up in the list as it stands after the earlier removals; remove leaves
        // the list unchanged when the lookup result is not an element.
        for (String id : entryIds) {
            DataLossPrevention.Entry target = helper.findDlpEntry(id, dlpEntries);
            dlpEntries.remove(target);
        }
    }

    private void orderEntries(String[] entryIds, ViewHelper helper) {
        final List<DataLossPrevention.Entry> dlpEntries = helper.getDlpEntries();

        // Builds the order position by position by swapping: the entry for entryIds[i] is moved to
        // index i. For [A,B,C] with ids [C,A,B]: i=0 swaps 0 and 2 to give [C,B,A], i=1 swaps 1
        // and 2 to give [C,A,B], and at i=2 B is already in place.
        for (int i = 0; i < entryIds.length; i++) {
            DataLossPrevention.Entry target = helper.findDlpEntry(entryIds[i], dlpEntries);
            final int newIdx = dlpEntries.indexOf(target);
            if (newIdx != i) {
                Collections.swap(dlpEntries, i, newIdx);
            }
        }
    }

    private DataLossPrevention.Entry newEntry(AddDlpEntryMsg msg) {

        // Add and edit both build entries here, so the rule, access and enabled flag are converted
        // the same way for both.
        return new DataLossPrevention.Entry(
            msg.getRule(),
            DataLossPrevention.Access.valueOf(msg.getAccess()),
            msg.isEnabled());
    }

    private ViewHelper getHelper(BaseVirtualPathMsg msg) {
        // Builds a new helper on every call, so createFormView gives the view its own helper
        // derived from the same request, account, user id and path id.
        ViewHelper helper = new ViewHelper(msg.getRequestContext(), getAccount(msg.getJob()));
        helper.setUserId(msg.getUserId());
        helper.setResourceId(msg.getPathId());
        return helper;
    }

    private View createDlpSettingsView(BaseVirtualPathMsg msg) {
        return createFormView(encodedStrings[0], msg);
    }

    private View createAddFormView(BaseVirtualPathMsg msg) {
        return createFormView(encodedStrings[10], msg);
    }

    private View createAddSuccessView(BaseVirtualPathMsg msg) {
        return createFormSuccessView(msg);
    }

    private View createEditFormView(BaseVirtualPathMsg msg) {
        return createFormView(encodedStrings[16], msg);
    }

    private View createEditSuccessView(BaseUserMsg msg) {
        return createFormSuccessView(msg);
    }

    private View createFormView(String formView, BaseVirtualPathMsg msg) {
        View result = new JstlView(formView);
        // The page gets both the result, with any errors, and a helper under the model key at
        // index 9 for its data.
        result.addObject(msg.getResult());
        result.addObject(encodedStrings[9], getHelper(msg));
        return result;
    }

    private View createFormSuccessView(BaseUserMsg msg) {
        // Unlike the form views, the success view gets only the result and no helper.
        return new JstlView(encodedStrings[11]).addObject(msg.getResult());
    }

    private boolean isCancel(BaseUserMsg msg) {
        return isFormSubmission(encodedStrings[8], msg);
    }

    private boolean isSave(BaseUserMsg msg) {
        return isFormSubmission(encodedStrings[6], msg);
    }

    private boolean isDeleteEntry(DataLossPreventionMsg msg) {
        return isFormSubmission(encodedStrings[7], msg);
    }

    private boolean isOrderEntries(DataLossPreventionMsg msg) {
        // Either of the two submission keys counts as an order request.
        return isFormSubmission(encodedStrings[13], msg) ||
               isFormSubmission(encodedStrings[12], msg);
    }

    private static char[] toXorChars(String s) {
        final char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ 33);
        }
        return chars;
    }

    /**
     * XORs each char with the key for its index modulo 5 (80, 91, 69, 32, 33), then interns the
     * result.
     */
    private static String decodeToString(final char[] chars) {
        int count = chars.length;
        for (int i = 0; i < count; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 80;
                    break;
                case 1:
                    key = 91;
                    break;
                case 2:
                    key = 69;
                    break;
                case 3:
                    key = 32;
                    break;
                default:
                    key = 33;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        String result = new String(chars);
        return result.intern();
    }

}
