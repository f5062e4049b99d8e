/*
 * Holds the editable descriptor list for one domain and keeps a FileDescriptorPanel showing it.
 * load must run first: it stores the domain and resource names, makes this object the panel's
 * controller and fills the list. Adding and editing go through the editor, whose
 * onDescriptorCreated callback replaces the entry held in edited or appends; delete and the move
 * methods change the list directly.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.util.Assert;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Keeps the list of virtual files that a {@link FileDescriptorPanel} shows: adds and edits them through a
 * {@link VirtualFileDescriptorEditor}, removes and reorders them.
 */
public class FileSelectionPanel implements VirtualFileActions, DescriptorListener {

    public static FileSelectionPanel create(Component parent, FileDescriptorPanel panel) {
        return new FileSelectionPanel(panel, VirtualFileDescriptorEditor.create(parent));
    }

    private final FileDescriptorPanel panel;
    private final VirtualFileDescriptorEditor editor;
    private final List<VirtualFileDescriptor> descriptors = new ArrayList<VirtualFileDescriptor>();
    private String domainName;
    private String[] resourceNames;
    /**
     * Entry being edited, or null when the editor was opened for a new one; it is not cleared
     * after onDescriptorCreated.
     */
    private VirtualFileDescriptor edited;

    public FileSelectionPanel(FileDescriptorPanel panel, VirtualFileDescriptorEditor editor) {
        Assert.notNull(panel);
        this.panel = panel;
        Assert.notNull(editor);
        this.editor = editor;
    }

    public void load(String domainName, VirtualFileDescriptor[] descriptors, String[] resourceNames) {
        Assert.notNull(domainName);
        this.domainName = domainName;
        this.resourceNames = resourceNames;
        panel.setController(this);
        setResources(descriptors);
    }

    public VirtualFileDescriptor[] getResources() {
        return descriptors.toArray(new VirtualFileDescriptor[descriptors.size()]);
    }

    public void setResources(VirtualFileDescriptor[] descriptors) {
        this.descriptors.clear();
        // A null array leaves the list empty.
        if (descriptors != null) {
            this.descriptors.addAll(Arrays.asList(descriptors));
        }
        panel.setDescriptors(this.descriptors);
    }

    public void refresh() {
        edited = null;
        // Clears edited so the editor's result is appended; the editor sees every current
        // descriptor.
        editor.open(this, domainName, descriptors, resourceNames);
    }

    public void open(VirtualFileDescriptor descriptor) {
        edited = descriptor;
        List<VirtualFileDescriptor> others = new ArrayList<VirtualFileDescriptor>(descriptors);
        // The edited descriptor is left out of what the editor receives; remove drops only its
        // first equal element.
        others.remove(descriptor);
        editor.open(this, domainName, others, resourceNames);
    }

    public void delete(VirtualFileDescriptor descriptor) {
        descriptors.remove(descriptor);
        panel.setDescriptors(descriptors);
    }

    public void moveUp(int index) {
        // Needs 1 <= index < size: moveUp(2) on [a,b,c] removes c and reinserts it at 1, giving
        // [a,c,b].
        descriptors.add(index - 1, descriptors.remove(index));
        panel.setDescriptors(descriptors);
    }

    public void moveDown(int index) {
        // Needs index < size - 1: moveDown(0) on [a,b,c] gives [b,a,c].
        descriptors.add(index + 1, descriptors.remove(index));
        panel.setDescriptors(descriptors);
    }

    public void onDescriptorCreated(VirtualFileDescriptorEditor editor, VirtualFileDescriptor descriptor) {
        // Found by equals; if the edited entry was deleted meanwhile, index is -1 and the result
        // is appended.
        int index = descriptors.indexOf(edited);
        if (index != -1) {
            descriptors.set(index, descriptor);
        } else {
            descriptors.add(descriptor);
        }
        panel.setDescriptors(descriptors);
    }

    public void onCancelled(VirtualFileDescriptorEditor editor) {
    }
}
