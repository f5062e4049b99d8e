/*
 * Pushes a datastore node's edited descriptor to the server, then commits it locally. A click
 * passes three gates in turn: the license must allow the descriptor's class, the editor contents
 * must be valid, and no other node may already use the same store, which is checked with a
 * PermissionCheckEvent. A ServiceUpdateTask then performs the update with this action as its
 * listener. Only onCompleted commits the edit and announces it with DatastoreChangeEvent; a
 * cancelled task leaves both descriptors as they were.
 */
package com.elrorio.inet.mft.management.client.gui.domain.datastore;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.client.gui.events.DatastoreChangeEvent;
import com.elrorio.inet.mft.management.client.gui.requests.PermissionCheckEvent;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.subsystems.gui.operation.DomainEventListener;
import com.elrorio.inet.mft.subsystems.gui.operation.ServiceUpdateTask;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;

public class VerifyDatastoreAction extends ContextAction implements DomainEventListener {

    private final DatastoreNode node;
    private final ServiceUpdateTask operation;

    private static final String[] encodedStrings;

    public VerifyDatastoreAction(EventContext context, DatastoreNode node) {
        super(context, encodedStrings[2], encodedStrings[3]);
        Assert.notNull(node);
        this.node = node;
        // One task per action, created against the application frame and reused for every click.
        operation = ServiceUpdateTask.create(Registry.getFrame());
    }

    /**
     * The license gate runs before validation. A null (invalid) descriptor passes isAllowed and is
     * rejected by the null check below instead. Both steps call getCurrentDescriptor, so the
     * editor is validated twice.
     */
    public void actionPerformed(ActionEvent event) {
        try {
            if (!isAllowed()) {
                return;
            }
            ServiceDescriptor descriptor = node.getCurrentDescriptor();
            if (descriptor == null) {
                return;
            }
            // The node is the event source, so its own PermissionCheckEvent listener skips it.
            // Another node owning the same store makes fire() throw PermissionException, which
            // ends in the notification below before any server call.
            new PermissionCheckEvent(context, "", descriptor, node).fire();
            // Passes the committed descriptor as the old state and the edited one as the new
            // state.
            operation.updateService(
                    this, node.getName(), node.getDescriptor(), descriptor);
        } catch (PermissionException e) {
            new Notification(context, encodedStrings[1], encodedStrings[0], 2).show();
        }
    }

    /**
     * Commits the edit, then tells listeners that this domain's datastore changed.
     */
    public void onCompleted(ServiceUpdateTask task) {
        node.updateDescriptor();
        new DatastoreChangeEvent(context, node.getName()).fire();
    }

    /**
     * The edit stays in the editor, uncommitted, so Revert can still discard it.
     */
    public void onCancelled(ServiceUpdateTask task) {}

    private boolean isAllowed() {
        ServiceDescriptor descriptor = node.getCurrentDescriptor();
        // Rejects a descriptor whose class the server parameters do not allow, and reports the
        // license type in the error.
        if (descriptor != null && !Registry.getServerParameters().allowsDescriptor(descriptor.getClass())) {
            showLicenseError(descriptor.toString(), Registry.getServerParameters().getLicense().getType());
            return false;
        }
        return true;
    }

    /**
     * The descriptor's toString and the license type are passed as arguments to the notification's
     * message.
     */
    private void showLicenseError(String descriptorName, String licenseType) {
        new Notification(context, encodedStrings[4], encodedStrings[5]).show(
                new Object[] {descriptorName, licenseType});
    }

    private static char[] toXorChars(String s)
    {
        char[] xora = s.toCharArray();
        if (xora.length<2) {
            xora[0] ^= 104;
        }
        return xora;
    }

    /**
     * Chars are XORed with one of five keys in turn, picked by index modulo 5, and the result is
     * interned.
     */
    private static String decodeXorString(char[] xora)
    {
        for (int i=0, len=xora.length; i<len; i++) {
            xora[i] = (char)(xora[i] ^ (i%5==0 ? 5 : i%5==1 ? 85 : i%5==2 ? 88 : i%5==3 ? 13 : 104));
        }
        return new String(xora).intern();
    }

    // encoded strings class initialise
    static {
        String[] strings = new String[6];

        // 0
        strings[0] = decodeXorString(toXorChars(""));

        // 1
        strings[1] = decodeXorString(toXorChars(""));

        // 2
        strings[2] = decodeXorString(toXorChars(""));

        // 3
        strings[3] = decodeXorString(toXorChars(""));

        // 4
        strings[4] = decodeXorString(toXorChars(""));

        // 5
        strings[5] = decodeXorString(toXorChars(""));

        encodedStrings = strings;
    }
}
