/*
 * Mediates between the mask list panel, the edit dialog and the message dialogs, keeping its own
 * editable copy of the rules taken from an IPAccessVerifier. loadVerifier must come first: it
 * builds the list, hands it to the panel and registers for panel events. Add and Edit open the
 * same dialog, and the editing flag records which one opened it. buildVerifier turns the current
 * list back into a verifier.
 */
package com.elrorio.inet.mft.subsystems.gui.parts.access;

import com.elrorio.inet.mft.MaskIPAccessVerifier;
import com.elrorio.inet.mft.MaskIPAccessVerifier.IPMask;
import com.elrorio.inet.mft.MaskIPAccessVerifier.WildcardIPMask;
import com.elrorio.inet.vfs.IPAccessVerifier;
import com.elrorio.inet.vfs.IPAccessVerifier.NullVerifier;
import com.elrorio.util.Assert;

import java.util.LinkedList;
import java.util.List;

public class IpMaskPresenter implements IpMaskPanelListener, IpMaskDialogListener, MaskDialogsListener {
    private final IpMaskPanel view;
    private final IpMaskDialog dialog;
    private final MaskDialogs dialogs;
    private List<IPMask> masks;
    /**
     * Set by onAdd and onEdit before showDialog, because the modal dialog blocks and onOk reads
     * the flag while it is still open.
     */
    private boolean editing;

    public IpMaskPresenter(IpMaskPanel view, IpMaskDialog dialog, MaskDialogs dialogs) {
        Assert.notNull(view);
        this.view = view;

        Assert.notNull(dialog);
        this.dialog = dialog;

        Assert.notNull(dialogs);
        this.dialogs = dialogs;
    }

    public void loadVerifier(IPAccessVerifier verifier) {
        copyMasks(verifier);
        view.setMasks(masks);
        view.setListener(this);
    }

    public IPAccessVerifier buildVerifier() {
        // An empty list yields a NullVerifier instead of a mask verifier with no entries.
        return masks.isEmpty() ? new NullVerifier() : new MaskIPAccessVerifier(masks);
    }

    public void onAdd(IpMaskPanel source) {
        editing = false;
        dialog.reset();
        dialog.showDialog(this);
    }

    public void onEdit(IpMaskPanel source, int row) {
        // The row comes from the panel's selection, which matches the list index because the table
        // is not sorted.
        IPMask mask = masks.get(row);
        fillDialog(mask);
        editing = true;
        dialog.showDialog(this);
    }

    /**
     * Deletion waits for the confirmation pane; onDeleteConfirmed reads the selected row again
     * rather than receiving this one.
     */
    public void onRemove(IpMaskPanel source, int row) {
        IPMask mask = masks.get(row);
        dialogs.confirmDelete(this, mask);
    }

    public void onOk(IpMaskDialog source) {
        if (editing) {
            updateMask();
            if (IpMaskPanel.counter == 0) {
                return;
            }
        }
        addMask();
    }

    public void onCancel(IpMaskDialog source) {
        source.hideDialog();
    }

    public void onMessageClosed(MaskDialogs source) {
    }

    public void onDeleteConfirmed(MaskDialogs source) {
        int row = view.getSelectedRow();
        masks.remove(row);
        view.setMasks(masks);
    }

    public void onDeleteCancelled(MaskDialogs source) {
    }

    private void copyMasks(IPAccessVerifier verifier) {
        // Copying into a new LinkedList keeps edits here away from the loaded verifier's own list;
        // any verifier of another type starts with no rules.
        masks = verifier instanceof MaskIPAccessVerifier
            ? new LinkedList<IPMask>(((MaskIPAccessVerifier)verifier).getMasks())
            : new LinkedList<IPMask>();
    }

    private void fillDialog(IPMask mask) {
        dialog.reset();
        dialog.setMask(mask.getMask());
        dialog.setReason(mask.getReason());
        dialog.setAllowed(mask.isAllowed());
    }

    /**
     * Validation runs before anything changes. An empty mask leaves the dialog open and shows an
     * error message, so the user can correct it and press OK again.
     */
    private void updateMask() {
        try {
            validateInput();

            // The Swing fields stay readable after the window is hidden, so readMask still sees
            // the entered values.
            dialog.hideDialog();
            int row = view.getSelectedRow();
            IPMask mask = readMask();
            masks.set(row, mask);
            view.setMasks(masks);

        } catch (InvalidMaskException e) {
            dialogs.showMessage(this);
        }
    }

    private void addMask() {
        try {
            validateInput();

            dialog.hideDialog();
            IPMask mask = readMask();
            masks.add(mask);
            view.setMasks(masks);

        } catch (InvalidMaskException e) {
            dialogs.showMessage(this);
        }
    }

    /**
     * The only check is for an empty mask after trimming: "   " fails, while any non-blank text
     * such as "abc" passes.
     */
    private void validateInput() throws InvalidMaskException {
        if (dialog.getMask().length() == 0) {
            throw new InvalidMaskException(null);
        }
    }

    private IPMask readMask() {
        // Builds the rule from the trimmed mask, the untrimmed reason and the radio selection.
        return new WildcardIPMask(dialog.getMask(), dialog.getReason(), dialog.isAllowed());
    }
}
