/*
 * Pairs the DatastoreServiceDescriptor base type with the FileStoreServiceDescriptor subtype
 * through the ServicePanelFactory constructor, and builds the editor for that pairing. createPanel
 * returns a new FileStorePanel on every call.
 */
package com.elrorio.inet.mft.management.client.gui.domain.datastore.panels;

import com.elrorio.inet.mft.management.client.gui.common.ServiceDescriptorEditor;
import com.elrorio.inet.mft.management.client.gui.common.ServicePanelFactory;
import com.elrorio.inet.mft.management.descriptors.DatastoreServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.FileStoreServiceDescriptor;
import com.elrorio.util.event.EventContext;

public class FirstDatastorePanelFactory extends ServicePanelFactory {

    public FirstDatastorePanelFactory(EventContext context) {
        super(context, DatastoreServiceDescriptor.class, FileStoreServiceDescriptor.class);
    }

    protected ServiceDescriptorEditor createPanel(String name) {
        // The name argument is ignored, and the panel gets only the inherited event context.
        return new FileStorePanel(context);
    }
}
