/*
 * Tree node for one domain's datastore service, holding an editor tab with Verify and Revert
 * buttons. It keeps two descriptors. The descriptor field is the last committed one, found at
 * construction among DB, file and file-record store descriptors. The ServiceSelectionPanel holds
 * uncommitted edits. VerifyDatastoreAction commits through updateDescriptor once the server update
 * completes, and RevertDatastoreAction copies the committed descriptor back into the editor. While
 * bound to PermissionCheckEvent, the node denies any other node's request that targets the same
 * store as its committed descriptor.
 */
package com.elrorio.inet.mft.management.client.gui.domain.datastore;

import com.elrorio.inet.mft.FileRecordStoreServiceDescriptor;
import com.elrorio.inet.mft.management.client.gui.common.NamedItem;
import com.elrorio.inet.mft.management.client.gui.common.ServiceSelectionPanel;
import com.elrorio.inet.mft.management.client.gui.requests.ClassRequestEvent;
import com.elrorio.inet.mft.management.client.gui.requests.PermissionCheckEvent;
import com.elrorio.inet.mft.management.client.gui.requests.PermissionListener;
import com.elrorio.inet.mft.management.descriptors.DBStoreServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DatastoreServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.FileStoreServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.subsystems.ReplacerFactory;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import net.miginfocom.swing.MigLayout;

public final class DatastoreNode extends NamedItem implements PermissionListener {

    /**
     * Committed descriptor; null when the domain has none of the three datastore types, and then
     * permission checks are never denied.
     */
    private ServiceDescriptor descriptor;
    private final JPanel panel;
    private final ServiceSelectionPanel editor;
    private final Action editAction;
    private final Action revertAction;

    private static final String subtitleKey;
    private static final String titleKey;
    private static final String iconPath;

    private static final Icon icon;

public static boolean eventsToggle;


    private static final String[] encodedStrings;

    /**
     * The editor's choices are the handlers returned by dispatching a ClassRequestEvent for
     * DatastoreServiceDescriptor in this domain. Both actions are created before the button bar,
     * since setup() places buttons that wrap them.
     */
    public DatastoreNode(EventContext context, DomainDescriptor domain) {
        super(context, domain.getName());
        boolean eventsToggle = DatastoreNode.eventsToggle;
        descriptor = findDatastoreDescriptor(domain);
        panel = new JPanel();
        editor = new ServiceSelectionPanel(
                encodedStrings[0], new StringResource(this.context, titleKey).toString(),
                new StringResource(this.context, subtitleKey).toString(),
                new ClassRequestEvent(this.context, domain.getName(), DatastoreServiceDescriptor.class).dispatch().getHandlers(),
                true);
        editAction = new VerifyDatastoreAction(this.context, this);
        revertAction = new RevertDatastoreAction(this.context, this);
        // Loads the committed descriptor, possibly null, into the editor before the tab is built.
        editor.setDescriptor(descriptor);
        this.context.bind(PermissionCheckEvent.class, this);
        setup();
        if (eventsToggle) {
            AbstractEvent.flipped = !AbstractEvent.flipped;
        }
    }

    private void setup() {
        buildTab();
        applyBorder();
    }

    private void buildTab() {
        panel.setLayout(new BorderLayout(0, 0));
        panel.add(editor, encodedStrings[5]);
        panel.add(createButtonBar(), encodedStrings[4]);
        // The tab title is the editor's toString, which is also this node's text.
        tabs.addTab(editor.toString(), panel);
    }

    private void applyBorder() {
        editor.setBorder(UITools.createDataBorder());
    }

    public ServiceDescriptor getDescriptor() {
        return descriptor;
    }

    /**
     * Returns null when the editor reports its contents invalid, so callers stop there. Each call
     * reruns that check.
     */
    public ServiceDescriptor getCurrentDescriptor() {
        return editor.isCorrect() ? editor.getDescriptor() : null;
    }

    /**
     * Commits the editor's current contents without validating them. It is meant to run after a
     * successful update.
     */
    public void updateDescriptor() {
        descriptor = editor.getDescriptor();
    }

    /**
     * Discards edits by loading the committed descriptor back into the editor.
     */
    public void resetDescriptor() {
        editor.setDescriptor(descriptor);
    }

    /**
     * A check fired by this node itself is skipped, so a node never blocks its own update. For any
     * other source, a match on the same service sets a PermissionException on the event.
     */
    public void onPermissionCheck(PermissionCheckEvent event) {
        if (descriptor == null) {
            return;
        }
        if (this == event.getSource()) {
            return;
        }
        if (!isSameService(event.getName(), event.getDescriptor())) {
            return;
        }
        event.setDenied(new PermissionException(""));
    }

    /**
     * Classes must match exactly, so a subclass never counts as the same. File and file-record
     * stores compare directories after each is run through the path replacer for its own domain,
     * ignoring case. Two domains whose templated paths resolve to the same directory therefore
     * conflict even when the raw strings differ. Other types fall back to equals.
     */
    private boolean isSameService(String domainName, ServiceDescriptor anotherDescriptor) {
        if (descriptor.getClass() != anotherDescriptor.getClass()) {
            return false;
        }
        if (descriptor instanceof FileStoreServiceDescriptor) {
            return ((String) ReplacerFactory.pathReplacer(name).evaluate(
                    ((FileStoreServiceDescriptor)descriptor).getDirectory())).equalsIgnoreCase(
                   (String) ReplacerFactory.pathReplacer(domainName).evaluate(
                    ((FileStoreServiceDescriptor)anotherDescriptor).getDirectory()));
        }
        if (descriptor instanceof FileRecordStoreServiceDescriptor) {
            return ((String) ReplacerFactory.pathReplacer(name).evaluate(
                    ((FileRecordStoreServiceDescriptor)descriptor).getDirectory())).equalsIgnoreCase(
                   (String) ReplacerFactory.pathReplacer(domainName).evaluate(
                    ((FileRecordStoreServiceDescriptor)anotherDescriptor).getDirectory()));
        }
        return descriptor.equals(anotherDescriptor);
    }

    /**
     * The popup wraps the same Action objects as the buttons, so enabled state and labels stay in
     * step with them; only the font is made plain.
     */
    public void showMenu(Component initiator, int mouseX, int mouseY) {
        boolean eventsToggle = DatastoreNode.eventsToggle;
        JPopupMenu menu = new JPopupMenu();
        JMenuItem verifyItem = new JMenuItem(editAction);
        verifyItem.setFont(verifyItem.getFont().deriveFont(Font.PLAIN));
        menu.add(verifyItem);
        JMenuItem revertItem = new JMenuItem(revertAction);
        revertItem.setFont(revertItem.getFont().deriveFont(Font.PLAIN));
        menu.add(revertItem);
        menu.show(initiator, mouseX, mouseY);
        if (AbstractEvent.flipped) {
            DatastoreNode.eventsToggle = !eventsToggle;
        }
    }

    public String getText() {
        return toString();
    }

    public Icon getIcon() {
        return icon;
    }

    @Override
    public String toString() {
        return editor.toString();
    }

    /**
     * Unbinds before the superclass teardown, so a destroyed node no longer vetoes other nodes'
     * checks.
     */
    @Override
    public void destroy() {
        context.unbind(PermissionCheckEvent.class, this);
        super.destroy();
    }

    private JPanel createButtonBar() {
        JPanel buttonBar = new JPanel(new MigLayout(encodedStrings[3], encodedStrings[1], ""));
        JButton verifyButton = new JButton(editAction);
        JButton revertButton = new JButton(revertAction);
        // Both buttons get one width, whichever label is longer.
        UITools.makeSameWidth(verifyButton, revertButton);
        buttonBar.add(verifyButton, encodedStrings[2]);
        buttonBar.add(revertButton);
        buttonBar.setBorder(UITools.createRecommendedBorder());
        return buttonBar;
    }

    /**
     * Only the first match is used when the domain holds several datastore descriptors; with none,
     * the result is null.
     */
    private ServiceDescriptor findDatastoreDescriptor(DomainDescriptor domain) {
        ServiceDescriptor[] serviceDescriptors =
                domain.findServiceDescriptors(DBStoreServiceDescriptor.class,
                        FileStoreServiceDescriptor.class, FileRecordStoreServiceDescriptor.class);
        return serviceDescriptors.length> 0 ? serviceDescriptors[0] : null;
    }

    private static char[] toXorChars(String s)
    {
        char[] xora = s.toCharArray();
        if (xora.length<2) {
            xora[0] ^= 72;
        }
        return xora;
    }

    /**
     * Five-key XOR cycle on the char index, interned like the other classes' tables.
     */
    private static String decodeXorString(char[] xora)
    {
        for (int i=0, len=xora.length; i<len; i++) {
            xora[i] = (char)(xora[i] ^ (i%5==0 ? 61 : i%5==1 ? 108 : i%5==2 ? 60 : i%5==3 ? 87 : 72));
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

    static {
        iconPath = decodeXorString(toXorChars(""));
        subtitleKey = decodeXorString(toXorChars(""));
        titleKey = decodeXorString(toXorChars(""));
        // The icon is loaded once per class from the class loader resource named by iconPath, and
        // every node shares it.
        icon = new ImageIcon(DatastoreNode.class.getClassLoader().getResource(iconPath), "");
    }

}
